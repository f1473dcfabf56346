/*
 * Shows SaveLoanFragment for the LoanSchedule passed in the loan_to_save extra and decides how the
 * screen is left. The fragment updates the title through onTitleChanged. Save leaves only when
 * saveLoan reports success, while cancel and back always leave. The destination is fixed once in
 * createFragment from the return_to_main_act extra: either CalculatorActivity with the stack above
 * it cleared, or a plain finish back to the caller.
 */
package com.lorsanor.autoloancalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.loan.LoanSchedule;

import java.util.Objects;

public class SaveActivity extends MenuFragmentActivity implements SaveLoanFragment.SaveLoanHost {

    /**
     * Stays false unless the launching intent carries return_to_main_act equal to 1.
     */
    boolean returnToMain = false;
    SaveLoanFragment saveFragment;

    @Override
    public void onTitleChanged(String title) {
        // update action bar title
        setActionBarTitle(title);
    }

    @Override
    protected Fragment createFragment() {
        // Null when the extra is missing; it is passed to newInstance unchanged.
        LoanSchedule loanSchedule = (LoanSchedule)getIntent().getSerializableExtra("loan_to_save");

        if(getIntent().getSerializableExtra("return_to_main_act")!=null){
            // The extra is read as an Integer here, and only the value 1 selects the calculator.
            returnToMain = (Integer)getIntent().getSerializableExtra("return_to_main_act") == 1;
        }

        saveFragment = SaveLoanFragment.newInstance(loanSchedule);

        return saveFragment;
    }

    public void setActionBarTitle(String title){
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(title);
    }

    private void navigateBack(){
        // return to the calculator if requested, otherwise to the calling activity
        if(returnToMain){
            Intent intent = new Intent(SaveActivity.this, CalculatorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activity history
            // The calculator intent carries a boolean under the same key.
            intent.putExtra("return_to_main_act", true);
            startActivity(intent);
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Below Android 13 no callback is registered, so super finishes this activity before
        // navigateBack runs.
        super.onBackPressed();
        // From Android 13 super has already run the dispatcher callback, which does the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding the home and up affordances leaves the menu and back as the only ways out. The
        // null check here also covers the next line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        //support onBackPressed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // register activity to listen to back press command
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    navigateBack();
                }
            };
            // registers the callback
            getOnBackPressedDispatcher().addCallback(callback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // add menu items to the action bar if present
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                saveFragment = (SaveLoanFragment) fragment;
                // When saveLoan returns false, the screen stays open.
                if (saveFragment.saveLoan()) {
                    navigateBack();
                }
            }
        }else if(id == R.id.action_cancel){
            navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }
}
