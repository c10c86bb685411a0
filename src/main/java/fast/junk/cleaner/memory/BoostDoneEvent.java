/*
 * Carries the freed memory total, which BoostFragment posts in KB.
 */
package fast.junk.cleaner.memory;

public class BoostDoneEvent {
    public final long freedSize;

    public BoostDoneEvent(long size) {
        this.freedSize = size;
    }
}
