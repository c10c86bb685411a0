package fast.junk.cleaner.memory;

/**
 * Posted by BatteryStatusMonitor after the battery statistics were read again.
 */
public class BatteryStatsUpdatedEvent {
}
