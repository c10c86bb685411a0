package fast.junk.cleaner.memory;

/**
 * Posted by BatteryStatusMonitor every minute of the trickle-charge window after a full charge.
 */
public class ChargeTickEvent {
}
