/*
 * Runs the CPU cooler screen. onCreate decides from the current temperature and the last cooling
 * time whether to start the cooling fragment or show the result at once. While cooling runs,
 * ProgressHolder events recolor the toolbar and status bar, and a RatioSnapshot swaps in the
 * result fragment with shared elements and hands the event to CoolerAdModel. SortState and
 * DisplaySettings events of mode 3 drive the same usage access flow as the boost screen: an
 * AppOpsManager watcher, the settings screen under request code 98, and a delayed guide window,
 * with onActivityResult recording the outcome.
 */
package fast.junk.cleaner.activities;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.transition.TransitionSet;
import android.view.MenuItem;

import java.util.Set;

import fast.junk.cleaner.R;
import fast.junk.cleaner.memory.DisplaySettings;
import fast.junk.cleaner.memory.ProgressHolder;
import fast.junk.cleaner.memory.RatioSnapshot;
import fast.junk.cleaner.memory.SortState;
import fast.junk.cleaner.appmanager.CoolerResultFragment;
import fast.junk.cleaner.appmanager.CpuCoolerFragment;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.PermissionUtils;
import fast.junk.cleaner.log.RateUs;
import fast.junk.cleaner.models.CpuTemperatureMonitor;
import fast.junk.cleaner.models.CoolerAdModel;
import fast.junk.cleaner.prefs.AppSettings;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CoolerActivity extends BaseActivity {
    private static final String TAG = "CoolerActivity";

    /**
     * Kept as a field because both the hot color in onCreate and every ProgressHolder event
     * repaint it.
     */
    private Toolbar toolbar;
    // Shows the permission guide shortly after the usage access settings screen opens
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message shows the guide. The only one sent is the delayed 0 from
            // requestUsagePermission.
            PermissionUtils.showGuideWindow(getApplicationContext());
        }
    };

    // The watcher of the latest usage access request; the next request or onDestroy stops it
    private AppOpsManager.OnOpChangedListener usageWatcher;

    /**
     * Same flow as the boost screen with request code 98 and mode 3. Does nothing below API 21.
     */
    private void requestUsagePermission(String labelSuffix) {
        Logger.info(TAG, "------>requestUsagePermission:" + labelSuffix);
        // The analytics label is "usage_request" plus the suffix, which is empty unless an overlay
        // grant preceded the request.
        AnalyticsTracker.trackFloatingAction("Cooler_result", "usage_request" + labelSuffix);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // Stopping the previous watcher keeps at most one listener registered from this
            // activity.
            if (usageWatcher != null) {
                appOps.stopWatchingMode(usageWatcher);
            }
            appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getApplicationContext().getPackageName(),
                    usageWatcher = new AppOpsManager.OnOpChangedListener() {
                        // Ensures the mode 3 event is posted at most once per watcher, even if
                        // callbacks arrive before the stop takes effect.
                        private boolean permissionGranted = false;

                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            // Only MODE_ALLOWED for this uid and package counts as granted. Any
                            // other mode keeps the watcher active without posting.
                            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                    Process.myUid(), packageName);
                            if (mode == AppOpsManager.MODE_ALLOWED) {
                                appOps.stopWatchingMode(this);
                                if (!permissionGranted) {
                                    permissionGranted = true;
                                    // mode 3: cooler screen
                                    EventBus.getDefault().post(new DisplaySettings(true, true, true, 3));
                                }
                            }
                        }
                    });

            // Request code 98 sends the return from the settings screen to the usage access branch
            // of onActivityResult.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 98);

            if (handler != null) {
                // Dropping a pending message before sending means requests 200 ms apart schedule
                // one guide, shown 500 ms after the latest.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "onActivityResult----usage permission " + requestCode);

        // 98: usage access request, 99: overlay permission request
        if (requestCode == 98) {
            // The result code is not used; the usage permission is read again to decide between
            // grant and denial.
            if (PermissionUtils.hasUsageStatsPermission(this)) {
                Logger.info(TAG, "onActivityResult----usage permission grant");
                AnalyticsTracker.trackFloatingAction("Cooler_result", "usage_grant");
                AppSettings appSettings = new AppSettings(this);
                appSettings.setShowFloating(true);
            } else {
                Logger.info(TAG, "onActivityResult----usage permission deny");
                AnalyticsTracker.trackFloatingAction("Cooler_result", "usage_cancel");
                showToast(R.string.permission_reminder_deny);
            }
        } else if (requestCode == 99 && PermissionUtils.isMiui()) {
            if (PermissionUtils.canDrawOverlays(this)) {
                Logger.info(TAG, "onActivityResult----overlay display grant back but usage disable");
                if (PermissionUtils.hasUsageStatsPermission(this)) {
                    AppSettings appSettings = new AppSettings(this);
                    appSettings.setShowFloating(true);
                    AnalyticsTracker.trackFloatingAction("Cooler_result", "XIAOMI_overlays_enable");
                } else {
                    AnalyticsTracker.trackFloatingAction("Cooler_result", "XIAOMI_overlays_grant");
                }
            } else {
                Logger.info(TAG, "onActivityResult----overlay display cancel");
                AnalyticsTracker.trackFloatingAction("Cooler_result", "XIAOMI_overlays_cancel");
                showToast(R.string.permission_reminder_deny);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Registered before the fragments are committed and unregistered in onDestroy, so the
        // onEvent methods cover the whole life of the activity.
        EventBus.getDefault().register(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_cooler_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppSettings appSettings = new AppSettings(this);
        // Example: a reading of 42.0 with the last cooling 10 minutes (600,000 ms) ago fails all
        // three tests, so the result fragment shows directly. A reading of 50.0, or a last cooling
        // 31 minutes ago, starts the cooler.
        long lastCoolTime = appSettings.getLastCoolerTime();
        // Cool again when hot, never cooled, or last cooled more than 30 minutes ago
        if (CpuTemperatureMonitor.getInstance().getCpuTemperature() >= 50.0F || lastCoolTime == 0 ||
                (System.currentTimeMillis() - lastCoolTime) > 1800000L) {
            CpuCoolerFragment cpuCoolerFragment = CpuCoolerFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_container, cpuCoolerFragment, "CpuCoolerFragment")
                    .commit();
            // The toolbar and, from API 21, the status bar start in the hot red; ProgressHolder
            // events repaint them as cooling goes on.
            int temperatureHotRed = getResources().getColor(R.color.temp_red_hot);
            if (toolbar != null) {
                toolbar.setBackgroundColor(temperatureHotRed);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(temperatureHotRed);
            }
        } else {
            // Skipping the cooling clears the ad model's listener, whereas a finished cooling sets
            // it to the RatioSnapshot event.
            CoolerAdModel.getInstance().setListener(null);
            CoolerResultFragment coolerResultFragment = CoolerResultFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, coolerResultFragment, "BoostResultFragment")
                    .commit();
        }
        Intent intent = getIntent();
        // Launches without the "entry_point" extra record no enter-cooler event.
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryType = intent.getStringExtra("entry_point");
            AnalyticsTracker.trackEnterCooler(entryType);
        }

        // Banner and native ads load on every creation, in either branch above.
        CoolerAdModel.getInstance().loadBanner(this);
        CoolerAdModel.getInstance().loadNative(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the latest usage watcher so no AppOpsManager callback outlives the activity.
        if (usageWatcher != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
        }
    }

    /**
     * A RatioSnapshot ends cooling. The event becomes the ad model's listener, the result fragment
     * replaces the cooler with each view in viewsByName paired by its key as a shared element, and
     * RateUs then decides whether to prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RatioSnapshot event) {
        CoolerAdModel.getInstance().setListener(event);

        CoolerResultFragment coolerResultFragment = CoolerResultFragment.newInstance();
        // Transitions need API 19; below that the swap has no enter animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionSet transitionSet = (TransitionSet) TransitionInflater.from(this)
                    .inflateTransition(R.transition.change_bounds_and_slide);
            coolerResultFragment.setSharedElementEnterTransition(transitionSet);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Set<String> keySet = event.viewsByName.keySet();
        for (String key : keySet) {
            Logger.info(TAG, "BoostResultEvent key:" + key + ", view:" + event.viewsByName.get(key));
            ft.addSharedElement(event.viewsByName.get(key), key);
        }
        ft.replace(R.id.content_container, coolerResultFragment, "BoostResultFragment").commit();
        RateUs.getInstance().showIfNeeded(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen; other items return the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }

    /**
     * Runs on the main thread because it touches views. Each event repaints the toolbar with
     * event.color, and from API 21 the status bar too, so a series of events moves the bar colors
     * as cooling progresses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ProgressHolder event) {
        Logger.info(TAG, "CoolingDownEvent :" + event.color);
        if (toolbar != null) {
            toolbar.setBackgroundColor(event.color);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(event.color);
        }
    }

    @Subscribe
    public void onEvent(DisplaySettings e) {
        // Without a threadMode this runs on the posting thread, including the AppOpsManager
        // callback thread for the watcher's post.
        Logger.info(TAG, "on event enable floating:" + e.screen);

        // Only mode 3 with all three flags set relaunches this activity with CLEAR_TOP above the
        // settings screen.
        if (e.screen == 3 && e.bringToFront && e.usageGranted && e.displayAllowed) {
            Intent intent = new Intent(this, getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(SortState e) {
        Logger.info(TAG, "on event OverlayPermissionEnable:" + e.screen + "  " + e.granted);
        // Only mode 3 concerns this screen. When granted, the activity is brought back first and
        // the label gets a suffix; then usage access is requested if missing, otherwise an event
        // with its first flag false is posted.
        if (e.screen == 3) {
            // Empty unless the overlay was granted, so only that case changes the analytics label.
            String labelSuffix = "";
            if (e.granted) {
                Intent intent = new Intent(this, getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                labelSuffix = "_XIAOMI_overlays_enable";
            }

            // With usage access already held, no settings screen or guide appears; only the
            // DisplaySettings event is posted.
            if (!PermissionUtils.hasUsageStatsPermission(this)) {
                requestUsagePermission(labelSuffix);
            } else {
                EventBus.getDefault().post(new DisplaySettings(false, true, true, 3));
            }
        }
    }

    /**
     * Keeps getIntent pointing at the newest launch, such as the CLEAR_TOP relaunches from the
     * event handlers.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
