package tracking;

import android.view.View;

public final class TrackedView {
    private final View view;

    public TrackedView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
