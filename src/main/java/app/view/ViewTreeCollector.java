/*
 * Gathers the distinct root view of each visible tracked view, sorted by ascending z-order.
 * traverse hands each root, with the wrapped delegate provider, to the visitor. describe returns a
 * new JSON object filled with default properties.
 */
package app.view;

import tracking.TrackedView;

import android.view.View;

import registry.TrackerRegistry;
import util.DefaultProperties;
import util.JsonFactory;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class ViewTreeCollector implements ViewInfoProvider {
    private final ViewInfoProvider delegate;

    public ViewTreeCollector(ViewInfoProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject describe(View view) {
        JSONObject info = JsonFactory.create(0, 0, 0, 0);
        JsonFactory.addProperties(info, DefaultProperties.get());
        return info;
    }

    ArrayList<View> collectRootViews() {
        ArrayList<View> roots = new ArrayList<View>();
        TrackerRegistry registry = TrackerRegistry.getInstance();
        if (registry == null) {
            // With no registry nothing is tracked, so an empty list is returned.
            return roots;
        }
        final Collection<TrackedView> trackedViews = registry.getTrackedViews();
        final int capacity = trackedViews.size() * 2 + 3;
        // Roots are deduplicated by reference identity, not equals. The capacity of twice the view
        // count plus three leaves the map room.
        final IdentityHashMap<View, View> addedRoots = new IdentityHashMap<View, View>(capacity);
        for (TrackedView trackedView : trackedViews) {
            View trackedRealView = trackedView.getView();
            if (trackedRealView != null && ViewUtils.isVisible(trackedRealView)) {
                View root = trackedRealView.getRootView();
                if (root != null && !addedRoots.containsKey(root)) {
                    addedRoots.put(root, root);
                    int insertAt = roots.size(); // search back from the end for the z-order insertion point
                    final float z = ViewUtils.getZOrder(root);
                    // Steps back past roots with a higher z, so roots with equal z keep their
                    // arrival order. For example, existing z values [0, 2] and a new z of 1 stop
                    // at index 1, giving [0, 1, 2].
                    while (insertAt > 0 && ViewUtils.getZOrder(roots.get(insertAt - 1)) > z) {
                        --insertAt;
                    }
                    roots.add(insertAt, root);
                 }
            }
        }
        return roots;
    }

    @Override
    public void traverse(View rootView, JSONObject result, Visitor visitor, boolean clearAttachInfo, boolean onlyVisible) {
        for (View root : collectRootViews()) {
            visitor.visit(root, delegate, result, onlyVisible);
        }
    }
}
