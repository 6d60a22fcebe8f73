/*
 * When a positive stroke width is set, onDraw runs TextView's drawing twice on the same paint:
 * first stroked in the stroke colour, then filled in the saved text colours. invalidate is ignored
 * while the drawing flag is up.
 */
package com.ralnedor.foundation.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A TextView that draws its text outlined: first the outline in the stroke colour, then the fill.
 */
public class StrokeTextView extends TextView {
    private float strokeWidth;
    private int strokeColor;
    private boolean drawing;

    public StrokeTextView(Context context) {
        super(context);
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The whole ColorStateList is kept, not one colour, so state-dependent text colours come
        // back after the stroke pass.
        ColorStateList fill = getTextColors();
        Paint paint = getPaint();
        drawing = true; // the colour swaps below must not schedule another draw
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        // The fill goes second so it covers the inner half of the stroke, leaving the outline
        // around the letters.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(fill);
        super.onDraw(canvas);
        drawing = false;
    }

    @Override
    public void invalidate() {
        if (!drawing) {
            super.invalidate();
        }
    }
}
