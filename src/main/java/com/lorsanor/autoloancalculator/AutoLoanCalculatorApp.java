package com.lorsanor.autoloancalculator;

import android.app.Application;

import util.PurchaseManager;

/**
 * Holds the billing helper and whether the user bought premium. Ads show while the user is not
 * premium; only billing's report of the purchase makes the user premium.
 */
public class AutoLoanCalculatorApp extends Application {
    public static PurchaseManager billing;
    public static boolean premiumUser = false;

    public static boolean showAds() {
        return !premiumUser;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        billing = new PurchaseManager();
    }
}
