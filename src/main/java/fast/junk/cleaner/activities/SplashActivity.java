/*
 * Plays a three-step intro and then either opens the main screen or asks for policy consent. First
 * the name slides up, then the first image fades in, then the second fades in while spinning; only
 * then is proceedTask posted. Moving on needs both the end of that intro and the ad model's init,
 * which may finish first or second. If init is already done, proceedTask acts; otherwise the
 * InitDoneEvent handler acts once isReadyToProceed is set. The activity registers for events in
 * onResume, and onPause unregisters it, drops the pending task and finishes it.
 */
package fast.junk.cleaner.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.models.SplashAdModel;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends BaseActivity {

    private ImageView startImage1;
    private ImageView startImage2;
    private TextView appNameText;
    /**
     * Runs proceedTask on the UI thread; onPause removes it if it is still queued.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-created from the context before each read or write rather than kept up to date.
     */
    AppSettings agreement;
    ObjectAnimator buttonFadeIn;
    private Button policyButton;
    /**
     * Set when the intro ends and reset in onResume, so an init event that arrives earlier does
     * nothing.
     */
    private boolean isReadyToProceed;
    private TextView agreeText;
    private TextView policyText;

    /**
     * Joins two strings into one label, each styled by its own span. start is taken before each
     * append, so each span covers only its own part. With INCLUSIVE_EXCLUSIVE, text inserted later
     * at a span's start joins that span, while text inserted at its end does not.
     */
    private void setupAppName() {
        TextAppearanceSpan boldSpan = new TextAppearanceSpan(this, R.style.SplashNameSuper);
        TextAppearanceSpan normalSpan = new TextAppearanceSpan(this, R.style.SplashNameCleaner);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int start = ssb.length();
        ssb.append(getResources().getString(R.string.splash_app_name_super));
        ssb.setSpan(boldSpan, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        start = ssb.length();
        ssb.append(getResources().getString(R.string.splash_app_name_cleaner));
        ssb.setSpan(normalSpan, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        appNameText.setText(ssb);
    }

    /**
     * Runs on the main thread when the intro ends. If init is not done yet, it only marks
     * readiness and leaves the rest to onEvent. With consent already recorded, it opens the main
     * screen and shows an interstitial; otherwise it reveals the consent button with a 500 ms
     * fade, along with both texts.
     */
    private Runnable proceedTask = new Runnable() {

        @Override
        public void run() {
            isReadyToProceed = true;
            agreement = new AppSettings(SplashActivity.this);
            if (SplashAdModel.getInstance().isInitialized()) {
                if (agreement.isPolicyButtonClicked()) {

                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashAdModel.getInstance().showInterstitial(SplashActivity.this);
                } else {
                    policyButton.setVisibility(View.VISIBLE);
                    buttonFadeIn.start();
                    agreeText.setVisibility(View.VISIBLE);
                    policyText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the status bar colour needs API 21; it is done before super.onCreate and before
        // the layout is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_blue_light));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startImage1 = (ImageView) findViewById(R.id.start_img1);
        startImage2 = (ImageView) findViewById(R.id.start_img2);
        appNameText = (TextView) findViewById(R.id.app_name);
        policyButton = (Button) findViewById(R.id.policy_button);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is saved before navigating, so later launches skip the prompt.
                agreement = new AppSettings(SplashActivity.this);
                agreement.setPolicyButtonClicked(true);
                // When the charge-lock feature is on and screen lock is not yet enabled, the user
                // goes to the smart-lock screen, with no interstitial, instead of the main screen.
                if(ConfContainerHolderSingleton.enableChargeLock() && !agreement.isScreenLockEnabled()) {
                    startActivity(new Intent(SplashActivity.this, EnableSmartLockActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashAdModel.getInstance().showInterstitial(SplashActivity.this);
                }
            }
        });
        // With the feature off, the screen-lock setting is forced off on every launch. agreement
        // is normally still null here because the click listener has not run yet.
        if(!ConfContainerHolderSingleton.enableChargeLock()) {
            if(agreement == null) {
                agreement = new AppSettings(this);
            }
            agreement.setScreenLockEnabled(false);
        }

        policyText = (TextView) findViewById(R.id.policy_text);
        SpannableString spannString = new SpannableString(getResources().getString(R.string.policy_string));
        // The underline spans the whole policy string.
        spannString.setSpan(new UnderlineSpan(), 0, spannString.length(), 0);
        policyText.setText(spannString);
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to open the page, such as no app that can handle the view intent, is
                // swallowed, and the tap then does nothing.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cleaner-app.example/terms.html"));
                    startActivity(browserIntent);
                }catch (Exception ignored){

                }
            }
        });
        agreeText = (TextView) findViewById(R.id.agree);
        setupAppName();
        // Only the height is used, to size the name's slide.
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        Log.d("SplashActivity", "textView.getY" + appNameText.getTranslationY());
        // Starts the name half a screen below its place and slides it back over 1000 ms; for
        // example, a 1920 px tall screen gives a 960 px start offset. height / 2 uses integer
        // division.
        ObjectAnimator textTranslate = ObjectAnimator.ofFloat(appNameText, "translationY", height / 2, 0);
        final ObjectAnimator imageFadeIn = ObjectAnimator.ofFloat(startImage1, "alpha", 0.0f, 1.0f);
        imageFadeIn.setDuration(1500);
        imageFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        textTranslate.setDuration(1000);
        // The listener is added after start yet still hears the end, because no animation frame
        // runs on this thread before onCreate returns.
        textTranslate.start();
        textTranslate.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startImage1.setVisibility(View.VISIBLE);
                imageFadeIn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        imageFadeIn.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startImage2.setVisibility(View.VISIBLE);
                PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                // Two full turns while fading in, over 2000 ms, which makes the whole intro about
                // 1000 + 1500 + 2000 = 4500 ms.
                PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", 0f, 720f);
                ObjectAnimator revealAnimator = ObjectAnimator.ofPropertyValuesHolder(startImage2, alphaHolder, rotationHolder);
                revealAnimator.setDuration(2000);
                revealAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posted through mainHandler so that onPause can remove it.
                        mainHandler.post(proceedTask);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                revealAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Created last, but only proceedTask or onEvent use it, and both run after the intro, so
        // it exists by then.
        buttonFadeIn = ObjectAnimator.ofFloat(policyButton, "alpha", 0.0f, 1.0f);
        buttonFadeIn.setDuration(500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered by EventBus only while the activity is registered, between onResume and onPause.
     * It mirrors proceedTask: it acts only if the intro has ended, and otherwise does nothing,
     * leaving the decision to proceedTask.
     */
    @Subscribe
    public void onEvent(SplashAdModel.InitDoneEvent event) {
        Logger.info("SplashActivity", "OnInitialized ....");
        agreement = new AppSettings(SplashActivity.this);
        if (isReadyToProceed) {
            if (agreement.isPolicyButtonClicked()) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashAdModel.getInstance().showInterstitial(SplashActivity.this);
            } else {
                policyButton.setVisibility(View.VISIBLE);
                buttonFadeIn.start();
                agreeText.setVisibility(View.VISIBLE);
                policyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for any reason, including starting the next screen, unregisters, cancels a
        // queued proceedTask and finishes, so the splash is never returned to.
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacks(proceedTask);
        finish();
    }

    @Override
    public void onResume() {

        super.onResume();
        EventBus.getDefault().register(this);
        // Cleared so that readiness can come only from this run's intro.
        isReadyToProceed = false;
        // Starts loading the ad model; proceedTask checks isInitialized, and onEvent handles
        // InitDoneEvent.
        SplashAdModel.getInstance().load(this);

    }
}
