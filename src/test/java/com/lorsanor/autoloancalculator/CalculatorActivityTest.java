/*
 * Drives CalculatorActivity as a user would, through UserActions helpers that type into fields,
 * choose menu and drawer items and follow started activities. The tests check the results shown
 * and cover modes, prepayments, the schedule, graphs, reset, settings and locale defaults. setUp
 * resets the store before building the activity, so each test starts from the default loan, whose
 * monthly payment shows as 471.78. Fragments are swapped in R.id.fragment_container, and shown
 * returns whichever fragment is there now. Expected text uses the screen's format, with grouping
 * commas and two decimals.
 */
package com.lorsanor.autoloancalculator;

import static com.lorsanor.autoloancalculator.UserActions.menu;
import static com.lorsanor.autoloancalculator.UserActions.text;
import static com.lorsanor.autoloancalculator.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;

import loan.amortization.Installment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen: a loan entered and calculated, its modes, extras, schedule and graphs.
 * The store starts with the default loan: 25,000 over 5 years at 5%.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private CalculatorActivity calculator;

    @Before
    public void setUp() throws Exception {
        // The store must be reset before the activity is built, so the activity loads the default
        // loan rather than one left by an earlier test.
        UserActions.newStore();
        calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    private Fragment shown() {
        return calculator.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launcherStartsTheCalculator() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // The splash screen finishes itself at once, and the activity it starts is the calculator,
        // opened on CalculateFragment with the default results.
        calculator = UserActions.next(splash, CalculatorActivity.class);
        assertTrue(shown() instanceof CalculateFragment);
        assertEquals("471.78", text(calculator, R.id.txt_res_monthly_payment));
    }

    @Test
    public void enteredLoanShowsItsResults() {
        type(calculator, R.id.purchase_price, "30,000");
        type(calculator, R.id.down_payment, "5000");
        type(calculator, R.id.term_yr, "4");
        type(calculator, R.id.interest_rate, "6");
        menu(calculator, R.id.action_calculate);
        assertEquals("25,000.00", text(calculator, R.id.txt_res_loan_amount));
        // The loan is 30,000 less 5,000, that is 25,000, over 48 months at 6%, which gives a
        // payment of 587.13. The interest, 3,182.03, comes from the unrounded payment, since 48 ×
        // 587.13 less 25,000 would give 3,182.24. The typed grouping comma in 30,000 is accepted.
        assertEquals("587.13", text(calculator, R.id.txt_res_monthly_payment));
        assertEquals("3,182.03", text(calculator, R.id.txt_res_total_interest));
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.layout_res_down_payment).getVisibility());
    }

    @Test
    public void paymentModeFindsTheLoanAmount() {
        // The loan-amount option relabels the first field as the monthly payment and fills it with
        // the current payment, 471.78, so the field now takes a payment.
        calculator.findViewById(R.id.rdo_loan_amount).performClick();
        assertEquals(calculator.getString(R.string.calculate_monthly_payment), text(calculator, R.id.lbl_purchase));
        assertEquals("471.78", text(calculator, R.id.purchase_price));
        type(calculator, R.id.purchase_price, "500");
        menu(calculator, R.id.action_calculate);
        // At 500 a month over the default 5 years at 5%, the loan amount scales from the default:
        // 500 × 25,000 / 471.78 ≈ 26,495.
        assertEquals("26,495.35", text(calculator, R.id.txt_res_loan_amount));
    }

    @Test
    public void prepaymentsSaveInterestAndShowInTheSchedule() {
        calculator.findViewById(R.id.option_prepayment).performClick();
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.section_prepayment).getVisibility());
        type(calculator, R.id.prepayment_amount, "100");
        menu(calculator, R.id.action_calculate);
        // With 100 extra on each payment, the default loan ends 11 payments early and saves 651.01
        // in interest.
        assertEquals("11 payments", text(calculator, R.id.txtv_prepayment_payoff_early_by));
        assertEquals("651.01", text(calculator, R.id.txtv_prepayment_savings));
        menu(calculator, R.id.action_schedule);
        Installment first = (Installment) ((CalculatorScheduleFragment) shown()).getListAdapter().getItem(0);
        // The first row in the schedule holds the combined payment, 471.78 + 100 = 571.78.
        assertEquals(571.78, first.getPayment(), 0.01);
    }

    @Test
    public void scheduleScrollsToItsSecondPageAndShowsDates() {
        menu(calculator, R.id.action_schedule);
        ListView list = ((CalculatorScheduleFragment) shown()).getListView();
        int firstPage = list.getCount();
        // The schedule loads in pages, and selecting the last row of the first page makes it add
        // the next one.
        list.setSelection(firstPage - 1);
        // Idling lets the posted work of loading the next page run before the count is read again.
        UserActions.idle();
        assertTrue(list.getCount() > firstPage);
        // Periods count from 1, so the row at index firstPage is period firstPage + 1.
        assertEquals(firstPage + 1, ((Installment) list.getItemAtPosition(firstPage)).getPeriod());

        // Schedule rows hide their dates until the show-dates item is chosen, and rows already on
        // screen then show them.
        assertFalse(list.getChildAt(0).findViewById(R.id.payment_list_date).isShown());
        menu(calculator, R.id.action_show_dates);
        assertTrue(list.getChildAt(0).findViewById(R.id.payment_list_date).isShown());
    }

    @Test
    public void graphsDrawTheLoanAndBackReturnsToTheCalculator() {
        menu(calculator, R.id.action_graphs);
        GraphsFragment graphs = (GraphsFragment) shown();
        // For this 60-payment loan, the line chart's first data set has 61 points and the bar
        // chart's has 60.
        assertEquals(61, graphs.lineChart.getData().getDataSets().get(0).getEntryCount());
        assertEquals(60, graphs.barChart.getData().getDataSets().get(0).getEntryCount());
        calculator.getOnBackPressedDispatcher().onBackPressed();
        // Back removes the graphs, and after idling the calculator fragment is shown again.
        UserActions.idle();
        assertTrue(shown() instanceof CalculateFragment);
    }

    @Test
    public void resetBringsBackTheDefaultLoan() {
        calculator.findViewById(R.id.rdo_loan_amount).performClick();
        type(calculator, R.id.purchase_price, "380");
        type(calculator, R.id.term_yr, "4");
        type(calculator, R.id.interest_rate, "3.9");
        calculator.findViewById(R.id.chk_no_sales_tax_deduction_for_rebate).performClick();
        calculator.findViewById(R.id.option_prepayment).performClick();
        type(calculator, R.id.prepayment_amount, "100");
        // The changes touch each kind of input: payment mode, term, rate, a checkbox and the
        // prepayment section. Reset must undo all of them.
        menu(calculator, R.id.action_calculate);
        menu(calculator, R.id.action_reset);
        // Reset also leaves payment mode, so the first field holds the price 25,000.00 again.
        assertEquals("25,000.00", text(calculator, R.id.purchase_price));
        assertEquals("5", text(calculator, R.id.term_yr));
        assertEquals("5.000", text(calculator, R.id.interest_rate));
        // The rebate checkbox was clicked above, so checked here means reset restored it to its
        // checked default.
        assertTrue(((CheckBox) calculator.findViewById(R.id.chk_no_sales_tax_deduction_for_rebate)).isChecked());
        assertEquals(View.GONE, calculator.findViewById(R.id.section_prepayment).getVisibility());
        assertEquals("471.78", text(calculator, R.id.txt_res_monthly_payment));
        assertEquals("3,306.85", text(calculator, R.id.txt_res_total_interest));
        assertEquals(calculator.getString(R.string.toast_screen_new_loan), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compoundingChangedInSettingsChangesThePayment() {
        UserActions.drawer(calculator, R.id.nav_settings);
        SettingsActivity settings = UserActions.next(calculator, SettingsActivity.class);
        SettingsActivity.SettingsFragment preferences = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.preferences_layout);
        ListPreference frequency = preferences.findPreference("mCompoundFrequency");
        // The value 2 sets compounding to twice a year, which lowers the default payment from
        // 471.78 to 471.19.
        frequency.setValue("2");
        menu(settings, R.id.action_apply);
        // Applying must relaunch the calculator in a cleared task, so the next screen is a fresh
        // calculator using the new setting.
        assertTrue(opensTheCalculatorInAClearedTask(shadowOf(settings).peekNextStartedActivity()));
        calculator = UserActions.next(settings, CalculatorActivity.class);
        assertEquals("471.19", text(calculator, R.id.txt_res_monthly_payment));
    }

    private static boolean opensTheCalculatorInAClearedTask(Intent intent) {
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set; either one alone fails the mask test.
        return (intent.getFlags() & cleared) == cleared;
    }

    @Test
    public void upFromSettingsOpensTheCalculatorInAClearedTask() {
        UserActions.drawer(calculator, R.id.nav_settings);
        SettingsActivity settings = UserActions.next(calculator, SettingsActivity.class);
        // android.R.id.home is the up button in the action bar.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(opensTheCalculatorInAClearedTask(shadowOf(settings).peekNextStartedActivity()));
        UserActions.next(settings, CalculatorActivity.class);
    }

    @Test
    @Config(qualifiers = "en-rCA")
    public void canadaCompoundsTwiceAYearByDefault() {
        // Under the en-CA locale the default compounding is twice a year, so the default loan
        // shows the same 471.19 as after the settings change.
        assertEquals("471.19", text(calculator, R.id.txt_res_monthly_payment));
    }

    @Test
    public void theMenuActsOnTheCalculatorAfterARotation() {
        // recreate rebuilds the activity as a rotation does, so the menu must act on the new
        // fragment and not on the destroyed one.
        calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().recreate().get();
        type(calculator, R.id.purchase_price, "30,000");
        menu(calculator, R.id.action_calculate);
        assertEquals("30,000.00", text(calculator, R.id.txt_res_loan_amount));
        menu(calculator, R.id.action_reset);
        assertEquals("25,000.00", text(calculator, R.id.purchase_price));
        // Save must open SaveActivity from the recreated activity.
        menu(calculator, R.id.action_save);
        UserActions.next(calculator, SaveActivity.class);
    }
}
