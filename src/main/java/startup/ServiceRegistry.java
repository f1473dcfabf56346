package startup;

import android.content.Context;

/**
 * Keeps the application context the services are registered with.
 */
public final class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();

    private Context context;

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public void register(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
