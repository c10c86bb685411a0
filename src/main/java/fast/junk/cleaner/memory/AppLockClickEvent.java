package fast.junk.cleaner.memory;

/**
 * Posted when the home App lock button is clicked; MainActivity opens the lock screens.
 */
public class AppLockClickEvent {
}
