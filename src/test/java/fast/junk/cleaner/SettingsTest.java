package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fast.junk.cleaner.activities.AboutUsActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.appmanager.SettingFragment;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.services.MonitorService;

/**
 * The settings screen, opened from the home screen's toolbar: each preference changed stores its
 * value and shows its effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;
    private SettingFragment settings;
    private ServiceController<MonitorService> service;

    /**
     * Opens settings the way a user does, from the toolbar menu. idle() lets the fragment
     * transaction run before the fragment is looked up.
     */
    @Before
    public void openSettings() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(home.get()).clickMenuItem(R.id.action_settings);
        idle();
        settings = (SettingFragment) home.get().getSupportFragmentManager().findFragmentByTag("SettingFragment");
        assertNotNull(settings);
    }

    @After
    public void close() {
        home.pause().stop().destroy();
        // Only tests that build the service destroy it.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void notificationSwitchStopsAndStartsTheOngoingNotification() {
        service = Robolectric.buildService(MonitorService.class).create();

        click("enable_notification");
        assertFalse(new AppSettings(app).isNotificationEnabled());
        // Turning the switch off stops the foreground notification; turning it on again posts a
        // new one.
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        click("enable_notification");
        assertTrue(new AppSettings(app).isNotificationEnabled());
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void unitSwitchTurnsTheNotificationTemperatureToFahrenheit() {
        service = Robolectric.buildService(MonitorService.class).create();

        click("temp_unit");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView units = dialog.getListView();
        // Row 1 of the unit dialog is the one that stores ℉.
        units.performItemClick(units.getChildAt(1), 1, 1);
        idle();

        assertEquals("℉", new AppSettings(app).getTempUnit());
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated to read the shown temperature.
        View content = ongoing.contentView.apply(app, new FrameLayout(app));
        String temperature = ((TextView) content.findViewById(R.id.temperature_text)).getText().toString();
        assertTrue(temperature, temperature.endsWith("℉"));
    }

    @Test
    public void shortcutSwitchRemovesAndInstallsTheFastBoostShortcut() {
        click("enable_boost_charge");
        assertFalse(new AppSettings(app).isBoostChargeEnabled());
        click("enable_boost_charge");
        assertTrue(new AppSettings(app).isBoostChargeEnabled());

        List<String> actions = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Only shortcut broadcasts carry this extra. Each one must target FastBoostActivity.
            if (broadcast.hasExtra(Intent.EXTRA_SHORTCUT_INTENT)) {
                actions.add(broadcast.getAction());
                Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(new ComponentName(app, FastBoostActivity.class), target.getComponent());
            }
        }
        // Turning the switch off then on gives an uninstall first, then an install.
        assertEquals("[com.android.launcher.action.UNINSTALL_SHORTCUT, com.android.launcher.action.INSTALL_SHORTCUT]",
                actions.toString());
    }

    @Test
    public void smartLockAndAutoBoostSwitchesStoreTheirValues() {
        click("enable_screen_lock");
        click("enable_auto_boost");
        assertTrue(new AppSettings(app).isScreenLockEnabled());
        assertTrue(new AppSettings(app).isAutoBoostEnabled());
    }

    @Test
    public void floatingWindowSwitchAsksForUsageAccessAndTurnsOffWhenDenied() {
        denyUsageAccessForTheFloatingWindow();
        assertFalse(new AppSettings(app).isShowFloating());

        // Granted later while the settings screen is open: the app comes back in front.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Granting access while settings are open starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The guide over the system screen is an overlay window, as Android 8 and later require.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The guide is taken to be the last window added after the 500 ms wait.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View guide = windows.get(windows.size() - 1);
        assertNotNull(guide.findViewById(R.id.guide_switch));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) guide.getLayoutParams()).type);
    }

    @Test
    public void usageAccessGrantedAfterLeavingSettingsDoesNotCrash() {
        // Asked twice: the second request's watcher replaces the first, and leaving stops it.
        denyUsageAccessForTheFloatingWindow();
        denyUsageAccessForTheFloatingWindow();
        // Two requests leave one watcher, not two.
        assertEquals(1, opWatchers());
        home.get().onBackPressed();
        idle();
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("SettingFragment"));
        // Leaving settings removes the watcher.
        assertEquals(0, opWatchers());
        // The test passes if granting access with no screen open throws nothing.
        usageAccess(AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Denies access, flips the switch and checks that usage access settings are requested. Result
     * code 0 is Activity.RESULT_CANCELED.
     */
    private void denyUsageAccessForTheFloatingWindow() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        click("setting_show_floating");
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.getAction());
        // Back from the system screen without granting access.
        settings.onActivityResult(101, 0, null);
    }

    /** Sets the app's usage access, as the user does in the system settings. */
    static void usageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the mode for this app's uid and package only.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** How many app-op watchers the app has registered. */
    static int opWatchers() {
        // Reads the shadow's static listener map; its size is the number of watchers still
        // registered.
        return ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowAppOpsManager.class, "appOpListeners").size();
    }

    @Test
    public void rateFeedbackAndAboutOpenTheirPages() {
        click("key_rate_us");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.ratingBar));
        rate.dismiss();

        click("key_feedback");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail goes to the address in the email_us_addr string.
        assertEquals(app.getString(R.string.email_us_addr), mail.getData().getSchemeSpecificPart());

        click("key_about_us");
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.about_version)).getText().toString().contains("1.3.5"));
    }

    /** Scrolls the settings list to the preference's row and clicks it, as a user would. */
    private void click(String key) {
        // Rows off screen are not children, so the list is scrolled one position at a time and
        // searched again after each scroll. A row is matched by its title, so the first row with
        // that title is clicked.
        Preference preference = settings.findPreference(key);
        RecyclerView list = settings.getListView();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView title = (TextView) row.findViewById(android.R.id.title);
                if (title != null && title.getText().toString().equals(preference.getTitle().toString())) {
                    row.performClick();
                    idle();
                    return;
                }
            }
        }
        // Fails if no row's title matches the preference.
        fail("no row for " + key);
    }

    private static void idle() {
        // Runs only what is queued on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
