/*
 * Draws a gauge as a faint 240-degree track starting at 150 degrees, a brighter gradient arc up to
 * the current progress, and a round thumb at the arc's tip. It also draws tick dots every ten
 * progress units, a small pointer turned to the progress, and centred percentage, hint and
 * optional detail text. onMeasure computes the geometry (padding, radius, centre, arc bounds, tick
 * and pointer offsets) that onDraw reuses, so drawing depends on a measure pass having run first.
 * One Paint serves every drawing step, and each step resets the style, alpha, shader or text size
 * it needs before drawing.
 */
package fast.junk.cleaner.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import fast.junk.cleaner.R;

public class DashboardView extends View {
    private Paint paint;
    private String detailInfo;
    private int padding;

    /**
     * Angles are in degrees clockwise from the positive x axis, as Canvas.drawArc uses them; 150 +
     * 240 ends at 390, which is 30 degrees, so the open gap sits at the bottom.
     */
    private int startAngle = 150;
    private int sweepAngle = 240;

    private int strokeWidth;
    private int thumbSize;

    /**
     * progressToAngle divides progress by maxProgress alone, so angles are measured from progress
     * 0 rather than from minProgress.
     */
    private int minProgress = 0;
    private int maxProgress = 100;
    private int progress = 70;

    private int radius;
    private float centerX;
    private float centerY;
    private float tickStart;
    private float pointerOffset;
    private RectF arcBounds;
    private Rect textBounds;
    private Path pointerPath;

    private int[] colors;

    private String hintText;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The largest padding is applied on all four sides, so the gauge keeps a square, centred
        // drawing area.
        padding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()),
                Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(padding, padding, padding, padding);
        tickStart = padding + (thumbSize / 2f) + dpToPx(8);
        pointerOffset = tickStart + strokeWidth + dpToPx(4);
        // Width comes from the spec, preferring 220dp; the height is 50dp shorter because the
        // gauge is open at the bottom. For a 220dp square with no padding, the arc ends lie about
        // 110 · sin 30° = 55dp below the 110dp centre, within the 170dp height.
        int size = resolveSize(dpToPx(220), widthMeasureSpec);
        radius = (size - (padding * 2)) / 2;
        setMeasuredDimension(size, size - dpToPx(50));
        // The centre uses the full square size, not the trimmed measured height.
        centerX = centerY = size / 2f;
        // arcBounds is inset by half the thumb size, so a thumb centred on the arc stays inside
        // the square.
        arcBounds.set(padding + (thumbSize / 2f), padding + (thumbSize / 2f),
                size - padding - (thumbSize / 2f), size - padding - (thumbSize / 2f));
        paint.setTextSize(spToPx(10));
        paint.getTextBounds("0", 0, "0".length(), textBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(80);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        paint.setAlpha(255);
        paint.setShader(createArcShader());
        canvas.drawArc(arcBounds, startAngle, progressToAngle(progress), false, paint);
        // radius - thumbSize/2 equals half the width of arcBounds, so the thumb centre lands on
        // the arc stroke at the progress end angle.
        float[] thumbCenter =
                polarToCartesian(radius - (thumbSize / 2f), startAngle + progressToAngle(
                        progress));
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(createThumbShader(thumbCenter[0], thumbCenter[1]));
        canvas.drawCircle(thumbCenter[0], thumbCenter[1], thumbSize / 2f, paint);

        // With the range 0..100: ticksPerSide = (100 / 2) / 10 = 5, and tickDegrees =
        // 240 / 10 = 24. That gives a centre dot plus 5 on each side, one every 10 progress units.
        int ticksPerSide = ((maxProgress - minProgress) / 2) / 10;
        // Divided in integer arithmetic and only then widened to float.
        float tickDegrees = sweepAngle / ((maxProgress - minProgress) / 10);
        float progressAngle = progressToAngle(progress);
        // Counting starts at the top dot, half the sweep (120 degrees), and a dot is lit at alpha
        // 200 once the progress angle reaches it. At progress 70 the angle is 168, so on the right
        // side the dots at 144 and 168 are lit while those at 192 and beyond stay at 80.
        float tickAngle = sweepAngle / 2f;
        paint.setShader(null);
        paint.setAlpha(progressAngle >= tickAngle ? 200 : 80);
        canvas.save();
        // drawLine ignores the paint's FILL style; a one-pixel line with a square cap and the 4px
        // stroke shows as a small dot at the top centre.
        canvas.drawLine(centerX, padding + tickStart, centerX, padding + tickStart - 1, paint);
        for (int i = 0; i < ticksPerSide; i++) {
            // Each counter-clockwise rotation moves the next dot toward the arc start, so its
            // angle decreases; the save/restore pair undoes the whole batch.
            canvas.rotate(-tickDegrees, centerX, centerY);
            tickAngle -= tickDegrees;
            paint.setAlpha(progressAngle >= tickAngle ? 200 : 80);
            canvas.drawLine(centerX, padding + tickStart, centerX, padding + tickStart - 1, paint);
        }
        canvas.restore();

        canvas.save();
        tickAngle = sweepAngle / 2f;
        for (int i = 0; i < ticksPerSide; i++) {
            canvas.rotate(tickDegrees, centerX, centerY);
            tickAngle += tickDegrees;
            paint.setAlpha(progressAngle >= tickAngle ? 200 : 80);
            canvas.drawLine(centerX, padding + tickStart, centerX, padding + tickStart - 1, paint);
        }
        canvas.restore();

        canvas.save();
        // The pointer is built pointing at the top centre, then turned by the progress angle minus
        // half the sweep: progress 70 gives 168 - 120 = 48 degrees clockwise.
        canvas.rotate((progressToAngle(progress) - (sweepAngle / 2f)), centerX, centerY);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        // The path is a triangle 4dp wide and 5dp tall with its apex toward the arc; a 2dp ring is
        // drawn just below it.
        pointerPath.reset();
        pointerPath.moveTo(centerX, padding + pointerOffset);
        pointerPath.rLineTo(-dpToPx(2), dpToPx(5));
        pointerPath.rLineTo(dpToPx(4), 0);
        pointerPath.close();
        canvas.drawPath(pointerPath, paint);
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, padding + pointerOffset + dpToPx(6) + 1, dpToPx(2), paint);
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(spToPx(40));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(progress) + "%", centerX, centerY, paint);
        paint.setTextSize(spToPx(12));
        // The hint sits 42dp above the percentage baseline, and the optional detail text sits 25dp
        // below it at a lower alpha.
        canvas.drawText(hintText, centerX, centerY - dpToPx(42), paint);
        if (detailInfo != null) {
            paint.setAlpha(160);
            paint.setTextSize(spToPx(13));
            canvas.drawText(detailInfo, centerX, centerY + dpToPx(25), paint);
        }
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Picks a colour by how far progress is from the maximum. For example, progress 92 leaves 8,
     * so colors[1] is returned; less than 5 left gives colors[0], and 50 or more gives colors[4].
     */
    public int getTintColorForCurrentProgress() {
        int p = maxProgress - progress;
        if (p < 5) return colors[0];
        if (p < 10 && p >= 5) return colors[1];
        if (p < 25 && p >= 10) return colors[2];
        if (p < 50 && p >= 25) return colors[3];
        return colors[4];
    }

    private void init() {
        // The stroke width is 4 raw pixels, while the thumb size is converted from dp.
        thumbSize = dpToPx(10);
        strokeWidth = 4;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(Color.WHITE);
        arcBounds = new RectF();
        textBounds = new Rect();
        pointerPath = new Path();
        colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.color_red),
                ContextCompat.getColor(getContext(), R.color.color_orange),
                ContextCompat.getColor(getContext(), R.color.color_yellow),
                ContextCompat.getColor(getContext(), R.color.color_green),
                ContextCompat.getColor(getContext(), R.color.color_blue)
        };
        hintText = getContext().getResources().getString(R.string.card_mem_storage_hint);
    }

    /**
     * Fades from transparent to alpha 200. The second stop is the progress angle as a fraction of
     * a full turn, for example 168 / 360 ≈ 0.47 at progress 70.
     */
    private SweepGradient createArcShader() {
        SweepGradient gradient = new SweepGradient(centerX, centerY, new int[]{
                Color.argb(0, 255, 255, 255),
                Color.argb(200, 255, 255, 255)
        }, new float[]{
                0f, progressToAngle(progress) / 360f
        });
        Matrix matrix = new Matrix();
        // A SweepGradient starts at 0 degrees, so the matrix rotates it to begin one degree before
        // startAngle, which puts the transparent end at the start of the arc.
        matrix.setRotate(startAngle - 1, centerX, centerY);
        gradient.setLocalMatrix(matrix);
        return gradient;
    }

    /**
     * Solid white over the inner 40% of the thumb radius, fading to alpha 80 at the edge.
     */
    private RadialGradient createThumbShader(float x, float y) {
        return new RadialGradient(x, y, thumbSize / 2f, new int[]{
                Color.argb(255, 255, 255, 255),
                Color.argb(80, 255, 255, 255)
        }, new float[]{
                0.4f, 1f
        }, Shader.TileMode.CLAMP);
    }

    /**
     * Each branch works from a reference angle, and y grows downward on the canvas. Angles past
     * 270, including 390 at full progress, use the last branch: 360 - 390 = -30, which gives x =
     * cx + r·cos 30° and y = cy + r/2, the lower right.
     */
    private float[] polarToCartesian(float r, float angle) {
        float[] ret = new float[2];
        double radians = Math.toRadians(angle);
        if (angle < 90f) {
            ret[0] = (float) (centerX + Math.cos(radians) * r);
            ret[1] = (float) (centerY + Math.sin(radians) * r);
        } else if (angle == 90f) {
            ret[0] = centerX;
            ret[1] = centerY + r;
        } else if (angle > 90f && angle < 180f) {
            radians = Math.PI * (180 - angle) / 180f;
            ret[0] = (float) (centerX - Math.cos(radians) * r);
            ret[1] = (float) (centerY + Math.sin(radians) * r);
        } else if (angle == 180f) {
            ret[0] = centerX - r;
            ret[1] = centerY;
        } else if (angle > 180f && angle < 270f) {
            radians = Math.PI * (angle - 180) / 180f;
            ret[0] = (float) (centerX - Math.cos(radians) * r);
            ret[1] = (float) (centerY - Math.sin(radians) * r);
        } else if (angle == 270f) {
            ret[0] = centerX;
            ret[1] = centerY - r;
        } else {
            radians = Math.PI * (360f - angle) / 180f;
            ret[0] = (float) (centerX + Math.cos(radians) * r);
            ret[1] = (float) (centerY - Math.sin(radians) * r);
        }
        return ret;
    }

    /**
     * Linear mapping, for example 240 · 70 / 100 = 168 degrees.
     */
    private float progressToAngle(int progress) {
        return sweepAngle * progress * 1f / maxProgress;
    }

    /**
     * Uses the system display metrics rather than this view's own resources.
     */
    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    public void setDetailInfo(String info) {
        detailInfo = info;
        postInvalidate();
    }

    /**
     * Equal or out-of-range values are ignored without clamping and without a redraw.
     */
    public void setProgress(int newProgress) {
        if (progress == newProgress) return;
        if (newProgress >= minProgress && newProgress <= maxProgress) {
            progress = newProgress;
            postInvalidate();
        }
    }
}
