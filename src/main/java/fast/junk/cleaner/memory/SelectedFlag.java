/*
 * Holds one mutable refreshed flag, set by the constructor.
 */
package fast.junk.cleaner.memory;

public class SelectedFlag {
    public boolean refreshed = false;

    public SelectedFlag(boolean refreshed) {
        this.refreshed = refreshed;
    }
}
