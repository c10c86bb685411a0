/*
 * An image view that derives its free dimension from an x:y ratio when the parent fixes exactly
 * one dimension. The ratio comes from attributes, 1:1 by default, or from the setters.
 */
package fast.junk.cleaner.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import fast.junk.cleaner.R;

public class AspectRatioImageView extends ImageView {
    private int xRatio = 1;
    private int yRatio = 1;

    public AspectRatioImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defStyle){

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.AspectRatioImageView,
                0, 0);
        try {
            // Missing attributes fall back to 1, so an unconfigured view measures square whenever
            // one side is fixed.
            xRatio = a.getInt(R.styleable.AspectRatioImageView_x_ratio, 1);
            yRatio = a.getInt(R.styleable.AspectRatioImageView_y_ratio, 1);
        } finally {
            a.recycle();
        }


    }

    public int getXRatio(){
        return xRatio;
    }

    public int getYRatio() {
        return yRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With an exact width and a free height, height = width / x * y. For example, width 300 at
        // 4:3 gives 300 / 4 * 3 = 225.
        if (widthMode == MeasureSpec.EXACTLY && (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED)) {
            setMeasuredDimension(widthSize, (int) (((double) widthSize / (double) xRatio) * yRatio));
        } else if (heightMode == MeasureSpec.EXACTLY && (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED)) {
            setMeasuredDimension((int) (((double) heightSize / (double) yRatio) * xRatio), heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The setters only store the value, which is used at the next measure pass.
     */
    public void setXRatio(int xRatio) {
        this.xRatio = xRatio;
    }

    public void setYRatio(int yRatio) {
        this.yRatio = yRatio;
    }
}
