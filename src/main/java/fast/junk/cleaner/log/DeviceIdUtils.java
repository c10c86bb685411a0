/*
 * Reads device identifiers and returns the string "NONE" instead of a null, empty or failed value.
 * getDeviceId uses the telephony id only below Android M, while getAndroidId reads the
 * secure-settings Android id; both pass results through valueOrNone.
 */
package fast.junk.cleaner.log;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceIdUtils {
    private static String prefix = "01";

    /**
     * Telephony device id, or "NONE" from Android M on or when it cannot be read.
     *
     * @return String
     */
    public static String getDeviceId(Context context) {
        String result = "NONE";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // the telephony device id is not read from Android M on
        } else {
            // Any exception here, such as a SecurityException when phone-state permission is
            // missing, is swallowed and leaves "NONE".
            try {
                result = valueOrNone(getTelephonyManager(context).getDeviceId());
            } catch (Exception e) {
                //ignore
            }
        }
        return result;
    }

    private static String valueOrNone(String value) {
        return TextUtils.isEmpty(value) ? "NONE" : value;
    }

    public static String getAndroidId(Context context) {
        String result = "NONE";
        try {

            // getDeclaredField throws NoSuchFieldException when the constant is absent, and the
            // catch below turns that into "NONE".
            if (Settings.Secure.class.getDeclaredField("ANDROID_ID") == null)
                return "NONE";

            result = readAndroidId(context);

        } catch (NoSuchFieldException e) {
            //ignore
        }
        return result;
    }


    private static TelephonyManager getTelephonyManager(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String readAndroidId(Context context) {
        String result = "NONE";
        try {
            // "android_id" is the key behind Settings.Secure.ANDROID_ID; a Throwable of any kind
            // yields "NONE".
            result = valueOrNone(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        } catch (Throwable e) {
            //ignore
        }
        return result;
    }

}
