/*
 * Computes used-percent figures and human-readable size strings for memory and storage.
 */
package fast.junk.cleaner.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.text.DecimalFormat;

public class MemoryUtils {

    public static int getUsedPercent(long availableSpace,long totalSpace){
        // The used share is truncated to an int: 1000 available of 4000 total gives 75.
        return (int) (100.0F * (totalSpace - availableSpace) / totalSpace);
    }

    public static int getMemoryUsagePercent(ActivityManager.MemoryInfo info) {

        return (int) (100.0F * (info.totalMem - info.availMem) / info.totalMem);
    }

    public static String formatSize(long input) {
        if (input <= 0) {
            return "0B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the base-1024 exponent: 1843200 gives about 2.08, truncated to 2, so
        // the value 1.7578 prints as "1.8 MB".
        int digitGroups = (int) (Math.log10(input) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(input / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    public static String formatUsage(Context context,long availableSpace,long totalSpace) {
        // Builds "used/total" with the platform size formatter, which follows the device locale.
        return Formatter.formatFileSize(context, totalSpace - availableSpace) + "/" + Formatter.formatFileSize(context, totalSpace) ;
    }
    public static String formatMemoryUsage(Context context,ActivityManager.MemoryInfo info) {

        return Formatter.formatFileSize(context, info.totalMem - info.availMem) + "/" + Formatter.formatFileSize(context, info.totalMem);
    }
    public static String[] splitSize(long input) {
        if (input <= 0) {
            return new String[]{"0", "B"};
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(input) / Math.log10(1024));

        // Same scaling as formatSize but with no decimal place, returning number and unit apart:
        // 1843200 gives {"2", "MB"}.
        return new String[]{new DecimalFormat("#,##0").format(input / Math.pow(1024, digitGroups)), units[digitGroups]};
    }
}
