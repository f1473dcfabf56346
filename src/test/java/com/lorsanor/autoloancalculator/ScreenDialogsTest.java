/*
 * Checks that each calculator screen refuses input that breaks a rule, and that the date picker
 * feeds the loan. checkRules runs the shared COMMON rows and then a screen's own rows on one
 * activity. For each row it resets the screen, enters the row's fields, blanks the result and
 * calculates, then expects the row's alert and a result that is still blank. The save screen's
 * name checks and the first-payment picker are tested separately.
 */
package com.lorsanor.autoloancalculator;

import static com.lorsanor.autoloancalculator.UserActions.answer;
import static com.lorsanor.autoloancalculator.UserActions.menu;
import static com.lorsanor.autoloancalculator.UserActions.text;
import static com.lorsanor.autoloancalculator.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.loan.LoanStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens' dialogs: each input rule's alert, which stops the calculation, and the
 * first-payment date picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDialogsTest {
    /**
     * The rules all calculator screens check: the alert's message, then each field and its entry
     * (a spinner's position; a radio button is tapped) on the reset screen: 25,000, none down, 5 years.
     */
    private static final Object[][] COMMON = {
            {R.string.msg_purchase_price_alert, R.id.purchase_price, "9.99"},
            {R.string.msg_down_payment_percent_alert, R.id.down_payment_type_spinner, "1", R.id.down_payment, "100.01"},
            {R.string.msg_down_payment_amount_alert, R.id.down_payment, "25,000"},
            {R.string.msg_term_alert, R.id.term_yr, "0", R.id.term_mo, "1"},
            {R.string.msg_term_must_be_less_than_100_years, R.id.term_yr, "100"}};

    @Before
    public void setUp() throws Exception {
        UserActions.newStore();
    }

    /**
     * Per rule: reset, enter the row, blank the result and calculate; the alert shows, the result stays blank.
     */
    private static void checkRules(Class<? extends Activity> screen, int result, Object[][] own) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // COMMON runs before the screen's own rows, all on the same activity, which the reset menu
        // item clears between rows.
        for (Object[][] rows : new Object[][][] {COMMON, own}) {
            for (Object[] row : rows) {
                menu(activity, R.id.action_reset);
                // After the message id, a row holds pairs of field id and entry, so i steps by 2
                // from 1. For example, the down-payment row sets the spinner to position 1, then
                // types 100.01.
                for (int i = 1; i < row.length; i += 2) {
                    View field = activity.findViewById((int) row[i]);
                    // A spinner takes the entry as a position; a radio button is tapped and its
                    // entry ignored; other fields are typed.
                    if (field instanceof Spinner)
                        ((Spinner) field).setSelection(Integer.parseInt((String) row[i + 1]));
                    else if (field instanceof RadioButton)
                        field.performClick();
                    else
                        type(activity, (int) row[i], (String) row[i + 1]);
                    // Idling lets each entry's listeners run before the next field is set.
                    UserActions.idle();
                }
                // The result is blanked first, so a blank result after calculating shows that the
                // alert stopped the calculation.
                type(activity, result, "");
                menu(activity, R.id.action_calculate);
                // answer presses the positive button and returns the alert's message.
                assertEquals(activity.getString((int) row[0]), answer(DialogInterface.BUTTON_POSITIVE));
                assertEquals("", text(activity, result));
            }
        }
    }

    @Test
    public void calculatorAlertsOnEachRule() {
        // The calculator's own rule: with the loan-amount option tapped, a price of 9.99 raises
        // the payment-amount alert rather than the price alert.
        checkRules(CalculatorActivity.class, R.id.txt_res_monthly_payment,
                new Object[][] {{R.string.msg_payment_amount_alert, R.id.rdo_loan_amount, "", R.id.purchase_price, "9.99"}});
    }

    @Test
    public void cashBackLowRateAlertsOnEachRule() {
        // Setting the low-rate side's rate to 6, or its rebate to 1,000, must each draw its own
        // alert.
        checkRules(CashbackLowRateActivity.class, R.id.res_monthly_payment_cb, new Object[][] {
                {R.string.msg_rateCb_lower_than_rateLr, R.id.txt_interest_rate_lr, "6"},
                {R.string.msg_cash_backCb_lower_than_cash_backLr, R.id.txt_rebates_lr, "1,000"}});
    }

    @Test
    public void autoLoanHomeEquityAlertsOnEachRule() {
        // Each rate is rejected above 100 at 100.01, and also at 0, which draws the less-than-0
        // alert.
        checkRules(AutoLoanHomeEquityActivity.class, R.id.res_monthly_payment_al, new Object[][] {
                {R.string.msg_home_equity_rate_greater_than_100_percent, R.id.txt_interest_rate_he, "100.01"},
                {R.string.msg_home_equity_rate_less_than_0_percent, R.id.txt_interest_rate_he, "0"},
                {R.string.msg_fed_tax_rate_greater_than_100_percent, R.id.txt_fed_tax_rate, "100.01"},
                {R.string.msg_fed_tax_rate_less_than_0_percent, R.id.txt_fed_tax_rate, "0"},
                {R.string.msg_state_tax_rate_greater_than_100_percent, R.id.txt_state_tax_rate, "100.01"},
                {R.string.msg_state_tax_rate_less_than_0_percent, R.id.txt_state_tax_rate, "0"}});
    }

    @Test
    public void saveScreenAlertsOnAnEmptyOrTakenName() {
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        menu(calculator, R.id.action_save);
        SaveActivity save = UserActions.next(calculator, SaveActivity.class);
        // Saving with no name shows the empty-name alert.
        menu(save, R.id.action_save);
        assertEquals(save.getString(R.string.msg_name_empty_alert), answer(DialogInterface.BUTTON_POSITIVE));
        // Sedan is saved through the save screen's context, so the typed name is already taken.
        UserActions.saved(save, "Sedan", 25000);
        type(save, R.id.save_loan_name, "Sedan");
        menu(save, R.id.action_save);
        assertEquals(save.getString(R.string.msg_loan_name_exist), answer(DialogInterface.BUTTON_POSITIVE));
        // The taken name adds no loan and keeps the save screen open.
        assertEquals(1, LoanStore.getInstance(save).getLoans().size());
        assertFalse(save.isFinishing());
    }

    @Test
    public void pickedFirstPaymentDateReachesTheLoan() {
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        calculator.findViewById(R.id.first_payment_on).performClick();
        UserActions.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 0 is January.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserActions.idle();
        assertEquals("Jan 15, 2030", text(calculator, R.id.first_payment_on));
        // The reset 5-year term has 60 monthly payments, so the last payment falls 59 months after
        // the first.
        assertEquals("Dec 15, 2034", text(calculator, R.id.txt_res_last_payment_on));
    }
}
