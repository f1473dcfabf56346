package app.view;

import android.view.View;

import org.json.JSONObject;

/**
 * Called by ViewInfoProvider.traverse for each view it hands on; provider describes views.
 */
public interface Visitor {
    void visit(View view, ViewInfoProvider provider, JSONObject result, boolean onlyVisible);
}
