/*
 * Draws a scanning effect: a background drawable fitted into the central five-sixths of the view,
 * a circle filled with a grid bitmap whose shader slides upward, and a white outline circle.
 * onMeasure decodes and scales the grid bitmap once, then calls startScan, so the shader exists
 * before onDraw uses it. A repeating ValueAnimator updates scanOffset through onAnimationUpdate,
 * and each update requests a redraw. After stopScan sets stopped, startScan does nothing and
 * onDraw draws only the outline.
 */
package fast.junk.cleaner.widgets;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import fast.junk.cleaner.R;

public class ScanningView extends View implements ValueAnimator.AnimatorUpdateListener {
    private Drawable scanningBg;
    private Paint gridPaint;
    private Matrix shaderMatrix;
    private BitmapShader gridShader;
    private Bitmap gridBitmap;
    private ValueAnimator animator;
    /**
     * Vertical shift of the grid shader in pixels, animated from the measured height down to 0.
     */
    private int scanOffset;
    private int bgColor = 0xff20bd90;
    /**
     * Once set, nothing shown resets it.
     */
    private boolean stopped = false;
    private Paint linePaint;

    public ScanningView(Context context) {
        super(context);
        init(null, 0);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.ScanningView, defStyle, 0);
        if (a.hasValue(R.styleable.ScanningView_sv_scanning_bg)) {
            scanningBg = a.getDrawable(R.styleable.ScanningView_sv_scanning_bg);
            if (scanningBg != null) {
                // The callback lets the drawable ask this view to redraw.
                scanningBg.setCallback(this);
            }
        }
        a.recycle();

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        // A radius of getHeight()/2 - 3 in onDraw leaves room for this 3px stroke at the top and
        // bottom edges.
        linePaint.setStrokeWidth(3);
    }

    public void startScan() {
        if (stopped) return;
        if (animator == null) {
            // The animator is created once, with the height measured at the first call; later size
            // changes do not alter its range.
            animator = ValueAnimator.ofObject(new IntEvaluator(), getMeasuredHeight(), 0);
        }
        // Returning while the animator runs keeps repeated measure passes from restarting it.
        if (animator.isRunning()) return;
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopScan() {
        // Stopping before any start still sets the flag, so a later onMeasure will not start the
        // animation.
        if (animator == null) {
            stopped = true;
            return;
        }
        if (stopped) {
            return;
        }
        // After the cancel, the redraw drops the grid fill and leaves only the outline.
        animator.cancel();
        stopped = true;
        postInvalidate();
    }

    public Drawable getScanningBg() {
        return scanningBg;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        scanOffset = (Integer) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // The content area is five-sixths of the padded size, with a twelfth of it as a margin on
        // each side. For a padded width of 120px, the content is 100px wide with 10px margins.
        int contentWidth = (getWidth() - paddingLeft - paddingRight) * 5 / 6;
        int contentHeight = (getHeight() - paddingTop - paddingBottom) * 5 / 6;
        if (scanningBg != null) {
            int bgWidth = scanningBg.getIntrinsicWidth();
            int bgHeight = scanningBg.getIntrinsicHeight();
            float drawableAspectRatio = bgWidth * 1f / bgHeight;
            float drawWidthRatio = bgWidth * 1f / contentWidth;
            float drawHeightRatio = bgHeight * 1f / contentHeight;
            float dw;
            float dh;
            // Portrait or square drawables fill the content height, and wider ones fill the width,
            // keeping their aspect ratio. For example, a 200×100 drawable in 100px of content
            // width is drawn at 100×50.
            if (drawableAspectRatio <= 1f) {
                dh = contentHeight;
                dw = dh * drawableAspectRatio;
            } else {
                dw = contentWidth;
                dh = dw / drawableAspectRatio;
            }
            int left = (int) (paddingLeft + (getWidth() - paddingLeft - paddingRight) / 12
                    + (contentWidth - dw) / 2);
            int top = (int) (paddingTop + (getHeight() - paddingTop - paddingBottom) / 12
                    + (contentHeight - dh) / 2);

            scanningBg.setBounds(left, top, (int) (left + dw), (int) (top + dh));
            scanningBg.draw(canvas);

            if (shaderMatrix == null) {
                shaderMatrix = new Matrix();
            }
            // Both axes scale by the grid size over the drawn height times 0.8. The grid is then
            // shifted down by scanOffset, so it rises as the offset falls toward 0.
            shaderMatrix.setScale(gridBitmap.getWidth() / dh * 0.8f,
                    gridBitmap.getHeight() / dh * 0.8f);

            shaderMatrix.postTranslate(paddingLeft, paddingTop + scanOffset);
            gridShader.setLocalMatrix(shaderMatrix);
            if (!stopped) {
                // The grid circle is centred on the drawable and drawn only while scanning, while
                // the outline is drawn even after stopping.
                canvas.drawCircle(left + dw / 2f, top + dh / 2f, getHeight() / 2 - 3, gridPaint);
            }
            canvas.drawCircle(left + dw / 2f, top + dh / 2f, getHeight() / 2 - 3, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is taken straight from the spec size; height keeps whatever super measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
        if (gridBitmap == null) {
            // The grid is decoded and scaled once to the measured width, keeping its aspect ratio.
            // For example, a 400×200 source at width 600 becomes 600×300.
            gridBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scanner_gradient_grid);
            float ratio = gridBitmap.getWidth() * 1f / gridBitmap.getHeight();
            gridBitmap = Bitmap.createScaledBitmap(gridBitmap, getMeasuredWidth(),
                    (int) (getMeasuredWidth() / ratio), false);
            // CLAMP extends the edge pixels beyond the bitmap instead of tiling it.
            gridShader = new BitmapShader(gridBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            gridPaint.setShader(gridShader);
        }
        // Called on every measure pass; startScan's guards keep it to a single running animator.
        startScan();
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        postInvalidate();
    }

    public void setScanningBg(Drawable drawable) {
        scanningBg = drawable;
    }
}
