/*
 * Checks that ViewTreeCollector.traverse visits the root of each tracked, visible window exactly
 * once, in rising z order. shownView places a single view in its own activity and sets that window
 * root's z. Each view therefore stands for one window with a known place in the order.
 */
package app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import registry.TrackerRegistry;

// Plain Application: these parts need none of the app's own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTreeCollectorTest {

    // A view shown in its own activity, whose window's root has the given z.
    private static View shownView(float rootZ) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        view.getRootView().setZ(rootZ);
        return view;
    }

    @Test
    public void visitsEachVisibleRootOnceInZOrder() {
        View top = shownView(5);
        View bottom = shownView(1);
        // The roots get z values of 5, 1 and 0. The z-0 view is then made invisible, so only two
        // roots should be visited.
        View hidden = shownView(0);
        hidden.setVisibility(View.INVISIBLE);
        TrackerRegistry registry = TrackerRegistry.getInstance();
        registry.track(top);
        registry.track(hidden);
        registry.track(bottom);
        // Tracking top's parent adds a second view in top's window, and that root must still be
        // visited only once.
        registry.track((View) top.getParent());

        List<View> visited = new ArrayList<View>();
        new ViewTreeCollector(null).traverse(null, new JSONObject(), (view, provider, result, onlyVisible) -> visited.add(view), false, true);

        // bottom's root (z 1) comes before top's root (z 5) even though top was tracked first, and
        // the hidden view's root is left out.
        assertEquals(Arrays.asList(bottom.getRootView(), top.getRootView()), visited);
    }
}
