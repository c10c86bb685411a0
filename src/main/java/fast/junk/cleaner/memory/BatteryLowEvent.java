package fast.junk.cleaner.memory;

/**
 * Posted on ACTION_BATTERY_LOW; MonitorService refreshes its ongoing notification.
 */
public class BatteryLowEvent {
}
