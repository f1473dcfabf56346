/*
 * Holds one row of an amortization schedule: the period number, a year marker, the payment split
 * into principal and interest, the balance left after it, the due date and a flag for rows that
 * carry an extra payment. All values are set once by the constructor and then only read.
 */
package loan.amortization;

import java.io.Serializable;
import java.util.Date;

// Installment represents an installment in an amortization table
public class Installment implements Serializable {
    private int period;
    private int year;
    private double interest;
    private double payment;
    private double extraPayment;
    private double principal;
    private double remaining;
    private double balance;
    private Date date;
    private boolean extra;

    /**
     * The arguments run payment, principal, interest, which differs from the field order, so
     * callers must pass principal before interest.
     */
    public Installment(int period, int year, double payment,
                double principal, double interest, double balance, Date date, boolean extra) {
        this.period = period;
        this.year = year;
        this.payment = payment;
        this.principal = principal;
        this.interest = interest;
        this.balance = balance;
        this.date = date;
        this.extra = extra;
    }

    public double getBalance() {
        return this.balance;
    }

    public Date getDate() {
        return this.date;
    }

    public double getInterest() {
        return this.interest;
    }

    public int getPeriod() {
        return this.period;
    }

    public double getPayment() {
        return this.payment;
    }

    /**
     * Nothing in this class assigns remaining or extraPayment, so this getter and getExtraPayment
     * return 0.0.
     */
    public double getRemaining() {
        return this.remaining;
    }

    public double getPrincipal() {
        return this.principal;
    }

    public double getExtraPayment() {
        return this.extraPayment;
    }

    public int getYear() {
        return this.year;
    }

    public boolean isExtra() {
        return this.extra;
    }

    /**
     * Leaves every field at its default, including a null date.
     */
    public Installment() {
    }
}
