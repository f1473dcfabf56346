package app.loan;

import java.util.Date;
import java.util.UUID;

import loan.amortization.Loan;
import loan.amortization.LoanSummary;

/**
 * A car loan: the purchase price, down payment, rebates, trade-in, fees and sales tax that lead
 * to the loan amount. calculate() fills breakdown.
 */
public class LoanSchedule extends Loan {

    double purchasePrice;
    double rebates;
    double tradeAllowance;
    double downPayment;
    double amountOwedOnTrade;
    double feesNonTaxable;
    double feesTaxable;
    double saleTaxRate;
    boolean noSaleTaxDeductionOnTrade, noSaleTaxDeductionOnRebate;
    /**
     * A downPaymentType of 1 treats downPayment as a percentage of purchasePrice. Any other type
     * treats it as a flat amount.
     */
    int downPaymentType;

    public Breakdown breakdown;

    public LoanSchedule() {}

    @Override
    public LoanSchedule clone() {
        // The constructor generates a fresh code, so code, adjusted and checked are copied
        // afterwards to match this loan.
        LoanSchedule loan = new LoanSchedule(name, description, amortizing, purchasePrice, downPayment,
                downPaymentType, balance, payment, years, months, rate, paymentsPerYear, startDate,
                rebates, tradeAllowance, amountOwedOnTrade, feesNonTaxable, feesTaxable, saleTaxRate,
                noSaleTaxDeductionOnTrade, noSaleTaxDeductionOnRebate, selected, extraInterval,
                extraAmount, nextExtraPeriod);
        loan.code = code;
        loan.adjusted = adjusted;
        loan.checked = checked;
        return loan;
    }

    public double getAmountOwedOnTrade() {
        return amountOwedOnTrade;
    }

    public double getDownPayment() {
        return downPayment;
    }

    public double getFeesNonTaxable() {
        return feesNonTaxable;
    }

    public double getFeesTaxable() {
        return feesTaxable;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    @Override
    public void calculate(int baseMonths) {
        double taxableAmount = 0, totalCost = 0, priceTax = 0, taxesAndFees = 0;
        // saleTaxRate is a percentage, so 5 gives taxRate = 0.05, and feesTaxable of 200 then give
        // feesTax = 10.
        double taxRate = saleTaxRate / 100, feesTax = feesTaxable * taxRate;
        // A trade-in allowance of 1000 with 200 owed on it gives netTradeIn = 800.
        double netTradeIn = tradeAllowance - amountOwedOnTrade;
        double downPaymentAmount = downPayment;
        breakdown = new Breakdown();
        // When amortizing, balance is derived forward from purchasePrice before super.calculate.
        // Otherwise purchasePrice is solved back from the resulting balance.
        if (amortizing) {
            if (noSaleTaxDeductionOnTrade) {
                // taxableAmount is purchasePrice, less tradeAllowance unless noSaleTaxDeductionOnTrade,
                // less rebates unless noSaleTaxDeductionOnRebate. The saleTaxRate applies to it.
                if (noSaleTaxDeductionOnRebate) taxableAmount = purchasePrice;
                else taxableAmount = purchasePrice - rebates;
            }
            else {
                if (noSaleTaxDeductionOnRebate) taxableAmount = purchasePrice - tradeAllowance;
                else taxableAmount = purchasePrice - tradeAllowance - rebates;
            }
            priceTax = taxableAmount * taxRate;
            taxesAndFees = feesNonTaxable + feesTaxable + feesTax + priceTax;
            totalCost = purchasePrice + taxesAndFees;
            if (isPercentMode()) downPaymentAmount = purchasePrice * downPayment / 100;
            // Example in percent mode with both no-deduction flags: purchasePrice 1000, taxRate 0.05,
            // no fees, rebates 0, downPayment 10 and netTradeIn 800 give totalCost 1050 and
            // balance 150.
            this.balance = totalCost - (rebates + downPaymentAmount + netTradeIn);
        }
        // Runs after the forward balance is set. The back-solve below reads balance after this
        // call.
        super.calculate(baseMonths);
        if (!amortizing) {
            // Solve back for the purchase price from the computed balance.
            if (isPercentMode()) {
                if (noSaleTaxDeductionOnTrade) {
                    if (noSaleTaxDeductionOnRebate) {
                        // This inverts the forward formula: purchasePrice × (1 + taxRate − down/100) =
                        // balance + rebates + netTradeIn − (fees + feesTax). The divisor reaches
                        // zero when the down payment equals 100 × (1 + taxRate).
                        purchasePrice = (balance + rebates + netTradeIn
                            - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate - downPayment / 100);
                        taxableAmount = purchasePrice;
                    }
                    else {
                        // The rebates × taxRate term is added back because taxableAmount excludes
                        // rebates here, so rebates bear no sales tax.
                        purchasePrice = (balance + rebates + netTradeIn + rebates * taxRate
                                - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate - downPayment / 100);
                        taxableAmount = purchasePrice - rebates;
                    }
                    priceTax = taxableAmount * taxRate;
                }
                else if (noSaleTaxDeductionOnRebate) {
                    // The tradeAllowance × taxRate term is added back because taxableAmount
                    // excludes tradeAllowance.
                    purchasePrice = (balance + rebates + netTradeIn + tradeAllowance * taxRate
                            - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate - downPayment / 100);
                    taxableAmount = purchasePrice - tradeAllowance;
                    priceTax = taxableAmount * taxRate;
                }
                else {
                    purchasePrice = (balance + rebates + netTradeIn + tradeAllowance * taxRate + rebates * taxRate
                            - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate - downPayment / 100);
                    taxableAmount = purchasePrice - tradeAllowance - rebates;
                    priceTax = taxableAmount * taxRate;
                }
                downPaymentAmount = purchasePrice * downPayment / 100;
            }
            else {
                if (noSaleTaxDeductionOnTrade) {
                    if (noSaleTaxDeductionOnRebate) {
                        // In flat mode downPayment is added back as an amount rather than scaling
                        // purchasePrice, so the divisor is only 1 + taxRate.
                        purchasePrice = (balance + downPayment + rebates + netTradeIn
                            - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate);
                        taxableAmount = purchasePrice;
                    }
                    else {
                        purchasePrice = (balance + downPayment + rebates + netTradeIn + rebates * taxRate
                                - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate);
                        taxableAmount = purchasePrice - rebates;
                    }
                    priceTax = taxableAmount * taxRate;
                }
                else if (noSaleTaxDeductionOnRebate) {
                    purchasePrice = (balance + downPayment + rebates + netTradeIn + tradeAllowance * taxRate
                            - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate);
                    taxableAmount = purchasePrice - tradeAllowance;
                    priceTax = taxableAmount * taxRate;
                }
                else {
                    purchasePrice = (balance + downPayment + rebates + netTradeIn + tradeAllowance * taxRate + rebates * taxRate
                            - (feesNonTaxable + feesTaxable + feesTax)) / (1 + taxRate);
                    taxableAmount = purchasePrice - tradeAllowance - rebates;
                    priceTax = taxableAmount * taxRate;
                }
            }
            // Totals are recomputed from the solved price so both paths fill breakdown the same
            // way.
            taxesAndFees = feesNonTaxable + feesTaxable + feesTax + priceTax;
            totalCost = purchasePrice + taxesAndFees;
        }
        breakdown.purchasePrice = purchasePrice;
        breakdown.salesTax = priceTax + feesTax;
        breakdown.totalFees = feesNonTaxable + feesTaxable;
        breakdown.taxesAndFees = taxesAndFees;
        breakdown.totalCost = totalCost;
        // For example, totalCost 1050, rebates 0 and netTradeIn 800 leave 250.
        breakdown.netCost = totalCost - rebates - netTradeIn;
        // Holds downPayment unchanged when not in percent mode.
        breakdown.downPaymentAmount = downPaymentAmount;
        breakdown.balance = balance;
        breakdown.payment = summary.payment;
        breakdown.totalInterest = summary.totalInterest;
        breakdown.totalPaid = summary.totalPaid;
        breakdown.lastDate = summary.lastDate;
        breakdown.extraCount = summary.extraCount;
        breakdown.extraInterest = summary.extraInterest;
    }

    public double getRebates() {
        return rebates;
    }

    public double getSaleTaxRate() {
        return saleTaxRate;
    }

    public double getTradeAllowance() {
        return tradeAllowance;
    }

    public int getDownPaymentType() {
        return downPaymentType;
    }

    public boolean isPercentMode() {
        return downPaymentType == 1;
    }

    public boolean isNoSaleTaxDeductionOnRebate() {
        return noSaleTaxDeductionOnRebate;
    }

    public boolean isNoSaleTaxDeductionOnTrade() {
        return noSaleTaxDeductionOnTrade;
    }

    public void setAmountOwedOnTrade(double amountOwedOnTrade) {
        this.amountOwedOnTrade = amountOwedOnTrade;
    }

    public void setDownPayment(double downPayment) {
        this.downPayment = downPayment;
    }

    public void setDownPaymentType(int downPaymentType) {
        this.downPaymentType = downPaymentType;
    }

    public void setFeesNonTaxable(double feesNonTaxable) {
        this.feesNonTaxable = feesNonTaxable;
    }

    public void setFeesTaxable(double feesTaxable) {
        this.feesTaxable = feesTaxable;
    }

    public void setNoSaleTaxDeductionOnRebate(boolean noSaleTaxDeductionOnRebate) {
        this.noSaleTaxDeductionOnRebate = noSaleTaxDeductionOnRebate;
    }

    public void setNoSaleTaxDeductionOnTrade(boolean noSaleTaxDeductionOnTrade) {
        this.noSaleTaxDeductionOnTrade = noSaleTaxDeductionOnTrade;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setRebates(double rebates) {
        this.rebates = rebates;
    }

    public void setSaleTaxRate(double saleTaxRate) {
        this.saleTaxRate = saleTaxRate;
    }

    public void setTradeAllowance(double tradeAllowance) {
        this.tradeAllowance = tradeAllowance;
    }

    public LoanSchedule(String name, String description, boolean amortizing, double purchasePrice,
                        double downPayment, int downPaymentType, double balance, double payment,
                        int years, int months, double rate, int paymentsPerYear, Date startDate,
                        double rebates, double tradeAllowance, double amountOwedOnTrade,
                        double feesNonTaxable, double feesTaxable, double saleTaxRate,
                        boolean noSaleTaxDeductionOnTrade, boolean noSaleTaxDeductionOnRebate,
                        boolean selected, int extraInterval, double extraAmount,
                        int nextExtraPeriod) {
        // Loan receives empty strings for its four text arguments and 0 for one numeric argument.
        super(name, description, "", "", "", "", amortizing, balance, months, years, 0,
                rate, startDate, paymentsPerYear, payment, extraInterval, extraAmount,
                nextExtraPeriod, selected);
        this.purchasePrice = purchasePrice;
        this.downPayment = downPayment;
        this.rebates = rebates;
        this.tradeAllowance = tradeAllowance;
        this.amountOwedOnTrade = amountOwedOnTrade;
        this.feesNonTaxable = feesNonTaxable;
        this.feesTaxable = feesTaxable;
        this.saleTaxRate = saleTaxRate;
        this.noSaleTaxDeductionOnTrade = noSaleTaxDeductionOnTrade;
        this.noSaleTaxDeductionOnRebate = noSaleTaxDeductionOnRebate;
        this.downPaymentType = downPaymentType;
        // A new schedule always starts unadjusted.
        this.adjusted = false;
        // Every construction, clone included, draws a new random code.
        this.code = UUID.randomUUID().toString();
    }

    /**
     * Adds this schedule's computed figures to the summary fields copied from the parent loan.
     */
    public static class Breakdown extends LoanSummary {
        public double purchasePrice;
        public double totalFees, taxesAndFees;
        public double salesTax;
        public double totalCost;
        public double netCost;
        public double downPaymentAmount;
    }
}
