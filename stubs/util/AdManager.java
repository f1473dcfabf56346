package util;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network (interstitial and banner ads). It fetches nothing: it records each
 * ad it was asked for, with the activity it was bound to, in requests and in the log.
 */
public class AdManager {
    private static AdManager instance;

    public final List<String> requests = new ArrayList<>();
    private Activity activity;

    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * An interstitial over the bound activity.
     */
    public void showAd() {
        record("interstitial");
    }

    /**
     * The banner of the bound activity.
     */
    public void loadAds() {
        record("banner");
    }

    private void record(String ad) {
        String request = ad + " on " + activity.getClass().getSimpleName();
        requests.add(request);
        Log.i("AdManager", request);
    }
}
