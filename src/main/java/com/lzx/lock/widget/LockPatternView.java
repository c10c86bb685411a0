package com.lzx.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user draws a gesture through them. The cells passed, numbered 0 to 8
 * row by row, are handed to the listener when the finger is lifted.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        cells.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point maps to a third of the view. For example, x at half the width gives
        // column 1.
        int col = (int) (event.getX() * 3 / getWidth());
        int row = (int) (event.getY() * 3 / getHeight());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cells.clear();
        }
        // Each cell is taken at most once, and only while the touch is inside the grid.
        if (col >= 0 && col < 3 && row >= 0 && row < 3 && !cells.contains(row * 3 + col)) {
            cells.add(row * 3 + col);
        }
        // Cells are single digits, so the string is just their order. Passing cells 0, 4 and 8
        // gives "048".
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            StringBuilder pattern = new StringBuilder();
            for (int cell : cells) {
                pattern.append(cell);
            }
            listener.onPatternDetected(pattern.toString());
        }
        invalidate();
        // Returning true keeps the move and up events coming after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 3f;
        float ch = getHeight() / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(cells.contains(i) ? Color.parseColor("#FF9800") : Color.parseColor("#90A4AE"));
            // The dot radius is a sixth of the smaller cell side, so dots stay round in a
            // non-square view.
            canvas.drawCircle(cw * (i % 3 + 0.5f), ch * (i / 3 + 0.5f), Math.min(cw, ch) / 6, paint);
        }
    }
}
