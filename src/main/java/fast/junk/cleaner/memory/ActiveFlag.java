package fast.junk.cleaner.memory;

/**
 * Immutable flag, fixed at construction.
 */
public class ActiveFlag {
    public final boolean active;

    public ActiveFlag(boolean on) {
        this.active = on;
    }
}
