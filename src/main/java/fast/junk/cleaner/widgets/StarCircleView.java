package fast.junk.cleaner.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A field of stars clipped to a circle. setStarOffset shifts the field, wrapping around the view,
 * so that stars stream past the boost rocket while FastBoostActivity animates the offset.
 */
public class StarCircleView extends View {
    private static final int STAR_COUNT = 30;

    // star positions as fractions of the view size, and radii in px
    private final float[] starX = new float[STAR_COUNT];
    private final float[] starY = new float[STAR_COUNT];
    private final float[] starRadius = new float[STAR_COUNT];
    private Paint starPaint;
    private final Path clipPath = new Path();
    private float offsetX;
    private float offsetY;

    public StarCircleView(Context context) {
        super(context);
        init();
    }

    public StarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        starPaint = new Paint();
        starPaint.setAntiAlias(true);
        starPaint.setColor(Color.WHITE);
        Random random = new Random();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] = random.nextFloat();
            starY[i] = random.nextFloat();
            // The radius is 1 to 2.5 dp, converted to px.
            starRadius[i] = (1f + random.nextFloat() * 1.5f) * density;
        }
    }

    /**
     * Moves every star by (dx, dy) px from its home position.
     */
    public void setStarOffset(float dx, float dy) {
        offsetX = dx;
        offsetY = dy;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The clip is built only when the size changes; it is the circle inscribed in the view.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // With a zero size, the % by width or height below would yield NaN.
        if (width == 0 || height == 0) {
            return;
        }
        canvas.save();
        canvas.clipPath(clipPath);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Java's % keeps the dividend's sign, so negative offsets give negative positions,
            // which are fixed below. Width 100, star at 10 px, offset -30: -20 % 100 = -20, then
            // +100 gives 80.
            float x = (starX[i] * width + offsetX) % width;
            float y = (starY[i] * height + offsetY) % height;
            if (x < 0) x += width;
            if (y < 0) y += height;
            canvas.drawCircle(x, y, starRadius[i], starPaint);
        }
        canvas.restore();
    }
}
