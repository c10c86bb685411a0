package fast.junk.cleaner.memory;

/**
 * All four fields stay public and mutable; mode is stored without validation.
 */
public class DisplaySettings {
    public boolean enabled;
    public boolean visible;
    public boolean selected;
    public int mode;

    public DisplaySettings(boolean enabled, boolean visible, boolean selected, int mode) {
        this.enabled = enabled;
        this.visible = visible;
        this.selected = selected;
        this.mode = mode;
    }
}
