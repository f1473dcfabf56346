package dialog;

/**
 * One spinner option: the label it shows and the value it stands for.
 */
public class OptionItem {
    final String label;
    final String value;

    public OptionItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }
}
