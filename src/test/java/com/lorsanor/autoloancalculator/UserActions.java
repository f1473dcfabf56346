package com.lorsanor.autoloancalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import app.loan.LoanSchedule;
import app.loan.LoanStore;

import java.lang.reflect.Field;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the screen tests do as a user would: type, tap menu and drawer entries, follow the
 * activity a screen starts.
 */
final class UserActions {

    /**
     * A new store, read again from this test's (empty) files.
     */
    static void newStore() throws Exception {
        Field instance = LoanStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A named loan saved in the store (the last one saved is the selected one).
     */
    static void saved(Activity activity, String name, double price) {
        LoanSchedule loan = new LoanSchedule(name, "", true, price, 0, 0, price, 0, 5, 0, 5, 12, new Date(),
                0, 0, 0, 0, 0, 0, false, true, true, 0, 0, 1);
        loan.setCode(name);
        LoanStore.getInstance(activity).addLoan(loan);
        LoanStore.getInstance(activity).saveLoans(activity);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void menu(Activity activity, int id) {
        // The toolbar gets its menu items once the main looper runs.
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void drawer(Activity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /**
     * The message of the dialog on screen, answered with the given button (DialogInterface.BUTTON_...).
     */
    static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        idle();
        return message;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity the given one started, in a phone's order of events: the old one pauses, the
     * new one is built from its intent and shown, then the old one stops.
     */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        from.pause();
        ActivityController<T> next = started(from.get(), type).setup();
        from.stop();
        idle();
        return next;
    }

    /**
     * The result of a finished screen handed back to the one below it, in the same order.
     */
    static void returnResult(ActivityController<?> from, ActivityController<?> to) {
        from.pause();
        to.restart();
        shadowOf(to.get()).receiveResult(from.get().getIntent(), Activity.RESULT_OK, shadowOf(from.get()).getResultIntent());
        to.resume();
        from.stop().destroy();
        idle();
    }

    /**
     * The activity the given one started, built from its intent and shown.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).setup().get();
    }

    /**
     * The activity the given one started, built from its intent, not yet created.
     */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent);
    }
}
