/*
 * Performs one-time startup. The first initialize call registers the context with the component,
 * event and service registries and runs setup. Later calls do nothing.
 */
package app.init;

import android.content.Context;

import startup.ComponentRegistry;
import startup.EventRegistry;
import startup.ServiceRegistry;
import common.Preconditions;
import common.Setup;

public class InitializerImpl {

    private boolean initialized;

    private void checkContext(Context context) {
        Preconditions.checkNotNull(context, "Application Context cannot be null");
    }

    void initialize(Context context) {
        // The context is checked on every call, even after initialization.
        checkContext(context);

        if (!isInitialized()) {
            // The flag is set before the registrations run, so a registration that throws still
            // leaves it true and is not retried.
            setInitialized(true);
            ComponentRegistry.getInstance().register(context);
            EventRegistry.getInstance().register(context);
            Setup.configure(context);
            ServiceRegistry.getInstance().register(context);
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return this.initialized;
    }
}
