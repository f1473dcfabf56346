/*
 * Hosts one calculator screen in a drawer layout, and each subclass picks the fragment through
 * createCalculatorFragment. Toolbar menu actions are forwarded to that fragment through the
 * CalculatorFragment interface, and drawer items start other screens, show the rating dialog,
 * share a referral text or start a premium purchase. The ad banner and the buy items in both menus
 * follow AutoLoanCalculatorApp.showAds() each time updateAdBanner runs. onCreate has to run first,
 * because it sets the rateDialog, purchaseHelper, launcher and calculatorFragment that the menu
 * handlers and onStart and onResume then use.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.lorsanor.autoloancalculator.AboutActivity;
import com.lorsanor.autoloancalculator.AutoLoanCalculatorApp;
import com.lorsanor.autoloancalculator.AutoLoanHomeEquityActivity;
import com.lorsanor.autoloancalculator.AutoLoanHomeEquityFragment;
import com.lorsanor.autoloancalculator.CalculatorActivity;
import com.lorsanor.autoloancalculator.CashBackLowRateFragment;
import com.lorsanor.autoloancalculator.CashbackLowRateActivity;
import com.lorsanor.autoloancalculator.HelpActivity;
import com.lorsanor.autoloancalculator.LoanListActivity;
import com.lorsanor.autoloancalculator.R;
import com.lorsanor.autoloancalculator.SettingsActivity;

import app.loan.LoanStore;
import app.rate.RateDialog;
import util.AdManager;
import util.FormatUtils;
import util.PurchaseManager;

import java.util.Objects;

public abstract class BaseCalculatorActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Called from onCreate only on a first creation with an empty container; the result must
     * implement CalculatorFragment, or the cast in onCreate throws.
     */
    protected abstract Fragment createCalculatorFragment();

    RateDialog rateDialog;
    CalculatorFragment calculatorFragment;
    PurchaseManager purchaseHelper;
    ActivityResultLauncher<Intent> loanListLauncher;
    /**
     * Set only on a first creation, from the fragment's type; after recreation it keeps its
     * default of true.
     */
    boolean isCashbackMode = true;
    /**
     * updateAdBanner invalidates the options menu only when this is non-null, and nothing in this
     * class assigns it.
     */
    public Menu optionsMenu;

    /**
     * Reads the "open_loan_tag" extra from the returned intent. Only the value 1 goes on, as
     * request code 1 with result code 0 and null data, to onActivityResult, where a subclass
     * override can react. A missing extra reads as 0, and null data is ignored.
     */
    private void onLoanListResult(ActivityResult result) {
        if (result.getData() != null) {
            Intent data = result.getData();
            int action = data.getIntExtra("open_loan_tag", 0);
            if (action == 1)
                onActivityResult(action, 0, null);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch, and any unmatched id, falls through to closing the drawer and returning
        // true.
        switch (item.getItemId()) {
            case R.id.nav_about: {
                startActivity(new Intent(this, AboutActivity.class));
                break;
            }
            case R.id.nav_calculator: {
                startActivity(new Intent(this, CalculatorActivity.class));
                break;
            }
            case R.id.nav_cashback_lowrate: {
                startActivity(new Intent(this, CashbackLowRateActivity.class));
                break;
            }
            case R.id.nav_buy: {
                // The purchase starts only when a billing helper exists and reports ready;
                // otherwise the tap only closes the drawer.
                if (purchaseHelper != null && purchaseHelper.isBillingReady())
                    purchaseHelper.purchasePremium(this);
                break;
            }
            case R.id.nav_loan_equity: {
                startActivity(new Intent(this, AutoLoanHomeEquityActivity.class));
                break;
            }
            case R.id.nav_more_apps: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps))));
                break;
            }
            case R.id.nav_rate: {
                // Created again here when null, although onCreate already sets it.
                if (rateDialog == null)
                    rateDialog = new RateDialog(this, getString(R.string.app_name));
                rateDialog.show();
                break;
            }
            case R.id.nav_refer: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.refer_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_email_body));
                // The chooser is given an empty title.
                startActivity(Intent.createChooser(intent, ""));
                break;
            }
            case R.id.nav_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Shows the loan's name under the title.
     */
    public void setActionBarTitle(String title) {
        // Throws NullPointerException when no support action bar is set, that is, before onCreate
        // has called setSupportActionBar.
        ActionBar actionBar = getSupportActionBar();

        // Html.FROM_HTML_MODE_LEGACY needs API 24, so older versions get the plain title.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Objects.requireNonNull(actionBar).setSubtitle(Html.fromHtml("<font color='#e6ffff'>" + title + "</font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            Objects.requireNonNull(actionBar).setSubtitle(title);
        }
    }

    public void showInterstitialAd() {
        // The interstitial is requested only while ads are enabled. onResume calls this, so it is
        // asked for on every return to the screen.
        if (AutoLoanCalculatorApp.showAds()) {
            AdManager.getInstance().setActivity(this).showAd();
        }
    }

    public void updateAdBanner() {
        // Expects the current layout to contain ads_banner; the banner is shown or fully removed
        // from layout according to showAds().
        View adsBanner = findViewById(R.id.ads_banner);
        if (AutoLoanCalculatorApp.showAds())
            adsBanner.setVisibility(View.VISIBLE);
        else
            adsBanner.setVisibility(View.GONE);

        if (optionsMenu != null)
            invalidateOptionsMenu();

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu navMenu = navigationView.getMenu();
        // The drawer's buy item is visible exactly when ads are shown.
        navMenu.findItem(R.id.nav_buy).setVisible(AutoLoanCalculatorApp.showAds());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_calculator);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        purchaseHelper = AutoLoanCalculatorApp.billing;
        // Created here so that onStart and onResume, which always run after onCreate, can call
        // start and resume without a null check.
        rateDialog = new RateDialog(this, getString(R.string.app_name));
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer icon to the drawer; syncState matches the icon to whether the
        // drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu navMenu = navigationView.getMenu();
        // Registered on every creation, including recreation, because result launchers have to be
        // registered before the activity starts, so a result arriving after recreation is still
        // delivered.
        loanListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLoanListResult(result));

        // After recreation the FragmentManager restores the fragment itself, so nothing is added
        // here; it is found again by its tag, also under the schedule or graphs on the back stack.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            // A fragment already sitting in the container is reused instead of adding a second
            // one.
            Fragment fragment = fm.findFragmentById(R.id.fragment_container);
            if (fragment == null) {
                fragment = createCalculatorFragment();
                // The "calculator" tag is what lets the restore branch below find this fragment
                // again.
                fm.beginTransaction().add(R.id.fragment_container, fragment, "calculator").commit();
            }

            calculatorFragment = (CalculatorFragment) fragment;
            // A fragment of neither type checks no drawer item and leaves isCashbackMode at true.
            if (fragment instanceof CashBackLowRateFragment) {
                navMenu.findItem(R.id.nav_cashback_lowrate).setChecked(true);
                isCashbackMode = true;
            } else if (fragment instanceof AutoLoanHomeEquityFragment) {
                navMenu.findItem(R.id.nav_loan_equity).setChecked(true);
                isCashbackMode = false;
            }
        } else {
            // Relies on the tag given when the fragment was first added.
            calculatorFragment = (CalculatorFragment) getSupportFragmentManager().findFragmentByTag("calculator");
        }

        // Runs on every creation, so after recreation the banner and buy item reflect the current
        // ad setting.
        updateAdBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_secondary_calculator, menu);
        MenuItem listItem = menu.findItem(R.id.action_loan_list);
        // Enabled only when stored loans exist; checked again on each rebuild of the menu.
        listItem.setEnabled(LoanStore.getInstance(this).hasLoans());
        MenuItem buyItem = menu.findItem(R.id.action_buy);
        buyItem.setVisible(AutoLoanCalculatorApp.showAds());

        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reset: {
                calculatorFragment.reset();
                // The toast appears every time the reset action is chosen.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_screen_new_loan), Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.action_help: {
                startActivity(new Intent(this, HelpActivity.class));
                break;
            }
            case R.id.action_calculate:
                // Nothing happens when the fragment says it cannot calculate. Otherwise it
                // calculates, hides the keyboard and then receives setResultVisible(false).
                if (calculatorFragment.canCalculate()) {
                    calculatorFragment.calculate();
                    FormatUtils.hideKeyboard(this);
                    calculatorFragment.setResultVisible(false);
                }
                break;
            case R.id.action_loan_list:
                Intent intent = new Intent(this, LoanListActivity.class);
                // onLoanListResult acts only when the returned intent carries 1 under this same
                // key.
                intent.putExtra("open_loan_tag", 1);
                loanListLauncher.launch(intent);
                break;
            case R.id.action_rate:
                if (rateDialog == null)
                    rateDialog = new RateDialog(this, getString(R.string.app_name));
                rateDialog.show();
                break;
            case R.id.action_buy:
                if (purchaseHelper != null && purchaseHelper.isBillingReady())
                    purchaseHelper.purchasePremium(this);
                break;
        }

        // Called for every item, handled or not, so the superclass still sees each selection, such
        // as the up button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showInterstitialAd();
        rateDialog.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        rateDialog.start();
    }
}
