/*
 * A FrameLayout that draws a stroked outline box behind its children, with an icon centred on the
 * top edge. The top line is split into two segments around the icon, leaving a gap on each side,
 * and three more lines form the sides and bottom. init reads the stroke colour, width, icon, icon
 * size and gap from XML attributes into one Paint. The stroke setters update that Paint and
 * invalidate.
 */
package fast.junk.cleaner.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fast.junk.cleaner.R;

public class SmartLockContentView extends FrameLayout {

    private Paint paint;
    private Drawable icon;

    private int strokeColor = Color.RED;

    private float strokeWidth = 2f;
    private float iconWidth = 0f;
    private float iconHeight = 0f;
    private float gap = 0f;

    public SmartLockContentView(Context context) {
        super(context);
        init(null, 0);
    }

    public SmartLockContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SmartLockContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.SmartLockContentView,
                        defStyle, 0);

        strokeColor = a.getColor(R.styleable.SmartLockContentView_slc_stroke_color, strokeColor);
        strokeWidth = a.getDimension(R.styleable.SmartLockContentView_slc_line_width, strokeWidth);
        iconWidth = a.getDimension(R.styleable.SmartLockContentView_slc_icon_size, iconWidth);
        // Both dimensions read the same size attribute, so the icon is always square.
        iconHeight = a.getDimension(R.styleable.SmartLockContentView_slc_icon_size, iconHeight);
        gap = a.getDimension(R.styleable.SmartLockContentView_slc_gap, gap);

        if (a.hasValue(R.styleable.SmartLockContentView_slc_icon)) {
            icon = a.getDrawable(R.styleable.SmartLockContentView_slc_icon);
            // The callback lets the drawable invalidate this view.
            icon.setCallback(this);
        }

        a.recycle();

        // Set up a default Paint object
        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // A FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);

    }

    /**
     * Gets the outline stroke colour.
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Gets the outline stroke width.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Gets the icon drawn at the top.
     */
    public Drawable getIcon() {
        return icon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        // Only the top padding is subtracted, so the bottom line lands at y = getHeight():
        // paddingTop + iconHeight/2 + contentHeight - iconHeight/2.
        int contentHeight = getHeight() - paddingTop;

        // Horizontal icon position, centred in the content width after the left padding.
        int iconLeft = (int) (paddingLeft + (contentWidth - iconWidth) / 2f);
        if (icon != null) {
            icon.setBounds(iconLeft, paddingTop, (int) (iconLeft + iconWidth),
                    (int) (paddingTop + iconHeight));
            icon.draw(canvas);
        }

        // The outline's top edge runs through the vertical middle of the icon.
        int verticalCenter = (int) (paddingTop + iconHeight / 2f);
        // With a content width of 200 starting at x = 0, a 40px icon and an 8px gap: iconLeft =
        // 80, so the top segments run from 0 to 72 and from 128 to 200.
        canvas.drawLine(paddingLeft, verticalCenter, iconLeft - gap, verticalCenter,
                paint);
        canvas.drawLine(iconLeft + gap + iconWidth, verticalCenter, paddingLeft + contentWidth,
                verticalCenter, paint);
        // The side lines run from the top edge down to the bottom line.
        canvas.drawLine(paddingLeft, verticalCenter, paddingLeft,
                verticalCenter + contentHeight - iconHeight / 2f, paint);
        canvas.drawLine(paddingLeft + contentWidth, verticalCenter, paddingLeft + contentWidth,
                verticalCenter + contentHeight - iconHeight / 2f, paint);
        canvas.drawLine(paddingLeft, verticalCenter + contentHeight - iconHeight / 2f,
                paddingLeft + contentWidth, verticalCenter + contentHeight - iconHeight / 2f, paint);
    }

    /**
     * Sets the outline stroke colour.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        paint.setColor(strokeColor);
        invalidate();
    }

    /**
     * Sets the outline stroke width.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Sets the icon drawn at the top.
     */
    public void setIcon(Drawable icon) {
        // Only stores the drawable; it appears on the next draw pass.
        this.icon = icon;
    }
}
