package fast.junk.cleaner.ads;

import android.content.Context;
import android.content.SharedPreferences;

import fast.junk.cleaner.log.Logger;

/**
 * Stores the last no-fill time per placement id in the "fb_helper" preferences, shared by every
 * loader using the same id.
 */
public class FbNoFillTracker {
    private SharedPreferences prefs;
    private String placementId;

    public FbNoFillTracker(Context context, String placementId) {
        this.prefs = context.getSharedPreferences("fb_helper", Context.MODE_PRIVATE);
        this.placementId = placementId;
    }

    public void recordNoFill() {
        Logger.info("FbHelper", "updateLastNoFillTime");
        prefs.edit().putLong(this.placementId, System.currentTimeMillis()).apply();
    }

    /**
     * A no-fill within the last 30 s counts as recent. Recorded at t, it is still recent at t +
     * 29,999 ms but not at t + 30,000 ms. Never recorded gives 0, so it is not recent.
     */
    public boolean hasRecentNoFill() {
        long last = prefs.getLong(this.placementId, 0);
        long sinceNoFill = System.currentTimeMillis() - last;
        Logger.info("FbNativeAdLoader", "hasNoFill = " + sinceNoFill);
        return sinceNoFill < 30 * 1000;
    }
}
