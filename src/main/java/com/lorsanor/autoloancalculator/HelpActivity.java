/*
 * Shows a static help layout through HelpFragment, which createFragment hands to the inherited
 * fragment setup. Its options menu offers rating the app and, while ads are shown, buying premium.
 */
package com.lorsanor.autoloancalculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.rate.RateDialog;

public class HelpActivity extends MenuFragmentActivity {

    public static class HelpFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_help, container, false);
        }
    }

    @Override
    protected Fragment createFragment() {
        return new HelpFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_about, menu);

        // handle ads and trial restriction
        MenuItem menuItem = menu.findItem(R.id.action_buy);
        // The buy item stays hidden whenever showAds is false; the menu is then kept in the
        // inherited field.
        menuItem.setVisible(AutoLoanCalculatorApp.showAds());
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rate) {
            // Returning true consumes the selection, so super is skipped only for the rate item.
            new RateDialog(this, getString(R.string.app_name)).show();
            return true;
        }else if(id == R.id.action_buy){
            // If the ad helper is missing or billing is not ready, the tap does nothing and falls
            // through to super.
            if(adHelper != null && adHelper.isBillingReady()) {
                // buy premium
                adHelper.purchasePremium(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
