/*
 * An image view whose alpha pulses between a minimum and a maximum while blinking, with both given
 * on a 0–255 scale in attributes. It starts at the minimum, and after stopping it keeps whatever
 * alpha it last had until one of the show methods sets it.
 */
package fast.junk.cleaner.widgets;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import fast.junk.cleaner.R;

public class BlinkImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener{

    private int maxAlpha,  minAlpha, duration ;
    private boolean blinking = false;
    ValueAnimator animator;

    public BlinkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BlinkImageView,
                0, 0);

        try {
            minAlpha = a.getInteger(R.styleable.BlinkImageView_min_alpha,63);
            maxAlpha = a.getInteger(R.styleable.BlinkImageView_max_alpha,255);
            duration = a.getInteger(R.styleable.BlinkImageView_blink_duration,800);
        } finally {
            a.recycle();
        }

        // Alpha values are divided by 256 to reach View's 0–1 scale, so the default 63 becomes
        // about 0.246 and 255 about 0.996.
        setAlpha(minAlpha/256f);

    }

    public void startBlink(){

        // The flag stops repeated calls from stacking animators.
        if(!blinking){

            animator = ValueAnimator.ofObject(new IntEvaluator(),minAlpha,maxAlpha);
            // REVERSE with INFINITE repeats runs min to max and then max to min, each leg taking
            // duration ms.
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(this);
            animator.start();

            blinking = true;

        }

    }

    public void stopBlink(){

        if(blinking){

            // The listener is removed before end(), so the jump to the end value does not change
            // the alpha.
            animator.removeUpdateListener(this);
            animator.end();

            postInvalidate();

            blinking = false;

        }

    }

    public void showOpaque(){

        setAlpha(1f);

    }

    public void showMinAlpha(){

        setAlpha(minAlpha/256f);

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int)animation.getAnimatedValue();
        setAlpha(value/256f);
    }
}
