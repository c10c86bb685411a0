/*
 * Draws a row of evenly spaced dots as a step indicator, with the first activeStep + 1 dots drawn
 * at a brighter alpha. The constructor reads the colour, both alphas, the dot count and the radius
 * from XML attributes. The spacing is computed once, on the first draw, from the canvas width.
 */
package fast.junk.cleaner.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fast.junk.cleaner.R;

public class DotProgress extends View {

    private Paint inactivePaint;
    private Paint activePaint;

    private final int dotCount;
    private float dotRadius;
    private float gap;

    /**
     * Once set, the gap is not recomputed, even if the width changes later.
     */
    private boolean laidOut = false;

    private int activeStep = -1;

    public DotProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.DotProgress, 0, 0);
        int inActiveAlpha, activeAlpha;
        int color;
        try {
            // The defaults are alphas 63 and 159, 3 dots, white, and a 3dp radius.
            inActiveAlpha = a.getInteger(R.styleable.DotProgress_dp_inactive_alpha, 63);
            activeAlpha = a.getInteger(R.styleable.DotProgress_dp_progress_alpha, 159);
            dotCount = a.getInteger(R.styleable.DotProgress_dp_count, 3);
            color = a.getColor(R.styleable.DotProgress_dp_main_color, Color.WHITE);
            dotRadius = a.getDimensionPixelSize(R.styleable.DotProgress_dp_radius,
                    (int) (3 * getResources().getDisplayMetrics().density));
        } finally {
            a.recycle();
        }
        // Only the colour's RGB is kept; each paint gets its own alpha.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setARGB(inActiveAlpha, r, g, b);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setARGB(activeAlpha, r, g, b);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!laidOut) {
            laidOut = true;
            // Equal gaps sit at both ends and between the dots. For a 100px width with 3 dots of
            // radius 6: (100 - 36) / 4 = 16, giving centres at 22, 50 and 78.
            gap = ((float) canvas.getWidth() - dotCount * dotRadius * 2) / (dotCount + 1);
        }
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(gap + dotRadius + i * (gap + 2 * dotRadius), canvas.getHeight() / 2,
                    dotRadius, i <= activeStep ? activePaint : inactivePaint);
        }
    }

    public void setStep(int step) {
        // Accepts -1 (no dots active) through dotCount - 1 (all dots active).
        if (step >= dotCount || step < -1) {
            throw new IllegalArgumentException(
                    "Step count should be with in [-1, " + (dotCount - 1) + "]");
        }
        activeStep = step;
        postInvalidate();
    }
}
