/*
 * Checks when RateDialog asks the user to rate the app and what each of its three buttons does.
 * startAndResume calls start the given number of times and then resume once. It reports how many
 * dialogs the whole test has shown so far, so expected counts build up across calls. The prompt
 * appears at a resume once the starts reach RateDialog.STARTS_BEFORE_PROMPT.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    private AppCompatActivity activity;
    private RateDialog rateDialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        rateDialog = new RateDialog(activity, "Auto Loan Calculator");
    }

    /** Starts the app the given number of times, resumes, and answers how many prompts were shown. */
    private int startAndResume(int starts) {
        for (int i = 0; i < starts; i++)
            rateDialog.start();
        rateDialog.resume();
        // ShadowDialog counts every dialog shown during the test, not only those since this call.
        return ShadowDialog.getShownDialogs().size();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs work the click posted, such as closing the dialog or
        // starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptWaitsForTheThreshold() {
        // One start short of the threshold shows nothing, and the next start reaches it and shows
        // the first prompt.
        assertEquals(0, startAndResume(RateDialog.STARTS_BEFORE_PROMPT - 1));
        assertEquals(1, startAndResume(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterCountsAgainAndNoThanksEndsThePrompt() {
        startAndResume(RateDialog.STARTS_BEFORE_PROMPT);
        // Later (neutral) starts the count again. The prompt returns only after another full
        // threshold of starts, which brings the total to 2.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, startAndResume(RateDialog.STARTS_BEFORE_PROMPT - 1));
        assertEquals(2, startAndResume(1));

        press(DialogInterface.BUTTON_NEGATIVE);
        // After No thanks (negative), a full threshold of starts adds no dialog, so the total
        // stays at 2.
        assertEquals(2, startAndResume(RateDialog.STARTS_BEFORE_PROMPT));
    }

    @Test
    public void rateOpensTheStorePageAndEndsThePrompt() {
        startAndResume(RateDialog.STARTS_BEFORE_PROMPT);
        press(DialogInterface.BUTTON_POSITIVE);

        // Rate (positive) starts a view intent for the app's store page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.lorsanor.autoloancalculator", intent.getDataString());
        // No further prompt follows, so the count stays at the single dialog shown before.
        assertEquals(1, startAndResume(RateDialog.STARTS_BEFORE_PROMPT));
    }
}
