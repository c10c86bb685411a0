package fast.junk.cleaner.memory;

/**
 * Mutable sort mode and checked flag; the mode is not validated.
 */
public class SortState {
    public int sortMode;
    public boolean checked;

    public SortState(int mode, boolean on) {
        this.sortMode = mode;
        this.checked = on;
    }
}
