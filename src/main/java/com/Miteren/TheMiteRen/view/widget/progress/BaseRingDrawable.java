/*
 * Strokes a full dashed circle that sits behind the progress arc. setSize has to run before draw.
 * It insets the bounds from the view size, measures the oval's circumference and installs a dash
 * pattern with one period per dash, which draw then strokes from the top.
 */
package com.Miteren.TheMiteRen.view.widget.progress;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

/**
 * A drawable for the base ring to calculate and draw the dashes.
 */
public class BaseRingDrawable implements ArcDrawable {
    private int width;
    private int height;
    private int color;
    private int dashCount;
    private int strokeWidth;
    private int dashWidth;
    private RectF bounds;
    private Paint paint;

    /**
     * Creates a new drawable for the base ring.
     */
    public BaseRingDrawable(int color, int dashCount, int strokeWidth, int dashWidth) {
        this.color = color;
        this.dashCount = dashCount;
        this.strokeWidth = strokeWidth;
        this.dashWidth = dashWidth;

        init();
    }

    /**
     * Initializes the paint and path to draw.
     */
    private void init() {
        initPaint();
    }

    /**
     * Initializes the paint of this drawable
     */
    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Creates the bounds for this drawable.
     */
    private void initBounds() {
        bounds = new RectF();
        // Insetting every edge by strokeWidth keeps the stroke, which is centered on the oval,
        // inside the view.
        bounds.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
            // Angle 270 is the top, because Android measures arc angles clockwise from the right
            // side. bounds stays null until setSize runs.
            canvas.drawArc(bounds, 270, 359.9f, false, paint);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }

    @Override
    public void setSize(int height, int width) {
        this.width = width;
        this.height =height;

        initBounds();
        Path baseRing = new Path();
        baseRing.addOval(this.bounds, Path.Direction.CW);
        PathMeasure pm = new PathMeasure(baseRing, false);

        float circumference = pm.getLength();
        // Example: a circumference of 600 with dashCount 5 gives periods of 120. With dashWidth 10
        // the pattern {0, 5, 110, 5} draws a 110 dash between two 5 gaps, so dashWidth sets the
        // gap between dashes and the periods add up to the whole circle.
        float intervals = circumference / this.dashCount;
        paint.setPathEffect(new DashPathEffect(new float[] { 0.0f, (float) dashWidth / 2, intervals - dashWidth, (float) dashWidth / 2 }, 0));
        baseRing.close();
    }
}
