package fast.junk.cleaner.memory;

import android.view.View;

import java.util.HashMap;

/**
 * Pairs the temperature drop with a view map that is held by reference, not copied.
 */
public class RatioSnapshot {
    public final float temperatureDrop;
    public final HashMap<String, View> viewsByName;

    public RatioSnapshot(float temperatureDrop, HashMap<String, View> viewsByName) {
        this.temperatureDrop = temperatureDrop;
        this.viewsByName = viewsByName;
    }
}
