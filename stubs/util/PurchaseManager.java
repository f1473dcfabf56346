package util;

import android.app.Activity;
import android.widget.Toast;

import com.lorsanor.autoloancalculator.R;

/**
 * Stand-in for the store's billing service (the in-app purchase of premium). The store cannot be
 * reached here, so every purchase answers unpaid: the user is told the purchase did not complete
 * and AutoLoanCalculatorApp.premiumUser stays false.
 */
public class PurchaseManager {

    /**
     * The stand-in has no connection to wait for: it is ready once created.
     */
    public boolean isBillingReady() {
        return true;
    }

    public void purchasePremium(Activity activity) {
        Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
    }
}
