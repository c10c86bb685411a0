package fast.junk.cleaner.memory;

/**
 * Posted on ACTION_BATTERY_OKAY; MonitorService refreshes its ongoing notification.
 */
public class BatteryOkayEvent {
}
