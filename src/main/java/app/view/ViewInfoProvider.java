package app.view;

import android.view.View;

import org.json.JSONObject;

public interface ViewInfoProvider {
    /**
     * Returns a description of view as JSON.
     */
    JSONObject describe(View view);

    /**
     * Hands views from rootView to visitor, which writes what it finds into result.
     */
    void traverse(View rootView, JSONObject result, Visitor visitor, boolean clearAttachInfo, boolean onlyVisible);
}
