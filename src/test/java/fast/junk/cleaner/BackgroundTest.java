package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.c.ConfigBase;
import fast.junk.cleaner.log.FloatingWindowHelper;
import fast.junk.cleaner.log.WaterWaveAnimator;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.views.WaveView;

/**
 * The background jobs: MonitorService's ongoing notification, the alarm-driven alerts of the
 * configs, the boot receiver, the floating RAM bubble and auto boost on unlock. Battery values come
 * from ACTION_BATTERY_CHANGED broadcasts, RAM from Robolectric's ActivityManager and the CPU
 * temperature from a thermal file named through AppSettings' cpu_temp_path.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Every test shares this application, whose system-service shadows hold the memory info, app
     * ops and started services set below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MonitorService> service;

    @Before
    public void setUp() {
        // Every test starts at 50 % RAM used, the level at which the boost alert is expected to
        // stay quiet. Tests that need another level set it after this.
        setRamUsedPercent(50);
        // Cleared so that getNextStartedService returns only services started during the test.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        // The helper comes from getInstance, so it is hidden here as well as when the service is
        // destroyed, so a bubble cannot carry into the next test.
        FloatingWindowHelper.getInstance().hide();
        // Null when the test started no service, or already destroyed it itself.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void ongoingNotificationShowsBatteryAndItsButtonsOpenTheirScreens() {
        startService();
        // 385 tenths of a degree is 38.5 °C, hence the leading "38". Level 45 against the scale of
        // 100 gives the 45 shown.
        sendBattery(app, 45, 385, 0);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("no ongoing notification", notification);
        // contentView is a RemoteViews. Applying it inflates real views, so their texts can be
        // read and their buttons clicked.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        assertTrue(text(views, R.id.battery_level_text).contains("45"));
        assertTrue(text(views, R.id.temperature_text).startsWith("38"));

        assertOpens(views, R.id.btn_junk_clean, JunkCleanActivity.class);
        assertOpens(views, R.id.btn_boost, BoostActivity.class);
        assertOpens(views, R.id.btn_cooler, CoolerActivity.class);
        // A tap on the notification body goes through contentIntent rather than a button.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The notification setting switched off removes it.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_notification", false).commit();
        // The preference is committed before the event is posted, so the handler reads false.
        EventBus.getDefault().post(new fast.junk.cleaner.memory.NotificationToggleEvent());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void configAlarmsPostTheirAlertsOnlyWhenTheThresholdIsMet() throws Exception {
        startService();
        File thermal = File.createTempFile("thermal", "temp");
        // The config reads the CPU temperature from this file.
        new AppSettings(app).setCpuTempPath(thermal.getPath());

        // thresholds unmet: 50 % RAM, 40 °C, a junk alert an hour ago
        write(thermal, "40000");
        // A junk alert stamped one hour back is expected to keep the junk alarm from posting
        // again.
        app.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE).edit()
                .putLong("key_junk_clean_time", System.currentTimeMillis() - 3600 * 1000).commit();
        for (String action : new String[]{"action_config_phone_boost", "action_config_cpu_cooler",
                "action_config_junk_file_clean"}) {
            // fireAlarm returns null when no alert with id 0 was posted.
            assertNull(action, fireAlarm(action));
        }

        // thresholds met: 95 % RAM, 95 °C, never a junk alert
        setRamUsedPercent(95);
        // The file holds millidegrees: 95000 reads as 95 °C, the 95f in the cooler text.
        write(thermal, "95000");
        // Clearing removes key_junk_clean_time, so the junk alert counts as never sent.
        app.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE).edit().clear().commit();
        // startsWith lets the alert carry text after the formatted percentage.
        assertTrue(fireAlarm("action_config_phone_boost").startsWith(app.getString(R.string.notification_ram_percent, 95)));
        assertTrue(fireAlarm("action_config_cpu_cooler").startsWith(app.getString(R.string.notification_cpu_overheat_fmt, 95f)));
        assertTrue(fireAlarm("action_config_junk_file_clean").contains(" 30days "));
    }

    @Test
    public void bootBroadcastStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // setUp cleared the started services, so the first one here comes from the boot receiver.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void floatingBubbleOverLauncherShowsRamAndTapOpensBoost() throws Exception {
        new AppSettings(app).setShowFloating(true);
        // Usage access for the app's uid lets the service read the UsageEvents added below.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // A launcher brought to the foreground one second ago makes the launcher the current app,
        // the case in which the bubble shows.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.android.launcher3")
                        .setClass("com.android.launcher3.Launcher").setTimeStamp(System.currentTimeMillis() - 1000)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        setRamUsedPercent(72);
        // the bubble is an overlay window, which needs overlay access
        overlayAccess(AppOpsManager.MODE_IGNORED);
        startService();

        ShadowWindowManagerImpl windowManager = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        assertEquals("a bubble without overlay access", 0, windowManager.getViews().size());
        overlayAccess(AppOpsManager.MODE_ALLOWED);
        // show is called by hand because the service started while access was still denied.
        FloatingWindowHelper.getInstance().show();
        List<View> windows = windowManager.getViews();
        assertEquals("no bubble", 1, windows.size());
        View bubble = windows.get(0);
        TextView percent = bubble.findViewById(R.id.ram_percent);
        // the first reading comes from a timer after half a second
        for (int i = 0; i < 60 && !"72%".contentEquals(percent.getText()); i++) {
            // Real sleeping lets the timer run, and idle runs whatever it posted to the main
            // looper. 60 rounds of 50 ms cap the wait at about 3 s.
            Thread.sleep(50);
            idle();
        }
        assertEquals("72%", percent.getText().toString());

        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Same point and the up 50 ms after the down, so the bubble sees a tap rather than a drag.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("FloatingWindow", boost.getStringExtra("entry_point"));
    }

    @Test
    public void armedTriggerOpensFastBoostOnUnlockUpToTheDaysCount() throws Exception {
        AppSettings settings = new AppSettings(app);
        settings.setAutoBoostEnabled(true);
        // 90 % RAM used is expected to arm the trigger once auto boost is on.
        setRamUsedPercent(90);
        startService();
        // MemoryScanner's monitor arms the trigger on its own thread
        for (int i = 0; i < 100 && !settings.isAutoBoostTrigger(); i++) {
            // There is no idle here: arming happens off the main looper, so only real time helps.
            // 100 × 20 ms caps the wait at 2 s.
            Thread.sleep(20);
        }
        assertTrue("trigger not armed", settings.isAutoBoostTrigger());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        Intent fastBoost = shadowOf(app).getNextStartedActivity();
        assertEquals(FastBoostActivity.class.getName(), fastBoost.getComponent().getClassName());
        // Opening FastBoost consumes the trigger and counts one boost for the day.
        assertFalse(settings.isAutoBoostTrigger());
        assertEquals(1, settings.getCurrentFastBoostCount());

        // with the day's count (3 in the default config) used up, unlocking opens nothing
        settings.setCurrentFastBoostCount(3);
        // The trigger is armed again by hand, so only the used-up count can stop the next unlock.
        settings.setAutoBoostTrigger(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void destroyedServiceStopsPollingTheForegroundApp() throws Exception {
        startService();
        // destroy returns the controller, and get gives the destroyed instance.
        MonitorService destroyed = service.destroy().get();
        // Cleared so that tearDown does not destroy the service a second time.
        service = null;
        Field field = MonitorService.class.getDeclaredField("pollHandler");
        field.setAccessible(true);
        // No message with what 1 may stay queued on the handler once onDestroy has run.
        assertFalse("poll still queued", ((Handler) field.get(destroyed)).hasMessages(1));
    }

    @Test
    public void eachWaveAnimatorMovesItsOwnViewFromTheLevelSetLast() {
        // A first animator on another view at 30 must not affect the second one's view or level.
        new WaterWaveAnimator(new WaveView(app)).setProgress(30);
        WaveView wave = new WaveView(app);
        WaterWaveAnimator waves = new WaterWaveAnimator(wave);
        waves.setProgress(60);
        // Cleared so that only invalidations from the next 100 ms of frames count.
        shadowOf(wave).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("the wave does not move", shadowOf(wave).wasInvalidated());

        // stopped, then given a new level, it keeps that level
        waves.stopAnimation();
        waves.setProgress(80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 80 on a 0 to 100 scale gives the ratio 0.8.
        assertEquals(0.8f, wave.getWaterLevelRatio(), 0.001f);
    }

    // ---------------------------------------------------------------------------------------------

    private void startService() {
        // Only onCreate runs. Start commands are delivered by fireAlarm through withIntent.
        service = Robolectric.buildService(MonitorService.class).create();
        idle();
    }

    /**
     * Package-private and static so that other tests can send battery state too.
     */
    static void sendBattery(Application app, int level, int tenthsOfDegree, int plugged) {
        // EXTRA_SCALE 100 makes the level a percentage. Plugged 0 means running on battery.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
    }

    private void overlayAccess(int mode) {
        // Overlay access is keyed to this process's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), mode);
    }

    private void setRamUsedPercent(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4000 MiB is divisible by 100, so availMem is exact. For 72 %, availMem is 1120 MiB, and
        // 2880 of 4000 MiB are used.
        info.totalMem = 4000L * 1024 * 1024;
        info.availMem = info.totalMem * (100 - percent) / 100;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    /**
     * Fires the config alarm with this action, lets the config's work thread run, hands the
     * service whatever it was started with and returns the text of the alert posted, or null.
     */
    private String fireAlarm(String action) throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // If several alarms carry the action, the last one listed is fired.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        assertNotNull("no alarm for " + action, alarm);
        // Cleared so that the loop below replays only services started by this alarm.
        shadowOf(app).clearStartedServices();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Any earlier alert with id 0 is removed, so getNotification(0) only finds one from this
        // alarm.
        notifications.cancel(0);

        alarm.operation.send();
        // Runs the receiver of the alarm's PendingIntent on the main looper.
        idle();
        Field field = ConfigBase.class.getDeclaredField("workHandler");
        field.setAccessible(true);
        // workHandler is static (read with null). Its looper is idled by hand so the config's work
        // runs before the alert is read.
        shadowOf(((Handler) field.get(null)).getLooper()).idle();

        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric records started services without running them, so each start is handed
            // to the live service.
            service.withIntent(started).startCommand(0, 1);
        }
        Notification alert = shadowOf(notifications).getNotification(0);
        return alert == null ? null
                : text(alert.contentView.apply(app, new FrameLayout(app)), R.id.message);
    }

    private void assertOpens(View views, int buttonId, Class<?> screen) {
        // On views inflated from RemoteViews, performClick sends the button's PendingIntent.
        views.findViewById(buttonId).performClick();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened", opened);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals("Notification", opened.getStringExtra("entry_point"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void write(File file, String value) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            // The value is written like a sysfs reading with a trailing newline. FileWriter
            // replaces the earlier content.
            writer.write(value + "\n");
        }
    }

    /**
     * Static so that other tests can run the main looper the same way.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
