/*
 * Lists the saved loans from the LoanStore singleton and keeps the selection in a LoanListAdapter,
 * which saves the selection when a row is tapped. Long-pressing a row selects it and opens a
 * context menu; the edit, delete and open actions go to the hosting activity through LoanListHost.
 * Deleting runs through showDeleteDialog, which registers a fragment-result listener under a
 * request key and opens a confirmation dialog. onDeleteConfirmed then removes the selected loan
 * when a positive answer comes back. When nothing is selected, showDeleteDialog and
 * hasSelectedLoan show an alert instead.
 */
package com.lorsanor.autoloancalculator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import dialog.AlertDialogFragment;
import dialog.ConfirmDialogFragment;
import app.loan.LoanSchedule;
import app.loan.LoanStore;
import app.ui.LoanListAdapter;

import java.util.ArrayList;

public class LoanListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private AbsListView listView;
    LoanListAdapter loanAdapter;
    /**
     * Set in onAttach only when the context is an Activity, and cleared in onDetach; while it is
     * null, onContextItemSelected falls back to the default handling.
     */
    private LoanListHost host;

    public interface LoanListHost {
        void onContextAction(MenuItem item);
    }

    // Required empty public constructor
    public LoanListFragment() {
    }

    /**
     * Acts only when the key matches the one registered in showDeleteDialog and result_tag equals
     * the positive button; any other result is ignored.
     */
    private void onDeleteConfirmed(String key, Bundle result) {
        if (key.equals("1969") && result.getInt("result_tag") == DialogInterface.BUTTON_POSITIVE) {
            loanAdapter.removeSelectedLoan();
            Toast.makeText(getActivity(), "Selected loan has been removed", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        loanAdapter.selectAndSave( position);
    }


    public void showDeleteDialog() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Resources r = requireActivity().getResources();
        // Any negative position counts as no selection here, while hasSelectedLoan checks for
        // exactly -1.
        if (loanAdapter.getSelectedPosition() >= 0) {
            DialogFragment newFragment = ConfirmDialogFragment.newInstance("", r.getString(R.string.msg_delete_loan), "1969");
            // The listener is registered before the dialog is shown and is scoped to this
            // fragment's lifecycle, so the result is delivered only while this fragment is at
            // least started.
            fragmentManager.setFragmentResultListener("1969", this, this::onDeleteConfirmed);
            newFragment.show(fragmentManager, "dialog_confirm");
        } else {
            DialogFragment alert = AlertDialogFragment.newInstance(r.getString(R.string.msg_please_select_loan));
            alert.show(fragmentManager, "dialog_alert");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity){
                // A cast failure is rethrown with a message naming the missing interface; contexts
                // that are not activities leave host unset.
                host = (LoanListHost) context;
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement LoanListHost");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only these three actions are forwarded, and returning true consumes them; other items,
        // or a missing host, go to the default handling.
        if(item.getItemId()==R.id.action_edit || item.getItemId()==R.id.action_delete
                || item.getItemId()==R.id.action_open) {
            if (host != null) {
                host.onContextAction ( item);
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoanStore lStore = LoanStore.getInstance(getActivity());
        // The adapter is built on the list returned by the store.
        ArrayList<LoanSchedule> loans = lStore.getLoans();

        loanAdapter = new LoanListAdapter(loans, getActivity(),  R.layout.loan_list_item);

        setListAdapter(loanAdapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Marks the long-pressed row as selected through the adapter, so a delete or edit chosen
        // from this menu acts on that row.
        requireActivity().getMenuInflater().inflate(R.menu.menu_loan_list, menu);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        loanAdapter.onRadioClicked(acmi.targetView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_list, container, false);

        listView = (AbsListView) view.findViewById(android.R.id.list);

        // Set OnItemClickListener so we can be notified on item clicks
        listView.setOnItemClickListener(this);
        // Registering the list lets a long press trigger onCreateContextMenu.
        registerForContextMenu(listView);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows from the adapter's current data on every resume.
        if (null!= loanAdapter) loanAdapter.notifyDataSetChanged();
    }

    public boolean hasSelectedLoan() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Resources r = requireActivity().getResources();

        // Returns false after showing the alert, so callers should stop their action on false.
        if (loanAdapter.getSelectedPosition() == -1) {
            DialogFragment alert = AlertDialogFragment.newInstance(r.getString(R.string.msg_please_select_loan));
            alert.show(fragmentManager, "dialog_alert");
            return false;
        }
        return true;
    }
}
