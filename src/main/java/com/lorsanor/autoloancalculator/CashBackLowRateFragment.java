/*
 * Compares two financing offers on one vehicle loan. One offer is a cash-back rebate at a higher
 * rate, the other a lower rate with a smaller rebate. Both share the price, down payment, term,
 * trade-in, fees and sales-tax inputs. On creation, initCalculation loads the selected
 * LoanSchedule from LoanStore, binds and fills the views, and attaches listeners. It then runs
 * canCalculate, which validates, shows an alert on the first failure and otherwise writes the
 * shared inputs into the schedule, before calculate runs the schedule once per offer. The host
 * activity must implement FragmentActivityInteraction, which receives change notices and the loan
 * name as subtitle.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import loan.amortization.LoanSummary;
import dialog.AlertDialogFragment;
import dialog.DatePickerDialogs;
import dialog.OptionAdapter;
import dialog.OptionItem;
import dialog.PrepaymentFrequencyOptions;
import app.loan.LoanSchedule;
import app.loan.LoanStore;
import app.ui.CalculatorFragment;
import util.FormatUtils;

import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class CashBackLowRateFragment extends Fragment implements CalculatorFragment
{
    /**
     * The selected loan from LoanStore; saveInputsToCalculation writes the shared inputs into it,
     * and calculate sets its rate and rebates once per offer.
     */
    private LoanSchedule calculation;
    /**
     * The host activity cast in onAttach and cleared in onDetach; text watchers, calculate and
     * populateInputs call into it.
     */
    private FragmentActivityInteraction listener;

    private View rootView;
    private EditText purchasePriceInput;
    private EditText downPaymentInput; // this is the downpayment t extinput field; contains either dollars or percent (via spinner); result goes into calculation
    private Spinner downPaymentTypeSpinner; // this how the downpaymentInput value is defined: dollars or percent
    /**
     * Spinner position the down-payment field was last set up for: 0 for currency, 1 for percent.
     * The spinner listener compares against it so that only a real change of type clears the
     * field.
     */
    int downPaymentTypeIndex = 0;
    private EditText termYearsInput;
    private EditText termMonthsInput;
    private EditText firstPaymentOnInput;
    private EditText allowancesInput;
    private EditText tradeOwedInput;
    private EditText nonTaxableFeeInput;
    private EditText taxableFeeInput;
    private EditText salesTaxRateInput;
    private CheckBox noSalesTaxDeductionCheck;
    private CheckBox noSalesTaxRebateCheck;

    private EditText cashBackInterestRateInput;
    private EditText lowRateInterestRateInput;

    private EditText cashBackRebatesInput;
    private EditText lowRateRebatesInput;

    private TextView cashBackLoanAmountView;
    private TextView cashBackMonthlyPaymentView;
    private TextView cashBackTotalPaymentView;
    private TextView cashBackTotalInterestView;

    private TextView lowRateLoanAmountView;
    private TextView lowRateMonthlyPaymentView;
    private TextView lowRateTotalPaymentView;
    private TextView lowRateTotalInterestView;

    private ScrollView scrollView;

    TextView cashBackHeader;
    TextView lowRateHeader;

    /**
     * Set by any input change and cleared by calculate once the listener has been told about the
     * new results, so it notifies once per batch of edits.
     */
    boolean inputsChanged = false;

    /**
     * Held outside the views because the date field only shows formatted text; the date picker and
     * populateInputs set it, and saveInputsToCalculation copies it into the schedule.
     */
    private Date firstPaymentDate;

    /**
     * Passed to calculation.calculate and used to carry months into years and to turn the term
     * into months.
     */
    final int monthsPerYear = 12;

    /**
     * Set in onCreateView, which has already loaded and calculated, so the onResume that follows
     * does not reload and repopulate a second time.
     */
    boolean skipNextResume = false;

    /**
     * Attached to every numeric input. It only flags the change and notifies the host; it does not
     * recalculate by itself.
     */
    private class RecalculateTextWatcher implements TextWatcher
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Fires on every character typed, and also when populateInputs or canCalculate set
            // text after the watchers are attached.
            inputsChanged = true;
            listener.onResultsChanged();
        }

        public void afterTextChanged(Editable s)
        {
        }
    }

    /**
     * Called by initCalculation only after populateInputs, so filling the fields the first time
     * does not trigger the watchers or the spinner's clearing logic.
     */
    private void addInputListeners()
    {
        purchasePriceInput.addTextChangedListener(new RecalculateTextWatcher());
        downPaymentInput.addTextChangedListener(new RecalculateTextWatcher());
        termYearsInput.addTextChangedListener(new RecalculateTextWatcher());
        termMonthsInput.addTextChangedListener(new RecalculateTextWatcher());

        allowancesInput.addTextChangedListener(new RecalculateTextWatcher());
        tradeOwedInput.addTextChangedListener(new RecalculateTextWatcher());
        taxableFeeInput.addTextChangedListener(new RecalculateTextWatcher());
        nonTaxableFeeInput.addTextChangedListener(new RecalculateTextWatcher());

        // The first-payment field opens a date picker on click instead of taking typed input.
        firstPaymentOnInput.setOnClickListener(v -> {
                onFirstPaymentClick(v);

            }
        );

        salesTaxRateInput.addTextChangedListener(new RecalculateTextWatcher());
        // The sales tax field is the only one that recalculates from the keyboard's Done action.
        salesTaxRateInput.setOnEditorActionListener(
            (v, actionId, event) -> onEditorAction(v, actionId, event)
        );
        noSalesTaxDeductionCheck.setOnCheckedChangeListener((buttonView, isChecked)
            -> onSalesTaxCheckChanged(buttonView, isChecked)
        );
        noSalesTaxRebateCheck.setOnCheckedChangeListener((buttonView, isChecked)
            ->  onRebateCheckChanged(buttonView, isChecked)
        );

        // Changing between currency and percent clears the down payment, because the old number
        // means something else under the new type. For example, 20 as a currency amount is not 20
        // percent.
        downPaymentTypeSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    // Selections that repeat the recorded index do nothing, including the one that
                    // setupDownPaymentSpinner triggers after populateInputs has set the index.
                    if (downPaymentTypeIndex != pos)
                    {
                        downPaymentTypeIndex = pos;
                        downPaymentInput.setText("");
                        focusAndShowKeyboard(downPaymentInput);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            }
        );

        cashBackInterestRateInput.addTextChangedListener(new RecalculateTextWatcher());
        cashBackRebatesInput.addTextChangedListener(new RecalculateTextWatcher());
        lowRateInterestRateInput.addTextChangedListener(new RecalculateTextWatcher());
        lowRateRebatesInput.addTextChangedListener(new RecalculateTextWatcher());
    }

    /**
     * Focuses the view and asks for the soft keyboard; canCalculate uses this to point the user at
     * the field that failed validation.
     */
    private void focusAndShowKeyboard(View v)
    {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Position 0 is the default locale's currency symbol and position 1 is percent, which matches
     * the isPercent test in canCalculate and the index set in populateInputs.
     */
    private void setupDownPaymentSpinner(int selected)
    {
        String[] currencyAndPercent = new String[] {Currency.getInstance(Locale.getDefault()).getSymbol(), "%"};
        String[] filterValues = new String[] {"0", "1"};
        PrepaymentFrequencyOptions paymentAmountTypes = new PrepaymentFrequencyOptions(currencyAndPercent,
                filterValues, selected);

        ArrayAdapter<OptionItem> adapter = new OptionAdapter(
                getActivity(), android.R.layout.simple_spinner_item, paymentAmountTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        downPaymentTypeSpinner.setAdapter(adapter);
        // Sets the starting selection to the index passed in as selected.
        downPaymentTypeSpinner.setSelection(paymentAmountTypes.getSelectedIndex());
    }

    /**
     * Shows the date picker and routes its result to onDateSelected through the fragment result
     * API.
     */
    private void showDatePicker(Date selectedDate)
    {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        // The request key passed here must match the key of the result listener below and the
        // check in onDateSelected, or the chosen date is ignored.
        DialogFragment dialog = DatePickerDialogs.newInstance(selectedDate,
                requireActivity().getResources().getString(R.string.calculate_first_payment_on), "1970"
        );
        // Registered with this fragment as lifecycle owner, so the result is delivered only while
        // the fragment is at least started.
        manager.setFragmentResultListener("1970", this, (requestKey, result) ->
        {
            onDateSelected(requestKey, result);
        });
        dialog.show(manager, "dialog_date");
    }

    /**
     * Looks up every view from rootView, so it must run after onCreateView has inflated the
     * layout.
     */
    private void bindViews()
    {
        Resources resources = getResources();

        scrollView = rootView.findViewById(R.id.calculate_scroll_view);

        purchasePriceInput = rootView.findViewById(R.id.purchase_price);
        downPaymentInput = rootView.findViewById(R.id.down_payment);
        downPaymentTypeSpinner = rootView.findViewById(R.id.down_payment_type_spinner);
        termYearsInput = rootView.findViewById(R.id.term_yr);
        termMonthsInput = rootView.findViewById(R.id.term_mo);
        firstPaymentOnInput = rootView.findViewById(R.id.first_payment_on);

        allowancesInput = rootView.findViewById(R.id.txt_allowances);
        tradeOwedInput = rootView.findViewById(R.id.txt_amt_owed_on_trade);
        nonTaxableFeeInput = rootView.findViewById(R.id.txt_fee_non_taxable);
        taxableFeeInput = rootView.findViewById(R.id.txt_fee_taxable);
        salesTaxRateInput = rootView.findViewById(R.id.txt_sales_tax_rate);
        noSalesTaxDeductionCheck = rootView.findViewById(R.id.chk_no_sales_tax_deduction);
        noSalesTaxRebateCheck = rootView.findViewById(R.id.chk_no_sales_tax_deduction_for_rebate);

        cashBackInterestRateInput = rootView.findViewById(R.id.txt_interest_rate_cb);
        lowRateInterestRateInput = rootView.findViewById(R.id.txt_interest_rate_lr);

        cashBackRebatesInput = rootView.findViewById(R.id.txt_rebates_cb);
        lowRateRebatesInput = rootView.findViewById(R.id.txt_rebates_lr);

        cashBackLoanAmountView = rootView.findViewById(R.id.res_loan_amount_cb);
        cashBackMonthlyPaymentView = rootView.findViewById(R.id.res_monthly_payment_cb);
        cashBackTotalPaymentView = rootView.findViewById(R.id.res_total_payment_cb);
        cashBackTotalInterestView = rootView.findViewById(R.id.res_total_interest_cb);

        lowRateLoanAmountView = rootView.findViewById(R.id.res_loan_amount_lr);
        lowRateMonthlyPaymentView = rootView.findViewById(R.id.res_monthly_payment_lr);
        lowRateTotalPaymentView = rootView.findViewById(R.id.res_total_payment_lr);
        lowRateTotalInterestView = rootView.findViewById(R.id.res_total_interest_lr);

        cashBackHeader = rootView.findViewById(R.id.cashback_header);
        lowRateHeader = rootView.findViewById(R.id.lowrate_header);

        // Html.fromHtml with a flags argument needs API 24, which is above M. Older versions show
        // the header text without the underline.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            cashBackHeader.setText(Html.fromHtml("<u>" + resources.getString(R.string.cashback_underline) + "</u>", Html.FROM_HTML_MODE_LEGACY));
            lowRateHeader.setText(Html.fromHtml("<u>" + resources.getString(R.string.lowrate_underline) + "</u>", Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            cashBackHeader.setText(R.string.cashback_underline);
            lowRateHeader.setText(R.string.lowrate_underline);
        }
    }

    /**
     * Takes the picked date from the result bundle only when it carries RESULT_OK under the
     * request key, then shows it and recalculates if the inputs validate.
     */
    private void onDateSelected(String requestKey, Bundle result)
    {
        int resultCode = result.getInt("result_tag");
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestKey.equals("1970"))
        {
            Date PaymentDate = (Date)result.getSerializable("com.lorsanor.uilibrary.date");
            // Compares object identity, not date value, so any Date object different from the
            // stored one counts as a change.
            if (firstPaymentDate != PaymentDate)
            {
                firstPaymentDate = PaymentDate;
                inputsChanged = true;
                firstPaymentOnInput.setText(FormatUtils.formatDate(firstPaymentDate));
                // Unlike text edits, a new date triggers an immediate recalculation.
                if (canCalculate())
                    calculate();
            }
        }
    }

    private void onFirstPaymentClick(View v)
    {
        showDatePicker(firstPaymentDate);
    }

    // recalculates when the sales tax rate input is finished with "Done"
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            if (canCalculate())
                calculate();
        }
        // Returning false leaves the Done action to the default editor handling as well.
        return false;
    }

    /**
     * Checkbox changes mark the inputs changed and recalculate at once.
     */
    private void onSalesTaxCheckChanged(CompoundButton buttonView, boolean isChecked)
    {
        inputsChanged = true;
        if (canCalculate())
            calculate();
    }

    private void onRebateCheckChanged(CompoundButton buttonView, boolean isChecked)
    {
        inputsChanged = true;
        if (canCalculate())
            calculate();
    }

    public static CashBackLowRateFragment newInstance()
    {
        return new CashBackLowRateFragment();
    }

    /**
     * Copies only the inputs the two offers share. Rate and rebates are left to calculate, which
     * sets them separately for each offer.
     */
    public void saveInputsToCalculation()
    {
        // Both flags are set on every save, so a loan edited on this screen is always stored as
        // adjusted and amortizing.
        calculation.setAdjusted(true);
        calculation.setAmortizing(true);

        calculation.setPurchasePrice(FormatUtils.parseDouble(purchasePriceInput.getText().toString()));
        // The spinner position is stored directly as the type: 0 for currency, 1 for percent.
        calculation.setDownPaymentType(downPaymentTypeSpinner.getSelectedItemPosition());
        calculation.setDownPayment(FormatUtils.parseDouble(downPaymentInput.getText().toString()));

        calculation.setYears(FormatUtils.parseInt(termYearsInput.getText().toString()));
        calculation.setMonths(FormatUtils.parseInt(termMonthsInput.getText().toString()));
        calculation.setStartDate(firstPaymentDate);

        calculation.setTradeAllowance(FormatUtils.parseDouble(allowancesInput.getText().toString()));
        calculation.setAmountOwedOnTrade(FormatUtils.parseDouble(tradeOwedInput.getText().toString()));
        calculation.setFeesNonTaxable(FormatUtils.parseDouble(nonTaxableFeeInput.getText().toString()));
        calculation.setFeesTaxable(FormatUtils.parseDouble(taxableFeeInput.getText().toString()));
        calculation.setSaleTaxRate(FormatUtils.parseDouble(salesTaxRateInput.getText().toString()));
        calculation.setNoSaleTaxDeductionOnTrade(noSalesTaxDeductionCheck.isChecked());
        calculation.setNoSaleTaxDeductionOnRebate(noSalesTaxRebateCheck.isChecked());
    }

    /**
     * Runs from onCreateView. The order matters: views are bound before they are filled, and
     * listeners are attached after filling so the loaded values are not treated as edits.
     */
    public void initCalculation()
    {
        calculation = LoanStore.getInstance(getActivity()).getSelectedLoan();

        bindViews();
        populateInputs();
        addInputListeners();

        if (canCalculate())
            calculate();
    }

    // canCalculate() must return true before calling this
    @Override
    public void calculate()
    {
        // Hold each offer's total paid so the cheaper one can be bolded after both runs.
        double totalPayment1;
        double totalPayment2;

        // Both offers run through the same calculation object, and each run overwrites breakdown.
        // The cash-back figures must therefore be read before the second run. Afterwards the
        // object keeps the low-rate rate and rebates.
        calculation.setRate(FormatUtils.parseDouble(cashBackInterestRateInput.getText().toString() ));
        calculation.setRebates(FormatUtils.parseDouble(cashBackRebatesInput.getText().toString()));
        calculation.calculate(monthsPerYear);

        // summary refers to the breakdown of the first run; the next calculate call is what
        // replaces breakdown, so these values must be read first.
        LoanSummary summary = calculation.breakdown;
        totalPayment1 = summary.totalPaid;
        cashBackLoanAmountView.setText(FormatUtils.formatAmount(summary.balance));
        cashBackMonthlyPaymentView.setText(FormatUtils.formatAmount(calculation.breakdown.payment));
        cashBackTotalPaymentView.setText(FormatUtils.formatAmount(calculation.breakdown.totalPaid));
        cashBackTotalInterestView.setText(FormatUtils.formatAmount(calculation.breakdown.totalInterest));

        // The second run reuses every shared input saved by canCalculate and changes only the rate
        // and rebates.
        calculation.setRate(FormatUtils.parseDouble(lowRateInterestRateInput.getText().toString()));
        calculation.setRebates(FormatUtils.parseDouble(lowRateRebatesInput.getText().toString()));
        calculation.calculate(monthsPerYear);

        summary = calculation.breakdown;
        totalPayment2 = summary.totalPaid;
        lowRateLoanAmountView.setText(FormatUtils.formatAmount(summary.balance));
        lowRateMonthlyPaymentView.setText(FormatUtils.formatAmount(calculation.breakdown.payment));
        lowRateTotalPaymentView.setText(FormatUtils.formatAmount(calculation.breakdown.totalPaid));
        lowRateTotalInterestView.setText(FormatUtils.formatAmount(calculation.breakdown.totalInterest));

        // bold the option with the lower total payment
        if (totalPayment1 < totalPayment2)
        {
            // BOLD is applied on top of the current typeface, and Typeface.create with NORMAL
            // removes it again, so repeated runs switch emphasis without stacking styles.
            cashBackLoanAmountView.setTypeface(cashBackLoanAmountView.getTypeface(), Typeface.BOLD);
            cashBackMonthlyPaymentView.setTypeface(cashBackMonthlyPaymentView.getTypeface(), Typeface.BOLD);
            cashBackTotalPaymentView.setTypeface(cashBackTotalPaymentView.getTypeface(), Typeface.BOLD);
            cashBackTotalInterestView.setTypeface(cashBackTotalInterestView.getTypeface(), Typeface.BOLD);

            lowRateLoanAmountView.setTypeface(Typeface.create(lowRateLoanAmountView.getTypeface(), Typeface.NORMAL));
            lowRateMonthlyPaymentView.setTypeface(Typeface.create(lowRateMonthlyPaymentView.getTypeface(), Typeface.NORMAL));
            lowRateTotalPaymentView.setTypeface(Typeface.create(lowRateTotalPaymentView.getTypeface(), Typeface.NORMAL));
            lowRateTotalInterestView.setTypeface(Typeface.create(lowRateTotalInterestView.getTypeface(), Typeface.NORMAL));
        }
        else
        {
            // Equal totals also fall here, so a tie bolds the low-rate column.
            cashBackLoanAmountView.setTypeface(Typeface.create(cashBackLoanAmountView.getTypeface(), Typeface.NORMAL));
            cashBackMonthlyPaymentView.setTypeface(Typeface.create(cashBackMonthlyPaymentView.getTypeface(), Typeface.NORMAL));
            cashBackTotalPaymentView.setTypeface(Typeface.create(cashBackTotalPaymentView.getTypeface(), Typeface.NORMAL));
            cashBackTotalInterestView.setTypeface(Typeface.create(cashBackTotalInterestView.getTypeface(), Typeface.NORMAL));

            lowRateLoanAmountView.setTypeface(lowRateLoanAmountView.getTypeface(), Typeface.BOLD);
            lowRateMonthlyPaymentView.setTypeface(lowRateMonthlyPaymentView.getTypeface(), Typeface.BOLD);
            lowRateTotalPaymentView.setTypeface(lowRateTotalPaymentView.getTypeface(), Typeface.BOLD);
            lowRateTotalInterestView.setTypeface(lowRateTotalInterestView.getTypeface(), Typeface.BOLD);
        }

        // Notifies the host once after a calculation that follows input changes, then clears the
        // flag so the next run does not repeat the notice.
        if (inputsChanged)
        {
            listener.onResultsChanged();
            inputsChanged = false;
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported: an alert is shown, the
     * faulty field gets focus and false is returned. On success the shared inputs are saved into
     * the schedule as a side effect, which calculate relies on.
     */
    @Override
    public boolean canCalculate()
    {
        Resources resources = getResources();

        double purchasePrice;
        int downPaymentType;
        boolean isPercent;

        double downPayment;
        double cashBackRate;
        double lowRate;

        int termYears;
        int termMonths;
        int totalMonths;

        double cashBackRebates;
        double lowRateRebates;

        purchasePrice = FormatUtils.parseDouble(purchasePriceInput.getText().toString());
        // Prices under 10 are rejected. An empty field fails here too if it parses to less than
        // 10.
        if (purchasePrice < 10.0)
        {
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            AlertDialogFragment alert = AlertDialogFragment.newInstance(
                    resources.getString(R.string.msg_purchase_price_alert)
            );
            alert.show(manager, "amount_alert");
            focusAndShowKeyboard(purchasePriceInput);
            return false;
        }

        downPaymentType = downPaymentTypeSpinner.getSelectedItemPosition();
        // Position 1 is percent; any other position is treated as a currency amount.
        isPercent = (downPaymentType == 1);

        downPayment = FormatUtils.parseDouble(downPaymentInput.getText().toString());
        if (isPercent)
        {
            // Percent must be between 0 and 100 inclusive, so a 100 percent down payment passes
            // this check.
            if (downPayment < 0 || downPayment > 100)
            {
                FragmentManager manager = requireActivity().getSupportFragmentManager();
                AlertDialogFragment alert = AlertDialogFragment.newInstance(
                        resources.getString(R.string.msg_down_payment_percent_alert)
                );
                alert.show(manager, "amount_alert");
                focusAndShowKeyboard(downPaymentInput);
                return false;
            }
        }
        else
        {
            // An amount must be below the price. For example, 20000 down on a 20000 price is
            // rejected, while 19999 passes.
            if (downPayment < 0 || downPayment >= purchasePrice)
            {
                FragmentManager manager = requireActivity().getSupportFragmentManager();
                AlertDialogFragment alert = AlertDialogFragment.newInstance(
                        resources.getString(R.string.msg_down_payment_amount_alert)
                );
                alert.show(manager, "amount_alert");
                focusAndShowKeyboard(downPaymentInput);
                return false;
            }
        }

        // Prefixing "0" turns an empty field into "0" and leaves a number like "5" as "05", which
        // still parses to 5.
        termYears = FormatUtils.parseInt("0" + termYearsInput.getText().toString());
        termMonths = FormatUtils.parseInt("0" + termMonthsInput.getText().toString());
        if (termMonths >= monthsPerYear)
        {
            // carry whole years over from the months input
            termYears += termMonths / monthsPerYear;
            termMonths %= monthsPerYear;
            termYearsInput.setText("" + termYears);
            termMonthsInput.setText("" + termMonths);
        }
        totalMonths = termMonths + termYears * monthsPerYear;
        // The term must be at least 2 months after the carry. For example, 0 years and 1 month
        // gives 1 and fails, while 0 years and 2 months passes.
        if (totalMonths < 2)
        {
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            AlertDialogFragment alert = AlertDialogFragment.newInstance(
                    resources.getString(R.string.msg_term_alert)
            );
            alert.show(manager, "term_alert");
            focusAndShowKeyboard(termMonthsInput);
            return false;
        }

        // 1200 months is 100 years, so the longest accepted term is 99 years and 11 months.
        if (totalMonths >= 1200)
        {
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            AlertDialogFragment alert = AlertDialogFragment.newInstance(
                    resources.getString(R.string.msg_term_must_be_less_than_100_years)
            );
            alert.show(manager, "term_alert");
            focusAndShowKeyboard(termYearsInput);
            return false;
        }

        // The cash-back rate must be strictly above the low rate, and the cash-back rebate
        // strictly above the low-rate rebate. For example, rates of 4.5 and 3.5 pass, while 3.5
        // and 3.5 fail.
        cashBackRate = FormatUtils.parseDouble(cashBackInterestRateInput.getText().toString());
        lowRate = FormatUtils.parseDouble(lowRateInterestRateInput.getText().toString());
        cashBackRebates = FormatUtils.parseDouble(cashBackRebatesInput.getText().toString());
        lowRateRebates = FormatUtils.parseDouble(lowRateRebatesInput.getText().toString());

        if (cashBackRate <= lowRate)
        {
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            AlertDialogFragment alert = AlertDialogFragment.newInstance(
                    resources.getString(R.string.msg_rateCb_lower_than_rateLr)
            );
            alert.show(manager, "term_alert");
            focusAndShowKeyboard(cashBackInterestRateInput);
            return false;
        }

        if (cashBackRebates <= lowRateRebates)
        {
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            AlertDialogFragment alert = AlertDialogFragment.newInstance(
                    resources.getString(R.string.msg_cash_backCb_lower_than_cash_backLr)
            );
            alert.show(manager, "term_alert");
            focusAndShowKeyboard(cashBackRebatesInput);
            return false;
        }

        // A rate that parses to zero is written back as formatted zero so the field shows a
        // number. Writing to the field fires its text watcher.
        if (cashBackRate == 0)
            cashBackInterestRateInput.setText(FormatUtils.formatNumber(cashBackRate));
        if (lowRate == 0)
            lowRateInterestRateInput.setText(FormatUtils.formatNumber(lowRate));

        // Saving only after every check has passed keeps invalid input out of the stored loan.
        saveInputsToCalculation();
        return true;
    }

    /**
     * Resets every loan in the store, then reloads the selected one and refills the fields. It
     * does not recalculate.
     */
    @Override
    public void reset()
    {
        LoanStore store = LoanStore.getInstance(getContext());
        store.resetLoans(getContext());
        calculation = store.getSelectedLoan();

        populateInputs();
    }

    /**
     * True scrolls to the top of the scroll view and false scrolls to the bottom.
     */
    @Override
    public void setResultVisible(boolean isVisible)
    {
        if (isVisible)
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        else
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Fails early with a ClassCastException naming the context if the host does not implement
     * FragmentActivityInteraction.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = (FragmentActivityInteraction)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(
                    context + " must implement FragmentActivityInteraction"
            );
        }
    }

    /**
     * Inflates the layout and runs the whole setup at once, including a first calculation when the
     * stored inputs validate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_cash_back_low_rate, container, false);
        initCalculation();
        // Set last, so the onResume that immediately follows is skipped.
        skipNextResume = true;
        return rootView;
    }

    /**
     * Clears the host reference once the fragment is detached from the activity.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * On later resumes, reloads the selected loan, which may have changed elsewhere, refills the
     * fields and recalculates. Because the listeners are already attached here, refilling fires
     * the watchers and marks the inputs changed.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The flag is cleared after the skip, so only the first resume after a view is created is
        // skipped.
        if (!skipNextResume)
        {
            calculation = LoanStore.getInstance(getActivity()).getSelectedLoan();

            if (calculation != null && calculation.getName() != null)
            {
                listener.setSubtitle(calculation.getName());
            }

            populateInputs();
            if (canCalculate())
                calculate();
        }
        else
            skipNextResume = false;
    }

    /**
     * Writes every field from calculation; only the subtitle step checks it for null.
     */
    public void populateInputs()
    {
        if (calculation != null && calculation.getName() != null)
        {
            listener.setSubtitle(calculation.getName());
        }
        purchasePriceInput.setText(FormatUtils.formatNumber(calculation.getPurchasePrice()));
        downPaymentInput.setText(FormatUtils.formatNumber(calculation.getDownPayment()));

        // The index is set before the spinner is set up, so the selection callback sees no change
        // and does not clear the down payment just loaded.
        downPaymentTypeIndex = calculation.isPercentMode() ? 1 : 0;
        setupDownPaymentSpinner(downPaymentTypeIndex);

        termYearsInput.setText(calculation.getYears() + "");
        termMonthsInput.setText(calculation.getMonths() + "");

        firstPaymentDate = calculation.getStartDate();
        firstPaymentOnInput.setText(FormatUtils.formatDate(firstPaymentDate));

        allowancesInput.setText(FormatUtils.formatNumber(calculation.getTradeAllowance()));
        tradeOwedInput.setText(FormatUtils.formatNumber(calculation.getAmountOwedOnTrade()));
        nonTaxableFeeInput.setText(FormatUtils.formatNumber(calculation.getFeesNonTaxable()));
        taxableFeeInput.setText(FormatUtils.formatNumber(calculation.getFeesTaxable()));
        // Sales tax and rates are shown with 3 decimals; amounts use formatNumber.
        salesTaxRateInput.setText(FormatUtils.formatDecimal(calculation.getSaleTaxRate(), 3));
        noSalesTaxDeductionCheck.setChecked(calculation.isNoSaleTaxDeductionOnTrade());
        noSalesTaxRebateCheck.setChecked(calculation.isNoSaleTaxDeductionOnRebate());

        // The low rate comes from the stored rate and the cash-back rate is one point above it, so
        // 3.5 fills in as 3.500 and 4.500. Low-rate rebates always restart at 0, and cash-back
        // rebates use the stored rebates, or 1000 when that is not positive. These defaults pass
        // the strict greater-than checks in canCalculate.
        lowRateInterestRateInput.setText(FormatUtils.formatDecimal(calculation.getRate(), 3));
        lowRateRebatesInput.setText(FormatUtils.formatNumber(0.0));
        cashBackInterestRateInput.setText(FormatUtils.formatDecimal(calculation.getRate() + 1, 3));
        cashBackRebatesInput.setText(FormatUtils.formatNumber(calculation.getRebates() > 0.0 ? calculation.getRebates() : 1000.0));

        // For premium users the listed numeric fields switch to the phone input type.
        if (AutoLoanCalculatorApp.premiumUser)
        {
            purchasePriceInput.setInputType(InputType.TYPE_CLASS_PHONE);
            downPaymentInput.setInputType(InputType.TYPE_CLASS_PHONE);
            lowRateInterestRateInput.setInputType(InputType.TYPE_CLASS_PHONE);
            lowRateRebatesInput.setInputType(InputType.TYPE_CLASS_PHONE);
            cashBackInterestRateInput.setInputType(InputType.TYPE_CLASS_PHONE);
            cashBackRebatesInput.setInputType(InputType.TYPE_CLASS_PHONE);

            allowancesInput.setInputType(InputType.TYPE_CLASS_PHONE);
            tradeOwedInput.setInputType(InputType.TYPE_CLASS_PHONE);
            nonTaxableFeeInput.setInputType(InputType.TYPE_CLASS_PHONE);
            taxableFeeInput.setInputType(InputType.TYPE_CLASS_PHONE);
            salesTaxRateInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Implemented by the host activity. onResultsChanged is called on each watched edit and after
     * a calculation that follows input changes; setSubtitle receives the loan name.
     */
    public interface FragmentActivityInteraction
    {
        void onResultsChanged();

        void setSubtitle(String title);
    }
}

