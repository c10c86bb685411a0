package fast.junk.cleaner;

import static fast.junk.cleaner.BackgroundTest.idle;
import static fast.junk.cleaner.BackgroundTest.sendBattery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import fast.junk.cleaner.activities.ScreenLockActivity;
import fast.junk.cleaner.models.ScreenLockAdModel;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.widgets.SmartLockContentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Smart charge lock: with MonitorService's receivers registered, SCREEN_ON while charging opens
 * ScreenLockActivity, which follows the battery broadcasts and closes on unplug.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {

    /**
     * One Application per test, so settings written by one test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MonitorService> service;

    @Before
    public void setUp() {
        // The lock screen opens from the service's receivers, so the service must exist before any
        // broadcast is sent.
        service = Robolectric.buildService(MonitorService.class).create();
        idle();
    }

    @After
    public void tearDown() {
        // Destroying the service keeps its receivers from outliving the test.
        service.destroy();
    }

    @Test
    public void screenOnWhileChargingOpensLockScreenThatFollowsTheBattery() {
        // The setting starts off: without this line SCREEN_ON opens nothing, as the third test
        // shows.
        new AppSettings(app).setScreenLockEnabled(true);
        sendBattery(app, 60, 300, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("no lock screen", opened);
        assertEquals(ScreenLockActivity.class.getName(), opened.getComponent().getClassName());
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Built from the captured intent, so the screen gets exactly what the service sent.
        ActivityController<ScreenLockActivity> lock =
                Robolectric.buildActivity(ScreenLockActivity.class, opened).setup();
        ScreenLockActivity screen = lock.get();
        assertEquals("60%", text(screen, R.id.battery_percent));
        assertEquals(app.getString(R.string.screen_lock_charging), text(screen, R.id.charging_state));
        // on AC each missing percent takes 90 s: 40 % take an hour
        assertEquals(app.getString(R.string.screen_lock_time_to_full_fmt, 1, 0), text(screen, R.id.time_to_full));

        // A later battery broadcast must update the open screen, not only the first one.
        sendBattery(app, 61, 300, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("61%", text(screen, R.id.battery_percent));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertTrue("unplugging must close it", screen.isFinishing());
    }

    @Test
    public void closeButtonDismissesTheLockScreen() {
        // The activity is built directly, so neither the smart-lock setting nor the service is
        // involved here.
        sendBattery(app, 80, 300, BatteryManager.BATTERY_PLUGGED_USB);
        ScreenLockActivity screen = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenOnOpensNothingWithSmartLockOffOrNotCharging() {
        // This first half runs with the setting still at its default, off.
        sendBattery(app, 60, 300, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull("smart lock off", shadowOf(app).getNextStartedActivity());

        new AppSettings(app).setScreenLockEnabled(true);
        // A plugged value of 0 means running on battery, so this counts as not charging.
        sendBattery(app, 60, 300, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull("not charging", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockAdIsNotHandedOutBeforeOneHasLoaded() {
        // without the remote config the lock screen asks Appnext, which has nothing yet
        ConfContainerHolderSingleton.setContainerHolder(null);
        // Nothing has loaded yet, so fetchAd must call none of the four listener methods, and told
        // stays empty.
        ScreenLockAdModel.getInstance().load(app);
        final StringBuilder told = new StringBuilder();
        ScreenLockAdModel.getInstance().fetchAd(new ScreenLockAdModel.ScreenLockAdListener() {
            public void onAppnextLoaded(AppnextAd ad) { told.append("appnext:" + ad); }
            public void onDuapsLoaded(com.duapps.ad.DuNativeAd ad) { told.append("dap:" + ad); }
            public void onFacebookLoaded(NativeAd ad) { told.append("facebook:" + ad); }
            public void onAdmobLoaded(com.google.android.gms.ads.AdView ad) { told.append("admob:" + ad); }
        });
        idle();
        assertEquals("", told.toString());
    }

    @Test
    public void adFrameOutlineIsClosedAndSplitAroundItsCentredIcon() {
        SmartLockContentView frame = new SmartLockContentView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.slc_icon, "@mipmap/ic_applock").addAttribute(R.attr.slc_icon_size, "20px")
                .addAttribute(R.attr.slc_gap, "4px").addAttribute(android.R.attr.padding, "10px").build());
        frame.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 200, 100);
        // Only the x of each line's two ends is kept. The two top pieces end at 90 − 4 = 86 and
        // 110 + 4 = 114. A vertical side shows as an equal pair, such as 10, 10.
        final List<Float> xs = new ArrayList<>();
        // Only drawLine calls are recorded, so the outline has to be drawn with drawLine for this
        // check to see it.
        frame.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                xs.add(startX);
                xs.add(stopX);
            }
        });
        // The 20 px icon is centred in the 200 px width: (200 − 20) / 2 = 90 to 110. It sits at
        // the 10 px top padding: 10 to 30.
        assertEquals(new Rect(90, 10, 110, 30), frame.getIcon().getBounds());
        // the top from the left side to 4 px before the icon and from 4 px after it to the right side
        assertEquals(Arrays.asList(10f, 86f, 114f, 190f, 10f, 10f, 190f, 190f), xs.subList(0, 8));
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(ScreenLockActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
