/*
 * Draws the lit part of the dashed ring, always as a whole number of dashes. setValue maps a value
 * between min and max to a dash count and then to a sweep in degrees. setSize builds the same
 * bounds and dash pattern as BaseRingDrawable, so with equal sizes and settings the lit dashes
 * fall on the base dashes. draw then strokes that sweep clockwise from the top.
 */
package com.Miteren.TheMiteRen.view.widget.progress;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

/**
 * A drawable for the progress ring to calculate and draw the dashes.
 */
public class DashedProgressDrawable implements ValueProgressDrawable{
    private float min;
    private float max;
    private float progress = 0;
    private int height;
    private int width;
    private int color;
    private int dashCount;
    private int strokeWidth;
    private int dashWidth;
    private RectF bounds;
    private Paint paint;

    /**
     * Creates a new drawable for the progress ring.
     *
     * @param min       Minimum value of this drawable.
     * @param max       Maximum value of this drawable.
     * @param dashCount Amount of dashes to draw.
     */
    public DashedProgressDrawable(int color, float min, float max, float value, int dashCount, int strokeWidth, int dashWidth) {
        this.color = color;
        this.min = min;
        this.max = max;
        this.dashCount = dashCount;
        this.strokeWidth = strokeWidth;
        this.dashWidth = dashWidth;

        init();
        // Runs last because setValue reads min, max and dashCount.
        setValue(value);
    }

    /**
     * Initializes the paint and path to draw.
     */
    private void init() {
        initPaint();
    }

    /**
     * Initializes the paint of this drawable.
     */
    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    private void initBounds() {
        bounds = new RectF();
        bounds.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(bounds, 270, progress, false, paint);
    }

    @Override
    public void setMin(float min) {
        // Changing min or max keeps the current sweep until the next setValue.
        this.min = min;
    }

    @Override
    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public void setValue(float value) {
        int dashes;
        if(value <= min) {
            dashes = 0;
        } else if(value >= max) {
            dashes = dashCount;
        } else {
            // Any value past the start of a dash lights that whole dash. Example: min 0, max 100
            // and dashCount 5 give 20 per dash, so value 30 yields (int) 1.5 + 1 = 2 dashes.
            dashes = (int) ((value - min) / ((max - min) / dashCount)) + 1;
        }
        // Continuing the example, 359.9 / 5 * 2 gives a sweep of 143.96 degrees.
        progress = (359.9f/dashCount) * dashes;
    }

    @Override
    public void setSize(int height, int width) {
        this.width = width; this.height = height;

        initBounds();
        Path progressRing = new Path();
        progressRing.addOval(this.bounds, Path.Direction.CW);
        PathMeasure pm = new PathMeasure(progressRing, false);

        float circumference = pm.getLength();
        float intervals = circumference / this.dashCount;
        // The pattern matches the base ring: one period of circumference / dashCount per dash,
        // with a half gap of dashWidth / 2 at each end.
        paint.setPathEffect(new DashPathEffect(new float[] { 0.0f, (float) dashWidth / 2, intervals - dashWidth, (float) dashWidth / 2 }, 0));
        progressRing.close();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }
}
