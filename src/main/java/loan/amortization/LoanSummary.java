package loan.amortization;

import java.io.Serializable;
import java.util.Date;

// Totals computed for a loan schedule.
public class LoanSummary implements Serializable {
    /**
     * Loan balance after the last schedule run; for a non-amortizing loan this is the payment's
     * present value.
     */
    public double balance;
    // Periodic payment
    public double payment;
    // Total of payments
    public double totalPaid;
    // Total of interest
    public double totalInterest;
    // Date last Payment
    public Date lastDate;
    // Difference in total payments between the schedule without and with extra payments
    public double extraInterest;
    // Installments saved by the extra payments
    public int extraCount;
}
