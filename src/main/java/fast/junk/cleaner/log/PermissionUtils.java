/*
 * Checks the special permissions the app relies on, detects MIUI from system build properties, and
 * shows a full-screen guide overlay that animates a hand toggling a switch. Both permission checks
 * read AppOpsManager modes and count only MODE_ALLOWED as granted, while platforms older than each
 * check report granted. The guide window removes itself on any key, a tap anywhere or its confirm
 * button.
 */
package fast.junk.cleaner.log;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import fast.junk.cleaner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PermissionUtils {
    /**
     * True when /system/build.prop holds any of three MIUI version or storage keys; false when the
     * file cannot be read.
     */
    public static boolean isMiui(){
        Properties properties;
        properties = loadBuildProp();
        if (properties == null) {
            return false;
        } else {
            return (properties.getProperty("ro.miui.ui.version.code", null) != null
                    || properties.getProperty("ro.miui.ui.version.name", null) != null
                    || properties.getProperty("ro.miui.internal.storage", null) != null);
        }
    }
    /**
     * Below Lollipop returns true without checking. From Lollipop on, it runs an app-ops check
     * under the app's own uid and package; a lookup failure returns false, and any mode other than
     * allowed, including default, counts as denied.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        // From API 21 on, usage access is checked through AppOpsManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean granted = false;
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                granted = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Logger.info("PermissionUtils", e.toString());
                return false;
            }

            return granted;
        }
        // Before API 21, permission is granted by default
        else {
            return true;
        }
    }
    /**
     * Parses the system build.prop as a Java properties file; a read failure gives null, which
     * isMiui treats as not MIUI.
     */
    private static Properties loadBuildProp() {
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            InputStream inputStream = new FileInputStream(file);
            Properties prop = new Properties();
            prop.load(inputStream);
            inputStream.close();
            return prop;
        } catch (IOException e) {
            return null;
        }

    }

    /**
     * Builds and adds the guide overlay; the view is not stored, so each call adds a new one that
     * only its own listeners remove.
     */
    public static void showGuideWindow(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        RelativeLayout guideView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.guide_data_usage_window, null, false);
        // Focusable so the overlay receives key events through the listener below.
        guideView.setFocusable(true);
        guideView.setFocusableInTouchMode(true);
        guideView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("PermissionUtils", "onkey keyCode = " + keyCode + "KeyEvent = " + event.getAction());
                // Any key removes the window; only Back is reported as consumed.
                windowManager.removeView(guideView);
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        Button okBtn = guideView.findViewById(R.id.confirm_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(guideView);
            }
        });
        final ImageView handView=guideView.findViewById(R.id.hand_view);
        final Switch guideSwitch=guideView.findViewById(R.id.guide_switch);
        // Waits for the first pre-draw pass, when the hand image has been measured, and
        // unregisters itself so the animation starts only once.
        handView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                handView.getViewTreeObserver().removeOnPreDrawListener(this);
                        int handViewH=handView.getMeasuredHeight();
                // Slides from minus half to plus a quarter of the measured height while fading in,
                // so a 200-pixel hand moves from -100 to 50; the int division runs before
                // conversion to float.
                PropertyValuesHolder slideHolder = PropertyValuesHolder.ofFloat("translationX",
                        -handViewH/2, handViewH/4);
                PropertyValuesHolder fadeHolder=PropertyValuesHolder.ofFloat("alpha",0.0f,1.0f);
                ObjectAnimator handAnimator = ObjectAnimator.ofPropertyValuesHolder(handView, slideHolder,
                        fadeHolder);
                handAnimator.setDuration(1 * 1000);
                handAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Checking the switch at the end shows the result of the hand's gesture.
                        guideSwitch.setChecked(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                handAnimator.start();
                // True lets this frame draw.
                return true;
            }
        });
        // A tap anywhere on the full-screen overlay also dismisses it.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(guideView);
            }
        });
        // Toast type below Android 8; from 8 on the overlay type, which needs draw-over-apps
        // access.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Apps may not add toast windows from Android 8; overlays use this type there.
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // Fills the screen; FLAG_NOT_TOUCH_MODAL passes only touches outside the window to windows
        // behind.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                , PixelFormat.TRANSLUCENT);


        // A rejected window, for example one added without overlay access, is only logged, and the
        // guide is then not shown.
        try {
            windowManager.addView(guideView, layoutParams);
        } catch (Exception e) {
            Logger.info("PermissionUtils", "ADD VIEW EXCEPTION:" + e.toString());
        }

    }

    /**
     * Before Android M returns true without checking; from M on, it reads the system-alert-window
     * app op for this process uid and package, and any exception counts as denied.
     */
    public static boolean canDrawOverlays(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                AppOpsManager appOpsMgr = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(),
                        context.getApplicationContext().getPackageName());
                Logger.info("PermissionUtils", "canDrawOverlayViews mode:" + mode);
                result = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Logger.error("PermissionUtils", "canDrawOverlayViews EXCEPTION:" + e.toString());
                result = false;
            }
        }

        return result;
    }

}
