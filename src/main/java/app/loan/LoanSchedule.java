package app.loan;

import java.util.Date;
import java.util.UUID;

import loan.amortization.Loan;
import loan.amortization.LoanSummary;

/**
 * A loan that also tracks base value, reserve, gross amount, advance payment, principal, fees,
 * discount and a percent or flat rate. calculate() fills breakdown.
 */
public class LoanSchedule extends Loan {

    double baseValue;
    double reserve;
    double grossAmount;
    double percentRate;
    double advancePayment;
    double principal;
    double fees;
    double discount;
    boolean inAdvance2, endOfPeriod;
    /**
     * A mode of 1 treats percentRate as a percentage of baseValue. Any other mode treats it as a
     * flat amount.
     */
    int mode;

    public Breakdown breakdown;

    public LoanSchedule() {}

    @Override
    public LoanSchedule clone() {
        // The constructor generates a fresh code, so code, adjusted and prepaid are copied
        // afterwards to match this loan.
        LoanSchedule loan = new LoanSchedule(name, type, amortizing, baseValue, percentRate, mode,
                balance, payment, years, months, rate, paymentsPerYear, startDate,
                reserve, grossAmount, advancePayment, principal, fees, discount,
                inAdvance2, endOfPeriod, inAdvance, extraInterval, extraAmount, nextExtraPeriod);
        loan.code = code;
        loan.adjusted = adjusted;
        loan.prepaid = prepaid;
        return loan;
    }

    public double getAdvancePayment() {
        return advancePayment;
    }

    public double getPercentRate() {
        return percentRate;
    }

    public double getPrincipal() {
        return principal;
    }

    public double getFees() {
        return fees;
    }

    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void calculate(int baseMonth) {
        double axJ = 0, jBalance = 0, interest = 0, totalPaid = 0;
        // discount is a percentage, so 5 gives D = 0.05, and fees of 200 then give feeInterest =
        // 10.
        double D = discount / 100, feeInterest = fees * D;
        // A gross amount of 1000 with an advance payment of 200 gives amount = 800.
        double amount = grossAmount - advancePayment;
        double percentAmount = percentRate;
        breakdown = new Breakdown();
        // When amortizing, balance is derived forward from baseValue before super.calculate.
        // Otherwise baseValue is solved back from the resulting balance.
        if (amortizing) {
            if (inAdvance2) {
                // axJ is baseValue, less grossAmount unless inAdvance2, less reserve unless
                // endOfPeriod. The discount applies to it.
                if (endOfPeriod) axJ = baseValue;
                else axJ = baseValue - reserve;
            }
            else {
                if (endOfPeriod) axJ = baseValue - grossAmount;
                else axJ = baseValue - grossAmount - reserve;
            }
            interest = axJ * D;
            totalPaid = principal + fees + feeInterest + interest;
            jBalance = baseValue + totalPaid;
            if (isPercentMode()) percentAmount = baseValue * percentRate / 100;
            // Example in percent mode with inAdvance2 and endOfPeriod: baseValue 1000, D 0.05, no
            // principal or fees, reserve 0, percentRate 10 and amount 800 give jBalance 1050 and
            // balance 150.
            this.balance = jBalance - (reserve + percentAmount + amount);
        }
        // Runs after the forward balance is set. The back-solve below reads balance after this
        // call.
        super.calculate(baseMonth);
        if (!amortizing) {
            // Solve back for the base value from the computed balance.
            if (isPercentMode()) {
                if (inAdvance2) {
                    if (endOfPeriod) {
                        // This inverts the forward formula: baseValue × (1 + D − rate/100) =
                        // balance + reserve + amount − (principal + fees + feeInterest). The
                        // divisor reaches zero when the rate equals 100 × (1 + D).
                        baseValue = (balance + reserve + amount
                            - (principal + fees + feeInterest)) / (1 + D - percentRate / 100);
                        axJ = baseValue;
                    }
                    else {
                        // The reserve × D term is added back because axJ excludes reserve here, so
                        // reserve earns no discount.
                        baseValue = (balance + reserve + amount + reserve * D
                                - (principal + fees + feeInterest)) / (1 + D - percentRate / 100);
                        axJ = baseValue - reserve;
                    }
                    interest = axJ * D;
                }
                else if (endOfPeriod) {
                    // The grossAmount × D term is added back because axJ excludes grossAmount.
                    baseValue = (balance + reserve + amount + grossAmount * D
                            - (principal + fees + feeInterest)) / (1 + D - percentRate / 100);
                    axJ = baseValue - grossAmount;
                    interest = axJ * D;
                }
                else {
                    baseValue = (balance + reserve + amount + grossAmount * D + reserve * D
                            - (principal + fees + feeInterest)) / (1 + D - percentRate / 100);
                    axJ = baseValue - grossAmount - reserve;
                    interest = axJ * D;
                }
                percentAmount = baseValue * percentRate / 100;
            }
            else {
                if (inAdvance2) {
                    if (endOfPeriod) {
                        // In flat mode percentRate is added back as an amount rather than scaling
                        // baseValue, so the divisor is only 1 + D.
                        baseValue = (balance + percentRate + reserve + amount
                            - (principal + fees + feeInterest)) / (1 + D);
                        axJ = baseValue;
                    }
                    else {
                        baseValue = (balance + percentRate + reserve + amount + reserve * D
                                - (principal + fees + feeInterest)) / (1 + D);
                        axJ = baseValue - reserve;
                    }
                    interest = axJ * D;
                }
                else if (endOfPeriod) {
                    baseValue = (balance + percentRate + reserve + amount + grossAmount * D
                            - (principal + fees + feeInterest)) / (1 + D);
                    axJ = baseValue - grossAmount;
                    interest = axJ * D;
                }
                else {
                    baseValue = (balance + percentRate + reserve + amount + grossAmount * D + reserve * D
                            - (principal + fees + feeInterest)) / (1 + D);
                    axJ = baseValue - grossAmount - reserve;
                    interest = axJ * D;
                }
            }
            // Totals are recomputed from the solved base so both paths fill breakdown the same
            // way.
            totalPaid = principal + fees + feeInterest + interest;
            jBalance = baseValue + totalPaid;
        }
        breakdown.balance2 = baseValue;
        breakdown.interestPaid = interest + feeInterest;
        breakdown.principalPaid = principal + fees;
        breakdown.totalPaid2 = totalPaid;
        breakdown.endBalance = jBalance;
        // For example, jBalance 1050, reserve 0 and amount 800 leave 250.
        breakdown.remaining = jBalance - reserve - amount;
        // Holds percentRate unchanged when not in percent mode.
        breakdown.reserveAmount = percentAmount;
        breakdown.balance = balance;
        breakdown.payment = summary.payment;
        breakdown.totalInterest = summary.totalInterest;
        breakdown.totalPaid = summary.totalPaid;
        breakdown.lastDate = summary.lastDate;
        breakdown.extraCount = summary.extraCount;
        breakdown.extraInterest = summary.extraInterest;
    }

    public double getReserve() {
        return reserve;
    }

    public double getDiscount() {
        return discount;
    }

    public double getGrossAmount() {
        return grossAmount;
    }

    public int getMode() {
        return mode;
    }

    public boolean isPercentMode() {
        return mode == 1;
    }

    public boolean isEndOfPeriod() {
        return endOfPeriod;
    }

    public boolean isInAdvance2() {
        return inAdvance2;
    }

    public void setAdvancePayment(double advancePayment) {
        this.advancePayment = advancePayment;
    }

    public void setPercentRate(double loanFee) {
        this.percentRate = loanFee;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public void setFees(double fees) {
        this.fees = fees;
    }

    public void setEndOfPeriod(boolean endOfPeriod) {
        this.endOfPeriod = endOfPeriod;
    }

    public void setInAdvance2(boolean inAdvance2) {
        this.inAdvance2 = inAdvance2;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setReserve(double reserve) {
        this.reserve = reserve;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setGrossAmount(double grossAmount) {
        this.grossAmount = grossAmount;
    }

    public LoanSchedule(String name, String type, boolean amortizing, double baseValue,
                        double fee, int mode, double balance, double payment, int years, int months,
                        double rate, int paymentsPerYear, Date startDate,
                        double reserve, double grossAmount, double debit, double principal,
                        double fees, double discount, boolean inAdvance2, boolean endOfPeriod,
                        boolean inAdvance, int extraInterval, double extraAmount,
                        int nextExtraPeriod) {
        // Loan receives empty strings for its four text arguments and 0 for one numeric argument.
        super(name, type, "", "", "", "", amortizing, balance, months, years, 0,
                rate, startDate, paymentsPerYear, payment, extraInterval, extraAmount,
                nextExtraPeriod, inAdvance);
        this.baseValue = baseValue;
        this.percentRate = fee;
        this.reserve = reserve;
        this.grossAmount = grossAmount;
        this.advancePayment = debit;
        this.principal = principal;
        this.fees = fees;
        this.discount = discount;
        this.inAdvance2 = inAdvance2;
        this.endOfPeriod = endOfPeriod;
        this.mode = mode;
        // A new schedule always starts unadjusted.
        this.adjusted = false;
        // Every construction, clone included, draws a new random code.
        this.code = UUID.randomUUID().toString();
    }

    /**
     * Adds this schedule's computed figures to the summary fields copied from the parent loan.
     */
    public static class Breakdown extends LoanSummary {
        public double balance2;
        public double principalPaid, totalPaid2;
        public double interestPaid;
        public double endBalance;
        public double remaining;
        public double reserveAmount;
    }
}
