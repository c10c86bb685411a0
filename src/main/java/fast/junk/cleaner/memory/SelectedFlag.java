package fast.junk.cleaner.memory;

/**
 * The field initializer false is always overwritten by the constructor argument.
 */
public class SelectedFlag {
    public boolean selected = false;

    public SelectedFlag(boolean on) {
        this.selected = on;
    }
}
