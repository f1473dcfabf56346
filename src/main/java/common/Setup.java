package common;

import android.content.Context;

public final class Setup {
    private static Context context;

    /**
     * Keeps the application context for the parts set up with it.
     */
    public static void configure(Context context) {
        Setup.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
