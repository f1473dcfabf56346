/*
 * Base activity for screens that host a single fragment under a toolbar with an up button.
 * Subclasses supply that fragment through createFragment, which is added to the container only
 * when neither saved state nor an existing fragment is present. The ad banner is shown or hidden
 * from AutoLoanCalculatorApp.showAds() when the activity is created and whenever updateAdBanner is
 * called, and showAds is asked to display an ad on each resume.
 */
package com.lorsanor.autoloancalculator;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import util.AdManager;
import util.PurchaseManager;

import java.util.Objects;

public abstract class MenuFragmentActivity extends AppCompatActivity {
    /**
     * updateAdBanner rebuilds the options menu only when this is non-null.
     */
    public Menu menu;
    PurchaseManager adHelper;

    public void showAds() {
        if (AutoLoanCalculatorApp.showAds()) {
            AdManager.getInstance().setActivity(this).showAd();
        }
    }

    public void updateAdBanner() {
        View adLayout = findViewById(R.id.ads_banner);
        if (AutoLoanCalculatorApp.showAds()) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }

        if (menu != null) {
            invalidateOptionsMenu();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
         // requireNonNull throws if the layout and theme leave no support action bar, before the
         // up button is configured.
         Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adHelper = AutoLoanCalculatorApp.billing;

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        // After recreation the fragment manager restores the earlier fragment by itself, so adding
        // a new one here would stack a duplicate in the container.
        if (savedInstanceState == null && fragment == null) {
            fragment = createFragment();
            manager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

        updateAdBanner();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // On Android 13 and above the back press goes through the OnBackPressedDispatcher;
            // older versions call onBackPressed directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackPressedDispatcher().onBackPressed();
            } else {
                onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAds();
    }

    /**
     * Called at most once per fresh start of the activity to supply the fragment for the
     * container.
     */
    protected abstract Fragment createFragment();
}
