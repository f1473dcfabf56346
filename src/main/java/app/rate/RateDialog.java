package app.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.lorsanor.autoloancalculator.R;

/**
 * Asks the user to rate the app once it has been started STARTS_BEFORE_PROMPT times. Rate opens
 * the store page of this package, later starts the count again, and no thanks stops the prompt
 * for good; rate does too. The count and the choice live in SharedPreferences.
 */
public class RateDialog {
    static final int STARTS_BEFORE_PROMPT = 5;

    private final Activity activity;
    private final String appName;
    private final SharedPreferences preferences;

    public RateDialog(Activity activity, String appName) {
        this.activity = activity;
        this.appName = appName;
        preferences = activity.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    /**
     * Counts one start of the app.
     */
    public void start() {
        preferences.edit().putInt("start_count", preferences.getInt("start_count", 0) + 1).apply();
    }

    /**
     * Shows the prompt once the starts reach the threshold, unless the user rated or declined.
     */
    public void resume() {
        if (!preferences.getBoolean("dont_show_again", false)
                && preferences.getInt("start_count", 0) >= STARTS_BEFORE_PROMPT)
            show();
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_dialog_title, appName))
                .setMessage(activity.getString(R.string.rate_dialog_message, appName))
                .setPositiveButton(R.string.rate_dialog_rate, (dialog, which) -> {
                    preferences.edit().putBoolean("dont_show_again", true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                })
                .setNeutralButton(R.string.rate_dialog_later, (dialog, which) ->
                        preferences.edit().putInt("start_count", 0).apply())
                .setNegativeButton(R.string.rate_dialog_no_thanks, (dialog, which) ->
                        preferences.edit().putBoolean("dont_show_again", true).apply())
                .show();
    }
}
