/*
 * Runs a full-screen memory boost: a rocket and star animation plays while MemoryScanner scans
 * running apps and then kills them, followed by a result card that shows the freed size and a
 * native ad. On the first pre-draw, the rocket and its circle grow in, and then
 * startBoostAnimations loops the rocket bob and the star scroll and starts the scan with
 * BoostMessageHandler. The handler collects each RunningAppInfo into runningApps, sums the
 * selected ones into boostedSize and starts killing. A boost-finished message and a 5-second
 * delayed message each set a flag, and loadAds acts only once both are set. The ad model's
 * callbacks place a card in adContainer and, after its layout, call revealResult; isFinished, set
 * in finish, turns the handler, the scale end and revealResult into no-ops.
 */
package fast.junk.cleaner.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.bumptech.glide.Glide;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.models.FastBoostAdModel;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.models.memory.RunningAppInfo;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.widgets.AspectRatioImageView;
import fast.junk.cleaner.widgets.StarCircleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FastBoostActivity extends BaseActivity {

    private static final String TAG = "FastBoostActivity";
    private RelativeLayout adContainer;
    private BoostMessageHandler messageHandler;
    private TextView messageText;
    private View rootView;
    private View translucentBgView;
    private ImageView rocketImage;
    private RelativeLayout boostViewContainer;
    private ObjectAnimator rocketAnimator;
    private StarCircleView starView;
    private ValueAnimator progressAnimator;
    /**
     * Apps that arrive through message 1, in arrival order; they are summed and passed to
     * startKilling when message 2 arrives.
     */
    private List<RunningAppInfo> runningApps;
    private int screenWidth;
    private int screenHeight;
    private View boostMessageContainer;
    /**
     * Set by the 5-second delayed message. Together with boostFinished it gates loadAds, so the
     * result never appears sooner than 5 seconds after onCreate, even if the boost completes
     * early.
     */
    private boolean minDurationElapsed;
    /**
     * Set by message 5, logged as MSG_ON_BOOST_FINISHED; this is the other half of the loadAds
     * gate.
     */
    private boolean boostFinished;
    /**
     * True once finish has run. The handler, the scale animation end and revealResult check it, so
     * nothing new starts on a closing screen.
     */
    private boolean isFinished;
    /**
     * Sum in kilobytes of memoryKb over the apps marked selectedToKill; filled in onGetFinished
     * and converted to bytes in revealResult.
     */
    private int boostedSize;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        // Set after super.finish, so messages still queued, such as the 5-second one, are dropped
        // by the handler.
        isFinished = true;
        Logger.info(TAG, "finish() ........................");
    }

    /**
     * The rocket and the stars loop until revealResult; closed before it, they are stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rocketAnimator != null) {
            rocketAnimator.cancel();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fast_boost);

        AnalyticsTracker.trackClickBoost("shortcut");

        // Full display size in pixels; screenHeight later sets how far the rocket flies up in
        // revealResult.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        rootView = findViewById(android.R.id.content);
        // Waits for the first layout, after which views have measured sizes: startBoostAnimations
        // needs them for the star range and revealResult for the reveal circle. The listener
        // removes itself so the intro plays only once, and returning true lets that frame draw.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                startScaleAnimation();
                return true;
            }
        });

        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        messageText = (TextView) findViewById(R.id.message);
        translucentBgView = findViewById(R.id.translucent_background);
        rocketImage = (ImageView) findViewById(R.id.boost_rocket);
        boostViewContainer = (RelativeLayout) findViewById(R.id.boost_view_container);
        boostMessageContainer = findViewById(R.id.boost_message_container);
        // INVISIBLE rather than GONE keeps the container laid out and measured, so revealResult
        // can size its reveal before showing it.
        boostMessageContainer.setVisibility(View.INVISIBLE);
        boostMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so they do not reach the translucent background
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        starView = (StarCircleView) findViewById(R.id.boost_star);
        // Hidden but still laid out, so its measured height is known when startBoostAnimations
        // sets the star scroll range.
        starView.setVisibility(View.INVISIBLE);

        // Starts the shared ad model loading now, while the boost runs, ahead of the fetchAd call
        // in loadAds.
        FastBoostAdModel.getInstance().load(this);

        messageHandler = new BoostMessageHandler(this);
        // enforce a minimum boost duration before the result is shown
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1000), 5000L);

        // Both gate flags start false, so loadAds does nothing until both gate messages have
        // arrived.
        minDurationElapsed = false;
        boostFinished = false;
        isFinished = false;

        if (runningApps == null) {
            runningApps = new ArrayList<>();
        }
        // With an entry_point extra, the launch is tracked under that value. Without it, the
        // launch counts as a shortcut and any pending auto-boost trigger is handled.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entry = intent.getStringExtra("entry_point");
            AnalyticsTracker.trackFastBoost(entry);
        } else {
            AnalyticsTracker.trackFastBoost("Shortcut");
            AppSettings appSettings = new AppSettings(this);
            if (appSettings.isAutoBoostTrigger()) {
                AnalyticsTracker.trackAutoBoostEvent("FBA Postpone");
                // Backdates the last auto-boost time by half the configured interval, in
                // milliseconds because it is subtracted from currentTimeMillis: an interval of
                // 14,400,000 stores now minus 7,200,000. Clearing the trigger means a later launch
                // without the extra skips this branch unless the trigger is set again.
                long triggerTime = ConfContainerHolderSingleton.getAutoBoostInterval() / 2;
                appSettings.setLastAutoBoostTime(System.currentTimeMillis() - triggerTime);
                appSettings.setAutoBoostTrigger(false);
            }
        }
    }

    /**
     * Intro animation: the rocket and its circle container scale from 0.60, overshoot to 1.15 and
     * settle at 1.0 over 400 ms with deceleration. Both receive the same value on every frame, so
     * they stay aligned.
     */
    private void startScaleAnimation() {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.60f, 1.15f, 1.0f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                Logger.info(TAG, "onAnimationUpdate:" + scale);
                rocketImage.setScaleX(scale);
                rocketImage.setScaleY(scale);
                boostViewContainer.setScaleX(scale);
                boostViewContainer.setScaleY(scale);
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs if the animator is cancelled, because onAnimationEnd follows
                // onAnimationCancel. Closed meanwhile, the boost is not started.
                if (!isFinished) {
                    startBoostAnimations();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.setDuration(400);
        scaleAnimator.start();
    }

    /**
     * Binds an AppnextAd into an inflated card: images load through Glide, texts come from the ad,
     * and a click anywhere on the card is routed to showAppnext. A null ad leaves the card
     * untouched and hidden.
     */
    private void fillAppnextAd(final View adView, final AppnextAd ad) {
        if (ad != null) {
            final AspectRatioImageView coverView = (AspectRatioImageView) adView.findViewById(R.id.coverImage);
            final ImageView iconView = (ImageView) adView.findViewById(R.id.icon);
            final TextView titleView = (TextView) adView.findViewById(R.id.title);
            final AppCompatButton downloadBtn = (AppCompatButton) adView.findViewById(R.id.action_btn);
            final RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choice_container);
            final TextView subtitleView = (TextView) adView.findViewById(R.id.detail);
            // An exception from either image load skips whatever remains in the try block, but the
            // text fields below are still filled.
            try {
                Glide.with(this).load(ad.getImageURL()).centerCrop().into(iconView);
                Glide.with(this).load(ad.getWideImageURL()).centerCrop().into(coverView);
            } catch (Exception e) {
            }
            titleView.setText(ad.getAdTitle());
            subtitleView.setText(ad.getAdDescription());
            downloadBtn.setText(ad.getButtonText());
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FastBoostAdModel.getInstance().showAppnext(ad);
                }
            });
            adView.setVisibility(View.VISIBLE);

            FastBoostAdModel.getInstance().dismissAppnext(ad);
        }
    }

    /**
     * Binds a DuNativeAd into the card; the whole card, not only the button, is the view passed to
     * registerViewForInteraction.
     */
    private void fillDuAd(final View adView, final DuNativeAd nativeAd) {
        // Skips the card unless the ad object exists and isAdLoaded() reports true.
        if (nativeAd == null || !nativeAd.isAdLoaded())
            return;
        final ImageView mNativeItemCover = (ImageView) adView.findViewById(R.id.coverImage);
        final ImageView mNativeItemIcon = (ImageView) adView.findViewById(R.id.icon);
        final TextView mNativeItemName = (TextView) adView.findViewById(R.id.title);
        final TextView mNativeItemDetail = (TextView) adView.findViewById(R.id.detail);
        final AppCompatButton mNativeItemAction = (AppCompatButton) adView.findViewById(R.id.action_btn);
        final RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choice_container);

        try {
            Glide.with(this).load(nativeAd.getIconUrl()).centerCrop().into(mNativeItemIcon);
            Glide.with(this).load(nativeAd.getImageUrl()).centerCrop().into(mNativeItemCover);
        } catch (Exception e) {
        }
        mNativeItemName.setText(nativeAd.getTitle());
        mNativeItemDetail.setText(nativeAd.getShortDesc());
        mNativeItemAction.setText(nativeAd.getCallToAction());
        nativeAd.registerViewForInteraction(adView);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds a NativeAd: the icon goes through the library's downloadAndDisplayImage, the cover
     * through Glide, and an AdChoicesView is inserted as the first child of its container.
     */
    private void fillFacebookAd(final View adView, final NativeAd facebookAd) {
        // Skips the card unless the ad exists and isAdLoaded() reports true.
        if (facebookAd == null || !facebookAd.isAdLoaded()) {
            return;
        }
        AspectRatioImageView cover = (AspectRatioImageView) adView.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) adView.findViewById(R.id.icon);
        TextView title = (TextView) adView.findViewById(R.id.title);
        final AppCompatButton action = (AppCompatButton) adView.findViewById(R.id.action_btn);
        final View clickTarget = action;
        RelativeLayout adChoice = (RelativeLayout) adView.findViewById(R.id.ad_choice_container);
        TextView detail = (TextView) adView.findViewById(R.id.detail);

        NativeAd.Image adIcon = facebookAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, icon);
        NativeAd.Image adCover = facebookAd.getAdCoverImage();
        try {
            Glide.with(this).load(adCover.getUrl()).fitCenter().into(cover);
        } catch (Exception e) {
        }
        AdChoicesView view = new AdChoicesView(this, facebookAd, true);
        adChoice.addView(view, 0);
        title.setText(facebookAd.getAdTitle());
        detail.setText(facebookAd.getAdSubtitle());
        action.setText(facebookAd.getAdCallToAction());
        // A config flag picks the registered area: true registers the whole card, and false
        // registers only the action button. The choice is also reported to analytics.
        final boolean large = ConfContainerHolderSingleton.largeInteractionForFastBoostNative();
        AnalyticsTracker.trackFastBoostNativeAd(large);
        facebookAd.registerViewForInteraction(large ? adView : clickTarget);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs for each message 1; the list keeps growing until message 2 sums it.
     */
    private void addRunningApp(RunningAppInfo app) {
        runningApps.add(app);
    }

    /**
     * Starts the looping animations and then the scan. The handler is passed along, and because it
     * was created in onCreate on the main thread, the messages it receives are handled there.
     */
    private void startBoostAnimations() {
        // The rocket bobs 20 px down and back each second, repeating until revealResult replaces
        // the animator or onDestroy cancels it.
        rocketAnimator = ObjectAnimator.ofFloat(rocketImage, View.TRANSLATION_Y, 0, 20, 0);
        rocketAnimator.setDuration(1000);
        rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rocketAnimator.start();

        LinearInterpolator linearInterpolator = new LinearInterpolator();
        starView.setVisibility(View.VISIBLE);
        // The star offset runs linearly from 0 to the star view's measured height each second, so
        // the stars scroll one full height per loop. The height is read once here, after layout
        // has happened.
        progressAnimator = ValueAnimator.ofFloat(0.0f, starView.getMeasuredHeight());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currValue = (float) animation.getAnimatedValue();
                starView.setStarOffset(0.0f, currValue);
            }
        });
        progressAnimator.setInterpolator(linearInterpolator);
        progressAnimator.setDuration(1000);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.start();

        MemoryScanner.instance.startScanning(messageHandler);
    }

    /**
     * Builds one styled line: the first two parts from splitSize, joined, in FastBoostSizeStyle,
     * followed by the fast_boost_message string in FastBoostMessageStyle.
     */
    private void showBoostedSize(long size) {
        String[] sizeParts = MemoryUtils.splitSize(size);
        TextAppearanceSpan sizeStyle = new TextAppearanceSpan(this, R.style.FastBoostSizeStyle);
        TextAppearanceSpan messageStyle = new TextAppearanceSpan(this, R.style.FastBoostMessageStyle);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // start records where each segment begins, so each span covers only its own text.
        // INCLUSIVE_EXCLUSIVE spans do not extend over text that is appended after them.
        int start = ssb.length();
        ssb.append(sizeParts[0] + sizeParts[1]);
        ssb.setSpan(sizeStyle, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = ssb.length();
        ssb.append(getResources().getString(R.string.fast_boost_message));
        ssb.setSpan(messageStyle, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageText.setText(ssb);
    }

    private void onGetStarted() {

    }

    private void onGetFinished() {
        // Reset before summing so the total covers only this pass. Only apps flagged selectedToKill
        // count, in kilobytes.
        boostedSize = 0;
        for (RunningAppInfo info : runningApps) {
            if (info.selectedToKill) {
                boostedSize += info.memoryKb;
            }
        }
        // Passes the full list, unselected entries included, together with the handler that
        // receives the kill phase's messages.
        MemoryScanner.instance.startKilling(runningApps, messageHandler);
    }

    private void onBoostStart() {

    }

    /**
     * Called on both gate messages but acts only once both flags are true. For example, a boost
     * finished at 3 s waits for the 5 s message, while a boost finished at 8 s proceeds at once.
     * From then on, a tap on the background closes the screen, and fetchAd's callbacks decide when
     * revealResult runs.
     */
    private void loadAds() {
        if (minDurationElapsed && boostFinished) {
            translucentBgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info(TAG, "click translucentBgView!");
                    FastBoostActivity.this.finish();
                }
            });
            // Each branch that places a card ties revealResult to a one-shot global layout
            // listener on adContainer, so the result appears only after the ad card has been laid
            // out. onFailed reveals at once.
            FastBoostAdModel.getInstance().fetchAd(new FastBoostAdModel.AdListener() {
                @Override
                public void onFailed() {
                    revealResult();
                    Logger.info(TAG, "failed to loaded!");
                }

                @Override
                public void onNativeView(ViewGroup nativeView) {
                    if (nativeView != null) {
                        // A View can have only one parent, so the view is detached from any
                        // earlier container first; otherwise addView would throw.
                        adContainer.removeAllViews();
                        if (nativeView.getParent() != null) {
                            ViewGroup parent = (ViewGroup) nativeView.getParent();
                            if (parent != null) {
                                parent.removeView(nativeView);
                            }
                        }
                        // The listener removes itself on the first layout pass, so this card
                        // triggers revealResult once, after the card has a size.
                        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                revealResult();
                            }
                        });
                        adContainer.addView(nativeView);
                    }

                    Logger.info(TAG, "admob ad loaded!");
                }

                @Override
                public void onAppnextLoaded(AppnextAd ad) {
                    if (ad != null) {
                        // Inflated with adContainer as the parent for layout params but not
                        // attached; addView attaches it after the listener is registered.
                        View view = LayoutInflater.from(FastBoostActivity.this).inflate(R.layout.card_native_ad_medium_lock_screen, adContainer, false);
                        fillAppnextAd(view, ad);
                        adContainer.removeAllViews();
                        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                revealResult();
                            }
                        });
                        adContainer.addView(view);
                        Logger.info(TAG, "appnext ad loaded!");
                    } else {
                        // No Appnext ad yet (one may still come later): the result is not held back.
                        revealResult();
                    }
                }

                @Override
                public void onDuapsLoaded(DuNativeAd nativeAd) {
                    if (FastBoostActivity.this == null || nativeAd == null)
                        return;

                    View adView = LayoutInflater.from(FastBoostActivity.this).inflate(R.layout.card_native_ad_du_lock_screen, adContainer, false);
                    fillDuAd(adView, nativeAd);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            revealResult();
                        }
                    });
                }

                @Override
                public void onFacebookLoaded(NativeAd fbAd) {
                    // If the ad is not loaded, fillFacebookAd returns early and leaves the card as
                    // inflated. The card is still added, and the reveal still follows its layout.
                    View adView = LayoutInflater.from(FastBoostActivity.this).inflate(R.layout.card_native_ad_medium_lock_screen, adContainer, false);
                    fillFacebookAd(adView, fbAd);
                    adContainer.removeAllViews();
                    adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            revealResult();
                        }
                    });
                    adContainer.addView(adView);
                    Logger.info(TAG, "fb ad loaded!");
                }
            });
        }
    }

    /**
     * Ends the boost: stops the star loop, reveals the message container, sends the rocket off the
     * top of the screen and writes the freed size. Returns at once if the screen is closing.
     */
    private void revealResult() {
        if (isFinished) {
            return;
        }
        // Any exception thrown in this block is caught and ignored, so the steps after the failing
        // one are skipped.
        try {
            progressAnimator.cancel();

            Animator messageAnimator;
            // On API 21 and later, a circular reveal grows out of the rocket circle; on older
            // versions, the container fades in from alpha 0.
            if (Build.VERSION.SDK_INT >= 21) {
                // The circle is centred horizontally, half a circle height above the container
                // bottom, and grows from the circle radius to the larger container side. For a
                // 1080×1920 container and a 600 px circle, the centre is (540, 1620) and the
                // radius goes from 300 to 1920.
                int centerX = boostMessageContainer.getMeasuredWidth() / 2;
                int bottom = boostMessageContainer.getMeasuredHeight();
                int circleHeight = boostViewContainer.getMeasuredHeight();
                int centerY = bottom - circleHeight / 2;
                int startRadius = circleHeight / 2;
                int endRadius = Math.max(boostMessageContainer.getMeasuredHeight(), boostMessageContainer.getMeasuredWidth());
                messageAnimator = android.view.ViewAnimationUtils.createCircularReveal(boostMessageContainer, centerX, centerY, startRadius, endRadius);

            } else {
                messageAnimator = ObjectAnimator.ofFloat(boostMessageContainer, View.ALPHA, 0f, 1f);
            }
            messageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The container was INVISIBLE and is shown only when the animation starts, so
                    // it stays hidden through the 60 ms start delay.
                    boostMessageContainer.setPivotX(0);
                    boostMessageContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            messageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            messageAnimator.setDuration(400);
            messageAnimator.setStartDelay(60);
            messageAnimator.start();

            // The infinite bobbing animator is cancelled before the field is replaced, so it no
            // longer drives the rocket's translation during the flight.
            if (rocketAnimator.isRunning()) {
                rocketAnimator.cancel();
            }

            // Moves the rocket up by the full screen height over 400 ms with acceleration, which
            // carries it off screen from its current place.
            rocketAnimator = ObjectAnimator.ofFloat(rocketImage, View.TRANSLATION_Y, 0, -screenHeight);
            rocketAnimator.setInterpolator(new AccelerateInterpolator());
            rocketAnimator.setDuration(400);
            rocketAnimator.start();

            // boostedSize is in kilobytes; multiplying by 1024L in long arithmetic gives bytes, so
            // 51,200 KB becomes 52,428,800.
            showBoostedSize(boostedSize * 1024L);
        } catch (Exception e) {
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages such as the 5-second one do not
     * keep the activity strongly reachable. A cleared reference or a finished activity causes the
     * message to be dropped.
     */
    private static final class BoostMessageHandler extends Handler {

        private WeakReference<FastBoostActivity> activityRef;

        public BoostMessageHandler(FastBoostActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FastBoostActivity activity = activityRef.get();
            if (activity == null || activity.isFinished) {
                return;
            }
            // Codes 0 to 5 are named in the log lines, and 1000 is the delayed message posted in
            // onCreate. Any other code is ignored.
            switch (msg.what) {
                case 0:
                    Logger.info(TAG, "MSG_ON_GET_STARTED");
                    activity.onGetStarted();
                    break;
                case 1:
                    Logger.info(TAG, "MSG_ON_GET_APP");
                    // For code 1, msg.obj must be a RunningAppInfo, or this cast throws.
                    activity.addRunningApp((RunningAppInfo) msg.obj);
                    break;
                case 2:
                    Logger.info(TAG, "MSG_ON_GET_FINISHED");
                    activity.onGetFinished();
                    break;
                case 3:
                    Logger.info(TAG, "MSG_ON_BOOST_START");
                    activity.onBoostStart();
                    break;
                case 4:
                    Logger.info(TAG, "MSG_ON_BOOST_IN_PROGRESS");
                    break;
                case 5:
                    Logger.info(TAG, "MSG_ON_BOOST_FINISHED");
                    // The flag is set before loadAds runs, so the gate sees the new value.
                    activity.boostFinished = true;
                    activity.loadAds();
                    break;
                case 1000:
                    Logger.info(TAG, "MSG_MIN_BOOST_DURATION");
                    // Same order as code 5: the flag first, then the gate check in loadAds.
                    activity.minDurationElapsed = true;
                    activity.loadAds();
                    break;
                default:
                    break;
            }
        }
    }

}
