/*
 * Runs the junk cleaning screen as a chain of fragments in content_container, driven by EventBus
 * events. onCreate loads the CleanModel ad sources and shows the scanning fragment. A
 * JunkCategoryEvent arriving after the scan completes fills the header size, shows the scan result
 * fragment and springs in the clean button. Tapping the button shows the clean fragment, and a
 * SizeHolder event then shows the cleaned size and the clean result fragment. SortState and
 * DisplaySettings events drive the usage access request: an AppOps watcher, the settings screen
 * with request code 105 and a delayed guide window. The activity is registered on the bus from
 * onCreate until onDestroy.
 */
package fast.junk.cleaner.activities;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.appmanager.CleanResultFragment;
import fast.junk.cleaner.appmanager.JunkCleanFragment;
import fast.junk.cleaner.appmanager.ScanningJunkFragment;
import fast.junk.cleaner.appmanager.ScanningJunkResultFragment;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.log.PermissionUtils;
import fast.junk.cleaner.memory.DisplaySettings;
import fast.junk.cleaner.memory.SizeHolder;
import fast.junk.cleaner.memory.SortState;
import fast.junk.cleaner.models.CleanModel;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.widgets.SpringInterpolator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each show*Fragment method uses replace, so only the latest fragment stays in content_container.
 */
public class JunkCleanActivity extends BaseActivity {

    private Toolbar toolbar;
    private AppBarLayout appBar;

    /**
     * Faded by the app bar offset listener as the bar scrolls.
     */
    private View headerInfoContainer;
    /**
     * onEvent(SizeHolder) hides this container and shows cleanResultInfoContainer in its place.
     */
    private View scanResultInfoContainer;
    private View cleanResultInfoContainer;
    private TextView cleanedJunkSize;
    private TextView headerJunkSize;
    private TextView headerJunkSizeUnit;

    /**
     * Pixel height of the theme's actionBarSize, or 0 if the attribute is missing. collapseAppBar
     * pins the app bar to this height.
     */
    private int actionBarHeight;
    /**
     * Hidden when tapped and scaled in from 0 once the scan completes.
     */
    private ImageView cleanButton;

    // Shows the permission guide shortly after the usage access settings screen is opened
    private Handler guideHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message shows the guide, but only what 0 is sent, by requestUsagePermission.
            PermissionUtils.showGuideWindow(JunkCleanActivity.this.getApplicationContext());
        }
    };

    // The watcher of the latest usage access request; the next request or onDestroy stops it
    private AppOpsManager.OnOpChangedListener usageWatcher;

    /**
     * Collapses the app bar first, so scanning runs under a bar only as tall as the toolbar.
     */
    private void showScanningFragment() {
        collapseAppBar();
        final ScanningJunkFragment fragment = ScanningJunkFragment.newInstance();
        final FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, fragment, "ScanningJunkFragment");
        transaction.commit();
    }

    /**
     * Called once the scan completes; the header already shows the total size by then.
     */
    private void showScanResultFragment() {
        final ScanningJunkResultFragment fragment = ScanningJunkResultFragment.newInstance();
        final FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, fragment, "ScanningJunkResultFragment");
        transaction.commit();
    }

    /**
     * Reached only from the clean button's click listener.
     */
    private void showCleanFragment() {
        final JunkCleanFragment fragment = JunkCleanFragment.newInstance();
        final FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, fragment, "JunkCleanFragment");
        transaction.commit();
    }

    /**
     * Shown after a SizeHolder event has filled cleanedJunkSize.
     */
    private void showCleanResultFragment() {
        final CleanResultFragment fragment = CleanResultFragment.newInstance();
        final FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, fragment, "JunkCleanResultFragment");
        transaction.commit();
    }

    /**
     * Jumps to the collapsed state without animation, then sets the height to actionBarHeight so
     * the expanded header no longer takes space. The null check covers calls made before onCreate
     * assigns appBar.
     */
    public void collapseAppBar() {
        if (appBar != null) {
            appBar.setExpanded(false, false);
            ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).height = actionBarHeight;
        }
    }

    /**
     * Reverses collapseAppBar: it restores WRAP_CONTENT before expanding, so the bar has its full
     * height to expand into.
     */
    public void expandAppBar() {
        if (appBar != null) {
            ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).height =
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            appBar.setExpanded(true, false);
        }
    }

    /**
     * labelSuffix only changes the analytics label. For example, "_XIAOMI_overlays_enable" gives
     * "usage_request_XIAOMI_overlays_enable", and "" gives "usage_request".
     */
    private void requestUsagePermission(final String labelSuffix) {
        final String tag = JunkCleanActivity.class.getSimpleName();
        Logger.info(tag, "------>requestUsagePermission:" + labelSuffix);
        AnalyticsTracker.trackFloatingAction("Clean_result",  "usage_request" + labelSuffix);
        // Below LOLLIPOP, where the usage stats op and its settings screen do not exist, nothing
        // happens: no settings screen, no listener and no guide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AppOpsManager appOpsManager = (AppOpsManager)getSystemService(
                    Context.APP_OPS_SERVICE);
            // Stops the previous watcher, so repeated requests leave only one listener registered
            // with AppOps.
            if (usageWatcher != null) {
                appOpsManager.stopWatchingMode(usageWatcher);
            }
            // Watches the usage stats op for this package. Each change rechecks the mode, and the
            // listener unregisters itself as soon as access is allowed.
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    getApplicationContext().getPackageName(),
                    usageWatcher = new AppOpsManager.OnOpChangedListener() {
                        // Keeps the DisplaySettings post to once per listener, even if onOpChanged
                        // runs again before stopWatchingMode takes effect.
                        private boolean notified = false;
                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void onOpChanged(String op, String packageName) {
                            // The mode is checked for this process's uid, against the package name
                            // the callback reports.
                            int uid = Process.myUid();
                            if(appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid,
                                    packageName) == AppOpsManager.MODE_ALLOWED) {
                                appOpsManager.stopWatchingMode(this);
                                if (!notified) {
                                    notified = true;
                                    // Posts a DisplaySettings event with all three flags true and
                                    // a last argument of 2.
                                    EventBus.getDefault().post(new DisplaySettings(true, true, true, 2));
                                }

                            }
                        }
                    });
            // Request code 105 sends the result to the usage branch of onActivityResult.
            final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 105);
            if (guideHandler != null) {
                // Drops a guide that is still pending, so quick repeated requests show it only
                // once, 500 ms after the latest request.
                if (guideHandler.hasMessages(0)) {
                    guideHandler.removeMessages(0);
                }
                guideHandler.sendEmptyMessageDelayed(0, 500L);
            }
        }
    }
    /**
     * Reports request codes 105 and 106 to analytics and may turn on the floating setting; any
     * other code is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String tag = JunkCleanActivity.class.getSimpleName();
        Logger.info(tag, "onActivityResult----usage permission " + requestCode);
        // 105: usage access settings, 106: overlay permission settings
        if (requestCode == 105) {
            // Access is checked again here rather than trusting resultCode, because the settings
            // screen does not report the user's choice.
            if (PermissionUtils.hasUsageStatsPermission(this)) {
                Logger.info(tag, "onActivityResult----usage permission grant");
                AnalyticsTracker.trackFloatingAction("Clean_result", "usage_grant");
                final AppSettings appSettings = new AppSettings(this);
                appSettings.setShowFloating(true);
            } else {
                Logger.info(tag, "onActivityResult----usage permission deny");
                AnalyticsTracker.trackFloatingAction("Clean_result", "usage_cancel");
                showToast(R.string.permission_reminder_deny);
            }
        } else if (requestCode == 106) {
            // Code 106 is handled only when PermissionUtils.isMiui() is true; otherwise the result
            // is ignored.
            if (PermissionUtils.isMiui()) {
                if (PermissionUtils.canDrawOverlays(this)) {
                    Logger.info(tag, "onActivityResult----overlay display grant back but usage disable");
                    // Floating is turned on only when both overlay and usage access are granted.
                    // Overlay access alone is only tracked.
                    if (PermissionUtils.hasUsageStatsPermission(this)) {
                        final AppSettings appSettings = new AppSettings(this);
                        appSettings.setShowFloating(true);
                        AnalyticsTracker.trackFloatingAction("Clean_result",
                                "XIAOMI_overlays_enable");
                    } else {
                        AnalyticsTracker.trackFloatingAction("Clean_result",
                                "XIAOMI_overlays_grant");
                    }
                } else {
                    Logger.info(tag, "onActivityResult----overlay display cancel");
                    AnalyticsTracker.trackFloatingAction("Clean_result", "XIAOMI_overlays_cancel");
                    showToast(R.string.permission_reminder_deny);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any fragment is shown, so events posted during the scan reach this
        // activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_junk_clean);

        // Reads the theme attribute with obtainStyledAttributes. getDimension falls back to 0, and
        // recycle returns the TypedArray once read.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize });
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar refers to this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Intent intent = getIntent();
        if (intent != null) {
            // entry_point is optional, and analytics records only intents that carry it.
            if (intent.hasExtra("entry_point")) {
                AnalyticsTracker.trackEnterJunkClean(
                        intent.getStringExtra("entry_point"));
            }
        }

        headerInfoContainer = findViewById(R.id.header_info_container);
        scanResultInfoContainer = findViewById(R.id.scan_result_info_container);
        cleanResultInfoContainer = findViewById(R.id.clean_result_info_container);

        cleanedJunkSize = (TextView)findViewById(R.id.cleaned_junk_size);
        headerJunkSize = (TextView)findViewById(R.id.header_junk_size);
        headerJunkSizeUnit = (TextView) findViewById(R.id.header_junk_size_unit);
        cleanButton = (ImageView) findViewById(R.id.do_junk_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden so the clean cannot be started twice from this screen.
                cleanButton.setVisibility(View.GONE);
                showCleanFragment();
            }
        });

        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Alpha follows how far the bar has scrolled. For example, a 300 px bar and a 56
                // px toolbar give a range of 244. Offset 0 gives alpha 1, offset -122 gives 0.5
                // and offset -244 gives 0.
                final float customMaxScroll =
                        (float) (appBarLayout.getHeight() - toolbar.getHeight());
                final float customTransition =
                        verticalOffset + customMaxScroll;
                final float currentAlpha = customTransition / customMaxScroll;
                // Offset callbacks fire on every scroll frame, so alpha is only set when it
                // changes. Once collapseAppBar pins the bar to the toolbar height there is no
                // range, and 0 / 0 is no alpha.
                if (customMaxScroll > 0 && headerInfoContainer.getAlpha() != currentAlpha) {
                    headerInfoContainer.setAlpha(currentAlpha);
                }
            }
        });

        // Facebook ads load every time. The usingDap flag then chooses between the Dap loader and
        // the Appnext loader, so only one of the two runs.
        final CleanModel cleanModel = CleanModel.getInstance();
        cleanModel.loadFacebookClean(this);
        if (ConfContainerHolderSingleton.usingDap()) {
            CleanModel.getInstance().setAdsEnabled(true);
        } else {
            CleanModel.getInstance().setAdsEnabled(false);
        }

        if (cleanModel.isAdsEnabled()) {
            cleanModel.loadDapClean(this);
        } else {
            cleanModel.loadAppnextClean(this);
        }

        // Runs last, after every view and listener that later events use has been set up.
        showScanningFragment();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and stops the AppOps watcher, so neither keeps sending
        // callbacks to this destroyed activity.
        EventBus.getDefault().unregister(this);
        if (usageWatcher != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
        }
        super.onDestroy();
    }

    /**
     * MAIN thread mode is needed because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SizeHolder cleanResult) {
        String tag = JunkCleanActivity.class.getSimpleName();
        Logger.info(tag, "cleanResultEvent:" + cleanResult.size);

        scanResultInfoContainer.setVisibility(View.GONE);
        cleanResultInfoContainer.setVisibility(View.VISIBLE);
        // A size of 0 shows the best_cleaned text in its own style instead of a number.
        if (cleanResult.size == 0L) {
            TextAppearanceSpan span = new TextAppearanceSpan(this, R.style.JunkCleanBestStyle);
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            int start = spannable.length();
            spannable.append(getString(R.string.best_cleaned));
            spannable.setSpan(span, start, spannable.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            cleanedJunkSize.setText(spannable);
        } else {
            // splitSize gives the number in [0] and the unit in [1]. The text is built as number,
            // unit, a space, then the label, with the label styled differently from the number and
            // unit.
            final String[] sizeParts = MemoryUtils.splitSize(cleanResult.size);
            TextAppearanceSpan sizeValueSpan = new TextAppearanceSpan(this, R.style.JunkSizeNumStyle);
            TextAppearanceSpan sizeUnitSpan = new TextAppearanceSpan(this, R.style.JunkSizeNumStyle);
            TextAppearanceSpan labelSpan = new TextAppearanceSpan(this, R.style.MemSizePostFixStyle);
            SpannableStringBuilder spannable = new SpannableStringBuilder();

            int start = spannable.length();
            spannable.append(sizeParts[0]);
            spannable.setSpan(sizeValueSpan, start, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = spannable.length();
            spannable.append(sizeParts[1] + " ");
            spannable.setSpan(sizeUnitSpan, start, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = spannable.length();
            spannable.append(getString(R.string.label_cleaned));
            spannable.setSpan(labelSpan, start, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            cleanedJunkSize.setText(spannable);
        }

        showCleanResultFragment();
    }

    /**
     * With no thread mode, EventBus runs this handler on the posting thread, which can be the
     * AppOps callback thread.
     */
    @Subscribe
    public void onEvent(DisplaySettings event) {
        final String tag = JunkCleanActivity.class.getSimpleName();
        Logger.info(tag, "on event enable floating:" + event.screen);
        // Only screen 2 with all three flags set brings the activity forward. startActivity with
        // CLEAR_TOP also clears any activities above it in the task.
        if (event.screen == 2 && event.bringToFront && event.usageGranted &&
                event.displayAllowed) {
            final Intent intent = new Intent(this, getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(SortState event) {
        final String tag = JunkCleanActivity.class.getSimpleName();
        Logger.info(tag, "on event OverlayPermissionEnable:" + event.screen + "  " +
                event.granted);
        // Only mode 2 is handled. A granted overlay brings this activity back to the front and sets
        // the analytics label suffix. Then usage access is requested if missing.
        if (event.screen == 2) {
            final String labelSuffix;
            if (event.granted) {
                final Intent intent = new Intent(this, getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                labelSuffix = "_XIAOMI_overlays_enable";
            } else {
                labelSuffix = "";
            }
            // When usage access is already held, a DisplaySettings event with its first flag false
            // is posted instead of a request.
            if (!PermissionUtils.hasUsageStatsPermission(this)) {
                requestUsagePermission(labelSuffix);
            } else {
                // Its first flag differs from the watcher's all-true post, and
                // onEvent(DisplaySettings) acts only when all three flags are set.
                EventBus.getDefault().post(new DisplaySettings(false, true, true, 2));
            }
        }
    }

    /**
     * The handler can run more than once during a scan, but it acts only after CleanModel reports
     * the scan complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.JunkCategoryEvent event) {
        String tag = JunkCleanActivity.class.getSimpleName();
        Logger.info(tag, "onEvent --> onScanningFinished!");

        if (CleanModel.getInstance().isScanComplete()) {
            long totalSize = CleanModel.getInstance().getTotalJunkSize();
            Logger.info(tag, "onEvent --> total size:" + totalSize);
            final String[] sizeParts = MemoryUtils.splitSize(totalSize);
            // The header shows the number and the unit in separate views, using the two parts from
            // splitSize.
            headerJunkSize.setText(sizeParts[0]);
            headerJunkSizeUnit.setText(sizeParts[1]);

            showScanResultFragment();
            // Scales X and Y from 0 to 1 over 600 ms, with the same spring interpolator on both so
            // the button grows evenly.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(cleanButton, "scaleX", 0.0F, 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(cleanButton, "scaleY", 0.0F, 1.0f);
            animatorX.setDuration(600);
            animatorX.setInterpolator(new SpringInterpolator(0.2, 16.0));
            animatorY.setDuration(600);
            animatorY.setInterpolator(new SpringInterpolator(0.2, 16.0));
            animatorX.start();
            animatorY.start();
        }
    }

    /**
     * setIntent makes later getIntent calls return the intent that relaunched this instance, not
     * the one it was created with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
