package fast.junk.cleaner.memory;

/**
 * The field initializer false is always overwritten by the constructor argument.
 */
public class TagManagerReadyEvent {
    public boolean refreshed = false;

    public TagManagerReadyEvent(boolean refreshed) {
        this.refreshed = refreshed;
    }
}
