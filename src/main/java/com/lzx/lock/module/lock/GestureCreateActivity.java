package com.lzx.lock.module.lock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lzx.lock.base.BaseActivity;
import com.lzx.lock.service.LockService;
import com.lzx.lock.utils.SpUtil;
import com.lzx.lock.widget.LockPatternView;

import fast.junk.cleaner.applock.R;

/**
 * Creates or resets the unlock gesture: it is drawn twice and stored when both match. The first
 * time, the security question is set next.
 */
public class GestureCreateActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    private TextView tips;
    private LockPatternView patternView;
    private String firstPattern;

    @Override
    public int getLayoutId() {
        return R.layout.applock_activity_gesture;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.al_title_create_gesture);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tips = (TextView) findViewById(R.id.tips);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        // This layout also serves the unlock screen. The forget button is hidden here.
        findViewById(R.id.btn_forget).setVisibility(android.view.View.GONE);
    }

    @Override
    protected void initData() {
        tips.setText(R.string.al_create_gesture_tip);
    }

    @Override
    protected void initAction() {
        patternView.setOnPatternListener(this);
    }

    /**
     * A pattern under 4 cells is rejected and not remembered. The first accepted pattern waits for
     * a matching second one. A mismatch drops the first, so both must be drawn again.
     */
    @Override
    public void onPatternDetected(String pattern) {
        // Cleared on every result, so the grid is empty for the next try.
        patternView.clearPattern();
        if (pattern.length() < 4) {
            tips.setText(R.string.al_gesture_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            tips.setText(R.string.al_confirm_gesture_tip);
        } else if (!firstPattern.equals(pattern)) {
            firstPattern = null;
            tips.setText(R.string.al_gesture_mismatch);
        } else {
            // The gesture and lock state are saved before the watcher service starts, since the
            // service reads them.
            SpUtil.getInstance().putString("gesture_pwd", pattern);
            SpUtil.getInstance().putBoolean("app_lock_state", true);
            startService(new Intent(this, LockService.class));
            startActivity(new Intent(this, LockAppListActivity.class));
            // The security question is asked only while no answer is stored, so a later reset
            // skips it.
            if (SpUtil.getInstance().getString("key_security_question_answer", null) == null) {
                ForgetPwdActivity.startSetSecurityQuestion(this);
            }
            finish();
        }
    }
}
