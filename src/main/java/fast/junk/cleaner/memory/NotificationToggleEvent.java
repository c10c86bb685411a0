package fast.junk.cleaner.memory;

/**
 * Posted when the notification setting is switched; MonitorService shows or hides its ongoing notification.
 */
public class NotificationToggleEvent {
}
