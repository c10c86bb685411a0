/*
 * Gives an image view touch feedback by animating its X and Y scale together on each press and
 * release, while ImageView still handles the touch itself.
 */
package fast.junk.cleaner.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shrinks to 90% on touch down and springs back to full size on touch up or cancel.
 */
public class BouncedImageView extends ImageView {
    public BouncedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call starts a new 400 ms animator from a fixed start value and does not cancel one that
     * is still running.
     */
    public void animatePress(boolean isDown) {
        ValueAnimator animator;
        if (isDown) {
            animator = ValueAnimator.ofFloat(1.0f, 0.9f);
        } else {
            animator = ValueAnimator.ofFloat(0.9f, 1.0f);
        }
        animator.setDuration(400);
        animator.setInterpolator(new SpringInterpolator(0.2,16));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        switch (action) {

            case (MotionEvent.ACTION_DOWN) : {

                animatePress(true);
                break;
            }

            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL):
                animatePress(false);
                break;
        }

        // The superclass result decides whether later events of the gesture arrive. For a view
        // that is not clickable it is false, and no ACTION_UP follows.
        return super.onTouchEvent(ev);
    }
}
