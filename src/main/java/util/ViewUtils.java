package util;

import android.view.View;

public final class ViewUtils {
    /**
     * True when view and all its ancestors are visible and it is attached to a window.
     */
    public static boolean isVisible(View view) {
        return view.isShown();
    }

    public static float getZOrder(View view) {
        return view.getZ();
    }
}
