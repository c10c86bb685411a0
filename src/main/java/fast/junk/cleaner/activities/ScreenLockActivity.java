package fast.junk.cleaner.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Date;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.memory.BatteryStatusEvent;
import fast.junk.cleaner.memory.ChargeTickEvent;
import fast.junk.cleaner.memory.ActiveFlag;
import fast.junk.cleaner.models.BatteryStatusMonitor;
import fast.junk.cleaner.models.ScreenLockAdModel;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.widgets.BlinkImageView;
import fast.junk.cleaner.widgets.DotProgress;

/**
 * Smart charging screen shown over the keyguard while the charger is in: battery level, charging
 * state, time to full and the three charging stages (speed up to 80 %, continuous up to 100 %,
 * then the trickle window), with the lock-screen ad below when one is ready. It closes when the
 * charger is pulled or the close button is tapped.
 */
public class ScreenLockActivity extends BaseActivity {

    /**
     * The battery level where the speed stage ends and the continuous stage begins.
     */
    private static final int CONTINUOUS_PERCENT = 80;

    private TextView timeText;
    private TextView dateText;
    private TextView percentText;
    private TextView stateText;
    private TextView timeToFullText;
    private BlinkImageView[] stageIcons;
    private DotProgress speedDots;
    private DotProgress continuousDots;
    private View adFrame;
    private ViewGroup adContainer;

    /**
     * Called from a receiver with a non-activity context, so the activity gets a task of its own.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScreenLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen appear over the keyguard without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen_lock);

        timeText = (TextView) findViewById(R.id.lock_time);
        dateText = (TextView) findViewById(R.id.lock_date);
        percentText = (TextView) findViewById(R.id.battery_percent);
        stateText = (TextView) findViewById(R.id.charging_state);
        timeToFullText = (TextView) findViewById(R.id.time_to_full);
        stageIcons = new BlinkImageView[]{
                (BlinkImageView) findViewById(R.id.stage_speed),
                (BlinkImageView) findViewById(R.id.stage_continuous),
                (BlinkImageView) findViewById(R.id.stage_trickle)};
        speedDots = (DotProgress) findViewById(R.id.speed_dots);
        continuousDots = (DotProgress) findViewById(R.id.continuous_dots);
        adFrame = findViewById(R.id.ad_frame);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered before the first fill, so updates arriving meanwhile are also drawn.
        EventBus.getDefault().register(this);
        updateBatteryViews();
        fetchAd();
    }

    @Override
    protected void onDestroy() {
        // Blinking is stopped for every stage icon when the screen goes.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        for (BlinkImageView icon : stageIcons) {
            icon.stopBlink();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryStatusEvent event) {
        updateBatteryViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChargeTickEvent event) {
        updateBatteryViews();
    }

    /**
     * Posted by PowerConnectionReceiver; unplugging closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActiveFlag event) {
        // A plug-in event is ignored. The screen stays up.
        if (!event.connected) {
            finish();
        }
    }

    /**
     * Redraws the clock, level and stages from the monitor on every battery or tick event. With no
     * ad, only the clock and battery views change.
     */
    private void updateBatteryViews() {
        BatteryStatusMonitor monitor = BatteryStatusMonitor.getInstance();
        int percent = monitor.getPercent();
        Date now = new Date();
        timeText.setText(DateFormat.getTimeFormat(this).format(now));
        dateText.setText(DateFormat.getMediumDateFormat(this).format(now));
        percentText.setText(getString(R.string.screen_lock_percent_fmt, percent));

        if (!monitor.isCharging()) {
            stateText.setText(R.string.screen_lock_not_charging);
            timeToFullText.setText("");
        } else if (percent < 100) {
            stateText.setText(R.string.screen_lock_charging);
            // seconds to full
            int minutes = monitor.getTickleDelay() / 60;
            timeToFullText.setText(getString(R.string.screen_lock_time_to_full_fmt,
                    minutes / 60, minutes % 60));
        } else {
            stateText.setText(R.string.screen_lock_charged);
            // Seconds round up to whole minutes: 61 s shows 2, 60 s shows 1, 0 shows 0.
            timeToFullText.setText(getString(R.string.screen_lock_trickle_fmt,
                    (monitor.getRemainingSeconds() + 59) / 60));
        }

        // Stage 0 is below 80 %, stage 1 is 80 to 99 %, and stage 2 is 100 %.
        int stage = percent < CONTINUOUS_PERCENT ? 0 : (percent < 100 ? 1 : 2);
        for (int i = 0; i < stageIcons.length; i++) {
            // Only the current stage blinks, and only while charging. Passed stages are opaque.
            // The current and later stages are dim when not charging.
            if (i == stage && monitor.isCharging()) {
                stageIcons[i].startBlink();
            } else {
                stageIcons[i].stopBlink();
                if (i < stage) {
                    stageIcons[i].showOpaque();
                } else {
                    stageIcons[i].showMinAlpha();
                }
            }
        }
        // three dots between two stages fill as the level moves through the stage
        speedDots.setStep(stage > 0 ? 2 : percent * 3 / CONTINUOUS_PERCENT - 1);
        // Step -1 means no dot, and 2 means a stage passed. Speed: 26 % gives -1, 27 % gives 0, 54
        // % gives 1. Continuous: 86 % gives -1, 87 % gives 0, 94 % gives 1.
        continuousDots.setStep(stage > 1 ? 2 : (stage == 1
                ? (percent - CONTINUOUS_PERCENT) * 3 / (100 - CONTINUOUS_PERCENT) - 1 : -1));
    }

    private void fetchAd() {
        ScreenLockAdModel.getInstance().fetchAd(new ScreenLockAdModel.ScreenLockAdListener() {
            @Override
            public void onAppnextLoaded(final AppnextAd ad) {
                // Any of these callbacks may come after the screen has closed, so each checks
                // first.
                if (ad == null || isFinishing()) {
                    return;
                }
                View adView = showCard(R.layout.card_native_ad_medium_lock_screen);
                fillCard(adView, ad.getImageURL(), ad.getWideImageURL(), ad.getAdTitle(),
                        ad.getAdDescription(), ad.getButtonText());
                // Appnext clicks go through the model, not through an SDK-registered view.
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScreenLockAdModel.getInstance().showAppnext(ad);
                    }
                });
                ScreenLockAdModel.getInstance().dismissAppnext(ad);
            }

            @Override
            public void onDuapsLoaded(com.duapps.ad.DuNativeAd ad) {
                if (ad == null || !ad.isAdLoaded() || isFinishing()) {
                    return;
                }
                View adView = showCard(R.layout.card_native_ad_du_lock_screen);
                fillCard(adView, ad.getIconUrl(), ad.getImageUrl(), ad.getTitle(), ad.getShortDesc(), ad.getCallToAction());
                ad.registerViewForInteraction(adView);
            }

            @Override
            public void onFacebookLoaded(NativeAd ad) {
                if (ad == null || !ad.isAdLoaded() || isFinishing()) {
                    return;
                }
                View adView = showCard(R.layout.card_native_ad_medium_lock_screen);
                // Facebook's icon is fetched by its own SDK, so no icon URL is passed to fillCard.
                fillCard(adView, null, ad.getAdCoverImage().getUrl(), ad.getAdTitle(), ad.getAdSubtitle(), ad.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), (ImageView) adView.findViewById(R.id.icon));
                ((RelativeLayout) adView.findViewById(R.id.ad_choice_container))
                        .addView(new AdChoicesView(ScreenLockActivity.this, ad, true), 0);
                // The remote config picks the click area, and the choice is reported.
                boolean large = ConfContainerHolderSingleton.largeInteractionForLockNative();
                AnalyticsTracker.trackLockNativeAd(large);
                ad.registerViewForInteraction(large ? adView : adView.findViewById(R.id.action_btn));
            }

            @Override
            public void onAdmobLoaded(com.google.android.gms.ads.AdView admobAd) {
                if (admobAd == null || isFinishing()) {
                    return;
                }
                // A view with a parent cannot be added again, so the AdMob view is detached first.
                if (admobAd.getParent() != null) {
                    ((ViewGroup) admobAd.getParent()).removeView(admobAd);
                }
                adContainer.removeAllViews();
                adContainer.addView(admobAd);
                adFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    private View showCard(int layoutId) {
        // Inflated with the container for its layout params but not attached. Every ad replaces
        // the last card, so only one ad shows.
        View adView = LayoutInflater.from(this).inflate(layoutId, adContainer, false);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);
        adFrame.setVisibility(View.VISIBLE);
        return adView;
    }

    private void fillCard(View adView, String iconUrl, String coverUrl, String title, String detail,
                          String action) {
        // Image load failures are ignored, and the text fields below are still filled.
        try {
            if (iconUrl != null) {
                Glide.with(this).load(iconUrl).centerCrop().into((ImageView) adView.findViewById(R.id.icon));
            }
            Glide.with(this).load(coverUrl).centerCrop().into((ImageView) adView.findViewById(R.id.coverImage));
        } catch (Exception e) {
        }
        ((TextView) adView.findViewById(R.id.title)).setText(title);
        ((TextView) adView.findViewById(R.id.detail)).setText(detail);
        ((AppCompatButton) adView.findViewById(R.id.action_btn)).setText(action);
    }
}
