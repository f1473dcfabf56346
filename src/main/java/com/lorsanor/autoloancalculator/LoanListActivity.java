/*
 * Hosts the saved-loan list fragment and handles its actions in one place. Context menu picks from
 * the fragment are forwarded to onOptionsItemSelected, so they share the toolbar menu's handling.
 * Delete and edit act only while the fragment reports a selected loan. Open returns a result to
 * the caller, and edit hands the selected loan to SaveActivity.
 */
package com.lorsanor.autoloancalculator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.loan.LoanSchedule;
import app.loan.LoanStore;

public class LoanListActivity extends MenuFragmentActivity implements LoanListFragment.LoanListHost {

    // runs when user makes selection in context menu
    @Override
    public void onContextAction(MenuItem item) {
        onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment() {
        return new LoanListFragment();
    }

    public void returnSelectedLoan() {
        Intent returnIntent = new Intent();
        // The tag from the launching intent is echoed back unchanged and defaults to 0 when the
        // caller sent none.
        int tag =  getIntent().getIntExtra("open_loan_tag",0);
        returnIntent.putExtra("open_loan_tag", tag);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loan_list, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        LoanListFragment fragment;
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            fragment = (LoanListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment != null && fragment.hasSelectedLoan()) {
                fragment.showDeleteDialog();
            }
        }else if(id == R.id.action_open){
            returnSelectedLoan();
        }else if(id == R.id.action_edit){
            // edit the selected loan in SaveActivity
            fragment = (LoanListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment != null && fragment.hasSelectedLoan()) {
                // The loan comes from the LoanStore singleton's selection and travels serialized
                // under the key that SaveActivity.createFragment reads.
                LoanSchedule loan = LoanStore.getInstance(this).getSelectedLoan();
                Intent intent = new Intent(this, SaveActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("loan_to_save",loan);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }
        // Super runs for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
}
