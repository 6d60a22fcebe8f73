/*
 * Draws one light grey line edge to edge at half the view's height; the paint keeps its default
 * stroke width, so the line is a hairline.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal divider line across the middle of the view.
 */
public class LineShape extends View {
    private final Paint paint = new Paint();

    public LineShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
