// Stand-in for CleanExpert's org.mazhuang.cleanexpert.util.CleanUtil: formatShortFileSize hands
// on to android.text.format.Formatter.
package org.mazhuang.cleanexpert.util;

import android.content.Context;
import android.text.format.Formatter;

public class CleanUtil {
    public static String formatShortFileSize(Context context, long number) {
        return Formatter.formatShortFileSize(context, number);
    }
}
