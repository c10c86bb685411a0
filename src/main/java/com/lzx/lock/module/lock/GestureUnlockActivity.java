package com.lzx.lock.module.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.lzx.lock.base.BaseActivity;
import com.lzx.lock.service.LockService;
import com.lzx.lock.utils.SpUtil;
import com.lzx.lock.widget.LockPatternView;

import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.applock.R;

/**
 * The unlock screen. Over a locked app (extra "package") the right gesture lets the app show;
 * opened from the home screen it leads to the list of apps to lock.
 */
public class GestureUnlockActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    public static final String EXTRA_PACKAGE = "package";

    public interface LargeInteractionCallback {
        boolean largeInteractionForAppLock();
    }

    /**
     * Static, so it is set once for every instance. While it is unset, only the action button
     * takes ad clicks.
     */
    private static LargeInteractionCallback largeInteractionCB;

    private TextView tips;
    private LockPatternView patternView;

    public static void setupLargeInteractionCB(LargeInteractionCallback callback) {
        largeInteractionCB = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.applock_activity_gesture;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tips = (TextView) findViewById(R.id.tips);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
    }

    @Override
    protected void initData() {
        tips.setText(R.string.al_unlock_gesture_tip);
        // A new ad is requested each time the screen is created. On failure the ad container is
        // left as the layout has it.
        FbNativeAdLoader adLoader = new FbNativeAdLoader(this, getString(R.string.al_fb_unlock_native));
        adLoader.loadAd();
        adLoader.takeNativeAd(new FbNativeAdLoader.FbNativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                showAd(nativeAd);
            }

            @Override
            public void onAdFailed() {
            }
        });
    }

    private void showAd(NativeAd nativeAd) {
        View adView = findViewById(R.id.ad_container);
        TextView action = (TextView) findViewById(R.id.ad_action);
        ((TextView) findViewById(R.id.ad_title)).setText(nativeAd.getAdTitle());
        action.setText(nativeAd.getAdCallToAction());
        // The remote config picks the click area: the whole card, or only the action button.
        boolean large = largeInteractionCB != null && largeInteractionCB.largeInteractionForAppLock();
        nativeAd.registerViewForInteraction(large ? adView : action);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initAction() {
        patternView.setOnPatternListener(this);
        findViewById(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery goes through the security question, and this screen closes behind it.
                ForgetPwdActivity.startAnswerSecurityQuestion(GestureUnlockActivity.this);
                finish();
            }
        });
    }

    @Override
    public void onPatternDetected(String pattern) {
        patternView.clearPattern();
        // A wrong gesture only changes the tip. The screen stays up for another try.
        if (!pattern.equals(SpUtil.getInstance().getString("gesture_pwd", ""))) {
            tips.setText(R.string.al_gesture_wrong);
            return;
        }
        // Over a locked app, the package is marked unlocked so LockService does not reopen this
        // screen when that app returns to the front. Without a package, this screen leads to the
        // lock list.
        String pkg = getIntent().getStringExtra(EXTRA_PACKAGE);
        if (pkg != null) {
            LockService.unlocked(pkg);
        } else {
            startActivity(new Intent(this, LockAppListActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra(EXTRA_PACKAGE) != null) {
            // Back over a locked app goes home instead of into the app.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The screen still closes after the home screen is launched.
        super.onBackPressed();
    }
}
