/*
 * Shows a loan's payment schedule as a list that grows in batches. loadSchedule takes the
 * activity's current loan, asks it for a first batch of installments and installs a fresh adapter.
 * The scroll listener set in onViewCreated asks the same loan for more installments whenever the
 * last row comes into view, and appends them. The adapter reads the shared showDates field each
 * time it binds a row, so setShowDates only has to notify it. onDestroyView raises a flag so that
 * onCreateView reloads with the remembered compact and showDates values.
 */
package com.lorsanor.autoloancalculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import loan.amortization.Installment;
import app.loan.LoanSchedule;
import util.FormatUtils;

import java.util.ArrayList;

/**
 * A list fragment showing the payment schedule of the current loan,
 * loaded in batches while the list is scrolled.
 */
public class CalculatorScheduleFragment extends ListFragment {

    /**
     * Replaced by every loadSchedule call; setShowDates and the scroll listener dereference it, so
     * loadSchedule must run before either of them.
     */
    ScheduleAdapter adapter;
    boolean pendingRefresh;
    View scheduleView;

    /**
     * After the first scroll load this holds only the latest batch; the adapter keeps the rows
     * built up so far.
     */
    ArrayList<Installment> payments;
    LoanSchedule loan;
    /**
     * First argument of every generateInstallments call; loadSchedule always sets it to 12.
     */
    int baseMonths;
    /**
     * Its negation is passed as the second argument to generateInstallments, both in loadSchedule
     * and in onScroll.
     */
    boolean compact;
    CalculatorActivity activity;

    public static CalculatorScheduleFragment newInstance() {
        return new CalculatorScheduleFragment();
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CalculatorScheduleFragment() {
    }

    /**
     * Read by getView on every bind, so flipping it and notifying the adapter redraws the rows
     * without regenerating installments.
     */
    Boolean showDates;

    /**
     * Each call replaces the adapter and starts again with a first batch of installments. Here
     * the last argument is true; scrolling passes false with the other arguments unchanged.
     */
    public void loadSchedule(boolean compact, boolean showDates) {
        this.showDates = showDates;
        // activity is assigned in onAttach, so this call is valid only while the fragment is
        // attached.
        loan = activity.currentLoan;
        baseMonths = 12;
        this.compact = compact;
        payments = loan.generateInstallments(baseMonths, !compact, true, true);
        // A new adapter drops any rows appended by earlier scrolling, so the list starts again
        // from the first batch.
        adapter = new ScheduleAdapter(payments);
        setListAdapter(adapter);
    }


    /**
     * ArrayAdapter that binds Installments to Views
     */
    private class ScheduleAdapter extends ArrayAdapter<Installment> {
        public ScheduleAdapter(ArrayList<Installment> installments) {
            super(getActivity(), 0, installments);

        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            View view = null;
            // Recycles the row view the list hands back, and inflates a new one only when there is
            // none.
            if (convertView == null) {
                view = requireActivity().getLayoutInflater().inflate(R.layout.payment_list_item, null);
            }
            else {
                view = convertView;
            }

            Installment installment = getItem(position);
            LinearLayout dateLayout, yearNoLayout, layout;
            TextView dateText, yearNoText;

            dateLayout = view.findViewById(R.id.payment_list_date_layout);
            dateText = view.findViewById(R.id.payment_list_date);
            yearNoText = view.findViewById(R.id.payment_list_Year_No);
            yearNoLayout = view.findViewById(R.id.payment_list_year_no_layout);
            layout = view.findViewById(R.id.payment_list_item_layout);

            // Both branches set a colour because a recycled view may still carry the highlight
            // from an extra installment it showed before.
            if (installment.isExtra()) {
                layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorHighlight));
            } else {
                layout.setBackgroundColor(Color.TRANSPARENT);
            }

            // The date layout stays visible for a year marker even when dates are off, with only
            // the date text hidden. Example: showDates false and getYear() 2 gives a visible
            // layout, a gone date and the label "Year #2"; showDates false and getYear() 0 hides
            // the whole layout.
            if(showDates || installment.getYear()>0) {
                dateLayout.setVisibility(View.VISIBLE);
                if(showDates) {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(FormatUtils.formatDate(installment.getDate()));
                }else{
                    dateText.setVisibility(View.GONE);
                }
            }else {
                dateLayout.setVisibility(View.GONE);

            }

            // Only installments with a positive year get the year label; all others hide it, which
            // also clears a label left on a recycled view.
            if (installment.getYear() > 0) {
                yearNoLayout.setVisibility(View.VISIBLE);
                yearNoText.setText(getString(R.string.Year) + " #" + installment.getYear());
            } else {
                yearNoLayout.setVisibility(View.GONE);
            }

            TextView number = (TextView) view.findViewById(R.id.payment_list_number);
            // Concatenating with an empty string turns the int period into text for setText.
            number.setText("" + installment.getPeriod());
            TextView amount = (TextView) view.findViewById(R.id.payment_list_amount);
            TextView principal = (TextView) view.findViewById(R.id.payment_list_principal);
            TextView interest = (TextView) view.findViewById(R.id.payment_list_interest);
            TextView balance = (TextView) view.findViewById(R.id.payment_list_balance);
            // Each money column is formatted with two decimal places.
            amount.setText(FormatUtils.formatNumber(installment.getPayment(),2));
            principal.setText(FormatUtils.formatNumber(installment.getPrincipal(),2));
            interest.setText(FormatUtils.formatNumber(installment.getInterest(),2));
            balance.setText(FormatUtils.formatNumber(installment.getBalance(),2));

            return view;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity is not a CalculatorActivity.
        activity = (CalculatorActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        scheduleView = inflater.inflate(R.layout.fragment_calculator_schedule, container, false);

        // Reload the schedule when the view is recreated after having been destroyed
        if (pendingRefresh) loadSchedule(compact, showDates);

        return scheduleView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the next onCreateView reload the schedule, because the list adapter's rows are
        // tied to the destroyed view.
        pendingRefresh = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            // Guards against starting another load while one is in progress; since the load runs
            // synchronously in onScroll, the flag is raised and cleared within the same call.
            boolean loadingMore = false;

            @Override //Do nothing
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next batch of payments once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0
                        && !loadingMore) {
                    // The end test holds when the first visible index plus the visible count
                    // equals the total: first 5, visible 7 and total 12 means the last row is on
                    // screen. A total of 0 never loads, so an empty list does not trigger a fetch.
                    loadingMore = true;
                    payments = loan.generateInstallments(baseMonths, !compact, true, false);
                    // An empty batch leaves the list unchanged, so later scrolls to the end still
                    // call generateInstallments again.
                    if (payments.size() > 0) {
                        adapter.addAll(payments);
                        adapter.notifyDataSetChanged();
                    }
                    loadingMore = false;
                }
            }
        });
    }

    public void setShowDates(boolean show) {
        // Needs an adapter from an earlier loadSchedule call.
        showDates = show;
        adapter.notifyDataSetChanged();
    }

}
