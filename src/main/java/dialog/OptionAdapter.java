package dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows the labels of the options.
 */
public class OptionAdapter extends ArrayAdapter<OptionItem> {

    public OptionAdapter(Context context, int layout, PrepaymentFrequencyOptions options) {
        super(context, layout, options.items);
    }
}
