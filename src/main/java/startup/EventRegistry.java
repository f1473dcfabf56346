package startup;

import android.content.Context;

/**
 * Keeps the application context the events are registered with.
 */
public final class EventRegistry {
    private static final EventRegistry instance = new EventRegistry();

    private Context context;

    public static EventRegistry getInstance() {
        return instance;
    }

    public void register(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
