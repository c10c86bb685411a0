/*
 * Runs the phone boost flow as a chain of fragments in one container. A scanning fragment comes
 * first. A MemorySnapshot event on the EventBus swaps in the boost fragment with shared-element
 * transitions, and a BoostDoneEvent swaps in the result fragment. onCreate also records the entry
 * point, postpones a pending auto boost and starts ad loading in BoostModel. SortState and
 * DisplaySettings events of mode 1 drive a permission flow: usage access is requested through the
 * settings screen, while an AppOpsManager watcher and a delayed guide window run alongside it.
 * onActivityResult then records the outcome.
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
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.transition.TransitionSet;
import android.view.MenuItem;

import java.util.Set;

import fast.junk.cleaner.R;
import fast.junk.cleaner.memory.BoostDoneEvent;
import fast.junk.cleaner.memory.DisplaySettings;
import fast.junk.cleaner.memory.MemorySnapshot;
import fast.junk.cleaner.memory.SortState;
import fast.junk.cleaner.appmanager.BoostFragment;
import fast.junk.cleaner.appmanager.BoostResultFragment;
import fast.junk.cleaner.appmanager.ScanningAppsFragment;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.PermissionUtils;
import fast.junk.cleaner.log.RateUs;
import fast.junk.cleaner.models.BoostModel;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BoostActivity extends BaseActivity {
    private static final String TAG = "BoostActivity";

    // Shows the permission guide shortly after the usage access settings screen opens
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The message contents are ignored, so any message shows the guide. In this class the
            // only message sent is the delayed 0 from requestUsagePermission.
            PermissionUtils.showGuideWindow(getApplicationContext());
        }
    };

    // The watcher of the latest usage access request; the next request or onDestroy stops it
    private AppOpsManager.OnOpChangedListener usageWatcher;

    /**
     * Watches the usage stats op, opens the usage access settings and schedules the guide window.
     * Does nothing below API 21, where neither exists. labelSuffix is appended to the analytics label.
     */
    private void requestUsagePermission(String labelSuffix) {
        Logger.info(TAG, "------>requestUsagePermission:" + labelSuffix);
        // The analytics label is "usage_request" followed by the suffix, so an empty suffix gives
        // plain "usage_request".
        AnalyticsTracker.trackFloatingAction("Boost_result", "usage_request" + labelSuffix);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // Stopping the previous watcher first keeps at most one listener registered from this
            // activity, so repeated requests do not pile up callbacks.
            if (usageWatcher != null) {
                appOps.stopWatchingMode(usageWatcher);
            }
            appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getApplicationContext().getPackageName(),
                    usageWatcher = new AppOpsManager.OnOpChangedListener() {
                        // Guards the post below so it happens at most once per watcher, even if
                        // the callback fires again before stopWatchingMode takes effect.
                        private boolean permissionGranted = false;

                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            // The op is checked for this process's uid and the package named in
                            // the callback. Only MODE_ALLOWED counts; any other mode leaves the
                            // watcher running and posts nothing.
                            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                    android.os.Process.myUid(), packageName);
                            if (mode == AppOpsManager.MODE_ALLOWED) {
                                // The watcher removes itself as soon as access is allowed, so a
                                // grant is reported once and later op changes are not watched.
                                appOps.stopWatchingMode(this);
                                if (!permissionGranted) {
                                    permissionGranted = true;
                                    // mode 1: boost screen
                                    EventBus.getDefault().post(new DisplaySettings(true, true, true, 1));
                                }
                            }
                        }
                    });

            // Request code 103 routes the return from the settings screen to the usage access
            // branch of onActivityResult.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 103);

            if (handler != null) {
                // Clearing a pending message before sending keeps just one guide scheduled. Two
                // requests 200 ms apart show the guide once, 500 ms after the second.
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

        // 103: usage access request, 104: overlay permission request
        if (requestCode == 103) {
            // The result code is not used. The grant is judged by reading the usage permission
            // again after the settings screen returns.
            if (PermissionUtils.hasUsageStatsPermission(this)) {
                Logger.info(TAG, "onActivityResult----usage permission grant");
                AnalyticsTracker.trackFloatingAction("Boost_result", "usage_grant");
                AppSettings appSettings = new AppSettings(this);
                // A grant turns on the floating setting. A denial only logs, tracks and shows the
                // reminder toast.
                appSettings.setShowFloating(true);
            } else {
                Logger.info(TAG, "onActivityResult----usage permission deny");
                AnalyticsTracker.trackFloatingAction("Boost_result", "usage_cancel");
                showToast(R.string.permission_reminder_deny);
            }
        } else if (requestCode == 104 && PermissionUtils.isMiui()) {
            if (PermissionUtils.canDrawOverlays(this)) {
                Logger.info(TAG, "onActivityResult----overlay display grant back but usage disable");

                if (PermissionUtils.hasUsageStatsPermission(this)) {
                    AppSettings appSettings = new AppSettings(this);
                    appSettings.setShowFloating(true);
                    AnalyticsTracker.trackFloatingAction("Boost_result", "XIAOMI_overlays_enable");
                } else {
                    AnalyticsTracker.trackFloatingAction("Boost_result", "XIAOMI_overlays_grant");
                }
            } else {
                Logger.info(TAG, "onActivityResult----overlay display cancel");
                AnalyticsTracker.trackFloatingAction("Boost_result", "XIAOMI_overlays_cancel");
                showToast(R.string.permission_reminder_deny);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_boost_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Registered here and unregistered in onDestroy, so the onEvent methods below receive
        // events for the activity's whole life.
        EventBus.getDefault().register(this);

        // The scanning fragment always starts the flow. The later fragments replace it in the same
        // container.
        ScanningAppsFragment scanningAppsFragment = ScanningAppsFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, scanningAppsFragment, "ScanningAppsFragment")
                .commit();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            AnalyticsTracker.trackEnterBoost(entryPoint);
        }
        AppSettings settings = new AppSettings(this);
        // When the auto boost trigger flag is set, opening this screen counts as a postponement.
        // The last auto boost time is moved half an interval into the past and the flag is
        // cleared. Example: an interval of 3,600,000 ms gives 1,800,000, so the stored time
        // becomes 30 minutes before now.
        if (settings.isAutoBoostTrigger()) {
            AnalyticsTracker.trackAutoBoostEvent("BA Postpone");
            long autoBoostInterval = ConfContainerHolderSingleton.getAutoBoostInterval();
            long autoBoostPostponeTime = autoBoostInterval / 2;
            settings.setLastAutoBoostTime(System.currentTimeMillis() - autoBoostPostponeTime);
            settings.setAutoBoostTrigger(false);
        }
        // loadFacebookBoost runs on every creation, whatever the ads flag says.
        BoostModel.getInstance().loadFacebookBoost(this);

        // The model's ads flag mirrors usingDap on each creation.
        if (ConfContainerHolderSingleton.usingDap()) {
            BoostModel.getInstance().setAdsEnabled(true);
        } else {
            BoostModel.getInstance().setAdsEnabled(false);
        }

        // The flag is read back from the model to pick the loader, so exactly one of loadDapBoost
        // and loadAppnextBoost runs here.
        if (BoostModel.getInstance().isAdsEnabled()) {
            BoostModel.getInstance().loadDapBoost(this);
        } else {
            BoostModel.getInstance().loadAppnextBoost(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the latest usage watcher so AppOpsManager keeps no callback into this ended
        // activity.
        if (usageWatcher != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
        }
    }

    /**
     * A MemorySnapshot ends the scanning step. The handler builds the boost fragment, hands it the
     * snapshot and swaps it in on the main thread, which fragment transactions require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MemorySnapshot event) {
        BoostFragment boostFragment = BoostFragment.newInstance();
        // Transitions exist from API 19; older devices get a plain replacement without the enter
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionSet transitionSet = (TransitionSet)
                    TransitionInflater.from(this).inflateTransition(R.transition.change_bounds_and_slide);
            boostFragment.setSharedElementEnterTransition(transitionSet);
        }

        boostFragment.setBoostData(event);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Set<String> keySet = event.viewsByName.keySet();
        // Each key is the transition name a view in the new fragment must carry to pair with the
        // mapped view. An empty map gives a replacement without shared elements.
        for (String key : keySet) {
            ft.addSharedElement(event.viewsByName.get(key), key);
        }
        ft.replace(R.id.content_container, boostFragment, "BoostFragment").commit();
    }

    /**
     * Stores the result on the BoostModel singleton before the result fragment is built, then
     * swaps that fragment in with the same transition but no shared elements. Afterwards it lets
     * RateUs decide whether to prompt and retitles the action bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BoostDoneEvent boostDoneEvent) {
        BoostModel.getInstance().setBoostResult(boostDoneEvent);

        BoostResultFragment boostResultFragment = BoostResultFragment.newInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionSet transitionSet = (TransitionSet) TransitionInflater.from(this)
                    .inflateTransition(R.transition.change_bounds_and_slide);
            boostResultFragment.setSharedElementEnterTransition(transitionSet);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, boostResultFragment, "BoostResultFragment").commit();

        RateUs.getInstance().showIfNeeded(this);
        getSupportActionBar().setTitle(R.string.title_phone_boosted);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen; other items take the superclass result.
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
     * Without a threadMode this runs on the posting thread, which for the watcher's post is the
     * thread AppOpsManager calls back on. Only mode 1 with all three flags set relaunches this
     * activity with CLEAR_TOP, bringing it back above the settings screen.
     */
    @Subscribe
    public void onEvent(DisplaySettings e) {
        Logger.info(TAG, "on event enableFloating:" + e.screen + "  " + e.usageGranted + "  " + e.displayAllowed);

        if (e.screen == 1 && e.bringToFront && e.displayAllowed && e.usageGranted) {
            Intent intent = new Intent(this, getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(SortState e) {
        Logger.info(TAG, "on event OverlayPermissionEnable:" + e.screen + "  " + e.granted);
        // Only mode 1 concerns this screen. When granted, the activity is brought back first and
        // the label gets a suffix; then usage access is requested if missing, otherwise an event
        // with its first flag false is posted.
        if (e.screen == 1) {
            // Stays empty unless the overlay was granted, so the analytics label changes only in
            // that case.
            String labelSuffix = "";
            if (e.granted) {
                Intent intent = new Intent(this, getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                labelSuffix = "_XIAOMI_overlays_enable";
            }

            // If usage access is already held, no settings screen opens and no guide is scheduled;
            // only the DisplaySettings event is posted.
            if (!PermissionUtils.hasUsageStatsPermission(this)) {
                requestUsagePermission(labelSuffix);
            } else {
                EventBus.getDefault().post(new DisplaySettings(false, true, true, 1));
            }
        }
    }

    /**
     * Replaces the stored intent so later getIntent calls see the newest launch, such as the
     * CLEAR_TOP relaunches started by the event handlers, instead of the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
