/*
 * Shows the app's dialog fragments on a bare AppCompatActivity under Robolectric and checks the
 * Bundles they post through the fragment manager's result API, and how the frequency options and
 * option adapter pick a spinner entry. Each dialog test goes through show(), which registers a
 * listener that appends every result to the shared results list. The test then presses a button
 * and idles the main looper, and the assertions read the list in arrival order.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private AppCompatActivity activity;
    /**
     * Filled by the result listener in the order results arrive; JUnit builds a new test instance
     * per test, so each test starts with an empty list.
     */
    private final List<Bundle> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The listener is registered before the fragment is shown, and executePendingTransactions runs
     * the show at once, so requireDialog finds a dialog instead of throwing; registering the same
     * key again replaces the earlier listener, so each result is added once.
     */
    private Dialog show(DialogFragment fragment, String requestKey) {
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.setFragmentResultListener(requestKey, activity, (key, result) -> results.add(result));
        fragment.show(manager, "dialog");
        manager.executePendingTransactions();
        return fragment.requireDialog();
    }

    /**
     * Idling the main looper runs whatever the click posted before the test goes on to read
     * results.
     */
    private void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmAnswersWithThePressedButton() {
        // Both dialogs use the same request key; since show re-registers a single listener for it,
        // the two clicks give exactly two results, positive first.
        click(show(ConfirmDialogFragment.newInstance("", "Delete?", "1969"), "1969"), DialogInterface.BUTTON_POSITIVE);
        click(show(ConfirmDialogFragment.newInstance("", "Delete?", "1969"), "1969"), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(2, results.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, results.get(0).getInt("result_tag"));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, results.get(1).getInt("result_tag"));
    }

    @Test
    public void pickedDateReachesTheListenerAndCancelSaysSo() {
        // The date passed in has the time 9:30; the picker shows only its day, but that time has
        // to survive into the result.
        DatePickerDialog dialog = (DatePickerDialog) show(DatePickerDialogs.newInstance(
                new GregorianCalendar(2026, Calendar.MARCH, 15, 9, 30).getTime(), "First payment on", "1970"), "1970");
        assertEquals(15, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2026, Calendar.JUNE, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        dialog = (DatePickerDialog) show(DatePickerDialogs.newInstance(
                new GregorianCalendar(2026, Calendar.MARCH, 15).getTime(), "First payment on", "1970"), "1970");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertEquals(Activity.RESULT_OK, results.get(0).getInt("result_tag"));
        // June 1 combined with the original 9:30 shows that only year, month and day of the given
        // date are replaced by the picked ones.
        assertEquals(new GregorianCalendar(2026, Calendar.JUNE, 1, 9, 30).getTime(),
                results.get(0).getSerializable("com.lorsanor.uilibrary.date"));
        // Cancelling still posts a result, marked RESULT_CANCELED, so the listener learns that the
        // dialog closed without a date.
        assertEquals(Activity.RESULT_CANCELED, results.get(1).getInt("result_tag"));
    }

    @Test
    public void spinnerSelectsTheStoredOption() {
        String[] labels = {"Monthly", "Annually", "One time"};
        String[] values = {"12", "1", "-1"};
        // The stored value -1 matches the third entry of values, so the selected index is 2 and
        // the spinner shows "One time".
        PrepaymentFrequencyOptions options = new PrepaymentFrequencyOptions(labels, values, -1);
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new OptionAdapter(activity, android.R.layout.simple_spinner_item, options));
        spinner.setSelection(options.getSelectedIndex());
        assertEquals("One time", spinner.getSelectedItem().toString());

        // The interval follows the user's choice.
        options.setSelected(1);
        // Index 1 is "Annually", whose value string "1" becomes the interval 1.
        assertEquals(1, options.getInterval());
        // A stored value that no option has selects the first option.
        assertEquals(0, new PrepaymentFrequencyOptions(labels, values, 0).getSelectedIndex());
    }
}
