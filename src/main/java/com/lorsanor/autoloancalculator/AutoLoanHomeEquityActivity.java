package com.lorsanor.autoloancalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import app.ui.BaseCalculatorActivity;

import java.util.Objects;

/**
 * Hosts the auto loan vs home-equity comparison. Every back path ends in returnToCalculator().
 */
public class AutoLoanHomeEquityActivity extends BaseCalculatorActivity implements AutoLoanHomeEquityFragment.HomeEquityCallbacks {

    @Override
    protected Fragment createCalculatorFragment() {
        return AutoLoanHomeEquityFragment.newInstance();
    }

    @Override
    public void onCalculateRequested() {
    }

    @Override
    public void onLoanChanged(String loanName) {
        setActionBarTitle(loanName);
    }

    public void returnToCalculator() {
        Intent intent = new Intent(this, CalculatorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activity history
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the loan list: the fragment loads the selected loan again.
        if (requestCode == 1) {
            AutoLoanHomeEquityFragment fragment = (AutoLoanHomeEquityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            Objects.requireNonNull(fragment).initialize();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // From Android 13 super has already run the dispatcher callback, which does the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            returnToCalculator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Android 13 back presses reach the dispatcher callback instead of onBackPressed().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    returnToCalculator();
                }
            };
            getOnBackPressedDispatcher().addCallback(callback);
        }
    }
}
