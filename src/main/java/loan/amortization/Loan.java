package loan.amortization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Loan with an amortization schedule and optional periodic extra payments.
 */
public class Loan implements Serializable {

    // Persisted configuration
    protected String name;
    protected String description;
    protected String note1;
    protected String note2;
    protected String note3;
    protected String note4;
    protected boolean amortizing;
    protected double balance;
    protected int years;
    protected int months;
    protected int rateMode;         // 0: nominal annual, 1: rate per base period, 2: effective annual
    protected double rate;
    protected Date startDate;
    protected int paymentsPerYear;
    protected boolean selected;
    protected String code;
    protected boolean adjusted;
    protected boolean checked;

    // Runtime / computed fields
    protected double payment;
    protected int extraInterval;
    protected double extraAmount;
    protected int nextExtraPeriod;
    protected int savedExtraPeriod;
    protected int savedPeriod;
    protected double savedBalance;
    protected Date savedDate;
    protected Date calculatedAt;

    public ArrayList<Installment> installments;    // calculated without extra payments
    public ArrayList<Installment> altInstallments; // calculated with extra payments
    public LoanSummary summary;

    public boolean isAdjusted() {
        return adjusted;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setAmortizing(boolean amortizing) {
        this.amortizing = amortizing;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdjusted(boolean adjusted) {
        this.adjusted = adjusted;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public void setPaymentsPerYear(int paymentsPerYear) {
        this.paymentsPerYear = paymentsPerYear;
    }

    public void setExtraAmount(double extraAmount) {
        this.extraAmount = extraAmount;
    }

    public void setExtraInterval(int extraInterval) {
        this.extraInterval = extraInterval;
    }

    public void setNextExtraPeriod(int nextExtraPeriod) {
        this.nextExtraPeriod = nextExtraPeriod;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public void setYears(int years) {
        this.years = years;
    }

    // Recalculates the schedules and the summary.
    public void calculate(int baseMonths) {

        double payment = 0;      // total of payments
        Date lastDate = null;    // date of last payment
        double interest = 0;     // total of interest paid

        // With extra payments the totals and last date come from the alternative schedule; the
        // plain schedule only feeds extraInterest and extraCount.
        this.summary = new LoanSummary();

        // Calculate the schedule without extra payments
        this.installments = getInstallments(baseMonths, true);

        // If there are extra payments calculate also the
        // "alternative" schedule that includes them.
        if (this.extraInterval != 0) {
            // Calculates the alternative schedule
            this.altInstallments = getInstallments(baseMonths, false);
            // If the alternative schedule is not null and contains elements 
            // add them to the summary.
            if (this.altInstallments != null && this.altInstallments.size() > 0) {
                for (int i = 0; i < this.altInstallments.size(); i++) {
                    payment += this.altInstallments.get(i).getPayment();
                    interest += this.altInstallments.get(i).getInterest();
                }
                lastDate = this.altInstallments.get(this.altInstallments.size() - 1).getDate();
            }
            // If the installments are not null and contain elements 
            // calculate the difference in payments and installments count.
            double total = 0;
            if (this.installments != null && this.installments.size() > 0) {
                for (Installment i : this.installments) {
                    total += i.getPayment();
                }
                // For example, 360 plain installments against 300 with extras gives 60.
                this.summary.extraCount = this.installments.size() - this.altInstallments.size();
            }
            // This is a difference in total payments. For example, 180000 paid without extras
            // minus 165000 with them gives 15000.
            this.summary.extraInterest = total - payment;
        } else {
            // If the "alternative" schedule is not needed, there is no need to recalculate it,
            // we will only use the main schedule, which we already have.
            if (this.installments != null && this.installments.size() > 0) {
                for (Installment i : this.installments) {
                    payment += i.getPayment();
                    interest += i.getInterest();
                }
                lastDate = this.installments.get(this.installments.size() - 1).getDate();
            }
        }

        // Add the final summaries of the loan
        this.summary.payment = getPayment();
        this.summary.balance = getBalance();
        this.summary.totalPaid = payment;
        this.summary.totalInterest = interest;
        this.summary.lastDate = lastDate;
    }

    // calculates the present value of a liability
    protected double presentValue(double rate, double period) {
        // Annuity present value of this.payment over period periods. For example, 100 at 0.01 for
        // 12 periods gives about 1125.51; at rate 0 it is a plain sum.
        double val;
        if (rate == 0) {
            val = this.payment * period;
        } else {
            val = this.payment * (1 - 1 / Math.pow((1 + rate), period)) / rate;
        }
        return val;
    }

    /**
     * Converts rate into the effective rate per payment period. baseMonths acts as compoundings
     * per year, and r / baseMonths is compounded baseMonths / paymentsPerYear times per payment.
     * For example, 12 nominal with base 12 and 4 payments a year gives 1.01^3 - 1 = 0.030301.
     */
    protected double periodicRate(int baseMonths) {
        // A rateMode other than 0, 1 or 2 leaves r at 0, giving a zero rate.
        double r = 0;
        switch (this.rateMode) {
            case 0: // Nominal annual
                r = this.rate / 100;
                break;
            case 1: // Rate per base period
                r = baseMonths * (this.rate / 100);
                break;
            case 2: // Effective annual
                // Chosen so that (1 + r / baseMonths)^baseMonths equals 1 + rate / 100. For
                // example, 12.6825 with base 12 gives r = 0.12.
                r = baseMonths * (Math.pow((this.rate / 100) + 1, 1.0 / baseMonths) - 1);
                break;
        }
        // Conversion from the "baseMonths" to the payments per year.
        return Math.pow(1 + r / baseMonths, 1.0 * baseMonths / paymentsPerYear) - 1;
    }

    // pmt function returns the periodic payment of a liability
    protected double calculatePayment(double rate, double period) {
        // Level payment that clears balance in period periods, which may be fractional. For
        // example, 1000 at 0.01 over 12 gives about 88.85; at rate 0 the balance is split evenly.
        double val;
        if (rate == 0) {
            val = balance / period;
        } else {
            val = balance * ((rate * Math.pow((1 + rate), period)) / (Math.pow((1 + rate), period) - 1));
        }
        return val;
    }

    // clone returns a copy of the loan's configuration.
    @Override
    public Loan clone() {
        // The long constructor takes months before years. The clone gets fresh buffer state and
        // null schedules and summary, and it shares the same startDate object.
        Loan cln = new Loan(this.name, this.description, this.note1, this.note2, this.note3, this.note4,
                this.amortizing, this.balance, this.months, this.years, this.rateMode, this.rate,
                this.startDate, this.paymentsPerYear, this.payment, this.extraInterval, this.extraAmount,
                this.nextExtraPeriod, this.selected);
        cln.code = this.code;
        cln.adjusted = this.adjusted;
        cln.checked = this.checked;
        return cln;
    }

    // buildComparison returns two summary rows: the total interest computed
    // from the payment formula and the interest of the schedule.
    public ArrayList<SummaryRow> buildComparison(int baseMonths, String col1, String col2) {

        ArrayList<SummaryRow> comp = new ArrayList<>();

        // Includes extra payments; like every run, this rewrites this.payment or this.balance.
        ArrayList<Installment> annualInst = this.getInstallments(baseMonths, false);
        // nper * payment - balance is the interest of a level-payment loan. For example, 12
        // payments of 88.85 on 1000 give 66.20.
        double nper = this.totalPeriods(); // total number of payment periods
        // total interest over the full term, using the rate converted with a base of 12
        double extraInterest = nper * this.calculatePayment(this.periodicRate(12), nper) - this.balance;

        double interest = 0, extraPayment = 0, remaining = 0;
        for (Installment inst : annualInst) {
            interest += inst.getInterest();
            extraPayment += inst.getExtraPayment();
            remaining += inst.getRemaining();
        }

        comp.add(new SummaryRow(col1, this.balance, extraInterest, extraPayment, remaining));
        comp.add(new SummaryRow(col2, this.balance, interest, extraPayment, remaining));

        return comp;
    }

    /**
     * Terms over 120 months get one row per paymentsPerYear installments, counted from the first
     * installment rather than the calendar year. Exactly 120 months still gives one row per
     * installment.
     */
    public ArrayList<SummaryRow> buildPeriodRows(int baseMonths) {
        ArrayList<SummaryRow> periodSummary = new ArrayList<>();
        ArrayList<Installment> inst = getInstallments(baseMonths, false);
        int n = inst.size();
        if (this.getYears() * 12 + this.getMonths() > 10 * 12) {
            // Calculates annual summary if the liability has a length greater than 10 years
            double interest = 0.0, principal = 0.0;
            for (int i = 0; i < n; i++) {
                // Groups close at indexes paymentsPerYear, 2 * paymentsPerYear and so on. For
                // example, 30 installments at 12 a year give rows of 12, 12 and 6.
                if (i != 0 && i % this.paymentsPerYear == 0) {
                    periodSummary.add(new SummaryRow("", principal, interest, 0.0, 0.0));
                    // reset the variables to count the amounts for the current year
                    interest = 0;
                    principal = 0;
                }
                interest += inst.get(i).getInterest();
                principal += inst.get(i).getPrincipal();
            }
            // This adds the trailing partial group; an empty schedule adds no row.
            if (interest > 0 || principal > 0) {
                periodSummary.add(new SummaryRow("", principal, interest, 0.0, 0.0));
            }
        } else {
            // One row per installment if the liability has a length less than or equal to 10 years
            for (int i = 0; i < n; i++) {
                periodSummary.add(new SummaryRow("", inst.get(i).getPrincipal(), inst.get(i).getInterest(), 0.0, 0.0));
            }
        }
        return periodSummary;
    }

    /**
     * Unbuffered run from period 1 over the whole term.
     */
    public ArrayList<Installment> getInstallments(int baseMonths, boolean skipExtra) {
        return generateInstallments(baseMonths, skipExtra, false, true);
    }

    /**
     * With buffer set, calculate true starts a paged run at period 1 and saves its state, while
     * false resumes from that state. Each page ends after period savedPeriod + 24, for example
     * periods 1 to 25, then 26 to 50.
     */
    public ArrayList<Installment> generateInstallments(int baseMonths, boolean skipExtra, boolean buffer, boolean calculate) {
        double interest = 0;            // periodic interest amount
        double principal = 0;           // payment without interest payment
        double extraPrincipal = 0;     // principal of the extra payment (prepayments)

        ArrayList<Installment> installments = new ArrayList<>();

        // obtain the length of the liability and extra payment
        double nper = totalPeriods();
        double extra = this.extraAmount;
        // calculate the periodic interest rate (effective) according to the financial capitalization period.
        double rate = periodicRate(baseMonths);
        int nextExtraPeriod = this.nextExtraPeriod;
        if (this.extraInterval == 0 || skipExtra) {
            // Periods start at 1, so -1 never matches and no extra payment is applied.
            nextExtraPeriod = -1;
        }

        // One of payment and balance is derived from the other and written back to the field.
        if (this.amortizing) {
            this.payment = calculatePayment(rate, nper);
        } else {
            // If not amortizing calculate the new balance according to the payment
            this.balance = presentValue(rate, nper);
        }

        Date installmentDate = this.startDate;
        double payment = this.payment;
        double balance = this.balance;

        int period = 1;
        if (buffer) {
            if (!calculate) {
                // continue from the saved buffer state
                nextExtraPeriod = this.savedExtraPeriod;
                installmentDate = this.savedDate;
                balance = this.savedBalance;
                period = this.savedPeriod;
            } else {
                // start a new buffer
                this.savedExtraPeriod = nextExtraPeriod;
                this.savedDate = installmentDate;
                this.savedBalance = balance;
                this.savedPeriod = period;
            }
        }

        // The loop runs ceil(nper) periods. For example, 2 years 1 month at 4 a year is 8.33,
        // giving 9 periods.
        double p = Math.ceil(nper);
        // Math.ceil(balance) > 0 holds exactly while balance is positive, so a fraction of a unit
        // still gets an installment.
        while (period <= p && Math.ceil(balance) > 0) {
            int year = 0;
            // Only the first installment of each year gets a year. For example, at 12 a year
            // periods 1 and 13 get 1 and 2; all others, and every installment at 1 a year, get 0.
            if (this.paymentsPerYear > 1) {
                if (((period - 1) % this.paymentsPerYear) == 0) {
                    year = ((period - 1) / this.paymentsPerYear) + 1;
                }
            }
            interest = balance * rate;
            if (period == nextExtraPeriod) {
                // adjust the payment in the case of the final installment of the loan with extra payment
                if ((payment + extra) >= interest + balance) {
                    if (payment >= interest + balance) {
                        payment = interest + balance;
                        extra = 0.0;
                    } else {
                        extra = interest + balance - payment;
                    }
                }
                // calculates the result of the periodic extra payment
                principal = payment - interest;
                extraPrincipal = extra;
                // Next, the extra period advances by paymentsPerYear / extraInterval in integer
                // division. For example, 12 a year with interval 4 means every 3 periods; an
                // interval above paymentsPerYear gives step 0, so only one extra is made. The
                // recorded payment and principal include the extra. The installment's flag is
                // false at 1 payment a year or when extras fall every period.
                balance -= (principal + extraPrincipal);
                // moves to the period of the next extra payment
                nextExtraPeriod = nextExtraPeriod + (this.paymentsPerYear / this.extraInterval);
                // inserts the current extra payment into the current installment
                installments.add(new Installment(period, year, (payment + extra), (principal + extraPrincipal), interest, balance, installmentDate,
                        (this.paymentsPerYear != 1 && ((this.paymentsPerYear / this.extraInterval) != 1 || this.extraInterval == -1))));
            } else {
                // adjust the payment in the final installment of the loan (if it is greater than the payment amount)
                if (payment >= interest + balance) {
                    payment = interest + balance;
                }
                principal = payment - interest;
                balance -= principal;
                installments.add(new Installment(period, year, payment, principal, interest, balance, installmentDate, false));
            }
            installmentDate = advanceDate(installmentDate);
            period++;
            // when buffering, stop after 24 periods
            if (buffer && ((period - 1) - this.savedPeriod) == 24) {
                break;
            }
        }
        // Storing the post-loop state lets the next resume start at the first period not yet
        // emitted.
        if (buffer) {
            // update the cache variables to allow a new buffer to be performed.
            this.savedExtraPeriod = nextExtraPeriod;
            this.savedDate = installmentDate;
            this.savedBalance = balance;
            this.savedPeriod = period;
        }
        return installments;
    }

    public double getBalance() {
        return this.balance;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Term in payment periods, possibly fractional. For example, 2 years 6 months at 12 a year is
     * 30, and 5 months at 4 a year is 1.67.
     */
    protected double totalPeriods() {
        return (1.0 * this.years * this.paymentsPerYear) + (this.months / 12.0 * this.paymentsPerYear);
    }

    public String getName() {
        return this.name;
    }

    public double getPayment() {
        return this.payment;
    }

    public int getPaymentsPerYear() {
        return this.paymentsPerYear;
    }

    public double getExtraAmount() {
        return this.extraAmount;
    }

    public int getExtraInterval() {
        return this.extraInterval;
    }

    public int getNextExtraPeriod() {
        return this.nextExtraPeriod;
    }

    public double getRate() {
        return this.rate;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public int totalMonths() {
        return this.getMonths() + this.getYears() * 12;
    }

    public int getMonths() {
        return this.months;
    }

    public int getYears() {
        return this.years;
    }

    /**
     * Each step starts from the previous date, so a clamped month day stays clamped: Jan 31, Feb
     * 28, Mar 28 in a non-leap year. At 24 a year a step is 15 days (360 a year), at 26 it is 14
     * (364). Other counts return the same instant.
     */
    protected Date advanceDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        switch (this.paymentsPerYear) {
            case 1:
                cal.add(Calendar.YEAR, 1);
                break;
            case 2:
                cal.add(Calendar.MONTH, 6);
                break;
            case 4:
                cal.add(Calendar.MONTH, 3);
                break;
            case 12:
                cal.add(Calendar.MONTH, 1);
                break;
            case 24:
                cal.add(Calendar.DAY_OF_YEAR, 15);
                break;
            case 26:
                cal.add(Calendar.DAY_OF_YEAR, 14);
                break;
        }
        return cal.getTime();
    }

    public boolean getAmortizing() {
        return this.amortizing;
    }

    /**
     * Months comes before years here, the reverse of the shorter constructor.
     */
    public Loan(String name, String description, String note1, String note2, String note3, String note4,
                boolean amortizing, double balance, int months, int years, int rateMode,
                double rate, Date startDate, int paymentsPerYear, double payment,
                int extraInterval, double extraAmount, int nextExtraPeriod, boolean selected) {

        // Delegation sets amortizing to true and sets up the buffer state; the assignments below
        // then override amortizing and payment.
        this(name, description, balance, years, months, rateMode, rate, paymentsPerYear, startDate, selected);
        this.extraInterval = extraInterval;
        this.extraAmount = extraAmount;
        this.nextExtraPeriod = nextExtraPeriod;
        this.amortizing = amortizing;
        this.payment = payment;
        this.note1 = note1;
        this.note2 = note2;
        this.note3 = note3;
        this.note4 = note4;
    }

    public Loan(String name, String description, double balance, int years, int months, int rateMode,
                double rate, int paymentsPerYear, Date startDate, boolean selected) {
        this.name = name;
        this.description = description;
        this.balance = balance;
        this.months = months;
        this.years = years;
        this.rateMode = rateMode;
        this.rate = rate;
        this.paymentsPerYear = paymentsPerYear;
        this.amortizing = true;
        this.startDate = startDate;
        this.selected = selected;
        // Initial resume state: period 0, balance as given, extras off (-1) and savedDate set to
        // the current time.
        this.calculatedAt = new Date();
        this.savedBalance = this.balance;
        this.savedPeriod = 0;
        this.savedExtraPeriod = -1;
        this.savedDate = new Date();
    }

    /**
     * Leaves every field at its default: dates, lists and summary null, and paymentsPerYear 0.
     */
    public Loan() {
    }

}
