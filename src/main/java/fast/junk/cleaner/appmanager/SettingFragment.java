/*
 * Settings screen built from preference XML that keeps the stored switch values in step with the
 * UI and responds to switch changes with analytics, events or launcher broadcasts. Turning on the
 * floating switch starts a permission chain. When PermissionUtils.isMiui() is true and overlays
 * are not allowed, the overlay settings screen opens first, and an app-ops watcher posts a
 * DisplaySettings event once access is allowed; onEvent turns that event into a usage-access
 * request. The usage request opens the usage-access settings screen, watches that op in the same
 * way and shows a guide window after a short delay. onActivityResult and onResume then write the
 * permission outcome back to AppSettings and to the switch.
 */
package fast.junk.cleaner.appmanager;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.AboutUsActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.PermissionUtils;
import fast.junk.cleaner.log.RateUs;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.memory.DisplaySettings;
import fast.junk.cleaner.memory.NotificationToggleEvent;
import fast.junk.cleaner.memory.TempUnitChangedEvent;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with EventBus from onCreate until onDestroy, and as a shared-preference listener from
 * onResume until onPause. It therefore receives DisplaySettings events for its whole created
 * lifetime, but switch changes only while resumed.
 */
public class SettingFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created in onCreate from the host activity; other methods check it for null before reading
     * or writing the floating and toggle flags.
     */
    private AppSettings settingsStore;

    private static final String LOG_TAG = "SettingFragment";

    /**
     * Request codes that let onActivityResult tell the usage-access screen (101) from the overlay
     * screen (102).
     */
    private static int USAGE_REQUEST_CODE = 101;
    private static int OVERLAY_REQUEST_CODE = 102;

    /**
     * Single Toast reused by showToast, so repeated denials replace the shown text instead of
     * queuing new toasts.
     */
    private Toast toast;

    /**
     * Set once the overlay watcher has acted on an allowed mode, so repeated op-change callbacks
     * for one request post at most one event; requestOverlayPermission clears it for each new
     * request.
     */
    private boolean overlayNotified = false;

    /**
     * Same once-per-request guard for the usage watcher, cleared by requestUsagePermission.
     */
    private boolean usageNotified = false;

    /**
     * The watchers of the latest usage and overlay requests. The next request of the same kind or
     * onDestroy stops them.
     */
    private AppOpsManager.OnOpChangedListener usageWatcher;
    private AppOpsManager.OnOpChangedListener overlayWatcher;

    /**
     * Bound to the looper of the thread that creates the fragment; message 0 is the delayed
     * request to show the permission guide window.
     */
    private Handler guideHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the guide if the fragment is no longer attached when the delay ends; the
            // application context is passed rather than the activity.
            if (msg.what == 0 && getActivity() != null) {
                PermissionUtils.showGuideWindow(getActivity().getApplicationContext());
            }
        }
    };

    /**
     * Decides which permission to ask for when the floating switch turns on. Example: if isMiui()
     * is true and overlays are not allowed, only the overlay screen opens here, and usage access
     * follows later through the overlay watcher and onEvent. On any other device at API 21 or
     * higher without usage access, the usage screen opens directly. Otherwise only analytics are
     * recorded.
     */
    private void requestFloatingPermission() {
        Logger.info(LOG_TAG, "doFloatingPermissionRequest");
        //弹窗和使用权限是两个开关，分步处理

        //1.弹窗权限只适合于小米
        if (PermissionUtils.isMiui() && !PermissionUtils.canDrawOverlays(getActivity())) {
            AnalyticsTracker.trackFloatingAction("Setting", "XIAOMI_overlay_need_request");
            requestOverlayPermission();
        } else {
            //2.Android5.0以上需要使用权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //没有Usage权限
                if (!PermissionUtils.hasUsageStatsPermission(getActivity())) {
                    //请求Usage权限
                    requestUsagePermission("");
                } else {
                    //已有Usage权限，显示开启
                    AnalyticsTracker.trackFloatingAction("Setting", "usage_enable");
                }
            } else {
                //显示开启
                AnalyticsTracker.trackFloatingAction("Setting", "enable");
            }
        }
    }

    private void showToast(int res) {
        if (toast == null) {
            toast = Toast.makeText(getContext().getApplicationContext(), res, Toast.LENGTH_SHORT);
        } else {
            toast.setText(res);
        }
        toast.show();
    }

    /**
     * 请求使用权限
     */
    private void requestUsagePermission(final String labelSuffix) {
        // labelSuffix is only a suffix on the analytics label: "" for a direct request,
        // "_overlays_grant" when chained after overlay access.
        Logger.info(LOG_TAG, "requestUsagePermission------>" + labelSuffix);
        // trigger the intent to show the global popup for usage access in settings
        // start settings activity
        AnalyticsTracker.trackFloatingAction("Setting",
                "usage_need_request" + labelSuffix);
        // The usage stats op and its settings screen exist from API 21, so nothing is requested
        // below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Cleared for each new request so the watcher below can post again, even if an earlier
            // request already did.
            usageNotified = false;
            final AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
            // Only one usage watcher is kept: the previous one is stopped before it is replaced,
            // otherwise old watchers would stay registered and each post its own event.
            if (usageWatcher != null) {
                appOps.stopWatchingMode(usageWatcher);
            }
            appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getActivity().getApplicationContext().getPackageName(),
                    usageWatcher = new AppOpsManager.OnOpChangedListener() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            // The callback only reports that the op changed, so the current mode
                            // is read again for this app's uid and package. Modes other than
                            // allowed are ignored, and watching continues.
                            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                    android.os.Process.myUid(), packageName);
                            if (mode == AppOpsManager.MODE_ALLOWED) {
                                // Watching stops at the first allowed mode; the flag also keeps a
                                // second allowed callback from posting twice.
                                appOps.stopWatchingMode(this);
                                if (!usageNotified) {
                                    usageNotified = true;
                                    // The event reaches onEvent in this fragment and any other
                                    // subscriber on the default EventBus.
                                    EventBus.getDefault().post(new DisplaySettings(true, true, true, 0));
                                }
                            }
                        }
                    });

            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The result comes back to onActivityResult with code 101, where the switch is set
            // from whether access was granted.
            startActivityForResult(intent, USAGE_REQUEST_CODE);
            //延时显示引导窗口
            if (guideHandler != null) {
                // A pending guide message is removed first, so two quick requests show the guide
                // only once, 500 ms after the latest one.
                if (guideHandler.hasMessages(0)) {
                    guideHandler.removeMessages(0);
                }
                guideHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    private void requestOverlayPermission() {
        // trigger the intent to show the global popup for overlay in settings
        // start settings activity; the overlay op and its settings screen exist from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reset per request so this watcher can notify once again.
            overlayNotified = false;
            final AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
            // Replaces any earlier overlay watcher, as the usage request does.
            if (overlayWatcher != null) {
                appOps.stopWatchingMode(overlayWatcher);
            }
            appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    getActivity().getApplicationContext().getPackageName(),
                    overlayWatcher = new AppOpsManager.OnOpChangedListener() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // This watcher stops at its first callback whatever the mode, so a
                                // change to a mode other than allowed ends watching without an
                                // event.
                                appOps.stopWatchingMode(this);
                            }
                            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                                    android.os.Process.myUid(), packageName);
                            // With overlay allowed, the two branches post events that differ only
                            // in the third argument, as their log messages describe. One leads to
                            // a usage request next, the other reports the feature enabled.
                            if (mode == AppOpsManager.MODE_ALLOWED) {
                                if (!PermissionUtils.hasUsageStatsPermission(getActivity()) && !overlayNotified) {
                                    overlayNotified = true;
                                    //有弹窗权限，没有使用权限
                                    Logger.info(LOG_TAG, "overlays grant------>post event request usage permission");
                                    EventBus.getDefault().post(new DisplaySettings(true, true, false, 0));
                                } else if (!overlayNotified) {
                                    overlayNotified = true;
                                    //弹窗后，有使用权限，显示开启
                                    Logger.info(LOG_TAG, "overlays grant------>post event enable");
                                    AnalyticsTracker.trackFloatingAction(
                                            "Setting", "XIAOMI_overlays_enable");
                                    EventBus.getDefault().post(new DisplaySettings(true, true, true, 0));
                                }
                            }
                        }
                    });
            // The package URI opens the overlay screen for this app; the result returns to
            // onActivityResult with code 102.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())), OVERLAY_REQUEST_CODE);
        }
    }

    /**
     * resultCode is not read; grant or deny is decided by checking the permission itself once the
     * settings screen returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(LOG_TAG, "onActivityResult---" + requestCode);
        if (requestCode == USAGE_REQUEST_CODE) {
            if (PermissionUtils.hasUsageStatsPermission(getActivity())) {
                Logger.info(LOG_TAG, "onActivityResult----usage permission grant");
                AnalyticsTracker.trackFloatingAction("Setting", "usage_grant");
                if (settingsStore != null) {
                    settingsStore.setShowFloating(true);
                }
            } else {
                Logger.info(LOG_TAG, "onActivityResult----usage permission deny");
                AnalyticsTracker.trackFloatingAction("Setting", "usage_cancel");
                if (settingsStore != null) {
                    settingsStore.setShowFloating(false);
                }
                // The switch is unchecked here so the screen matches the stored false value. The
                // fragment was paused while the settings screen was in front, so the change
                // listener is not registered and this does not start another request.
                SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat)
                        getPreferenceManager().findPreference("setting_show_floating");
                switchPreference.setChecked(false);
                //取消操作的弹窗提醒
                showToast(R.string.permission_reminder_deny);
            }
        } else if (requestCode == OVERLAY_REQUEST_CODE) {
            //目前弹窗权限只在小米上使用
            if (PermissionUtils.isMiui()) {
                //返回弹窗权限状态
                if (PermissionUtils.canDrawOverlays(getActivity())) {
                    //弹窗有了权限，再检测使用权限
                    if (PermissionUtils.hasUsageStatsPermission(getActivity()) && settingsStore != null) {
                        //两个权限都有了，打开开关
                        settingsStore.setShowFloating(true);
                        // Reached only when isMiui() is true, the only case in which
                        // requestFloatingPermission asks for overlay access. With both permissions
                        // present, the stored floating flag is turned on.
                        AnalyticsTracker.trackFloatingAction(
                                "Setting", "XIAOMI_overlays_enable");
                    } else {
                        // Overlay allowed but usage still missing: the switch is left unchanged,
                        // and the overlay watcher's event is what moves on to the usage request.
                        Logger.info(LOG_TAG, "onActivityResult----overlay display grant back but usage disable");
                        AnalyticsTracker.trackFloatingAction("Setting", "XIAOMI_overlays_grant");
                    }
                } else {
                    // Overlay refused: floating is stored off, the switch is unchecked and a
                    // denial toast is shown, as for a refused usage request.
                    Logger.info(LOG_TAG, "onActivityResult----overlay display cancel");
                    //弹窗取消
                    AnalyticsTracker.trackFloatingAction("Setting", "XIAOMI_overlays_cancel");
                    if (settingsStore != null) {
                        settingsStore.setShowFloating(false);
                    }
                    SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat)
                            getPreferenceManager().findPreference("setting_show_floating");
                    switchPreference.setChecked(false);
                    //取消操作的弹窗提醒
                    showToast(R.string.permission_reminder_deny);
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsStore = new AppSettings(getActivity());
        // Registering here and unregistering in onDestroy keeps the subscriber active across
        // pauses, so events from the app-ops watchers are handled while a settings screen is in
        // front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences persist to the "settings" file. This must run before
        // addPreferencesFromResource so the inflated preferences store their values there; it is
        // also the file whose listener onResume registers.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.settings);

        // Flags from ConfContainerHolderSingleton hide the floating row and its separator line
        // together. Hidden rows stay in the hierarchy, so later findPreference calls still find
        // them.
        boolean showFloating = ConfContainerHolderSingleton.enableFloatingWindow();
        Logger.info(LOG_TAG, "showFloating:" + showFloating);
        getPreferenceManager().findPreference("setting_show_floating").setVisible(showFloating);
        getPreferenceManager().findPreference("floating_line").setVisible(showFloating);


        // Same show or hide rule for the screen-lock row and its separator line.
        boolean showSmartLock = ConfContainerHolderSingleton.enableChargeLock();
        Logger.info(LOG_TAG, "showSmartLock:" + showSmartLock);
        getPreferenceManager().findPreference("enable_screen_lock");
        getPreferenceManager().findPreference("enable_screen_lock").setVisible(showSmartLock);
        getPreferenceManager().findPreference("screen_lock_line").setVisible(showSmartLock);
    }

    @Override
    public void setDivider(Drawable divider) {
        // Whatever divider is passed, a transparent one is used, and setDividerHeight below forces
        // height 0, so the list shows no dividers.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both watchers are anonymous inner classes that hold this fragment, so they are stopped
        // here; otherwise they would keep reporting after it is destroyed.
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        if (usageWatcher != null) {
            appOps.stopWatchingMode(usageWatcher);
        }
        if (overlayWatcher != null) {
            appOps.stopWatchingMode(overlayWatcher);
        }
    }

    @Subscribe
    public void onEvent(DisplaySettings event) {
        Logger.info(LOG_TAG, "on event floating display enable " + event.displayAllowed
                + "   usage:" + event.usageGranted);
        // Only events for screen 0 that allow the display are handled. Everything else is ignored.
        if (event.screen == 0 && event.displayAllowed) {
            // Starts the host activity's own class with CLEAR_TOP to bring this screen back in
            // front after the overlay settings screen.
            if (event.bringToFront) {
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // When usage access is still missing, the chain continues with the usage request,
            // tagged with the _overlays_grant analytics suffix.
            if (!event.usageGranted) {
                requestUsagePermission("_overlays_grant");
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration at the end of onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A null key falls through to the default handling.
        String key = preference.getKey();
        if (key != null) {
            // Each handled key returns true to mark the click consumed; any other key goes to the
            // superclass.
            if (key.equals("key_rate_us")) {
                RateUs.getInstance().showDialog(getActivity());
                return true;
            } else if (key.equals("key_feedback")) {
                // A chooser over SENDTO with a mailto URI offers only apps that handle that
                // scheme, with the address and chooser title taken from resources.
                startActivity(Intent.createChooser(
                        new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", getResources().getString(R.string.email_us_addr), null)),
                        getResources().getString(R.string.email_us_title)));
                return true;
            } else if (key.equals("key_about_us")) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (settingsStore != null) {
            // A stored "on" value is dropped if usage access, or overlay access when isMiui() is
            // true, was revoked while the screen was away. Example: floating was on and usage
            // access was turned off in system settings, so the flag becomes false and the switch
            // below shows unchecked.
            if (settingsStore.isShowFloating() && (!PermissionUtils.hasUsageStatsPermission(getContext()) ||
                    (PermissionUtils.isMiui() && !PermissionUtils.canDrawOverlays(getContext())))) {
                settingsStore.setShowFloating(false);
                AnalyticsTracker.trackFloatingAction("Setting", "deny_permission_background");
            }
            // Each switch is set from AppSettings before the listener is registered at the end.
            // These setChecked calls persist the value, and registering first would send them to
            // onSharedPreferenceChanged and restart requests and analytics.
            SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat)
                    getPreferenceManager().findPreference("setting_show_floating");
            switchPreference.setChecked(settingsStore.isShowFloating());

            switchPreference = (SwitchPreferenceCompat)
                    getPreferenceManager().findPreference("enable_screen_lock");
            switchPreference.setChecked(settingsStore.isScreenLockEnabled());

            switchPreference = (SwitchPreferenceCompat)
                    getPreferenceManager().findPreference("enable_auto_boost");
            switchPreference.setChecked(settingsStore.isAutoBoostEnabled());

            switchPreference = (SwitchPreferenceCompat)
                    getPreferenceManager().findPreference("enable_boost_charge");
            switchPreference.setChecked(settingsStore.isBoostChargeEnabled());


            switchPreference = (SwitchPreferenceCompat)
                    getPreferenceManager().findPreference("enable_notification");
            switchPreference.setChecked(settingsStore.isNotificationEnabled());
        }
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Defaults matter only when a key is missing: true for notification and boost charge,
        // false for the others.
        if (key.equals("enable_notification")) {
            boolean enabled = sharedPreferences.getBoolean(key, true);
            // The event carries no value and is posted for both on and off.
            EventBus.getDefault().post(new NotificationToggleEvent());
            if (enabled) {
                AnalyticsTracker.trackEnableNotificationToggle("Setting");
            } else {
                AnalyticsTracker.trackDisableNotificationToggle("Setting");
            }
        } else if (key.equals("enable_screen_lock")) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            if (enable) {
                AnalyticsTracker.trackEnableSmartLock("Setting");
            } else {
                AnalyticsTracker.trackDisableSmartLock("Setting");
            }
        } else if (key.equals("setting_show_floating")) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            if (enable) {
                AnalyticsTracker.trackFloatingAction("Setting", "click_enable");
                Logger.info(LOG_TAG, "FLOATING ENABLE");
                // Only turning the switch on starts the permission chain; turning it off records
                // analytics and nothing else.
                requestFloatingPermission();
            } else {
                Logger.info(LOG_TAG, "FLOATING DISABLE");
                AnalyticsTracker.trackFloatingAction("Setting", "disable");
            }
        } else if (key.equals("enable_boost_charge")) {

            // Turning boost charge on asks the launcher to add a home-screen shortcut to
            // FastBoostActivity, and turning it off asks it to remove that shortcut.
            boolean enabled = sharedPreferences.getBoolean(key, true);

            if (enabled) {
                Intent intent = new Intent(getContext(), FastBoostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setAction("android.intent.action.VIEW");
                Intent install = new Intent();
                // The install broadcast carries the launch intent, the name and the icon;
                // duplicate false asks the launcher not to add a second copy.
                install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                install.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(getContext(), R.mipmap.ic_shortcut);
                install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                install.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                install.putExtra("duplicate", false); // 不允许重复创建

                getContext().sendBroadcast(install);
            } else {
                //生成之前的快捷方式Intent
                //删除快捷方式需要指定对应intent对象, 还有 name
                Intent intent = new Intent(getContext(), FastBoostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("android.intent.action.VIEW");
                // Removal identifies the shortcut by its intent and name, so the same target
                // activity and name string are rebuilt here.
                Intent uninstall = new Intent();
                uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                uninstall.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                // 是否允许重复创建
                uninstall.putExtra("duplicate", false);
                getContext().sendBroadcast(uninstall);

            }


        } else if (key.equals("temp_unit")) {
            // Only an event is posted; subscribers handle the new temperature unit.
            EventBus.getDefault().post(new TempUnitChangedEvent());
        } else if (key.equals("enable_auto_boost")) {
            // Auto boost changes only record analytics here.
            boolean enable = sharedPreferences.getBoolean(key, false);
            if (enable) {
                AnalyticsTracker.trackEnableAutoBoost("Setting");
            } else {
                AnalyticsTracker.trackDisableAutoBoost("Setting");
            }
        }
    }
}
