/*
 * Hosts the cashback versus low-rate calculator fragment and connects it to the action bar and to
 * navigation. The fragment is created in createCalculatorFragment and reports back through the
 * interaction interface, whose setSubtitle writes the action bar subtitle. A result for request
 * code 1 makes the fragment in the container recalculate. Back always leads to CalculatorActivity:
 * below Android 13 through onBackPressed, and from Android 13 through a dispatcher callback
 * registered in onCreate.
 */
package com.lorsanor.autoloancalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.ui.BaseCalculatorActivity;

import java.util.Objects;

public class CashbackLowRateActivity extends BaseCalculatorActivity implements CashBackLowRateFragment.FragmentActivityInteraction{

    /**
     * Set when the fragment is created, though onActivityResult looks the fragment up in the
     * container instead of using this reference.
     */
    CashBackLowRateFragment cashBackFragment;

    @Override
    public void setSubtitle(String subtitle){
        setActionBarTitle(subtitle);
    }

    @Override
    protected Fragment createCalculatorFragment() {
        cashBackFragment = CashBackLowRateFragment.newInstance();
        return cashBackFragment;
    }

    @Override
    public void onResultsChanged() {
    }

    public void setActionBarTitle(String title){
        ActionBar actionBar = getSupportActionBar();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // On Android N and later the title is wrapped in a font tag, so the subtitle is drawn
            // in a light colour; older versions get plain text. Either branch throws if the
            // activity has no action bar.
            Objects.requireNonNull(actionBar).setSubtitle(Html.fromHtml("<font color='#e6ffff'>" + title + "</font>", Html.FROM_HTML_MODE_LEGACY));
        }else{
            Objects.requireNonNull(actionBar).setSubtitle(title);
        }
    }

    public void returnToCalculator(){
        // CLEAR_TOP finishes every activity above an existing CalculatorActivity in the task, this
        // one included.
        Intent intent = new Intent(CashbackLowRateActivity.this, CalculatorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activity history
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored here.
        if(requestCode==1){
            CashBackLowRateFragment fragment = (CashBackLowRateFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            Objects.requireNonNull(fragment).initCalculation(); // update fragment through initCalculation()
        }
    }

    @Override
    public void onBackPressed() {
        // Below Android 13 no callback is registered, so super finishes this activity before the
        // calculator is started.
        super.onBackPressed();
        // From Android 13 super has already run the dispatcher callback, which does the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            returnToCalculator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // deprecated onBackPressed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // register activity to listen to back press command
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    // launch main activity and clear history
                    returnToCalculator();
                }
            };
            // registers the callback
            getOnBackPressedDispatcher().addCallback(callback);
        }
    }
}
