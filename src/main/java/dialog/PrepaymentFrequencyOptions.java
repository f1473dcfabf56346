package dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a spinner, built from parallel label and value arrays, and the selected one.
 * The selection starts at the option whose value is selectedValue, or at the first option when
 * none has it.
 */
public class PrepaymentFrequencyOptions {
    final List<OptionItem> items = new ArrayList<>();
    private int selectedIndex = 0;

    public PrepaymentFrequencyOptions(String[] labels, String[] values, int selectedValue) {
        for (int i = 0; i < labels.length; i++) {
            items.add(new OptionItem(labels[i], values[i]));
            if (Integer.parseInt(values[i]) == selectedValue)
                selectedIndex = i;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelected(int position) {
        selectedIndex = position;
    }

    /**
     * The selected option's value.
     */
    public int getInterval() {
        return Integer.parseInt(items.get(selectedIndex).value);
    }
}
