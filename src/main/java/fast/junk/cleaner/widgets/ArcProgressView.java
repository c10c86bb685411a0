/*
 * Draws one arc centred in the padded area of a square view, whose length shows progress out of a
 * maximum and whose colour sweeps from the track colour at the arc's start to the progress colour
 * at its current end. Attributes give the radius, stroke, angles, colours and initial values.
 * setProgress recomputes the sweep and asks for a redraw, and onDraw turns that sweep into both
 * the arc and its gradient. Touching the view scales it down and back with a short spring-style
 * animation.
 */
package fast.junk.cleaner.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import fast.junk.cleaner.R;
import fast.junk.cleaner.log.Logger;

public class ArcProgressView extends LinearLayout {

    private Paint paint;

    private int trackColor, progressColor;
    private float arcRadius,strokeWidth;
    private PaintFlagsDrawFilter drawFilter;

    private Matrix gradientMatrix;
    private int lastWidth = 0, lastHeight = 0;

    private int startAngle,endAngle,sweepAngle;

    private int maxProgress,progress;

    private RectF tempRect, arcRect;
    private Path path;

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw by default, and clearing this flag lets the arc be drawn.
        setWillNotDraw(false);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ArcProgressView,
                0, 0);

        // The default stroke of 5 dp is converted to pixels for the screen's density.
        int defValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5, context.getResources().getDisplayMetrics());

        try {
            strokeWidth = a.getDimensionPixelSize(R.styleable.ArcProgressView_stroke_width, defValue);
            maxProgress = a.getInt(R.styleable.ArcProgressView_max_value, 100);
            progress = a.getInteger(R.styleable.ArcProgressView_progress, 50);
            startAngle = a.getInteger(R.styleable.ArcProgressView_start_angle, 135);
            endAngle = a.getInteger(R.styleable.ArcProgressView_end_angle, 45);
            // share of the arc between start and end angle that the progress covers
            sweepAngle = (int) ((float) ((endAngle - startAngle + 360) % 360) * progress / maxProgress);
            trackColor = a.getColor(R.styleable.ArcProgressView_track_color,Color.argb(128, 255, 255, 255));
            progressColor = a.getColor(R.styleable.ArcProgressView_progress_color, Color.WHITE);
            arcRadius = a.getDimensionPixelSize(R.styleable.ArcProgressView_arc_radius,0);
        } finally {
            a.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG| Paint.ANTI_ALIAS_FLAG);

        arcRect = new RectF();

        path = new Path();

        tempRect = new RectF();
    }

    public void setProgress(int progress){
        // Values outside 0..maxProgress, and the current value, are ignored, so no redraw is
        // requested for them.
        if(progress >=0 && progress <= maxProgress && progress != this.progress){

           this.progress = progress;

           // This is the constructor's formula. With the default angles 135 and 45, the span is
           // (45 - 135 + 360) % 360 = 270 degrees, so progress 50 of 100 gives 270 * 50 / 100 =
           // 135. The float cast keeps the fraction until the final truncation to whole degrees.
           sweepAngle = (int) ((float) ((endAngle - startAngle + 360) % 360) * this.progress / maxProgress);

           postInvalidate();


        }
    }

    /**
     * Each call starts a new 400 ms animator from a fixed start value, 1.0 down to 0.8 or 0.8 back
     * up to 1.0, and does not cancel one that is still running.
     */
    public void animateScale(boolean scaleDown) {
        ValueAnimator animator;
        if (scaleDown) {
            animator = ValueAnimator.ofFloat(1.0f, 0.8f);
        } else {
            animator = ValueAnimator.ofFloat(0.8f, 1.0f);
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float maxW =  getWidth() - getPaddingLeft() - getPaddingRight();
        float maxH =  getHeight() - getPaddingTop() - getPaddingBottom();

        Logger.info("SEEN","startAngle:"+startAngle+", sweepAngle:"+sweepAngle);

        float centerX = maxW /2 + getPaddingLeft();
        float centerY = maxH /2 + getPaddingTop();

        arcRect.left = centerX - arcRadius;
        arcRect.right = centerX + arcRadius;

        arcRect.top = centerY - arcRadius;
        arcRect.bottom = centerY + arcRadius;

        // The matrix is rebuilt only when the size changes, because the centre it rotates about
        // comes from the size. With the default start of 135 it turns the gradient by 130 degrees,
        // which puts the gradient's seam 5 degrees before the arc's start.
        if(lastWidth != getWidth() || lastHeight != getHeight()){
            lastWidth = getWidth();
            lastHeight = getHeight();
            gradientMatrix = new Matrix();
            gradientMatrix.preRotate(startAngle-5,centerX,centerY);
        }

        // A new gradient is built on every draw because its second colour stop follows sweepAngle,
        // which changes with progress. The stops are relative to the rotated start.
        SweepGradient gradient = new SweepGradient(centerX,centerY,new int[]{trackColor, progressColor},new float[]{0f, (float) sweepAngle/360});
        gradient.setLocalMatrix(gradientMatrix);
        paint.setShader(gradient);

        canvas.drawArc(arcRect,startAngle,sweepAngle,false,paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // The view is forced square, using the larger of the two measured sides.
        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        switch (action) {

            case (MotionEvent.ACTION_DOWN): {

                animateScale(true);
                break;
            }

            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL):
                animateScale(false);
                break;
        }

        // Scaling runs on down, up and cancel whatever the superclass does. The superclass result
        // decides whether the rest of the gesture is delivered: for a view that is not clickable
        // it is false, and no ACTION_UP follows the down.
        return super.onTouchEvent(ev);

    }

}
