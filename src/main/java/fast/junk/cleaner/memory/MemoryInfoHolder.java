/*
 * Wraps one ActivityManager.MemoryInfo, held by reference and fixed after construction.
 */
package fast.junk.cleaner.memory;

import android.app.ActivityManager;

public class MemoryInfoHolder {
    public final ActivityManager.MemoryInfo memoryInfo;

    public MemoryInfoHolder(ActivityManager.MemoryInfo info) {
        this.memoryInfo = info;
    }
}
