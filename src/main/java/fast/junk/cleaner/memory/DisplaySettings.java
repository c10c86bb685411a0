package fast.junk.cleaner.memory;

/**
 * All four fields stay public and mutable; screen is stored without validation.
 */
public class DisplaySettings {
    public boolean bringToFront;
    public boolean displayAllowed;
    public boolean usageGranted;
    public int screen;

    public DisplaySettings(boolean bringToFront, boolean displayAllowed, boolean usageGranted, int screen) {
        this.bringToFront = bringToFront;
        this.displayAllowed = displayAllowed;
        this.usageGranted = usageGranted;
        this.screen = screen;
    }
}
