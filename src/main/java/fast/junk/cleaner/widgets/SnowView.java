package fast.junk.cleaner.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Falling snowflakes over the cooler screen. start() lets them fall until stop() ends the
 * animation; the view itself starts hidden in the layout.
 */
public class SnowView extends View implements ValueAnimator.AnimatorUpdateListener {
    private static final int FLAKE_COUNT = 40;

    // per flake: x and y as fractions of the view size, radius in px and fall speed in views per
    // second
    private final float[] flakeX = new float[FLAKE_COUNT];
    private final float[] flakeY = new float[FLAKE_COUNT];
    private final float[] flakeRadius = new float[FLAKE_COUNT];
    private final float[] flakeSpeed = new float[FLAKE_COUNT];
    private final Random random = new Random();
    private Paint flakePaint;
    private ValueAnimator animator;
    private long lastFrameTime;

    public SnowView(Context context) {
        super(context);
        init();
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        flakePaint = new Paint();
        flakePaint.setAntiAlias(true);
        flakePaint.setColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < FLAKE_COUNT; i++) {
            flakeX[i] = random.nextFloat();
            // y starts between -1 and 0, above the view, so flakes drift in from the top instead
            // of appearing mid-screen.
            flakeY[i] = random.nextFloat() - 1f;
            // The radius is 1.5 to 4 dp, converted to px.
            flakeRadius[i] = (1.5f + random.nextFloat() * 2.5f) * density;
            // 0.2 to 0.6 view heights per second, so one crossing takes about 1.7 to 5 seconds.
            flakeSpeed[i] = 0.2f + random.nextFloat() * 0.4f;
        }
    }

    public void start() {
        // A non-null animator means snow is already falling; a second start() is ignored.
        if (animator != null) {
            return;
        }
        // Zero marks "no previous frame", so the first update moves nothing.
        lastFrameTime = 0;
        animator = ValueAnimator.ofFloat(0f, 1f);
        // The animated value is never read. The animator is only a per-frame tick, and with
        // infinite repeat the duration does not matter.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        long frameTime = SystemClock.uptimeMillis();
        // Movement uses real elapsed time, so speed does not depend on frame rate. A 16 ms frame
        // at speed 0.5 moves a flake 0.008 of the height.
        float elapsed = lastFrameTime == 0 ? 0f : (frameTime - lastFrameTime) / 1000f;
        lastFrameTime = frameTime;
        for (int i = 0; i < FLAKE_COUNT; i++) {
            flakeY[i] += flakeSpeed[i] * elapsed;
            // a flake that leaves the bottom comes back in at the top somewhere else
            if (flakeY[i] > 1f) {
                // Subtracting 1 plus up to 0.2 puts the flake just above the top, staggered. From
                // y = 1.05 it lands between -0.15 and 0.05.
                flakeY[i] -= 1f + random.nextFloat() * 0.2f;
                flakeX[i] = random.nextFloat();
            }
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here; otherwise it would keep updating
        // a detached view.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After stop() the animator is null, so the redraw that stop() requests clears the flakes.
        if (animator == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < FLAKE_COUNT; i++) {
            canvas.drawCircle(flakeX[i] * width, flakeY[i] * height, flakeRadius[i], flakePaint);
        }
    }
}
