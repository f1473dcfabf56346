package com.lorsanor.autoloancalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.ui.CalculatorFragment;

import dialog.AlertDialogFragment;
import dialog.DatePickerDialogs;
import dialog.OptionAdapter;
import dialog.OptionItem;
import dialog.PrepaymentFrequencyOptions;

import util.FormatUtils;

import app.loan.LoanSchedule;
import app.loan.LoanStore;

import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Calculator screen for the store's selected loan. Input edits set dirty, canCalculate validates
 * them and copies them into the loan, and calculate shows the results from the loan's breakdown.
 */
public class CalculateFragment extends Fragment implements CalculatorFragment {

    private LoanSchedule loan;
    private Date firstPaymentDate;
    private LinearLayout prepaymentOption;
    private LinearLayout prepaymentSection;
    private ImageView prepaymentImage;
    private Spinner prepaymentFrequency;
    private EditText prepaymentAmount;
    private EditText prepaymentStartNumber;
    private TextView prepaymentSavings;
    private TextView prepaymentPayoffEarly;
    private ScrollView scrollView;
    private TextView purchaseLabel;
    int compoundFrequency;
    private View rootView;

    private RadioGroup calculateGroup;
    private EditText purchasePrice;
    private EditText downPayment;
    private Spinner downPaymentType;
    private EditText termYears;
    private EditText termMonths;
    private EditText interestRate;
    private EditText firstPaymentButton;
    private EditText rebates;
    private EditText allowances;
    private EditText tradeInOwed;
    private EditText nonTaxableFees;
    private EditText taxableFees;
    private EditText salesTaxRate;
    private CheckBox noSalesTaxDeduction;
    private CheckBox noSalesTaxForRebate;
    private TextView resultLoanAmount;
    private TextView resultMonthlyPayment;
    private TextView resultTotalInterest;
    private TextView resultTotalPayment;
    private TextView resultLastPaymentDate;
    private PrepaymentFrequencyOptions prepaymentSchedule;
    CalculatorActivity activity;
    boolean isPurchasePriceMode = true;
    int downPaymentTypeIndex = 0;
    SharedPreferences preferences;
    /**
     * Set by any input change and cleared once canCalculate has copied the fields into the loan.
     */
    boolean dirty = false;
    /**
     * True only between onCreateView and the next onResume.
     */
    boolean skipNextResume = false;

    /**
     * Handles the result from the first-payment date picker.
     *
     * @param requestKey The request key used to register the listener.
     * @param bundle     The dialog result.
     */
    private void onFirstPaymentDateResult(String requestKey, Bundle bundle) {
        // A cancelled picker leaves the date and results unchanged.
        if (bundle.getInt("result_tag") != Activity.RESULT_OK) {
            return;
        }
        // The key must match the one passed to DatePickerDialogs.newInstance and
        // setFragmentResultListener in showFirstPaymentDatePicker.
        if (requestKey.equals("1970")) {
            final Date date = (Date) bundle.getSerializable("com.lorsanor.uilibrary.date");
            // Recalculates only when the returned Date is a different object from the one held.
            if (firstPaymentDate != date) {
                firstPaymentDate = date;
                dirty = true;
                firstPaymentButton.setText(FormatUtils.formatDate(date));
                if (canCalculate()) {
                    calculate();
                }
            }
        }
    }

    /**
     * Handles clicks on the first-payment date field.
     *
     * @param view The clicked view.
     */
    private void onFirstPaymentClicked(View view) {
        showFirstPaymentDatePicker(firstPaymentDate);
    }

    /**
     * Handles IME actions on the sales-tax rate field.
     *
     * @param view     The edit text.
     * @param actionId The IME action id.
     * @param event    The triggering event, if any.
     * @return {@code false} to keep the default IME behavior.
     */
    private boolean onSalesTaxRateEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (canCalculate())
                calculate();
        }
        return false;
    }

    /**
     * Handles checkbox toggles for the no-sales-tax deduction option.
     *
     * @param buttonView The checkbox.
     * @param isChecked  The new checked state.
     */
    private void onNoSalesTaxChanged(CompoundButton buttonView, boolean isChecked) {
        dirty = true;
        if (canCalculate())
            calculate();
    }

    /**
     * Handles checkbox toggles for the no-sales-tax rebate option.
     *
     * @param buttonView The checkbox.
     * @param isChecked  The new checked state.
     */
    private void onNoSalesTaxForRebateChanged(CompoundButton buttonView, boolean isChecked) {
        dirty = true;
        if (canCalculate())
            calculate();
    }

    /**
     * Handles clicks on the prepayment option header.
     *
     * @param view The clicked view.
     */
    private void onPrepaymentOptionClicked(View view) {
        togglePrepaymentSection();
        if (canCalculate())
            calculate();
    }

    /**
     * Handles IME actions on the prepayment start-number field.
     *
     * @param view     The edit text.
     * @param actionId The IME action id.
     * @param event    The triggering event, if any.
     * @return {@code false} to keep the default IME behavior.
     */
    private boolean onPrepaymentAmountEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (canCalculate())
                calculate();
        }
        return false;
    }

    /**
     * Scrolls the results area to the bottom of the screen.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    public static CalculateFragment newInstance() {
        return new CalculateFragment();
    }


    /**
     * Watches calculator inputs and marks the loan dirty when one changes.
     */
    private class RecalcTextWatcher implements TextWatcher {

        /**
         * Called after the user edits a calculator input.
         *
         * @param s The edited text.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Called before a calculator input changes.
         *
         * @param s     The current text.
         * @param start The start position of the edit.
         * @param count The number of replaced characters.
         * @param after The number of inserted characters.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Called while a calculator input changes.
         *
         * @param s      The changed text.
         * @param start  The start position of the edit.
         * @param before The number of removed characters.
         * @param count  The number of replacement characters.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only marks state dirty. Recalculation waits for a Done action, a toggle or another
            // explicit trigger.
            dirty = true;
            activity.markPendingRefresh();
        }
    }

    /**
     * Connects all calculator UI controls to their event handlers.
     */
    private void addListeners() {

        addCalculateGroupListener();

        purchasePrice.addTextChangedListener(new RecalcTextWatcher());

        downPayment.addTextChangedListener(new RecalcTextWatcher());

        interestRate.addTextChangedListener(new RecalcTextWatcher());

        termYears.addTextChangedListener(new RecalcTextWatcher());

        termMonths.addTextChangedListener(new RecalcTextWatcher());

        rebates.addTextChangedListener(new RecalcTextWatcher());

        allowances.addTextChangedListener(new RecalcTextWatcher());

        tradeInOwed.addTextChangedListener(new RecalcTextWatcher());

        taxableFees.addTextChangedListener(new RecalcTextWatcher());

        nonTaxableFees.addTextChangedListener(new RecalcTextWatcher());

        firstPaymentButton.setOnClickListener(this::onFirstPaymentClicked);

        salesTaxRate.addTextChangedListener(new RecalcTextWatcher());

        salesTaxRate.setOnEditorActionListener(this::onSalesTaxRateEditorAction);

        noSalesTaxDeduction.setOnCheckedChangeListener(this::onNoSalesTaxChanged);

        noSalesTaxForRebate.setOnCheckedChangeListener(this::onNoSalesTaxForRebateChanged);

        prepaymentOption.setOnClickListener(this::onPrepaymentOptionClicked);

        prepaymentAmount.addTextChangedListener(new RecalcTextWatcher());

        prepaymentStartNumber.addTextChangedListener(new RecalcTextWatcher());

        prepaymentStartNumber.setOnEditorActionListener(this::onPrepaymentAmountEditorAction);

        prepaymentFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dirty = true;
                if (canCalculate()) {
                    calculate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        downPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * Clears the down-payment field when the user switches money/percent mode.
             *
             * @param parent The spinner.
             * @param view The selected row view.
             * @param pos The selected row index.
             * @param id The adapter row id.
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Acts only on a real change of position, since a money value is not meaningful as
                // a percent and the reverse. The user is put back in the emptied field.
                if(downPaymentTypeIndex != pos) {
                    downPaymentTypeIndex = pos;
                    downPayment.setText("");
                    focusAndShowKeyboard(downPayment);
                }
            }

            /**
             * Handles no selection for the down-payment mode spinner.
             *
             * @param parent The spinner.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Focuses an input and shows the software keyboard for it.
     *
     * @param view The field that should receive focus.
     */
    private void focusAndShowKeyboard(View view) {
        view.requestFocus();

        // requireActivity throws if the fragment is not attached.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows or hides the prepayment section and updates related UI state.
     */
    private void togglePrepaymentSection() {
        if (prepaymentSection.getVisibility() == View.VISIBLE) {
            prepaymentSection.setVisibility(View.GONE);
            activity.setPrepayEnabled(false);
            prepaymentImage.setImageResource(R.drawable.expand);
        } else {
            prepaymentSection.setVisibility(View.INVISIBLE);
            prepaymentSection.setVisibility(View.VISIBLE);
            activity.setPrepayEnabled(true);
            // Defaults from the loan are filled in only when a field is blank, so values the user
            // typed survive collapsing and expanding.
            if (prepaymentAmount.getText() == null || prepaymentAmount.getText().toString().equals("")) {
                prepaymentAmount.setText(FormatUtils.formatDecimal(loan.getExtraAmount(), 2));
            }
            if (prepaymentStartNumber.getText() == null || prepaymentStartNumber.getText().toString().equals("")) {
                prepaymentStartNumber.setText((loan.getNextExtraPeriod() + ""));
            }
            prepaymentImage.setImageResource(R.drawable.collapse);
        }
        // Posted so the scroll runs after layout reflects the new visibility.
        scrollView.post(this::scrollToBottom);
        // Forces the next canCalculate to rewrite the loan, so the prepayment interval becomes
        // either the chosen one or 0.
        dirty = true;
        updateImeOptions(prepaymentSection.getVisibility() == View.VISIBLE);
    }

    /**
     * Changes keyboard navigation behavior depending on whether prepayment fields are visible.
     *
     * @param prepaySectionVisible {@code true} when the prepayment section is visible.
     */
    private void updateImeOptions(boolean prepaySectionVisible) {

        // Done belongs on the last visible field. With prepayment shown, Next moves on from the
        // sales tax rate, and the start-number field's Done triggers the calculation.
        if (prepaySectionVisible) {
            salesTaxRate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            prepaymentStartNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);

        } else {
            salesTaxRate.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Builds the prepayment frequency options that are valid for the loan's payment mode.
     *
     * @param paymentsPerYear The loan's payments per year.
     * @param selectedFrequency The selected prepayment frequency value.
     * @param resources The fragment resources.
     */
    private void buildFrequencyOptions(int paymentsPerYear, int selectedFrequency, Resources resources) {
        String[] label;
        String[] value;

        // Each payment frequency offers itself plus annual and one-time entries. 1 a year lists
        // annual only once. Other frequencies fall back to the monthly set.
        switch(paymentsPerYear) {
            case 12:
                label = new String[]{resources.getString(R.string.Monthly), resources.getString(R.string.Annually), resources.getString(R.string.One_time)};
                value = new String[]{"12", "1", "-1"};
                break;
            case 26:
                label = new String[]{resources.getString(R.string.Biweekly), resources.getString(R.string.Annually), resources.getString(R.string.One_time)};
                value = new String[]{"26", "1", "-1"};
                break;
            case 4:
                label = new String[]{resources.getString(R.string.Quarterly), resources.getString(R.string.Annually), resources.getString(R.string.One_time)};
                value = new String[]{"4", "1", "-1"};
                break;
            case 2:
                label = new String[]{resources.getString(R.string.Semiannually), resources.getString(R.string.Annually), resources.getString(R.string.One_time)};
                value = new String[]{"2", "1", "-1"};
                break;
            case 1:
                label = new String[]{resources.getString(R.string.Annually), resources.getString(R.string.One_time)};
                value = new String[]{"1", "-1"};
                break;
            default:
                label = new String[]{resources.getString(R.string.Monthly), resources.getString(R.string.Annually), resources.getString(R.string.One_time)};
                value = new String[]{"12", "1", "-1"};
        }
        prepaymentSchedule = new PrepaymentFrequencyOptions(label, value, selectedFrequency);
    }

    /**
     * Configures the money/percent selector used by the down-payment field.
     *
     * @param downPaymentType The selected spinner position.
     */
    private void setupDownPaymentTypeSpinner(int downPaymentType) {
        String[] label;
        String[] value;

        // Row 0 shows the default locale's currency symbol for money and row 1 shows "%". The
        // order must match the checks on position 1 in canCalculate and populateFromLoan.
        label = new String[]{Currency.getInstance(Locale.getDefault()).getSymbol(), "%"};
        value = new String[]{"0", "1"};
        PrepaymentFrequencyOptions downPaymentTypes = new PrepaymentFrequencyOptions(label, value, downPaymentType);
        ArrayAdapter<OptionItem> spinnerAdapter = new OptionAdapter(getActivity(), android.R.layout.simple_spinner_item, downPaymentTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        this.downPaymentType.setAdapter(spinnerAdapter);
        this.downPaymentType.setSelection(downPaymentTypes.getSelectedIndex());
    }

    /**
     * Configures the prepayment frequency spinner for the current payment mode.
     *
     * @param paymentsPerYear The loan's payments per year.
     * @param selectedFrequency The selected prepayment frequency value.
     * @param resources The fragment resources.
     */
    private void setupPrepaymentFrequencySpinner(int paymentsPerYear, int selectedFrequency, Resources resources) {

        buildFrequencyOptions(paymentsPerYear, selectedFrequency, resources);
        ArrayAdapter<OptionItem> spinnerAdapter = new OptionAdapter(getActivity(), android.R.layout.simple_spinner_item, prepaymentSchedule);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        prepaymentFrequency.setAdapter(spinnerAdapter);
        prepaymentFrequency.setSelection(prepaymentSchedule.getSelectedIndex());
    }

    private void addCalculateGroupListener() {
        calculateGroup.setOnCheckedChangeListener(this::onCalculateModeChanged);
    }

    /**
     * Copies the current loan values into the calculator input fields.
     */
    private void populateFromLoan() {

        // With no loan, nothing is populated, but IME options still follow the section's current
        // visibility.
        if (loan != null) {
            // The listeners that call canCalculate are off while the loan is loaded, so fields
            // still holding the previous loan are not written into this one.
            calculateGroup.setOnCheckedChangeListener(null);
            noSalesTaxDeduction.setOnCheckedChangeListener(null);
            noSalesTaxForRebate.setOnCheckedChangeListener(null);
            AdapterView.OnItemSelectedListener frequencyListener = prepaymentFrequency.getOnItemSelectedListener();
            prepaymentFrequency.setOnItemSelectedListener(null);

            if (loan.getName() != null)
                activity.setActionBarTitle(loan.getName());

            if (loan.getAmortizing()) {
                isPurchasePriceMode = true;
                calculateGroup.check(R.id.rdo_calculate_payment);
                purchaseLabel.setText(getResources().getString(R.string.calculate_purchase_price));
                purchasePrice.setText(FormatUtils.formatMoney(loan.getPurchasePrice()));

            } else {
                isPurchasePriceMode = false;
                calculateGroup.check(R.id.rdo_loan_amount);
                purchaseLabel.setText(getResources().getString(R.string.calculate_monthly_payment));
                purchasePrice.setText(FormatUtils.formatMoney(loan.getPayment()));
            }

            downPayment.setText(FormatUtils.formatMoney(loan.getDownPayment()));
            // The index is set before the spinner gets its adapter, so the selection event that
            // follows finds the same position and leaves the down payment just loaded in place
            // instead of clearing it.
            downPaymentTypeIndex = loan.isPercentMode() ? 1 : 0;
            setupDownPaymentTypeSpinner(downPaymentTypeIndex);

            termYears.setText(String.valueOf(loan.getYears()));
            termMonths.setText(String.valueOf(loan.getMonths()));

            interestRate.setText(FormatUtils.formatDecimal(loan.getRate(),3));
            firstPaymentDate = loan.getStartDate();
            firstPaymentButton.setText(FormatUtils.formatDate(firstPaymentDate));

            rebates.setText(FormatUtils.formatMoney(loan.getRebates()));
            allowances.setText(FormatUtils.formatMoney(loan.getTradeAllowance()));
            tradeInOwed.setText(FormatUtils.formatMoney(loan.getAmountOwedOnTrade()));
            nonTaxableFees.setText(FormatUtils.formatMoney(loan.getFeesNonTaxable()));
            taxableFees.setText(FormatUtils.formatMoney(loan.getFeesTaxable()));
            salesTaxRate.setText(FormatUtils.formatDecimal(loan.getSaleTaxRate(),3));
            noSalesTaxDeduction.setChecked(loan.isNoSaleTaxDeductionOnTrade());
            noSalesTaxForRebate.setChecked(loan.isNoSaleTaxDeductionOnRebate());

            // A positive stored interval means prepayment is in use, so the section opens expanded
            // with the stored frequency selected.
            if (loan.getExtraInterval() > 0) {
                prepaymentSection.setVisibility(View.VISIBLE);
                activity.setPrepayEnabled(true);
                setupPrepaymentFrequencySpinner(loan.getPaymentsPerYear(), loan.getExtraInterval(), getResources());
                prepaymentAmount.setText(FormatUtils.formatMoney(loan.getExtraAmount()));;
                prepaymentStartNumber.setText((loan.getNextExtraPeriod()+""));
                prepaymentImage.setImageResource(R.drawable.collapse);
            } else {
                setupPrepaymentFrequencySpinner(loan.getPaymentsPerYear(), 0, requireActivity().getResources());
                prepaymentSection.setVisibility(View.GONE);
                activity.setPrepayEnabled(false);
                prepaymentAmount.setText(FormatUtils.formatDecimal(loan.getExtraAmount(), 2));
                prepaymentStartNumber.setText((loan.getNextExtraPeriod()+""));
                prepaymentImage.setImageResource(R.drawable.expand);

            }
            addCalculateGroupListener();
            noSalesTaxDeduction.setOnCheckedChangeListener(this::onNoSalesTaxChanged);
            noSalesTaxForRebate.setOnCheckedChangeListener(this::onNoSalesTaxForRebateChanged);
            prepaymentFrequency.setOnItemSelectedListener(frequencyListener);
        }
        updateImeOptions(prepaymentSection.getVisibility() == View.VISIBLE);
    }

    /**
     * Shows the first-payment date picker.
     *
     * @param startDate The date currently selected.
     */
    private void showFirstPaymentDatePicker(Date startDate) {

        final FragmentManager fm = activity.getSupportFragmentManager();
        final DialogFragment datePicker = DatePickerDialogs.newInstance(startDate, requireActivity().getResources().getString(R.string.calculate_first_payment_on),
                "1970");

        // Registering again for the same key replaces the earlier listener. Tying it to this
        // fragment's lifecycle keeps results from reaching a stopped fragment.
        fm.setFragmentResultListener("1970", this, this::onFirstPaymentDateResult);
        datePicker.show(fm, "dialog_date");
    }

    /**
     * Finds and stores references to all calculator input, result, and prepayment views.
     */
    private void bindViews() {
        scrollView = rootView.findViewById(R.id.calculate_scroll_view);

        calculateGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_calculate);
        purchaseLabel = (TextView) rootView.findViewById(R.id.lbl_purchase);
        purchasePrice = (EditText) rootView.findViewById(R.id.purchase_price);
        downPayment = (EditText) rootView.findViewById(R.id.down_payment);
        downPaymentType = (Spinner) rootView.findViewById(R.id.down_payment_type_spinner);
        termYears = (EditText) rootView.findViewById(R.id.term_yr);
        termMonths = (EditText) rootView.findViewById(R.id.term_mo);
        interestRate = (EditText) rootView.findViewById(R.id.interest_rate);
        firstPaymentButton = (EditText) rootView.findViewById(R.id.first_payment_on);
        rebates = (EditText) rootView.findViewById(R.id.txt_rebates);
        allowances = (EditText) rootView.findViewById(R.id.txt_allowances);
        tradeInOwed = (EditText) rootView.findViewById(R.id.txt_amt_owed_on_trade);
        nonTaxableFees = (EditText) rootView.findViewById(R.id.txt_fee_non_taxable);
        taxableFees = (EditText) rootView.findViewById(R.id.txt_fee_taxable);
        salesTaxRate = (EditText) rootView.findViewById(R.id.txt_sales_tax_rate);
        noSalesTaxDeduction = (CheckBox) rootView.findViewById(R.id.chk_no_sales_tax_deduction);
        noSalesTaxForRebate = (CheckBox) rootView.findViewById(R.id.chk_no_sales_tax_deduction_for_rebate);

        resultLoanAmount = (TextView) rootView.findViewById(R.id.txt_res_loan_amount);
        resultMonthlyPayment = (TextView) rootView.findViewById(R.id.txt_res_monthly_payment);
        resultTotalPayment = (TextView) rootView.findViewById(R.id.txt_res_total_payment);
        resultTotalInterest = (TextView) rootView.findViewById(R.id.txt_res_total_interest);
        resultLastPaymentDate = (TextView) rootView.findViewById(R.id.txt_res_last_payment_on);

        prepaymentOption = (LinearLayout) rootView.findViewById(R.id.option_prepayment);
        prepaymentSection = (LinearLayout) rootView.findViewById(R.id.section_prepayment);
        prepaymentImage = (ImageView) rootView.findViewById(R.id.prepayment_image);

        prepaymentFrequency = (Spinner) rootView.findViewById(R.id.spn_prepayment_frequency);
        prepaymentAmount = (EditText) rootView.findViewById(R.id.prepayment_amount);
        prepaymentStartNumber = (EditText) rootView.findViewById(R.id.prepayment_start_with_payment);
        prepaymentSavings = (TextView) rootView.findViewById(R.id.txtv_prepayment_savings);
        prepaymentPayoffEarly = (TextView) rootView.findViewById(R.id.txtv_prepayment_payoff_early_by);

        purchaseLabel = (TextView) rootView.findViewById(R.id.lbl_purchase);

        // Phone-style keypads are set on the money and rate fields only when premiumUser is true.
        if (AutoLoanCalculatorApp.premiumUser) {

            purchasePrice.setInputType(InputType.TYPE_CLASS_PHONE);
            downPayment.setInputType(InputType.TYPE_CLASS_PHONE);
            interestRate.setInputType(InputType.TYPE_CLASS_PHONE);

            rebates.setInputType(InputType.TYPE_CLASS_PHONE);
            allowances.setInputType(InputType.TYPE_CLASS_PHONE);
            tradeInOwed.setInputType(InputType.TYPE_CLASS_PHONE);
            nonTaxableFees.setInputType(InputType.TYPE_CLASS_PHONE);
            taxableFees.setInputType(InputType.TYPE_CLASS_PHONE);
            salesTaxRate.setInputType(InputType.TYPE_CLASS_PHONE);

            prepaymentAmount.setInputType(InputType.TYPE_CLASS_PHONE);

        }

    }

    /**
     * Switches between purchase-price mode and monthly-payment mode.
     *
     * @param group The radio group.
     * @param checkedId The selected radio button id.
     */
    private void onCalculateModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rdo_calculate_payment) {
            isPurchasePriceMode = true;
            loan.setAmortizing(true);
            purchaseLabel.setText(getResources().getString(R.string.calculate_purchase_price));
            double amount;
            // Switching to purchase-price mode seeds the input with the last computed purchase
            // price. Switching to payment mode seeds it with the last computed monthly payment.
            // The same loan carries over between modes.
            amount = FormatUtils.parseNumber(((TextView) rootView.findViewById(R.id.txt_res_purchase_price)).getText().toString());
            purchasePrice.setText(FormatUtils.formatMoney(amount));

        } else {
            isPurchasePriceMode = false;
            loan.setAmortizing(false);
            purchaseLabel.setText(getResources().getString(R.string.calculate_monthly_payment));
            double amount = FormatUtils.parseNumber(resultMonthlyPayment.getText().toString());
            purchasePrice.setText(FormatUtils.formatMoney(amount));
        }
        if (canCalculate())
            calculate();
    }

    /**
     * Validates the current calculator values and saves a named loan to the loan store.
     *
     * @return The current loan when it has no name, otherwise {@code null}.
     */
    public LoanSchedule saveLoan() {
        // Returns null when validation fails or the loan is named. Returns the loan itself only
        // when it has no name. A named loan is written to the store only if adjusted, but the
        // toast shows either way.
        LoanSchedule returnLoan = null;
        String loanName = loan.getName();
        if (canCalculate()) {
            calculate();
            if (loanName != null && !loanName.equals("")) {
                if (loan.isAdjusted()) {
                    LoanStore.getInstance(getContext()).addLoan(loan);
                    LoanStore.getInstance(getContext()).saveLoans(getContext());
                }
                Toast.makeText(requireActivity().getApplicationContext(), getResources().getString(R.string.toast_loan_save), Toast.LENGTH_SHORT).show();
            } else {
                returnLoan = loan;
            }

        }
        return returnLoan;
    }

    /**
     * Calculates the current values and creates a copy for a new loan record.
     *
     * @return The copied loan, or {@code null} if the current loan could not be calculated.
     */
    public LoanSchedule copyLoan() {
        // The copy gets a fresh UUID code and an empty name and type, so it is a separate record.
        // The source loan is marked not adjusted, so onPause does not store it again.
        LoanSchedule copy = null;
        if (canCalculate()) {
            calculate();
            copy = loan.clone();
            copy.setCode(UUID.randomUUID().toString());
            copy.setName("");
            copy.setDescription("");
            loan.setAdjusted(false);
        }
        return copy;
    }

    /**
     * Applies the currently displayed input values to a loan schedule.
     *
     * @param loan The schedule to update.
     */
    public void writeFieldsTo(LoanSchedule loan) {
        // Each field must map to the same loan property that populateFromLoan reads it from, for
        // example salesTaxRate to saleTaxRate. Otherwise saving and reloading would shuffle values.
        loan.setAmortizing(isPurchasePriceMode);
        if (isPurchasePriceMode)
            loan.setPurchasePrice(FormatUtils.parseAmount(purchasePrice.getText().toString()));
        else
            loan.setPayment(FormatUtils.parseAmount(purchasePrice.getText().toString()));
        loan.setDownPaymentType(downPaymentType.getSelectedItemPosition());
        loan.setDownPayment(FormatUtils.parseAmount(downPayment.getText().toString()));
        loan.setYears(FormatUtils.parseInt(termYears.getText().toString()));
        loan.setMonths(FormatUtils.parseInt(termMonths.getText().toString()));
        loan.setRate(FormatUtils.parseAmount(interestRate.getText().toString()));
        // The date comes from the picker result held in firstPaymentDate, not from the field's
        // text.
        loan.setStartDate(firstPaymentDate);
        loan.setRebates(FormatUtils.parseAmount(rebates.getText().toString()));
        loan.setTradeAllowance(FormatUtils.parseAmount(allowances.getText().toString()));
        loan.setAmountOwedOnTrade(FormatUtils.parseAmount(tradeInOwed.getText().toString()));
        loan.setFeesNonTaxable(FormatUtils.parseAmount(nonTaxableFees.getText().toString()));
        loan.setFeesTaxable(FormatUtils.parseAmount(taxableFees.getText().toString()));
        loan.setSaleTaxRate(FormatUtils.parseAmount(salesTaxRate.getText().toString()));
        loan.setNoSaleTaxDeductionOnTrade(noSalesTaxDeduction.isChecked());
        loan.setNoSaleTaxDeductionOnRebate(noSalesTaxForRebate.isChecked());

        // Prepayment settings are read only while the section is shown. The spinner position is
        // pushed into prepaymentSchedule first, because getInterval reads its selection.
        if(prepaymentSection.getVisibility()== View.VISIBLE) {
            prepaymentSchedule.setSelected(prepaymentFrequency.getSelectedItemPosition());
            loan.setExtraInterval(prepaymentSchedule.getInterval());
            loan.setExtraAmount(FormatUtils.parseAmount(prepaymentAmount.getText().toString()));
            int startPeriod = FormatUtils.parseInt(prepaymentStartNumber.getText().toString());
            // A blank or zero start number is stored as 1.
            if (startPeriod == 0) startPeriod = 1;
            loan.setNextExtraPeriod(startPeriod);
        }
        else
        {
            // if the advanced option is hidden then make sure prepayment interval is 0
            loan.setExtraInterval(0);
        }
    }

    /**
     * Binds views, populates the loan values, attaches listeners, and calculates initial results.
     */
    public void initialize() {
        // Fields are populated before listeners are attached, so loading the loan does not fire
        // the watchers or mark it dirty. The first canCalculate therefore validates without
        // rewriting the loan.
        bindViews();
        populateFromLoan();
        addListeners();
        if (canCalculate()) {
            calculate();
        }
    }

    /**
     * Calculates the loan and updates all calculator result fields.
     */
    @Override
    public void calculate() {
        // Uses the compounding frequency read from preferences in onCreate.
        loan.calculate(compoundFrequency);

        ((TextView)rootView.findViewById(R.id.txt_res_purchase_price)).setText(FormatUtils.formatAmount(loan.breakdown.purchasePrice));
        ((TextView)rootView.findViewById(R.id.txt_res_sale_tax)).setText(FormatUtils.formatAmount(loan.breakdown.salesTax));
        ((TextView)rootView.findViewById(R.id.txt_res_total_fee)).setText(FormatUtils.formatAmount(loan.breakdown.totalFees));
        ((TextView)rootView.findViewById(R.id.txt_res_out_of_door_price)).setText(FormatUtils.formatAmount(loan.breakdown.taxesAndFees));
        ((TextView)rootView.findViewById(R.id.txt_res_total_cost)).setText(FormatUtils.formatAmount(loan.breakdown.totalCost));
        ((TextView)rootView.findViewById(R.id.txt_res_net_cost)).setText(FormatUtils.formatAmount(loan.breakdown.netCost));

        // The net cost row is shown only when it differs from the total cost.
        if(loan.breakdown.totalCost == loan.breakdown.netCost) {
            rootView.findViewById(R.id.layout_net_cost).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_net_cost_div).setVisibility(View.GONE);
        }
        else {
            rootView.findViewById(R.id.layout_net_cost).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_net_cost_div).setVisibility(View.VISIBLE);
        }

        ((TextView)rootView.findViewById(R.id.txt_res_down_payment)).setText(FormatUtils.formatAmount(loan.breakdown.downPaymentAmount));

        // The down payment result row is hidden when the down payment is zero.
        if(loan.getDownPayment() == 0d) {
            rootView.findViewById(R.id.layout_res_down_payment).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_res_down_payment_div).setVisibility(View.GONE);
        }
        else {
            rootView.findViewById(R.id.layout_res_down_payment).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_res_down_payment_div).setVisibility(View.VISIBLE);
        }

        resultLoanAmount.setText(FormatUtils.formatAmount(loan.breakdown.balance));
        resultMonthlyPayment.setText(FormatUtils.formatAmount(loan.breakdown.payment));
        resultTotalInterest.setText(FormatUtils.formatAmount(loan.breakdown.totalInterest));
        resultTotalPayment.setText(FormatUtils.formatAmount(loan.breakdown.totalPaid));
        // Without a last payment date, the previous text stays.
        if (loan.breakdown.lastDate != null) {
            resultLastPaymentDate.setText(FormatUtils.formatDate(loan.breakdown.lastDate));
        }

        // Prepayment savings are refreshed only while the section is shown and the schedule has
        // installments.
        if (prepaymentSection.getVisibility() == View.VISIBLE) {
            if (loan.installments != null && loan.installments.size() > 0) {
                prepaymentPayoffEarly.setText(FormatUtils.formatExtraCount(getActivity(), loan.breakdown.extraCount));
                prepaymentSavings.setText(FormatUtils.formatAmount(Math.abs(loan.breakdown.extraInterest)));
            }
        }
    }

    /**
     * Validates current input values and refreshes the loan object when inputs are usable.
     *
     * @return {@code true} when all calculator inputs are valid enough to calculate.
     */
    @Override
    public boolean canCalculate() {

        Resources res = getResources();

        double amount = FormatUtils.parseAmount(purchasePrice.getText().toString());
        // Applies in both modes, so a purchase price or a monthly payment under 10 is rejected.
        if(amount < 10) {
            final FragmentManager fm = requireActivity().getSupportFragmentManager();
            (isPurchasePriceMode ?
                    AlertDialogFragment.newInstance(res.getString(R.string.msg_purchase_price_alert)) :
                    AlertDialogFragment.newInstance(res.getString(R.string.msg_payment_amount_alert))
            ).show(fm, "amount_alert");
            // After each alert the offending field gets focus and the keyboard, so the user can
            // correct it at once.
            focusAndShowKeyboard(purchasePrice);
            return false;
        }

        // Position 1 is the "%" row built in setupDownPaymentTypeSpinner. A percent must lie
        // between 0 and 100 inclusive.
        boolean isPercent = downPaymentType.getSelectedItemPosition() == 1;
        double dPayment = FormatUtils.parseAmount(downPayment.getText().toString());

        if(isPercent) {
            if(dPayment < 0.0 || dPayment > 100.0) {
                final FragmentManager fm = requireActivity().getSupportFragmentManager();
                AlertDialogFragment.newInstance(res.getString(R.string.msg_down_payment_percent_alert)).
                        show(fm, "amount_alert");
                focusAndShowKeyboard(downPayment);
                return false;
            }
        }
        else {
            // A money down payment must be at least 0 and below the purchase price, and only in
            // purchase-price mode. In monthly-payment mode it is not checked here.
            if(isPurchasePriceMode && (dPayment < 0.0 || dPayment >= amount)) {
                final FragmentManager fm = requireActivity().getSupportFragmentManager();
                AlertDialogFragment.newInstance(res.getString(R.string.msg_down_payment_amount_alert)).
                        show(fm, "amount_alert");
                focusAndShowKeyboard(downPayment);
                return false;
            }
        }

        // The "0" prefix makes an empty field parse as 0, for example "" becomes "0" and "5"
        // becomes "05", which is 5.
        int tempYears = FormatUtils.parseInt("0" + termYears.getText().toString());
        int tempMonths = FormatUtils.parseInt("0"+ termMonths.getText().toString());
        // Carries extra months into years and writes both back, for example 3 years and 30 months
        // becomes 5 years and 6 months.
        if(tempMonths >= 12) {
            tempYears += tempMonths / 12;
            tempMonths = tempMonths % 12;
            termYears.setText((""+tempYears));
            termMonths.setText((""+tempMonths));
        }
        // From here on tempMonths holds the whole term in months. Terms under 2 months, or of 1200
        // months (100 years) or more, are rejected.
        tempMonths +=  tempYears * 12;
        if(tempMonths < 2) {
            final FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment.newInstance(res.getString(R.string.msg_term_alert)).
                    show(fm, "term_alert");
            focusAndShowKeyboard(termMonths);
            return false;
        }
        if(tempMonths >= 1200) {
            final FragmentManager fm = requireActivity().getSupportFragmentManager();
            AlertDialogFragment.newInstance(res.getString(R.string.msg_term_must_be_less_than_100_years)).
                    show(fm, "term_alert");
            focusAndShowKeyboard(termYears);
            return false;
        }

        double rate = FormatUtils.parseAmount(interestRate.getText().toString());
        // A zero rate is written back in formatted form. The rewrite also marks the loan dirty
        // through the watcher.
        if (rate == 0) interestRate.setText(FormatUtils.formatMoney(rate));

        // Runs after the term and rate rewrites above because those setText calls fire the text
        // watchers and set dirty again, so the normalized values are the ones copied into the
        // loan. The copy happens only when something changed; the loan is then marked adjusted so
        // onPause and saveLoan persist it.
        if (dirty) {
            writeFieldsTo(loan);
            loan.setAdjusted(true);
            activity.currentLoan = loan;
            activity.markPendingRefresh();
            dirty = false;
        }
        return true;
    }

    @Override
    public void reset() {
        // Resets the store and shows whatever loan it then reports as selected.
        LoanStore ldb = LoanStore.getInstance(getContext());
        ldb.resetLoans(getContext());
        loan = ldb.getSelectedLoan();
        populateFromLoan();
        if (canCalculate())
            calculate();
    }

    @Override
    public void setResultVisible(boolean isVisible) {
        if (isVisible) {
            scrollView.fullScroll(View.FOCUS_UP);
        } else {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a CalculatorActivity, or this cast throws. A recreated host gets the
        // restored fragment here for its save and copy actions.
        activity = (CalculatorActivity)context;
        activity.calculateFragment = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        Locale currentLocale;
        // Configuration.getLocales exists from API 24, so older versions read the single locale
        // field.
        if(Build.VERSION.SDK_INT > 23)
            currentLocale = requireActivity().getResources().getConfiguration().getLocales().get(0);
        else
            currentLocale = requireActivity().getResources().getConfiguration().locale;

        // For this locale a missing or zero stored frequency is replaced by 2 and saved. Other
        // locales default to 12 without saving.
        if(currentLocale.equals(Locale.CANADA))
        {
            compoundFrequency = FormatUtils.parseInt(preferences.getString("mCompoundFrequency", "0"));
            if(compoundFrequency == 0) // nothing stored yet
            {
                preferences.edit().putString("mCompoundFrequency", "2").apply();
                compoundFrequency = 2;
            }
        }
        else
            compoundFrequency = FormatUtils.parseInt(preferences.getString("mCompoundFrequency", "12"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_calculator_calculate, container, false);

        // The activity's currentLoan is kept pointing at the same loan this fragment edits.
        loan = LoanStore.getInstance(getActivity()).getSelectedLoan();
        activity.currentLoan = loan;

        initialize();

        // onCreateView has already loaded and calculated the loan, so the onResume that follows
        // creation is skipped. Later resumes reload the selected loan from the store.
        skipNextResume = true;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!skipNextResume) {
            // The store's selected loan may differ from the one held, so it is fetched again
            // before the fields are repopulated.
            loan = LoanStore.getInstance(getActivity()).getSelectedLoan();
            activity.currentLoan = loan;

            if (loan.getName() != null)
                activity.setActionBarTitle(loan.getName());

            populateFromLoan();
            if (canCalculate())
                calculate();


        } else {
            skipNextResume = false;
        }

    }

    @Override
    public void onPause() {
        // Only adjusted loans are stored. With no selection the loan is kept as the temp loan. A
        // named loan is added and the list saved. An unnamed loan with a selection is not stored
        // here. This runs in onPause, before the next screen reads the store, and first copies in
        // what was typed since the last calculation.
        canCalculate();
        if (loan.isAdjusted()) {
            LoanStore ldb = LoanStore.getInstance(getContext());
            if (ldb.isNoneSelected()) {
                ldb.setCurrentLoan(loan);
                ldb.saveTempLoan(getContext());
            } else if (loan.getName() != null && !loan.getName().isEmpty()) {
                ldb.addLoan(loan);
                LoanStore.getInstance(getContext()).saveLoans(getContext());
            }
        }
        super.onPause();
    }
}
