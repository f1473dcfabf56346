/*
 * Shows the app's preference screen inside a toolbar layout and decides whether the banner ad is
 * shown. onCreate sets the layout and toolbar, puts SettingsFragment in place and then sets the
 * banner's visibility; onResume loads ads each time the screen returns. Apply and the up button
 * restart CalculatorActivity in a cleared task. From Android 13, back reaches the calculator
 * through CLEAR_TOP; below that, back keeps the default behaviour because onBackPressed is not
 * overridden.
 */
package com.lorsanor.autoloancalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import util.AdManager;

public class SettingsActivity extends AppCompatActivity{

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Android Q and later use their own preference screen
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android Q and later get a separate preferences resource; earlier versions load
                // root_preferences.
                setPreferencesFromResource(R.xml.root_preferences_android_q, rootKey);
            }else{
                setPreferencesFromResource(R.xml.root_preferences, rootKey);
            }
        }
    }

    public void updateBannerVisibility(){
        // Must run after setContentView, which onCreate ensures, or the banner lookup finds
        // nothing.
        View bannerAd = findViewById(R.id.ads_banner);

        // hide the banner when ads are disabled
        if(AutoLoanCalculatorApp.showAds()){
            bannerAd.setVisibility(View.VISIBLE);
        }else{
            // GONE also frees the banner's space in the layout.
            bannerAd.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //support onBackPressed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // register activity to listen to back press command
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    // launch main activity and clear history
                    navigateToCalculator();
                }
            };
            // registers the callback
            getOnBackPressedDispatcher().addCallback(callback);
        }

        // The layout must be set before the toolbar and banner lookups below.
        setContentView(R.layout.settings_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace swaps out any fragment already in the container, so a recreated activity does
        // not end up with two settings fragments.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.preferences_layout, new SettingsFragment())
                .commit();

        updateBannerVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_apply) {
            Intent intent = new Intent(this, CalculatorActivity.class);
            // NEW_TASK with CLEAR_TASK drops the whole current task, this screen included, and
            // starts a new CalculatorActivity as the task's root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // show a banner ad when ads are enabled
        loadAds();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // return to the calculator
        Intent intent = new Intent(this, CalculatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return super.onSupportNavigateUp();
    }

    private void loadAds(){
        // show a banner ad when ads are enabled
        if(AutoLoanCalculatorApp.showAds()) {
            // setActivity returns the shared manager, so the load runs against this activity.
            AdManager.getInstance().setActivity(this).loadAds();
        }
    }

    public void navigateToCalculator() {
        // launch main activity and clear history
        Intent intent = new Intent(this, CalculatorActivity.class);
        // Unlike apply and up, CLEAR_TOP keeps the rest of the task and only clears activities
        // above an existing calculator.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activity history
        startActivity(intent);
    }
}
