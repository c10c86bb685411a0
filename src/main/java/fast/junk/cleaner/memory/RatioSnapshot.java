package fast.junk.cleaner.memory;

import android.view.View;

import java.util.HashMap;

/**
 * Pairs a ratio with a view map that is held by reference, not copied.
 */
public class RatioSnapshot {
    public final float ratio;
    public final HashMap<String, View> viewsByName;

    public RatioSnapshot(float ratio, HashMap<String, View> viewsByName) {
        this.ratio = ratio;
        this.viewsByName = viewsByName;
    }
}
