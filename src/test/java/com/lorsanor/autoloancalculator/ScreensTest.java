/*
 * Checks under Robolectric that the calculator's drawer and menu start the right screens, that
 * help and about show their texts, and that the two comparison screens compute and rank their
 * loans. Each test starts from a new store and a set-up calculator. next takes the screen an
 * activity started, and shown names the fragment in its container. compare types nine values in a
 * fixed field order and calculates, and bold reads a result's typeface.
 */
package com.lorsanor.autoloancalculator;

import static com.lorsanor.autoloancalculator.UserActions.drawer;
import static com.lorsanor.autoloancalculator.UserActions.menu;
import static com.lorsanor.autoloancalculator.UserActions.next;
import static com.lorsanor.autoloancalculator.UserActions.text;
import static com.lorsanor.autoloancalculator.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens the calculator's drawer and menu open, and the two comparisons.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private CalculatorActivity calculator;

    @Before
    public void setUp() throws Exception {
        UserActions.newStore();
        calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    private static Class<?> shown(AppCompatActivity activity) {
        // Assumes the screen holds a fragment in fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    @Test
    public void drawerAndMenuOpenEachScreen() {
        // Each drawer item is checked by the activity it starts and the fragment that activity
        // shows. The settings screen holds its fragment in preferences_layout instead.
        drawer(calculator, R.id.nav_cashback_lowrate);
        assertEquals(CashBackLowRateFragment.class, shown(next(calculator, CashbackLowRateActivity.class)));
        drawer(calculator, R.id.nav_loan_equity);
        assertEquals(AutoLoanHomeEquityFragment.class, shown(next(calculator, AutoLoanHomeEquityActivity.class)));
        drawer(calculator, R.id.nav_settings);
        SettingsActivity settings = next(calculator, SettingsActivity.class);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.preferences_layout) instanceof SettingsActivity.SettingsFragment);
        drawer(calculator, R.id.nav_calculator);
        assertEquals(CalculateFragment.class, shown(next(calculator, CalculatorActivity.class)));
        // The loan list item is tried only after a loan is saved, and the menu is rebuilt so that
        // it reflects the changed store.
        UserActions.saved(calculator, "Sedan", 25000);
        calculator.invalidateOptionsMenu();
        menu(calculator, R.id.action_loan_list);
        assertEquals(LoanListFragment.class, shown(next(calculator, LoanListActivity.class)));
    }

    @Test
    public void helpAndAboutShowTheirTextsWithRateAndBuy() {
        menu(calculator, R.id.action_help);
        HelpActivity help = next(calculator, HelpActivity.class);
        ViewGroup helpView = (ViewGroup) help.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        // The help fragment's view is a group whose first child holds the help text, while the
        // about fragment's view is itself the text.
        assertEquals(help.getString(R.string.help_text), ((TextView) helpView.getChildAt(0)).getText().toString());
        drawer(calculator, R.id.nav_about);
        AboutActivity about = next(calculator, AboutActivity.class);
        TextView text = (TextView) about.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        assertEquals("Auto Loan Calculator\nVersion 1.0", text.getText().toString());
        Toolbar toolbar = about.findViewById(R.id.toolbar);
        // Idling lets the toolbar build its menu before the rate and buy items are read.
        UserActions.idle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_rate).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_buy).isVisible());
    }

    @Test
    public void cashBackAndLowRateAreCompared() {
        drawer(calculator, R.id.nav_cashback_lowrate);
        CashbackLowRateActivity comparison = next(calculator, CashbackLowRateActivity.class);
        // On the reset 25,000 over 5 years, the cash-back side finances 23,000 at 6%: 23,000 ×
        // 0.005 / (1 − 1.005^−60) ≈ 444.65. The low-rate side finances 25,000 at 1.9% ≈ 437.10.
        type(comparison, R.id.txt_interest_rate_cb, "6");
        type(comparison, R.id.txt_rebates_cb, "2000");
        type(comparison, R.id.txt_interest_rate_lr, "1.9");
        type(comparison, R.id.txt_rebates_lr, "0");
        menu(comparison, R.id.action_calculate);
        assertEquals("444.65", text(comparison, R.id.res_monthly_payment_cb));
        assertEquals("437.10", text(comparison, R.id.res_monthly_payment_lr));
    }

    @Test
    public void autoLoanAndHomeEquityAreComparedAndBackReturnsToTheCalculator() {
        // The saved Sedan is the open loan, so the home equity screen shows its name and
        // calculates with its values.
        UserActions.saved(calculator, "Sedan", 25000);
        drawer(calculator, R.id.nav_loan_equity);
        AutoLoanHomeEquityActivity comparison = next(calculator, AutoLoanHomeEquityActivity.class);
        assertEquals("Sedan", comparison.getSupportActionBar().getSubtitle().toString());
        menu(comparison, R.id.action_calculate);
        assertEquals("471.78", text(comparison, R.id.res_monthly_payment_al));
        assertEquals("480.99", text(comparison, R.id.res_monthly_payment_he));
        // Going back from the comparison must start the calculator.
        comparison.getOnBackPressedDispatcher().onBackPressed();
        next(comparison, CalculatorActivity.class);
    }

    @Test
    public void backFromTheComparisonsAndTheSaveScreenOpensOneCalculator() {
        drawer(calculator, R.id.nav_cashback_lowrate);
        Activity cashBack = next(calculator, CashbackLowRateActivity.class);
        drawer(calculator, R.id.nav_loan_equity);
        Activity homeEquity = next(calculator, AutoLoanHomeEquityActivity.class);
        menu(calculator, R.id.action_save);
        Activity save = next(calculator, SaveActivity.class);
        // For each screen, going back must start a calculator. next takes that start, so the null
        // check confirms that no second screen was started.
        for (Activity screen : new Activity[]{cashBack, homeEquity, save}) {
            screen.onBackPressed();
            next(screen, CalculatorActivity.class);
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    private static boolean bold(Activity activity, int id) {
        // Only a typeface whose style is exactly BOLD counts.
        return ((TextView) activity.findViewById(id)).getTypeface().getStyle() == Typeface.BOLD;
    }

    private static void compare(Activity comparison, String... values) {
        // Values map to these fields in order: price, down payment, rebates, years, auto rate,
        // home equity rate, closing costs, then federal and state tax rates.
        int[] ids = {R.id.purchase_price, R.id.down_payment, R.id.txt_rebates, R.id.term_yr, R.id.txt_interest_rate,
                R.id.txt_interest_rate_he, R.id.txt_closing_costs, R.id.txt_fed_tax_rate, R.id.txt_state_tax_rate};
        for (int i = 0; i < ids.length; i++) type(comparison, ids[i], values[i]);
        menu(comparison, R.id.action_calculate);
    }

    @Test
    public void onlyTheLoanThatCostsLessIsBoldAfterEachComparison() {
        drawer(calculator, R.id.nav_loan_equity);
        AutoLoanHomeEquityActivity comparison = next(calculator, AutoLoanHomeEquityActivity.class);
        // First case: the auto loan finances 33,000 − 5,000 − 1,000 = 27,000 at 6.9% for 60
        // months, about 533.36 a month and 32,001.56 in all. That is more than home equity, so
        // only home equity is bold.
        compare(comparison, "33000", "5000", "1000", "5", "6.9", "5.25", "650", "22", "5");
        assertEquals("32,001.56", text(comparison, R.id.res_total_payment_al));
        assertEquals("30,458.86", text(comparison, R.id.res_total_payment_he));
        assertTrue(bold(comparison, R.id.res_total_payment_he) && !bold(comparison, R.id.res_total_payment_al));
        // Second case, on the same screen: 26,800 at 1.9% for 48 months totals 27,852.50, now the
        // lower. Bold must move to the auto loan and leave home equity.
        compare(comparison, "29800", "3000", "0", "4", "1.9", "8.5", "1200", "12", "4.5");
        assertEquals("27,852.50", text(comparison, R.id.res_total_payment_al));
        assertEquals("32,281.31", text(comparison, R.id.res_total_payment_he));
        assertTrue(bold(comparison, R.id.res_total_payment_al) && !bold(comparison, R.id.res_total_payment_he));
    }
}
