/*
 * Formats temperatures in the unit chosen in app settings, converting Celsius input to Fahrenheit
 * when needed.
 */
package fast.junk.cleaner.log;

import android.content.Context;

import fast.junk.cleaner.R;
import fast.junk.cleaner.prefs.AppSettings;

public class TemperatureUtil {


    public static float celsiusToFahrenheit(float c) {
        // 100°C gives 9 × 100 / 5 + 32 = 212°F.
        return (9f * (c)) / 5f + 32;
    }

    public static String formatTemperature(Context context, float value) {
        return format(context, value, celsiusToFahrenheit(value));
    }

    /** A temperature drop has no offset: in Fahrenheit it only scales by 9/5. */
    public static String formatTemperatureDrop(Context context, float drop) {
        // A drop of 10°C becomes 18°F, not 50°F.
        return format(context, drop, 9f * drop / 5f);
    }

    private static String format(Context context, float value, float fahrenheit) {
        // Only the exact string "℃" selects Celsius; any other stored unit prints the Fahrenheit
        // value.
        String unit = new AppSettings(context).getTempUnit();
        return unit.equals("℃") ? context.getString(R.string.temperature_c_unit_fmt, value) : context.getString(R.string.temperature_f_unit_fmt, fahrenheit);
    }
}
