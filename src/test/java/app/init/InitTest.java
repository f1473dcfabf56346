/*
 * Checks that InitFacade.init hands one Application context to Setup and to the event, service and
 * component registries, that a later call leaves them untouched, and that a null application
 * context is refused with a fixed message. It also checks how TextJoiner joins lines. contextOf
 * wraps the Robolectric application but answers getApplicationContext with whatever it is given,
 * so each test chooses the context init receives.
 */
package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import common.Setup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import startup.ComponentRegistry;
import startup.EventRegistry;
import startup.ServiceRegistry;

// Plain Application: these parts need none of the app's own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitTest {

    // A context whose application context is the given one.
    private static Context contextOf(Context applicationContext) {
        // The wrapped base context only has to exist; the override below decides what init gets
        // from getApplicationContext.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return applicationContext;
            }
        };
    }

    @Test
    public void secondInitRegistersNothing() {
        InitFacade.init(contextOf(RuntimeEnvironment.getApplication()));
        Context kept = ComponentRegistry.getInstance().getContext();
        // The second call offers a wrapper with no base context; if init took it, the registries
        // would hold a non-Application context and the checks below would fail.
        InitFacade.init(contextOf(new ContextWrapper(null)));

        assertTrue(InitFacade.isInitialized());
        assertTrue(kept instanceof Application);
        assertSame(kept, EventRegistry.getInstance().getContext());
        assertSame(kept, Setup.getContext());
        assertSame(kept, ServiceRegistry.getInstance().getContext());
        assertSame(kept, ComponentRegistry.getInstance().getContext());
    }

    @Test
    public void nullApplicationContextIsRefused() {
        // contextOf(null) makes getApplicationContext answer null, and init must refuse that with
        // exactly this message.
        NullPointerException e = assertThrows(NullPointerException.class, () -> InitFacade.init(contextOf(null)));
        assertEquals("Application Context cannot be null", e.getMessage());
    }

    @Test
    public void joinsLines() {
        // Both \n and \r\n end a line, and the trailing newline adds no empty item, so three lines
        // give "a, b, c".
        assertEquals("a, b, c", TextJoiner.join(", ", "a\nb\r\nc\n"));
    }
}
