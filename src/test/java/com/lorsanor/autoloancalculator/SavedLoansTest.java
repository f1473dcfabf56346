/*
 * Drives the calculator and loan-list screens under Robolectric to check how loans reach and leave
 * the shared LoanStore. Each test calls UserActions.newStore, seeds loans with UserActions.saved
 * or addLoan on the not-yet-created calculator, then sets it up so it opens with them. The helpers
 * chain in order: openLoanListAndTap opens the list from the calculator's menu and taps a row, and
 * openTappedLoan opens that row and hands the list's result back to the calculator. The checks
 * then read the store through loans(), or read the calculator's subtitle and fields.
 */
package com.lorsanor.autoloancalculator;

import static com.lorsanor.autoloancalculator.UserActions.menu;
import static com.lorsanor.autoloancalculator.UserActions.text;
import static com.lorsanor.autoloancalculator.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.loan.LoanSchedule;
import app.loan.LoanStore;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Loans saved from the calculator, and opened, edited and deleted from the loan list.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedLoansTest {
    /**
     * Built in setUp but not yet set up, so tests can seed the store through controller.get()
     * before the calculator is created.
     */
    private ActivityController<CalculatorActivity> controller;
    private CalculatorActivity calculator;
    /**
     * Set by openLoanListAndTap; openTappedLoan and the tests reach the list screen through it.
     */
    private ActivityController<LoanListActivity> loanListController;

    @Before
    public void setUp() throws Exception {
        UserActions.newStore();
        controller = Robolectric.buildActivity(CalculatorActivity.class);
    }

    private List<LoanSchedule> loans() {
        // Needs calculator to be set first, since it supplies the context for the store.
        return LoanStore.getInstance(calculator).getLoans();
    }

    /**
     * The calculator, with Sedan (25,000) and Truck (40,000) saved: Truck, saved last, is open.
     */
    private void openCalculatorWithTwoLoans() {
        UserActions.saved(controller.get(), "Sedan", 25000);
        UserActions.saved(controller.get(), "Truck", 40000);
        calculator = controller.setup().get();
    }

    /**
     * The loan list from the calculator's menu, with the given row tapped; returns the name it showed.
     */
    private String openLoanListAndTap(int row) {
        menu(calculator, R.id.action_loan_list);
        // The list is the screen the calculator's menu started, taken up with its own controller
        // so that its result can be returned later.
        loanListController = UserActions.open(controller, LoanListActivity.class);
        ListView list = loanListController.get().findViewById(android.R.id.list);
        // The name is read before the tap, from the row's loan_list_loanName view. The row index
        // is passed as both position and id.
        String name = ((TextView) list.getChildAt(row).findViewById(R.id.loan_list_loanName)).getText().toString();
        list.performItemClick(list.getChildAt(row), row, row);
        return name;
    }

    /**
     * The loan list from the calculator's menu, with Sedan selected.
     */
    private LoanListActivity openLoanList() {
        openLoanListAndTap(0);
        return loanListController.get();
    }

    private void openTappedLoan() {
        menu(loanListController.get(), R.id.action_open);
        // Opening must finish the list; returnResult then passes its result to the calculator's
        // controller, which shows the loan.
        assertTrue(loanListController.get().isFinishing());
        UserActions.returnResult(loanListController, controller);
    }

    @Test
    public void unnamedLoanIsSavedThroughTheSaveScreen() {
        calculator = controller.setup().get();
        menu(calculator, R.id.action_save);
        SaveActivity save = UserActions.next(calculator, SaveActivity.class);
        type(save, R.id.save_loan_name, "Sedan");
        menu(save, R.id.action_save);
        // An unnamed loan goes through SaveActivity, and once the name is entered it becomes the
        // store's first loan. The calculator then shows that name as its subtitle.
        assertEquals("Sedan", loans().get(0).getName());
        calculator = UserActions.next(save, CalculatorActivity.class);
        assertEquals("Sedan", calculator.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void namedLoanIsSavedDirectly() {
        UserActions.saved(controller.get(), "Sedan", 25000);
        calculator = controller.setup().get();
        // The calculator opened the saved Sedan, so its name is known. Saving therefore stores at
        // once, with no screen started and only a toast.
        type(calculator, R.id.purchase_price, "28,000");
        menu(calculator, R.id.action_save);
        assertNull(shadowOf(calculator).getNextStartedActivity());
        assertEquals(calculator.getString(R.string.toast_loan_save), ShadowToast.getTextOfLatestToast());
        // There is still one loan: the save changed Sedan's price from 25,000 to 28,000 and added
        // nothing.
        assertEquals(1, loans().size());
        assertEquals(28000, loans().get(0).getPurchasePrice(), 0);
    }

    @Test
    public void loanOpenedFromTheListShowsInTheCalculator() {
        openCalculatorWithTwoLoans();
        // Leaving the calculate screen for the schedule first shows that opening a loan brings the
        // calculate fragment back.
        menu(calculator, R.id.action_schedule);
        openLoanList();
        openTappedLoan();
        assertTrue(calculator.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalculateFragment);
        assertEquals("Sedan", calculator.getSupportActionBar().getSubtitle().toString());
        // Prices show with grouping and two decimals.
        assertEquals("25,000.00", text(calculator, R.id.purchase_price));
    }

    @Test
    public void loanInPaymentModeOpensWithItsOwnValues() {
        // A payment-mode loan built with a payment of 450 over 5 years at 6.5%. Its code is set to
        // its name before it is added.
        LoanSchedule pay450 = new LoanSchedule("Pay450", "", false, 0, 0, 0, 0, 450, 5, 0, 6.5, 12, new Date(),
                0, 0, 0, 0, 0, 0, false, true, true, 0, 0, 1);
        pay450.setCode("Pay450");
        LoanStore.getInstance(controller.get()).addLoan(pay450);
        UserActions.saved(controller.get(), "Price21k", 21000);
        calculator = controller.setup().get();
        openLoanList();
        openTappedLoan();
        assertEquals("Pay450", calculator.getSupportActionBar().getSubtitle().toString());
        // In payment mode the price field shows the payment, and the rate shows three decimals.
        assertEquals("450.00", text(calculator, R.id.purchase_price));
        assertEquals("6.500", text(calculator, R.id.interest_rate));
        // The loan amount is the present value of 60 payments of 450 at 6.5% / 12 a month: 450 ×
        // (1 − 1.0054167^−60) / 0.0054167 ≈ 22,998.91.
        assertEquals("22,998.91", text(calculator, R.id.txt_res_loan_amount));
    }

    @Test
    public void biweeklyLoanKeepsItsBiweeklyExtraPayments() {
        // 26 payments a year, with extras of 50 at interval 26. The frequency spinner must show
        // Biweekly on open.
        LoanSchedule biweekly = new LoanSchedule("Biweekly", "", true, 25000, 0, 0, 25000, 0, 5, 0, 5, 26, new Date(),
                0, 0, 0, 0, 0, 0, false, true, true, 26, 50, 1);
        biweekly.setCode("Biweekly");
        LoanStore.getInstance(controller.get()).addLoan(biweekly);
        calculator = controller.setup().get();
        Spinner frequency = calculator.findViewById(R.id.spn_prepayment_frequency);
        assertEquals(calculator.getString(R.string.Biweekly), frequency.getSelectedItem().toString());
        type(calculator, R.id.prepayment_amount, "60");
        menu(calculator, R.id.action_calculate);
        // Changing only the extra amount and calculating must leave the interval at 26.
        assertEquals(26, calculator.currentLoan.getExtraInterval());
    }

    @Test
    public void aSecondVisitToTheListOpensTheRowTapped() {
        // Van is saved first, so it is row 0 and openLoanList taps it. The calculator itself opens
        // on Truck, saved last.
        UserActions.saved(controller.get(), "Van", 30000);
        openCalculatorWithTwoLoans();
        LoanListActivity loanList = openLoanList();
        ((ListView) loanList.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.loan_list_loanName).performClick();
        UserActions.returnResult(loanListController, controller);
        assertEquals("Van", calculator.getSupportActionBar().getSubtitle().toString());
        // On the second visit row 1 is tapped, and the calculator must show that row, not the one
        // opened before.
        String tapped = openLoanListAndTap(1);
        openTappedLoan();
        assertEquals(tapped, calculator.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void loanEditedFromTheListKeepsItsNewName() {
        openCalculatorWithTwoLoans();
        LoanListActivity loanList = openLoanList();
        menu(loanList, R.id.action_edit);
        SaveActivity save = UserActions.next(loanList, SaveActivity.class);
        // Edit opens SaveActivity with the edit title and the loan's name filled in.
        assertEquals(save.getString(R.string.save_action_bar_title_edit), save.getSupportActionBar().getTitle());
        assertEquals("Sedan", text(save, R.id.save_loan_name));
        type(save, R.id.save_loan_name, "Coupe");
        menu(save, R.id.action_save);
        assertTrue(save.isFinishing());
        // Renaming keeps two loans, so the edit replaced Sedan rather than adding one; the renamed
        // loan is read at index 1.
        assertEquals(2, loans().size());
        assertEquals("Coupe", loans().get(1).getName());
    }

    @Test
    public void loanDeletedFromTheListLeavesTheStoreOnlyOnOk() {
        openCalculatorWithTwoLoans();
        LoanListActivity loanList = openLoanList();
        menu(loanList, R.id.action_delete);
        // answer presses the given button and returns the dialog's message. The negative button
        // leaves both loans.
        assertEquals(loanList.getString(R.string.msg_delete_loan), UserActions.answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, loans().size());
        menu(loanList, R.id.action_delete);
        UserActions.answer(DialogInterface.BUTTON_POSITIVE);
        // The positive button removes the selected Sedan and leaves Truck.
        assertEquals(1, loans().size());
        assertEquals("Truck", loans().get(0).getName());
    }
}
