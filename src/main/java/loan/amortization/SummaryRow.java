/*
 * Holds one immutable summary-table row, a label and four amounts fixed at construction; only the
 * payment and balance amounts are exposed through getters.
 */
package loan.amortization;

public class SummaryRow {
    final String label;
    final double balance;
    final double payment;
    final double interest;
    final double principal;

    // SummaryRow represents a row in a loan summary table
    public SummaryRow(String label, double balance, double payment, double interest, double principal) {
        this.balance = balance;
        this.payment = payment;
        this.interest = interest;
        this.principal = principal;
        this.label = label;
    }

    public double getPayment() {
        return payment;
    }

    public double getBalance() {
        return balance;
    }
}
