/*
 * Lets the user name, describe and save a loan. The loan arrives through the arguments set by
 * newInstance and is read back in onCreate. onCreateView pre-fills the inputs when the loan
 * already has a name and asks the host to show the edit title. The host calls saveLoan, which
 * rejects an empty or duplicate name with an alert. Otherwise it writes the name and description
 * into the loan, adds it to the store and saves the store.
 */
package com.lorsanor.autoloancalculator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dialog.AlertDialogFragment;
import app.loan.LoanSchedule;
import app.loan.LoanStore;

/**
 * Fragment that saves the current loan under a name and a description,
 * using the LoanStore instance fetched by LoanStore.getInstance().
 */
public class SaveLoanFragment extends Fragment {
    EditText loanNameInput;
    EditText loanDescInput;
    LoanSchedule loan;

    public interface SaveLoanHost {
        void onTitleChanged(String title);
    }
    /**
     * Set in onAttach and cleared in onDetach; notifyTitleChanged does nothing while it is null.
     */
    private SaveLoanHost host;

    public static SaveLoanFragment newInstance(LoanSchedule loan) {
        SaveLoanFragment fragment = new SaveLoanFragment();
        Bundle args = new Bundle();
        // Keeping the loan in the arguments lets onCreate read it back, including after the
        // fragment is recreated.
        args.putSerializable("loan_to_save", loan);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false after showing an alert when the name is empty or already taken, and true once
     * the store has been saved. It reads the input views, so it needs onCreateView to have run.
     */
    public boolean saveLoan() {
        LoanStore store = LoanStore.getInstance(getActivity());

        String lName = loanNameInput.getText().toString();
        if(lName.isEmpty()) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            DialogFragment alert = AlertDialogFragment.newInstance(requireActivity().getResources().getString(R.string.msg_name_empty_alert));
            alert.show(fm, "loan_name_empty");
            loanNameInput.requestFocus();
            return false;
        }
        // The loan being saved is passed along with the name to the duplicate check.
        if(store.hasDuplicateName(lName, loan)) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            DialogFragment alert = AlertDialogFragment.newInstance(requireActivity().getResources().getString(R.string.msg_loan_name_exist));
            alert.show(fm, "loan_name_empty");
            return false;
        }

        // The loan's fields change only after both checks pass, so a rejected save leaves the loan
        // as it was.
        loan.setName(lName);
        loan.setDescription(loanDescInput.getText().toString());
        store.addLoan(loan);

        // The loan is added to the store before the store is written out, so the saved data
        // includes it.
        store.saveLoans(getContext());
        return true;
    }

    public void notifyTitleChanged(String title) {
        if (host != null) {
            host.onTitleChanged(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws with a clear message if the hosting activity does not implement SaveLoanHost.
            host = (SaveLoanHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement SaveLoanHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the loan stays null, and onCreateView dereferences it, so the fragment
        // needs to be created through newInstance.
        if(getArguments() != null)
            loan = (LoanSchedule) getArguments().getSerializable("loan_to_save");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save, container, false);

        loanNameInput = view.findViewById(R.id.save_loan_name);
        loanDescInput = view.findViewById(R.id.save_loan_desc);

        // An already named loan is being edited: show its name and description
        if (loan.getName() != null && !loan.getName().isEmpty()) {
            String title = requireActivity().getResources().getString(R.string.save_action_bar_title_edit);
            notifyTitleChanged(title);
            loanNameInput.setText(loan.getName());
            loanDescInput.setText(loan.getDescription());
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host means title changes requested after detaching are ignored.
        host = null;
    }

}
