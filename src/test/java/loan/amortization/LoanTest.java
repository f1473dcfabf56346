package loan.amortization;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

public class LoanTest {

    private static Loan plainLoan() {
        return new Loan("car", "new", 25000, 5, 0, 0, 6, 12,
                new GregorianCalendar(2026, Calendar.JANUARY, 1).getTime(), false);
    }

    @Test
    public void plainLoanSchedule() {
        Loan loan = plainLoan();
        loan.calculate(12);
        assertEquals(483.32, loan.summary.payment, 0.01);
        assertEquals(60, loan.installments.size());
        assertEquals(3999.4, loan.summary.totalInterest, 0.5);
    }
}
