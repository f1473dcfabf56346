package app.loan;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

/**
 * Price 25000 or payment 400, 5 years at 6%, rebates 1000, trade-in 3000 with 2000 owed, fees 300
 * non-taxable and 200 taxable, sales tax 6%. Expected figures are worked by hand.
 */
public class LoanScheduleTest {

    private static LoanSchedule schedule(boolean fromPrice, double price, double down, int mode,
                                         double payment, boolean noTaxOnTrade, boolean noTaxOnRebate) {
        return new LoanSchedule("car", "", fromPrice, price, down, mode, 0, payment, 5, 0, 6, 12,
                new GregorianCalendar(2026, Calendar.JANUARY, 1).getTime(),
                1000, 3000, 2000, 300, 200, 6, noTaxOnTrade, noTaxOnRebate, false, 0, 0, 1);
    }

    @Test
    public void priceGivesLoanAmountWithMoneyDownPayment() {
        LoanSchedule loan = schedule(true, 25000, 5000, 0, 0, false, false);
        loan.calculate(12);
        // Tax on 25000 - 3000 - 1000 is 1260, plus 12 on the taxable fee: 26772 in all.
        assertEquals(1272, loan.breakdown.salesTax, 0.001);
        assertEquals(26772, loan.breakdown.totalCost, 0.001);
        assertEquals(24772, loan.breakdown.netCost, 0.001);
        // 26772 less rebates, down payment and net trade-in.
        assertEquals(19772, loan.breakdown.balance, 0.001);
        assertEquals(5000, loan.breakdown.downPaymentAmount, 0.001);
        assertEquals(382.25, loan.breakdown.payment, 0.01);
        assertEquals(3162.89, loan.breakdown.totalInterest, 0.01);
    }

    @Test
    public void priceGivesLoanAmountWithPercentDownPayment() {
        // 20% of 25000 down; with no tax deduction for trade-in or rebate the whole price is taxed.
        LoanSchedule loan = schedule(true, 25000, 20, 1, 0, true, true);
        loan.calculate(12);
        assertEquals(5000, loan.breakdown.downPaymentAmount, 0.001);
        assertEquals(27012, loan.breakdown.totalCost, 0.001);
        assertEquals(20012, loan.breakdown.balance, 0.001);
        assertEquals(386.89, loan.breakdown.payment, 0.01);
    }

    @Test
    public void paymentGivesPriceInMoneyAndPercentModes() {
        // 400 a month for 60 months at 0.5% carries 20690.22.
        LoanSchedule money = schedule(false, 0, 5000, 0, 400, false, false);
        money.calculate(12);
        assertEquals(20690.22, money.breakdown.balance, 0.01);
        assertEquals(25866.25, money.breakdown.purchasePrice, 0.01);
        assertEquals(25866.25, money.getPurchasePrice(), 0.01);

        LoanSchedule percent = schedule(false, 0, 20, 1, 400, true, false);
        percent.calculate(12);
        assertEquals(25858.40, percent.getPurchasePrice(), 0.01);
        assertEquals(5171.68, percent.breakdown.downPaymentAmount, 0.01);

        // Forward from the price found, the same loan amount comes back.
        percent.setAmortizing(true);
        percent.calculate(12);
        assertEquals(20690.22, percent.breakdown.balance, 0.01);
        assertEquals(400, percent.breakdown.payment, 0.001);
    }
}
