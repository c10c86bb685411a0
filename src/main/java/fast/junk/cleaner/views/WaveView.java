package fast.junk.cleaner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filling the view up to waterLevelRatio (0 empty, 1 full), its surface two sine waves: one
 * behind in the behind colour and one in front, shifted a quarter wave apart. waveShiftRatio moves
 * the waves sideways by that part of the view width and amplitudeRatio sets their height as a part
 * of the view height, so animating both makes the water move. Nothing is drawn until
 * setShowWave(true).
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    /**
     * Both are translucent white, the front one a little more opaque, so the two waves show where
     * they overlap.
     */
    private static final int DEFAULT_BEHIND_COLOR = Color.parseColor("#28FFFFFF");
    private static final int DEFAULT_FRONT_COLOR = Color.parseColor("#3CFFFFFF");

    private ShapeType shapeType = ShapeType.CIRCLE;
    private boolean showWave;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private float waveShiftRatio = 0f;

    private Paint behindPaint;
    private Paint frontPaint;
    private Path wavePath = new Path();
    private Path clipPath = new Path();

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        behindPaint.setStyle(Paint.Style.FILL);
        behindPaint.setColor(DEFAULT_BEHIND_COLOR);
        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setColor(DEFAULT_FRONT_COLOR);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        // Animators often set the same value again; skipping it avoids a redraw that would change
        // nothing.
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    /**
     * Animated through ObjectAnimator property "amplitudeRatio".
     */
    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    /**
     * Animated through ObjectAnimator property "waveShiftRatio", from 0 to 1 for one full wave.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A zero width would make the angular frequency in drawWave infinite, so an unsized view
        // draws nothing.
        if (!showWave || width == 0 || height == 0) {
            return;
        }

        canvas.save();
        clipPath.reset();
        if (shapeType == ShapeType.CIRCLE) {
            // The circle is inscribed: its diameter is the shorter side, centred in the view.
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRect(0, 0, width, height, Path.Direction.CW);
        }
        canvas.clipPath(clipPath);

        // The behind wave is drawn first so the front wave paints over it. Because one wavelength
        // equals the view width, +0.25 shifts it a quarter wave.
        drawWave(canvas, width, height, waveShiftRatio + 0.25f, behindPaint);
        drawWave(canvas, width, height, waveShiftRatio, frontPaint);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, int width, int height, float shift, Paint paint) {
        // y grows downward, so the surface sits at height * (1 - ratio): ratio 0.7 on a 200 px
        // view puts it at y = 60.
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        // One full sine period spans the view width.
        double angularFrequency = 2 * Math.PI / width;

        wavePath.reset();
        // The path starts at the bottom-left, follows the surface left to right and returns along
        // the bottom, so close() fills everything below the surface.
        wavePath.moveTo(0, height);
        // The condition is <= so the last point lands on the right edge: width + 1 points in all.
        for (int x = 0; x <= width; x++) {
            // shift * width moves the phase in px. A shift of 1 is a whole wavelength and draws
            // the same as 0, so a 0-to-1 loop repeats seamlessly.
            float y = (float) (level + amplitude * Math.sin(angularFrequency * (x + shift * width)));
            wavePath.lineTo(x, y);
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
