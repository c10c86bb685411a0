package fast.junk.cleaner.memory;

/**
 * Immutable colour int of the cooling animation, stored as given without any check.
 */
public class CoolingColorEvent {
    public final int color;

    public CoolingColorEvent(int color) {
        this.color = color;
    }
}
