package fast.junk.cleaner.memory;

/**
 * Immutable flag, fixed at construction.
 */
public class PowerConnectionEvent {
    public final boolean connected;

    public PowerConnectionEvent(boolean connected) {
        this.connected = connected;
    }
}
