/*
 * Holds one connected flag, fixed when the object is built.
 */
package fast.junk.cleaner.memory;

public class ActiveFlag {
    public final boolean connected;

    public ActiveFlag(boolean connected) {
        this.connected = connected;
    }
}
