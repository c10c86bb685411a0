/*
 * Converts density-independent pixels to whole pixels using a context's display density.
 */
package fast.junk.cleaner.log;

import android.content.Context;

public class DensityUtil {

	/**
	 * 将dp转换为px
	 */
	public static int dpToPx(Context context, float dp) {
		if (context == null || context.getResources() == null || context.getResources().getDisplayMetrics() == null) {
			// With no display metrics, a fixed density of 3 is assumed and the result is
			// truncated.
			return (int) (dp * 3);
		}
		// Adding 0.5 before the cast rounds the result: 10dp at density 2.75 gives 27.5 + 0.5 =
		// 28.
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

}
