package fast.junk.cleaner.models;

/**
 * One row of the battery statistics that BatteryStatsReader returns.
 */
public class BatteryStatEntry {
}
