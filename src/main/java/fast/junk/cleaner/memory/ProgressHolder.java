package fast.junk.cleaner.memory;

/**
 * Immutable colour int of the cooling animation, stored as given without any check.
 */
public class ProgressHolder {
    public final int color;

    public ProgressHolder(int color) {
        this.color = color;
    }
}
