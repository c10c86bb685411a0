/*
 * Pairs a list of running apps with views keyed by name, both stored by reference. BoostFragment
 * sums memoryKb over the apps whose selectedToKill is set.
 */
package fast.junk.cleaner.memory;

import android.view.View;

import fast.junk.cleaner.models.memory.RunningAppInfo;

import java.util.HashMap;
import java.util.List;

public class MemorySnapshot {
    public final List<RunningAppInfo> runningApps;
    public final HashMap<String, View> viewsByName;

    public MemorySnapshot(List<RunningAppInfo> runningApps, HashMap<String, View> viewsByName) {
        this.runningApps = runningApps;
        this.viewsByName = viewsByName;
    }
}
