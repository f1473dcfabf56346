package startup;

import android.content.Context;

/**
 * Keeps the application context the components are registered with.
 */
public final class ComponentRegistry {
    private static final ComponentRegistry instance = new ComponentRegistry();

    private Context context;

    public static ComponentRegistry getInstance() {
        return instance;
    }

    public void register(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
