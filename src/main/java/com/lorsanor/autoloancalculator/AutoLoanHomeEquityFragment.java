/*
 * Compares financing a vehicle with an auto loan against a home-equity loan of the same term that
 * covers the auto loan balance plus closing costs, with the home-equity interest reduced by
 * federal and state income-tax savings. The auto loan inputs come from the selected LoanSchedule
 * in LoanStore and are written back to it. The four home-equity inputs live only in the views and
 * are reset to fixed defaults on each populateFields. On view creation the fragment binds its
 * views, fills them, attaches listeners and runs calculate if canCalculate passes; canCalculate
 * must come first because it is what copies the validated inputs into the schedule. Edits notify
 * the host through HomeEquityCallbacks, which the hosting context must implement, and the column
 * with the lower total paid is shown in bold.
 */
package com.lorsanor.autoloancalculator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.loan.LoanSchedule;
import app.loan.LoanStore;
import app.ui.CalculatorFragment;

import dialog.AlertDialogFragment;
import dialog.DatePickerDialogs;
import dialog.OptionAdapter;
import dialog.OptionItem;
import dialog.PrepaymentFrequencyOptions;

import util.FormatUtils;

import loan.amortization.Loan;

import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class AutoLoanHomeEquityFragment extends Fragment implements CalculatorFragment {

    /**
     * Host-side hooks that onAttach requires the hosting context to implement; the fragment calls
     * them when an input changes or a loan is loaded.
     */
    public interface HomeEquityCallbacks {

        /**
         * Called on every watched text change, and again at the end of calculate when
         * needsRecalculation was set.
         */
        void onCalculateRequested();

        /**
         * Called with the schedule's name whenever populateFields or onResume loads a schedule
         * whose name is not null.
         */
        void onLoanChanged(String loanName);
    }

    private ScrollView scrollView;
    private EditText purchasePrice;
    private EditText downPayment;
    private Spinner downPaymentTypeSpinner;
    private EditText termYears;
    private EditText termMonths;
    private EditText interestRate;
    private EditText rebates;
    private EditText firstPaymentOn;
    private EditText allowances;
    private EditText tradeOwed;
    private EditText feeNonTaxable;
    private EditText feeTaxable;
    private EditText salesTaxRate;
    private CheckBox noSalesTaxDeduction;
    private CheckBox noSalesTaxDeductionForRebate;
    private EditText homeEquityRate;
    private EditText closingCosts;
    private EditText fedTaxRate;
    private EditText stateTaxRate;
    private TextView heLoanAmountText;
    private TextView heMonthlyPaymentText;
    private TextView heTotalPaymentText;
    private TextView heTotalInterestText;
    private TextView alLoanAmountText;
    private TextView alMonthlyPaymentText;
    private TextView alTotalPaymentText;
    private TextView alTotalInterestText;
    private View rootView;
    /**
     * The selected loan from LoanStore, holding the auto loan inputs and, after calculate, its
     * breakdown results. populateFields and onResume check it for null, but saveInputs and
     * calculate assume it is set.
     */
    private LoanSchedule schedule;
    /**
     * Date chosen in the picker, which saveInputs copies into the schedule; firstPaymentOn only
     * shows its formatted text.
     */
    private Date firstPaymentDate;
    private AutoLoanHomeEquityFragment.HomeEquityCallbacks callbacks;
    TextView homeEquityInfoHeader;
    /**
     * Spinner position last applied: 0 for an amount in currency, 1 for a percent of the purchase
     * price. The item-selected listener compares against it to detect a real change.
     */
    int downPaymentType= 0;
    /**
     * Set by the text watchers, the checkboxes and a newly picked date; calculate then notifies
     * the host once and clears it.
     */
    boolean needsRecalculation = false;
    /**
     * Payment periods per year, used both for the schedules and to fold surplus months of the term
     * into years.
     */
    final int monthsPerYear = 12;

    /**
     * True from onCreateView until the next onResume, which then skips its reload because
     * initialize has just done the same work.
     */
    boolean viewCreated = false;

    public AutoLoanHomeEquityFragment() {
    }

    /**
     * Plain factory that stores no arguments, so the fragment always starts from the loan that
     * LoanStore reports as selected.
     */
    public static AutoLoanHomeEquityFragment newInstance() {
        AutoLoanHomeEquityFragment fragment = new AutoLoanHomeEquityFragment();
        return fragment;
    }

    /**
     * Copies the auto loan views into the schedule, parsing each value through FormatUtils; the
     * home-equity fields are not stored. canCalculate calls this right after every check passes,
     * so calculate works on current values.
     */
    public void saveInputs() {
        schedule.setAmortizing(true);
        schedule.setPurchasePrice(FormatUtils.parseDouble(purchasePrice.getText().toString()));
        schedule.setDownPaymentType(downPaymentTypeSpinner.getSelectedItemPosition());
        schedule.setDownPayment(FormatUtils.parseDouble(downPayment.getText().toString()));
        schedule.setYears(FormatUtils.parseInt(termYears.getText().toString()));
        schedule.setMonths(FormatUtils.parseInt(termMonths.getText().toString()));
        schedule.setStartDate(firstPaymentDate);
        schedule.setTradeAllowance(FormatUtils.parseDouble(allowances.getText().toString()));
        schedule.setAmountOwedOnTrade(FormatUtils.parseDouble(tradeOwed.getText().toString()));
        schedule.setFeesNonTaxable(FormatUtils.parseDouble(feeNonTaxable.getText().toString()));
        schedule.setFeesTaxable(FormatUtils.parseDouble(feeTaxable.getText().toString()));
        schedule.setSaleTaxRate(FormatUtils.parseDouble(salesTaxRate.getText().toString()));
        schedule.setNoSaleTaxDeductionOnTrade(noSalesTaxDeduction.isChecked());
        schedule.setNoSaleTaxDeductionOnRebate(noSalesTaxDeductionForRebate.isChecked());
        schedule.setRate(FormatUtils.parseDouble(interestRate.getText().toString()));
        schedule.setRebates(FormatUtils.parseDouble(rebates.getText().toString()));
    }

    /**
     * Order matters: the schedule must be loaded and the views bound before populateFields writes
     * to them. Listeners are attached after populateFields so that filling the fields does not
     * fire the watchers.
     */
    public void initialize() {
        schedule = LoanStore.getInstance(getActivity()).getSelectedLoan();
        bindViews();
        populateFields();
        addListeners();
        if (canCalculate()) {
            calculate();
        }
    }

    /**
     * Runs the auto loan schedule, then builds a home-equity Loan with the same term and start
     * date, whose balance is the auto loan balance plus closing costs. For example, a balance of
     * 20,000 with closing costs of 800 gives 20,800. Results go to two sets of views, and the
     * lower total is shown in bold.
     */
    @Override
    public void calculate() {
        schedule.calculate(monthsPerYear);
        Loan homeEquityLoan = new Loan();
        double closing = FormatUtils.parseDouble(closingCosts.getText().toString());
        homeEquityLoan.setBalance(schedule.getBalance() + closing);
        double heRate = FormatUtils.parseDouble(homeEquityRate.getText().toString());
        homeEquityLoan.setRate(heRate);
        homeEquityLoan.setMonths(schedule.getMonths());
        homeEquityLoan.setYears(schedule.getYears());
        homeEquityLoan.setAmortizing(true);
        homeEquityLoan.setStartDate(schedule.getStartDate());
        homeEquityLoan.setPaymentsPerYear(monthsPerYear);
        homeEquityLoan.calculate(monthsPerYear);
        double fedRate = FormatUtils.parseDouble(fedTaxRate.getText().toString());
        double stateRate = FormatUtils.parseDouble(stateTaxRate.getText().toString());

        double totalInterest = homeEquityLoan.summary.totalInterest;
        // The tax saved on the home-equity interest: (fed% + state%) of totalInterest. With the
        // defaults of 25% and 10% and a totalInterest of 3,000, it is
        // 750 + 300 = 1,050.
        double taxSavings = (fedRate / 100 * totalInterest) + (stateRate / 100 * totalInterest);
        // Home-equity total after tax savings: a totalPaid of 22,500 with savings of 1,050 gives
        // 21,450, the figure compared below with the auto loan's totalPaid.
        double totalPaidLess = (homeEquityLoan.summary.totalPaid - taxSavings);
        //update home equity result
        heLoanAmountText.setText(FormatUtils.formatMoney(homeEquityLoan.summary.balance));
        heMonthlyPaymentText.setText(FormatUtils.formatMoney(homeEquityLoan.summary.payment));
        heTotalPaymentText.setText(FormatUtils.formatMoney(totalPaidLess));
        // Shows the home-equity interest net of tax savings, so 3,000 of interest with 1,050 saved
        // shows 1,950.
        heTotalInterestText.setText(FormatUtils.formatMoney(totalInterest - taxSavings));

        // update auto loan results
        alLoanAmountText.setText(FormatUtils.formatMoney(schedule.breakdown.balance));
        alMonthlyPaymentText.setText(FormatUtils.formatMoney(schedule.breakdown.payment));
        alTotalPaymentText.setText(FormatUtils.formatMoney(schedule.breakdown.totalPaid));
        alTotalInterestText.setText(FormatUtils.formatMoney(schedule.breakdown.totalInterest));


        // The home-equity column is bolded only when its net total is strictly lower, so a tie
        // bolds the auto loan. Typeface.create with NORMAL derives a non-bold face from the
        // current one, which clears bold set by an earlier run; passing NORMAL to the two-argument
        // setTypeface would keep a face that is already bold.
        if (totalPaidLess < schedule.breakdown.totalPaid) {
            heLoanAmountText.setTypeface(heLoanAmountText.getTypeface(), Typeface.BOLD);
            heMonthlyPaymentText.setTypeface(heMonthlyPaymentText.getTypeface(), Typeface.BOLD);
            heTotalPaymentText.setTypeface(heTotalPaymentText.getTypeface(), Typeface.BOLD);
            heTotalInterestText.setTypeface(heTotalInterestText.getTypeface(), Typeface.BOLD);
            alLoanAmountText.setTypeface(Typeface.create(alLoanAmountText.getTypeface(), Typeface.NORMAL));
            alMonthlyPaymentText.setTypeface(Typeface.create(alMonthlyPaymentText.getTypeface(), Typeface.NORMAL));
            alTotalPaymentText.setTypeface(Typeface.create(alTotalPaymentText.getTypeface(), Typeface.NORMAL));
            alTotalInterestText.setTypeface(Typeface.create(alTotalInterestText.getTypeface(), Typeface.NORMAL));
        } else {
            alLoanAmountText.setTypeface(alLoanAmountText.getTypeface(), Typeface.BOLD);
            alMonthlyPaymentText.setTypeface(alMonthlyPaymentText.getTypeface(), Typeface.BOLD);
            alTotalPaymentText.setTypeface(alTotalPaymentText.getTypeface(), Typeface.BOLD);
            alTotalInterestText.setTypeface(alTotalInterestText.getTypeface(), Typeface.BOLD);
            heLoanAmountText.setTypeface(Typeface.create(heLoanAmountText.getTypeface(), Typeface.NORMAL));
            heMonthlyPaymentText.setTypeface(Typeface.create(heMonthlyPaymentText.getTypeface(), Typeface.NORMAL));
            heTotalPaymentText.setTypeface(Typeface.create(heTotalPaymentText.getTypeface(), Typeface.NORMAL));
            heTotalInterestText.setTypeface(Typeface.create(heTotalInterestText.getTypeface(), Typeface.NORMAL));
        }

        // The watchers already notify the host on each change; this call also covers the
        // checkboxes and the date picker, which set the flag without notifying the host.
        if (needsRecalculation) {
            callbacks.onCalculateRequested();
            needsRecalculation = false;
        }
    }

    /**
     * Checks the inputs in order and stops at the first failure, showing an alert, focusing the
     * field, opening the keyboard and returning false. On success it calls saveInputs, so a true
     * result also means the schedule now holds the view values.
     */
    @Override
    public boolean canCalculate() {
        Resources resources = getResources();
        double workPurchasePrice = FormatUtils.parseDouble(purchasePrice.getText().toString());
        // The purchase price must be at least 10, so 9.99 is rejected.
        if (workPurchasePrice < 10.0) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment myAlert = AlertDialogFragment.newInstance(resources.getString(R.string.msg_purchase_price_alert));
            myAlert.show(fm, "amount_alert");
            focusAndShowKeyboard(purchasePrice);
            return false;
        }
        // Position 1 is the "%" option built in setupDownPaymentSpinner. In that mode 0 to 100
        // inclusive is allowed; otherwise the amount must be at least 0 and below the purchase
        // price, so a down payment equal to the price is rejected.
        boolean isPercentMode = (downPaymentTypeSpinner.getSelectedItemPosition() == 1);
        double workDownPayment = FormatUtils.parseDouble(downPayment.getText().toString());
        if (isPercentMode) {
            if (workDownPayment < 0 || workDownPayment > 100) {
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                AlertDialogFragment myAlert = AlertDialogFragment.newInstance(resources.getString(R.string.msg_down_payment_percent_alert));
                myAlert.show(fm, "amount_alert");
                focusAndShowKeyboard(downPayment);
                return false;
            }
        } else if (workDownPayment < 0 || workDownPayment >= workPurchasePrice) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment myAlert = AlertDialogFragment.newInstance(resources.getString(R.string.msg_down_payment_amount_alert));
            myAlert.show(fm, "amount_alert");
            focusAndShowKeyboard(downPayment);
            return false;
        }
        // Prefixing "0" makes an empty field parse as 0 and leaves a number's value unchanged,
        // since "05" is 5.
        int years = FormatUtils.parseInt("0" + termYears.getText().toString());
        int months = FormatUtils.parseInt("0" + termMonths.getText().toString());
        // Moves whole years out of the months field and writes both fields back: 3 years and 30
        // months become 5 years and 6 months. These setText calls fire the watchers once listeners
        // are attached.
        if (months >= monthsPerYear) {
            years += (months / monthsPerYear);
            months = months % monthsPerYear;
            termYears.setText("" + years);
            termMonths.setText("" + months);
        }
        // The total term must be from 2 to 1199 months; 5 years and 6 months gives 66, which
        // passes.
        int totalMonths = (years * monthsPerYear) + months;
        if (totalMonths < 2) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment myAlert = AlertDialogFragment.newInstance(resources.getString(R.string.msg_term_alert));
            myAlert.show(fm, "term_alert");
            focusAndShowKeyboard(termMonths);
            return false;
        }
        if (totalMonths >= 1200) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment myAlert = AlertDialogFragment.newInstance(resources.getString(R.string.msg_term_must_be_less_than_100_years));
            myAlert.show(fm, "term_alert");
            focusAndShowKeyboard(termYears);
            return false;
        }
        //Validations for home equity

        double workHomeEquityRate = FormatUtils.parseDouble(homeEquityRate.getText().toString());
        double workFedTaxRate = FormatUtils.parseDouble(fedTaxRate.getText().toString());
        double workStateTaxRate = FormatUtils.parseDouble(stateTaxRate.getText().toString());


        // Each of the three rate checks accepts values above 0 and up to 100, so a rate of 0 falls
        // into the same branch as negative values.
        if (workHomeEquityRate > 100.00 || workHomeEquityRate <= 0.00) {
            String message;
            if (workHomeEquityRate > 100.00) {
                message = resources.getString(R.string.msg_home_equity_rate_greater_than_100_percent);
            } else {
                message = resources.getString(R.string.msg_home_equity_rate_less_than_0_percent);
            }
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment.newInstance(message).show(fm, "term_alert");
            focusAndShowKeyboard(homeEquityRate);
            return false;
        }

        if (workFedTaxRate > 100.00 || workFedTaxRate <= 0.00) {
            String message;
            if (workFedTaxRate > 100.00) {
                message = resources.getString(R.string.msg_fed_tax_rate_greater_than_100_percent);
            } else {
                message = resources.getString(R.string.msg_fed_tax_rate_less_than_0_percent);
            }
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment.newInstance(message).show(fm, "term_alert");
            focusAndShowKeyboard(fedTaxRate);
            return false;
        }

        if (workStateTaxRate > 100.00 || workStateTaxRate <= 0.00) {
            String message;
            if (workStateTaxRate > 100.00) {
                message = resources.getString(R.string.msg_state_tax_rate_greater_than_100_percent);
            } else {
                message = resources.getString(R.string.msg_state_tax_rate_less_than_0_percent);
            }
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment.newInstance(message).show(fm, "term_alert");
            focusAndShowKeyboard(stateTaxRate);
            return false;
        }


        // Saving here rather than in calculate keeps input that fails a check out of the schedule.
        saveInputs();
        return true;
    }

    /**
     * Asks LoanStore to reset its loans, reloads the selected one and refills the views. It does
     * not recalculate, but the refilled fields fire the watchers because listeners are attached by
     * then.
     */
    @Override
    public void reset() {
        LoanStore store = LoanStore.getInstance(getContext());
        store.resetLoans(getContext());
        schedule = store.getSelectedLoan();
        populateFields();
    }

    /**
     * true scrolls the scroll view to its top, false to its bottom.
     */
    @Override
    public void setResultVisible(boolean visible) {
        if (visible) {
            scrollView.fullScroll(View.FOCUS_UP);
        } else {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Fails at once with a clearer message when the host does not implement HomeEquityCallbacks;
     * onDetach clears the reference again.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            callbacks = (AutoLoanHomeEquityFragment.HomeEquityCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement HomeEquityCallbacks");
        }
    }

    /**
     * Inflates the layout before initialize, which needs rootView to bind its views; viewCreated
     * tells the onResume that follows not to repeat this work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auto_loan_home_equity, container, false);
        initialize();
        viewCreated = true;
        return rootView;
    }

    /**
     * From here until the next onAttach, callbacks is null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Right after a fresh view, onResume only clears viewCreated. On later resumes it picks up
     * whichever loan LoanStore now reports as selected, refills the fields and recalculates if the
     * inputs pass.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!viewCreated) {
            schedule = LoanStore.getInstance(getActivity()).getSelectedLoan();
            if (schedule != null && schedule.getName() != null) {
                callbacks.onLoanChanged(schedule.getName());
            }
            populateFields();
            if (canCalculate()) {
                calculate();
            }
        } else {
            viewCreated = false;
        }
    }

    /**
     * Writes the schedule's values into the views, with money amounts, rates at three decimals and
     * the formatted date. The home-equity fields are always set to fixed defaults of 4.5%, 800,
     * 25% and 10%, since the schedule does not hold them. For premium users the numeric fields
     * switch to the phone input type.
     */
    public void populateFields() {
        if (schedule != null) {
            if (schedule.getName() != null) {
                callbacks.onLoanChanged(schedule.getName());
            }
            purchasePrice.setText(FormatUtils.formatAmount(schedule.getPurchasePrice()));
            downPayment.setText(FormatUtils.formatAmount(schedule.getDownPayment()));
            // Set before the spinner is rebuilt so the item-selected listener sees the same
            // position and does not clear the down payment.
            downPaymentType = schedule.isPercentMode() ? 1 : 0;
            setupDownPaymentSpinner(downPaymentType);
            termYears.setText("" + schedule.getYears());
            termMonths.setText("" + schedule.getMonths());
            interestRate.setText(FormatUtils.formatFixed(schedule.getRate(), 3));
            rebates.setText(FormatUtils.formatAmount(schedule.getRebates()));
            Date paymentsStartDate = schedule.getStartDate();
            this.firstPaymentDate = paymentsStartDate;
            firstPaymentOn.setText(FormatUtils.formatDate(paymentsStartDate));
            allowances.setText(FormatUtils.formatAmount(schedule.getTradeAllowance()));
            tradeOwed.setText(FormatUtils.formatAmount(schedule.getAmountOwedOnTrade()));
            feeNonTaxable.setText(FormatUtils.formatAmount(schedule.getFeesNonTaxable()));
            feeTaxable.setText(FormatUtils.formatAmount(schedule.getFeesTaxable()));
            salesTaxRate.setText(FormatUtils.formatFixed(schedule.getSaleTaxRate(), 3));
            noSalesTaxDeduction.setChecked(schedule.isNoSaleTaxDeductionOnTrade());
            noSalesTaxDeductionForRebate.setChecked(schedule.isNoSaleTaxDeductionOnRebate());
        }
        homeEquityRate.setText(FormatUtils.formatFixed(4.50, 3));
        closingCosts.setText(FormatUtils.formatAmount(800));
        fedTaxRate.setText(FormatUtils.formatFixed(25, 3));
        stateTaxRate.setText(FormatUtils.formatFixed(10, 3));
        if (AutoLoanCalculatorApp.premiumUser) {
            int inputType = InputType.TYPE_CLASS_PHONE;
            purchasePrice.setInputType(inputType);
            downPayment.setInputType(inputType);
            interestRate.setInputType(inputType);
            rebates.setInputType(inputType);
            allowances.setInputType(inputType);
            tradeOwed.setInputType(inputType);
            feeNonTaxable.setInputType(inputType);
            feeTaxable.setInputType(inputType);
            salesTaxRate.setInputType(inputType);
            homeEquityRate.setInputType(inputType);
            closingCosts.setInputType(inputType);
            fedTaxRate.setInputType(inputType);
            stateTaxRate.setInputType(inputType);
        }
    }

    /**
     * Marks the results stale and notifies the host on every change to a watched field, including
     * changes made through setText.
     */
    private class InputChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            needsRecalculation = true;
            AutoLoanHomeEquityFragment.this.callbacks.onCalculateRequested();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Text fields get watchers, and the sales tax field also recalculates on the keyboard's Done
     * action. The checkboxes recalculate at once, and a click on the date field opens a picker.
     */
    private void addListeners() {
        purchasePrice.addTextChangedListener(new InputChangeWatcher());
        downPayment.addTextChangedListener(new InputChangeWatcher());
        termYears.addTextChangedListener(new InputChangeWatcher());
        termMonths.addTextChangedListener(new InputChangeWatcher());
        feeNonTaxable.addTextChangedListener(new InputChangeWatcher());
        tradeOwed.addTextChangedListener(new InputChangeWatcher());
        feeTaxable.addTextChangedListener(new InputChangeWatcher());
        allowances.addTextChangedListener(new InputChangeWatcher());
        firstPaymentOn.setOnClickListener(view -> onFirstPaymentClick(view));
        salesTaxRate.addTextChangedListener(new InputChangeWatcher());
        salesTaxRate.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        noSalesTaxDeduction.setOnCheckedChangeListener((buttonView, isChecked) -> onSalesTaxCheckChanged(buttonView, isChecked));
        noSalesTaxDeductionForRebate.setOnCheckedChangeListener((buttonView, isChecked) -> onRebateTaxCheckChanged(buttonView, isChecked));
        downPaymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Only a real switch between amount and percent clears the down payment, since its
                // number means something else in the other mode; when the spinner reports the
                // position it already holds, this check ignores it.
                if (downPaymentType != position) {
                    downPaymentType = position;
                    downPayment.setText("");
                    focusAndShowKeyboard(downPayment);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        stateTaxRate.addTextChangedListener(new InputChangeWatcher());
        fedTaxRate.addTextChangedListener(new InputChangeWatcher());
        homeEquityRate.addTextChangedListener(new InputChangeWatcher());
        closingCosts.addTextChangedListener(new InputChangeWatcher());
    }

    /**
     * Focuses the field, then asks the input method to show the keyboard; SHOW_IMPLICIT makes this
     * a request the system may decline.
     */
    private void focusAndShowKeyboard(View v) {
        v.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Builds a two-option spinner, with the default locale's currency symbol as value 0 and "%" as
     * value 1, matching downPaymentType and the percent check in canCalculate, then selects the
     * given position.
     */
    private void setupDownPaymentSpinner(int downPaymentType) {

        Currency currency = Currency.getInstance(Locale.getDefault());
        String[] optionLabels = {currency.getSymbol(), "%"};
        String[] optionValues = {"0", "1"};
        PrepaymentFrequencyOptions downPaymentOptions =
                new PrepaymentFrequencyOptions(optionLabels, optionValues, downPaymentType);
        ArrayAdapter<OptionItem> adapter = new OptionAdapter(
                getActivity(), android.R.layout.simple_spinner_item, downPaymentOptions);
        adapter.setDropDownViewResource(
                android.R.layout.simple_dropdown_item_1line);
        downPaymentTypeSpinner.setAdapter(adapter);
        downPaymentTypeSpinner.setSelection(downPaymentOptions.getSelectedIndex());

    }


    /**
     * Opens the date picker at the given date. The same request key is passed to the dialog and to
     * setFragmentResultListener, and onDatePicked checks it again, so all three must match.
     */
    private void showDatePicker(Date date) {

        FragmentManager fm = requireActivity().getSupportFragmentManager();
        DialogFragment myDialog = DatePickerDialogs.newInstance(date,
                requireActivity().getResources().getString(R.string.calculate_first_payment_on), "1970");
        // This fragment is registered as the lifecycle owner, so the result is delivered only
        // while the fragment is at least started.
        fm.setFragmentResultListener("1970", this, this::onDatePicked);
        myDialog.show(fm, "dialog_date");
    }

    /**
     * Looks up every input and result view in rootView, so it must run after inflation.
     */
    private void bindViews() {
        Resources resources = getResources();

        scrollView = (ScrollView) rootView.findViewById(R.id.calculate_scroll_view);
        purchasePrice = (EditText) rootView.findViewById(R.id.purchase_price);
        downPayment = (EditText) rootView.findViewById(R.id.down_payment);
        downPaymentTypeSpinner = (Spinner) rootView.findViewById(R.id.down_payment_type_spinner);
        termYears = (EditText) rootView.findViewById(R.id.term_yr);
        termMonths = (EditText) rootView.findViewById(R.id.term_mo);
        interestRate = (EditText) rootView.findViewById(R.id.txt_interest_rate);
        rebates = ((EditText) rootView.findViewById(R.id.txt_rebates));
        firstPaymentOn = (EditText) rootView.findViewById(R.id.first_payment_on);
        allowances = (EditText) rootView.findViewById(R.id.txt_allowances);
        tradeOwed = (EditText) rootView.findViewById(R.id.txt_amt_owed_on_trade);
        feeNonTaxable = (EditText) rootView.findViewById(R.id.txt_fee_non_taxable);
        feeTaxable = (EditText) rootView.findViewById(R.id.txt_fee_taxable);
        salesTaxRate = (EditText) rootView.findViewById(R.id.txt_sales_tax_rate);
        noSalesTaxDeduction = (CheckBox) rootView.findViewById(R.id.chk_no_sales_tax_deduction);
        noSalesTaxDeductionForRebate = (CheckBox) rootView.findViewById(R.id.chk_no_sales_tax_deduction_for_rebate);
        homeEquityRate = rootView.findViewById(R.id.txt_interest_rate_he);
        closingCosts = rootView.findViewById(R.id.txt_closing_costs);
        fedTaxRate = rootView.findViewById(R.id.txt_fed_tax_rate);
        stateTaxRate = rootView.findViewById(R.id.txt_state_tax_rate);
        heLoanAmountText = rootView.findViewById(R.id.res_loan_amount_he);
        heMonthlyPaymentText = rootView.findViewById(R.id.res_monthly_payment_he);
        heTotalPaymentText = rootView.findViewById(R.id.res_total_payment_he);
        heTotalInterestText = rootView.findViewById(R.id.res_total_interest_he);
        //auto loan results for comparison with the home equity loan
        alLoanAmountText = rootView.findViewById(R.id.res_loan_amount_al);
        alMonthlyPaymentText = rootView.findViewById(R.id.res_monthly_payment_al);
        alTotalPaymentText = rootView.findViewById(R.id.res_total_payment_al);
        alTotalInterestText = rootView.findViewById(R.id.res_total_interest_al);
        homeEquityInfoHeader = rootView.findViewById(R.id.home_equity_info_header);

        // Html.fromHtml with a flags argument exists from API 24, the first level above M; older
        // versions show the header text without the underline.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            homeEquityInfoHeader.setText(Html.fromHtml("<u>" + resources.getString(R.string.home_eguity_info) + "</u>",
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            homeEquityInfoHeader.setText(R.string.home_eguity_info);
        }

    }


    /**
     * A date object that differs from the current one is stored and shown, then saved into the
     * schedule through canCalculate; calculate runs if every check passes.
     */
    private void onDatePicked(String requestKey, Bundle result) {
        int resultCode = result.getInt("result_tag");
        // Any result_tag other than RESULT_OK returns without changing the date.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestKey.equals("1970")) {
            Date date = (Date) result.getSerializable("com.lorsanor.uilibrary.date");
            // This test compares references, so a deserialized Date counts as new even when it
            // holds the same day.
            if (firstPaymentDate != date) {
                firstPaymentDate = date;
                needsRecalculation = true;
                firstPaymentOn.setText(FormatUtils.formatDate(date));
                if (canCalculate()) {
                    calculate();
                }
            }
        }
    }

    /**
     * Opens the picker at the date held in firstPaymentDate, not at the field's text.
     */
    private void onFirstPaymentClick(View v) {
        showDatePicker(firstPaymentDate);
    }

    /**
     * Recalculates when the keyboard's Done action fires in the sales tax field; returning false
     * lets the default handling of the action still run.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (canCalculate()) {
                calculate();
            }
        }
        return false;
    }

    /**
     * A change to this checkbox recalculates at once, and the flag makes calculate notify the host
     * afterwards.
     */
    private void onSalesTaxCheckChanged(CompoundButton buttonView, boolean isChecked) {
        needsRecalculation = true;
        if (canCalculate()) {
            calculate();
        }
    }

    /**
     * Works like the trade checkbox handler, for the rebate sales-tax option.
     */
    private void onRebateTaxCheckChanged(CompoundButton buttonView, boolean isChecked) {
        needsRecalculation = true;
        if (canCalculate()) {
            calculate();
        }
    }


}
