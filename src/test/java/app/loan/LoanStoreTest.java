/*
 * Checks that LoanStore writes loans to the app's private files and reads them back field for
 * field. It also checks how the store treats empty, foreign or partly known files. The store is a
 * singleton, so restart clears its static instance field by reflection before calling getInstance,
 * and the next store reads the files as a fresh process would. The tests put raw text in
 * loanStore.xml to feed the saved list and in tempLoanStore.xml to feed the working loan, then
 * restart.
 */
package app.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lorsanor.autoloancalculator.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application class is not part of these tests.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoanStoreTest {

    private Context context;

    @Before
    public void setUp() {
        // Both the store and write use this application's private files directory.
        context = RuntimeEnvironment.getApplication();
    }

    // Drops the singleton so the next store reads the files again, as after a restart.
    private LoanStore restart() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, and that fails
        // every test. setAccessible lets the private field be written, and null as the target is
        // how a static field is set.
        Field instance = LoanStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return LoanStore.getInstance(context);
    }

    private void write(String fileName, String text) throws IOException {
        // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * car and van differ in every boolean, and car uses fractional amounts and a description with
     * a comma. A field lost, swapped or rounded on its way through the file therefore shows as a
     * mismatch.
     */
    private static LoanSchedule car() {
        return new LoanSchedule("Car", "Sedan, blue", false, 25000.5, 20, 1, 19772.25, 400.75, 4, 6,
                6.125, 26, new GregorianCalendar(2026, Calendar.MARCH, 15).getTime(),
                1000.25, 3000, 2000, 300, 200, 6.5, true, false, true, 26, 150.5, 3);
    }

    private static LoanSchedule van() {
        return new LoanSchedule("Van", "", true, 30000, 5000, 0, 25000, 0, 5, 0,
                4.5, 12, new GregorianCalendar(2027, Calendar.JANUARY, 31).getTime(),
                0, 0, 0, 0, 0, 0, false, true, false, 0, 0, 1);
    }

    /**
     * Doubles are compared with a delta of zero, because saved values must read back exactly, not
     * merely close.
     */
    private static void assertSameLoan(LoanSchedule expected, LoanSchedule actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getDescription(), actual.getDescription());
        assertEquals(expected.getAmortizing(), actual.getAmortizing());
        assertEquals(expected.getPurchasePrice(), actual.getPurchasePrice(), 0);
        assertEquals(expected.getDownPayment(), actual.getDownPayment(), 0);
        assertEquals(expected.getDownPaymentType(), actual.getDownPaymentType());
        assertEquals(expected.getBalance(), actual.getBalance(), 0);
        assertEquals(expected.getPayment(), actual.getPayment(), 0);
        assertEquals(expected.getYears(), actual.getYears());
        assertEquals(expected.getMonths(), actual.getMonths());
        assertEquals(expected.getRate(), actual.getRate(), 0);
        assertEquals(expected.getPaymentsPerYear(), actual.getPaymentsPerYear());
        assertEquals(expected.getStartDate(), actual.getStartDate());
        assertEquals(expected.getRebates(), actual.getRebates(), 0);
        assertEquals(expected.getTradeAllowance(), actual.getTradeAllowance(), 0);
        assertEquals(expected.getAmountOwedOnTrade(), actual.getAmountOwedOnTrade(), 0);
        assertEquals(expected.getFeesNonTaxable(), actual.getFeesNonTaxable(), 0);
        assertEquals(expected.getFeesTaxable(), actual.getFeesTaxable(), 0);
        assertEquals(expected.getSaleTaxRate(), actual.getSaleTaxRate(), 0);
        assertEquals(expected.isNoSaleTaxDeductionOnTrade(), actual.isNoSaleTaxDeductionOnTrade());
        assertEquals(expected.isNoSaleTaxDeductionOnRebate(), actual.isNoSaleTaxDeductionOnRebate());
        assertEquals(expected.getExtraInterval(), actual.getExtraInterval());
        assertEquals(expected.getExtraAmount(), actual.getExtraAmount(), 0);
        assertEquals(expected.getNextExtraPeriod(), actual.getNextExtraPeriod());
    }

    @Test
    public void savedLoansReadBackEqual() throws Exception {
        // Restarting first gives this test a store instance created here rather than one kept from
        // earlier use in the process.
        LoanStore store = restart();
        store.addLoan(car());
        store.addLoan(van());
        store.saveLoans(context);

        // The second restart forces the list to come from the file, not from memory. The loans
        // come back in the order they were added.
        ArrayList<LoanSchedule> loans = restart().getLoans();
        assertEquals(2, loans.size());
        assertSameLoan(car(), loans.get(0));
        assertSameLoan(van(), loans.get(1));
        // The loan added last is the selected one.
        assertFalse(loans.get(0).isSelected());
        assertTrue(loans.get(1).isSelected());
    }

    @Test
    public void workingLoanReadBackEqual() throws Exception {
        LoanStore store = restart();
        store.setCurrentLoan(car());
        // Only the working loan is written here. After the restart, getSelectedLoan must return
        // it, read from its file.
        store.saveTempLoan(context);

        LoanSchedule working = restart().getSelectedLoan();
        assertSameLoan(car(), working);
        assertTrue(working.isSelected());
    }

    @Test
    public void emptyOrForeignFilesGiveNoLoansAndADefaultWorkingLoan() throws Exception {
        // An empty saved-list file gives no loans. The working-loan file holds a loan named Other
        // in this layout, yet the store gives an unnamed default loan, so it does not accept this
        // file as a working loan.
        write("loanStore.xml", "");
        write("tempLoanStore.xml", "<loans><loan><mName>Other</mName></loan></loans>");
        LoanStore store = restart();
        assertFalse(store.hasLoans());
        LoanSchedule working = store.getSelectedLoan();
        assertEquals("", working.getName());
        // The expected frequency is read from resources, so the check follows the resource value
        // rather than a number fixed in the test.
        assertEquals(context.getResources().getInteger(R.integer.default_payment_frequency),
                working.getPaymentsPerYear());

        // Text that is not XML at all must also give an empty list, not an exception from
        // getInstance.
        write("loanStore.xml", "not a loan list");
        assertFalse(restart().hasLoans());
    }

    @Test
    public void unknownElementsAreSkippedAndMissingTagsKeepDefaults() throws Exception {
        // The note element, with the mName inside it, is skipped as a whole, so Skip never becomes
        // a loan name. Inside loan each tag sets one field, and a rate written with a grouping
        // comma still parses as 1234.5.
        write("loanStore.xml", "<?xml version='1.0'?><loanData><note><mName>Skip</mName></note>"
                + "<loan><mName>Old</mName><mTermYear>3</mTermYear><mRate>1,234.5</mRate></loan></loanData>");
        ArrayList<LoanSchedule> loans = restart().getLoans();
        assertEquals(1, loans.size());
        assertEquals("Old", loans.get(0).getName());
        assertEquals(3, loans.get(0).getYears());
        assertEquals(1234.5, loans.get(0).getRate(), 0);
        // The extra-interval tag is absent, so the field keeps its default of -1, not zero.
        assertEquals(-1, loans.get(0).getExtraInterval());
    }
}
