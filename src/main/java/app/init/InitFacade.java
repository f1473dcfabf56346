package app.init;

import android.content.Context;

public final class InitFacade {

    /**
     * A single shared initializer, so repeated init calls register things only once.
     */
    private static InitializerImpl initializer = new InitializerImpl();

    /**
     * Initializes with the application context. Only initializes if it isn't already.
     *
     * @param context any Context; its application context is used.
     */
    public static void init(Context context) {
        // Only the application context is passed on. A null context fails here.
        InitFacade.initializer.initialize(context.getApplicationContext());
    }

    /**
     * Check if initialization has already run.
     *
     * @return true if initialized, false otherwise.
     */
    public static boolean isInitialized() {
        return InitFacade.initializer.isInitialized();
    }
}
