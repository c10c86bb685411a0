package fast.junk.cleaner.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the per-app battery statistics for BatteryStatusMonitor. Those statistics need the
 * system-only BATTERY_STATS permission, so an app reads none and the list is empty.
 */
public class BatteryStatsReader {
    private Context context;

    public BatteryStatsReader(Context context) {
        this.context = context;
    }

    /**
     * Always returns a new, empty list. Callers still have to handle the declared Exception.
     */
    public List<BatteryStatEntry> readStats() throws Exception {
        return new ArrayList<BatteryStatEntry>();
    }
}
