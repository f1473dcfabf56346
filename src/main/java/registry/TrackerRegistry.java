package registry;

import android.view.View;

import tracking.TrackedView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The views being tracked, in the order they were added.
 */
public final class TrackerRegistry {
    private static final TrackerRegistry instance = new TrackerRegistry();

    private final ArrayList<TrackedView> trackedViews = new ArrayList<TrackedView>();

    public static TrackerRegistry getInstance() {
        return instance;
    }

    public TrackedView track(View view) {
        TrackedView trackedView = new TrackedView(view);
        trackedViews.add(trackedView);
        return trackedView;
    }

    public Collection<TrackedView> getTrackedViews() {
        return trackedViews;
    }
}
