/*
 * A layout that paints its background as a white shape whose top edge slopes from the top-right
 * corner down to bias pixels below the top-left corner. The triangle above that edge is left
 * unpainted, and children draw on top of the shape.
 */
package fast.junk.cleaner.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fast.junk.cleaner.R;

public class BiasLinearLayout extends LinearLayout{
    private int bias;
    private Paint paint;
    private Path path;
    public BiasLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BiasLinearLayout,
                0, 0);

        try {
            bias = a.getDimensionPixelSize(R.styleable.BiasLinearLayout_bias,0);
        } finally {
            a.recycle();
        }

        // Without clearing this flag a LinearLayout skips onDraw, and the shape would not appear.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getContext().getResources().getColor(R.color.white));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the path makes the next onDraw rebuild it for the new size.
        path = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The path is rebuilt from the size at the first draw after a size change, then reused.
        if(path == null){
            path = new Path();
            path.reset();
            // For example, with bias 40 on a 200x100 layout the corners are (0,40), (200,0),
            // (200,100) and (0,100).
            path.moveTo(0,bias);
            path.lineTo(width,0);
            path.lineTo(width,height);
            path.lineTo(0,height);
            path.close();
        }

        canvas.save();

        canvas.drawPath(path,paint);

        canvas.restore();
    }
}
