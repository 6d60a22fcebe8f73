/*
 * Draws one stroked arc of a ring inside the view's padding. Start angle, sweep, colour and stroke
 * width come from XML attributes or setters, and each setter triggers a redraw. The oval is inset
 * by the stroke width and rebuilt when the view's size changes. By default the view draws a full
 * 360-degree white ring.
 */
package com.ralnedor.foundation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ralnedor.foundation.R;
import com.ralnedor.foundation.utils.Dimension;

public class ToroidalView extends View {
    /**
     * Angles are in degrees, as drawArc takes them: 0 points to 3 o'clock and a positive sweep
     * runs clockwise.
     */
    float startAngle = 0;
    float sweepAngle = 360;
    int toroidalColor = Color.WHITE;
    int toroidalWidth = 0;
    /**
     * Created in initAttributes before any setter runs, because setToroidalColor and
     * setToroidalWidth write to it.
     */
    Paint arcPaint;
    RectF arcBounds;
    public ToroidalView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ToroidalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ToroidalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToroidalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setToroidalColor(int toroidalColor) {
        this.toroidalColor = toroidalColor;
        arcPaint.setColor(toroidalColor);
        invalidate();
    }

    public void setToroidalWidth(int toroidalWidth) {
        this.toroidalWidth = toroidalWidth;
        // The bounds use the current size, which is 0 while the view is being constructed;
        // onSizeChanged rebuilds them once the real size is known.
        this.arcBounds = new RectF(getPaddingLeft() + this.toroidalWidth,
                        getPaddingTop() + this.toroidalWidth,
                        getWidth() - getPaddingRight() - this.toroidalWidth,
                        getHeight() - getPaddingBottom() - this.toroidalWidth);
        this.arcPaint.setStrokeWidth(this.toroidalWidth);
        invalidate();
    }

    /**
     * Without attributes, the paint is set up but no setter runs, so the width stays 0 and
     * arcBounds stays null until onSizeChanged.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ToroidalView);
            // Falls back to a 1 dp stroke when the attribute is absent.
            int defaultTorodalWidth = Dimension.dpToPx(1.0F, context);
            setToroidalWidth(attr.getDimensionPixelSize(R.styleable.ToroidalView_toroidalWidth, defaultTorodalWidth));
            setToroidalColor(attr.getColor(R.styleable.ToroidalView_toroidalColor, toroidalColor));
            setStartAngle(attr.getFloat(R.styleable.ToroidalView_startAngle, startAngle));
            setSweepAngle(attr.getFloat(R.styleable.ToroidalView_sweepAngle, sweepAngle));
            attr.recycle();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stroke is centred on the oval, so insetting by the full width leaves half a width of
        // space: a 200 px view with no padding and a width of 8 gets bounds from 8 to 192, with
        // the stroke spanning 4 to 196.
        this.arcBounds = new RectF(getPaddingLeft() + this.toroidalWidth,
                        getPaddingTop() + this.toroidalWidth,
                        w - getPaddingRight() - this.toroidalWidth,
                        h - getPaddingBottom() - this.toroidalWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
    }

}
