package fast.junk.cleaner.memory;

/**
 * Posted by the floating window card: granted is true when overlay access was just granted and
 * false when none was needed. Mutable screen and granted flag; the screen is not validated.
 */
public class SortState {
    public int screen;
    public boolean granted;

    public SortState(int screen, boolean granted) {
        this.screen = screen;
        this.granted = granted;
    }
}
