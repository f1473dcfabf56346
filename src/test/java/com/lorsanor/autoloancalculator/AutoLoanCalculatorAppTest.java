/*
 * Checks that a premium purchase started from an activity under Robolectric does not complete. The
 * user sees the not-completed message, premiumUser stays false and ads stay shown. The test reads
 * static state on AutoLoanCalculatorApp: the billing object and the premium flag.
 */
package com.lorsanor.autoloancalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoLoanCalculatorAppTest {

    @Test
    public void purchaseAnswersUnpaidAndAdsStayShown() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Billing must report ready first, so the failure below comes from the purchase itself and
        // not from a setup that is still pending.
        assertTrue(AutoLoanCalculatorApp.billing.isBillingReady());

        AutoLoanCalculatorApp.billing.purchasePremium(activity);

        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(AutoLoanCalculatorApp.premiumUser);
        assertTrue(AutoLoanCalculatorApp.showAds());
    }
}
