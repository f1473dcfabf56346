/*
 * Checks Loan's amortization against hand-worked figures: a 25000 loan at 6% over 60 monthly
 * payments, alone and with 100 extra every third payment. Most tests call calculate, which fills
 * summary, installments and altInstallments, and compare payments, totals and dates. The paging
 * test calls generateInstallments repeatedly on one Loan, so it relies on state the loan keeps
 * between calls; passing true as the last argument starts over at period 1. buildPeriodRows and
 * buildComparison are checked for how they group rows and what they put in each column.
 */
package loan.amortization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;

// Expected figures are worked by hand from the annuity formulas: 6% nominal, 12 payments a year.
public class LoanTest {

    private static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTime();
    }

    private static Loan plainLoan() {
        return new Loan("car", "new", 25000, 5, 0, 0, 6, 12,
                date(2026, Calendar.JANUARY, 1), false);
    }

    // 100 extra every third payment (4 a year at 12 a year), from the first payment on.
    private static Loan loanWithExtras() {
        return new Loan("car", "new", "", "", "", "", true, 25000, 0, 5, 0, 6,
                date(2026, Calendar.JANUARY, 1), 12, 0, 4, 100, 1, false);
    }

    @Test
    public void plainLoanSchedule() {
        Loan loan = plainLoan();
        loan.calculate(12);
        // 483.32 = 25000 × 0.005 / (1 − 1.005^−60), with 0.005 being 6% / 12; sixty such payments
        // give the 28999.20 total, and subtracting 25000 leaves 3999.20 of interest.
        assertEquals(483.32, loan.summary.payment, 0.01);
        assertEquals(60, loan.installments.size());
        assertEquals(3999.20, loan.summary.totalInterest, 0.01);
        assertEquals(28999.20, loan.summary.totalPaid, 0.01);
        // Payment 1 falls on the start date itself, so payment 60 lands 59 months after it.
        assertEquals(date(2030, Calendar.DECEMBER, 1), loan.summary.lastDate);
        assertEquals(0, loan.installments.get(59).getBalance(), 0.005);
    }

    @Test
    public void extraPaymentsShortenTheLoan() {
        Loan loan = loanWithExtras();
        loan.calculate(12);
        // Totals and last date come from the schedule with extras; 56 payments instead of 60.
        assertEquals(56, loan.altInstallments.size());
        assertEquals(4, loan.summary.extraCount);
        // The extras save 3999.20 − 3683.17 = 316.03 of interest, the amount extraInterest holds.
        assertEquals(316.03, loan.summary.extraInterest, 0.01);
        assertEquals(3683.17, loan.summary.totalInterest, 0.01);
        assertEquals(28683.17, loan.summary.totalPaid, 0.01);
        // With 56 payments and the first on the start date, the last falls 55 months later.
        assertEquals(date(2030, Calendar.AUGUST, 1), loan.summary.lastDate);
        // Extras fall on periods 1, 4, 7...; the payment carries them.
        Installment first = loan.altInstallments.get(0);
        assertTrue(first.isExtra());
        // 583.32 is the regular 483.32 plus the 100 extra.
        assertEquals(583.32, first.getPayment(), 0.01);
        assertFalse(loan.altInstallments.get(1).isExtra());
        assertTrue(loan.altInstallments.get(3).isExtra());
        // The last payment only clears what is left.
        Installment last = loan.altInstallments.get(55);
        assertEquals(200.57, last.getPayment(), 0.01);
        assertEquals(0, last.getBalance(), 0.005);
    }

    @Test
    public void bufferedPagesResumeWhereTheyStopped() {
        Loan loan = plainLoan();
        ArrayList<Installment> whole = loan.getInstallments(12, true);
        ArrayList<Installment> first = loan.generateInstallments(12, true, true, true);
        ArrayList<Installment> second = loan.generateInstallments(12, true, true, false);
        ArrayList<Installment> third = loan.generateInstallments(12, true, true, false);
        // Pages hold 25 rows each, so the 60 rows come out as 25, 25 and 10.
        assertEquals(25, first.size());
        assertEquals(25, second.size());
        assertEquals(10, third.size());
        // Once every row has been handed out, another continuing call gives an empty page instead
        // of starting over.
        assertEquals(0, loan.generateInstallments(12, true, true, false).size());
        assertEquals(26, second.get(0).getPeriod());
        // A row's balance is the one left after its own payment: 25000 × 1.005^26 − 483.32 ×
        // (1.005^26 − 1) / 0.005 ≈ 15077.43.
        assertEquals(15077.43, second.get(0).getBalance(), 0.01);
        ArrayList<Installment> pages = new ArrayList<>(first);
        pages.addAll(second);
        pages.addAll(third);
        // The pages, joined, must equal the schedule built in one go, up to 1e-9, so paging cannot
        // drift from the whole computation.
        for (int i = 0; i < whole.size(); i++) {
            assertEquals(whole.get(i).getPeriod(), pages.get(i).getPeriod());
            assertEquals(whole.get(i).getBalance(), pages.get(i).getBalance(), 1e-9);
            assertEquals(whole.get(i).getDate(), pages.get(i).getDate());
        }
        // A new first page starts over at period 1.
        assertEquals(1, loan.generateInstallments(12, true, true, true).get(0).getPeriod());
    }

    @Test
    public void periodRowsByPaymentUpToTenYearsAndByYearBeyond() {
        // Rows hold principal in the balance column and interest in the payment column.
        ArrayList<SummaryRow> rows = plainLoan().buildPeriodRows(12);
        assertEquals(60, rows.size());
        // 358.32 is 483.32 less the first month's interest of 25000 × 0.005 = 125.00.
        assertEquals(358.32, rows.get(0).getBalance(), 0.01);
        assertEquals(125.00, rows.get(0).getPayment(), 0.01);

        Loan longLoan = new Loan("car", "new", 30000, 11, 0, 0, 6, 12,
                date(2026, Calendar.JANUARY, 1), false);
        rows = longLoan.buildPeriodRows(12);
        // An 11-year loan goes past ten years, so it gets one row per year: 11 rows instead of
        // 132.
        assertEquals(11, rows.size());
        assertEquals(1986.16, rows.get(0).getBalance(), 0.01);
        // The year's principal and interest, 1986.16 + 1745.97 = 3732.13, make twelve payments of
        // about 311.01, the annuity payment for 30000 over 132 months.
        assertEquals(1745.97, rows.get(0).getPayment(), 0.01);
        assertEquals(118.52, rows.get(10).getPayment(), 0.01);
        double principal = 0;
        for (SummaryRow row : rows) {
            principal += row.getBalance();
        }
        // Summed over all years, the principal column repays exactly the loan amount.
        assertEquals(30000, principal, 0.01);
    }

    @Test
    public void comparisonSetsFormulaInterestAgainstScheduleWithExtras() {
        ArrayList<SummaryRow> rows = loanWithExtras().buildComparison(12, "Normal", "Prepay");
        assertEquals(2, rows.size());
        assertEquals("Normal", rows.get(0).label);
        assertEquals(25000, rows.get(0).getBalance(), 0);
        // This loan has extras, yet the first row shows the plain loan's 3999.20, since that
        // figure comes from the payment formula and not from the schedule with extras.
        assertEquals(3999.20, rows.get(0).getPayment(), 0.01);
        assertEquals("Prepay", rows.get(1).label);
        // Equals the totalInterest that extraPaymentsShortenTheLoan gets from the schedule with
        // extras.
        assertEquals(3683.17, rows.get(1).getPayment(), 0.01);
    }
}
