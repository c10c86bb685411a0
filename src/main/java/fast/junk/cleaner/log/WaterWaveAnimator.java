/*
 * Drives a WaveView's fill animation from a progress value from 0 to 100. setProgress maps the
 * progress to a water level ratio and a wave colour, writes both to the view, then starts one
 * AnimatorSet that loops the wave shift and amplitude and moves the level. The set belongs to this
 * instance; while it runs, later setProgress calls only update the colour and the view's level
 * directly. stopAnimation ends the set, so the next setProgress builds a fresh one.
 */
package fast.junk.cleaner.log;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import fast.junk.cleaner.views.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaterWaveAnimator {

    /**
     * Below 60 the wave uses this colour, from 60 to 79 it blends from warning to danger, and at
     * 80 or more it uses danger.
     */
    private final int normalColor = Color.parseColor("#15b5fb");
    private final int dangerColor = Color.parseColor("#ea4242");
    private final int warningColor = Color.parseColor("#ff8a00");

    private WaveView waveView;
    /**
     * One set per instance, targeting this instance's wave view.
     */
    private AnimatorSet animatorSet;

    /**
     * Target level for the next level animation, stored as a ratio between 0 and 1.
     */
    private float waterLevelRatio;

    public WaterWaveAnimator(WaveView waveView) {
        this.waveView = waveView;
    }


    private void startAnimation() {
        waveView.setShowWave(true);
        // A running set is left as it is. A stopped set is rebuilt, so its level animation starts
        // from the level set last.
        if (animatorSet != null && !animatorSet.isStarted()) {
            createAnimators();
            animatorSet.start();
        } else if (animatorSet == null) {
            createAnimators();
            animatorSet.start();
        }
    }

    private void createAnimators() {
        List<Animator> animators = new ArrayList<Animator>();
        // Shifts the wave phase from 0 to 1 once per second, linearly and forever.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());

        animators.add(waveShiftAnim);

        // Starts from the level the view reports when the set is built; setProgress writes the
        // view's level just before this runs.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView,
                "waterLevelRatio", waveView.getWaterLevelRatio(), waterLevelRatio);
        waterLevelAnim.setDuration(10000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());

        animators.add(waterLevelAnim);

        // Amplitude swings from 0.0001 to 0.05 and back, taking 5 s each way, forever.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio",
                0.0001f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        animatorSet = new AnimatorSet();
        // All three animators run at the same time, so ending the set stops the looping ones as
        // well.
        animatorSet.playTogether(animators);
    }

    public void stopAnimation() {
        if (animatorSet != null) {
            // A later startAnimation builds a new set from the current level.
            animatorSet.end();
        }
    }

    public void setProgress(int progress) {
        // maps progress to waterLevel value
        waterLevelRatio = progress * 0.01f;
        int targetColor;
        if (progress >= 80) {
            targetColor = dangerColor;
        } else if (progress >= 60) {
            // color transition
            targetColor = (int) new ArgbEvaluator().evaluate((progress - 60) / 20f, warningColor, dangerColor);
        } else {
            targetColor = normalColor;
        }
        waveView.setWaveColor(0, targetColor);
        waveView.setWaterLevelRatio(waterLevelRatio);
        // Only takes effect when no set is running, so a new target does not redirect a level
        // animation already in progress.
        startAnimation();
    }

}
