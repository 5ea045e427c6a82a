package com.Miteren.TheMiteRen.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.view.widget.progress.ArcDrawable;
import com.Miteren.TheMiteRen.view.widget.progress.BaseRingDrawable;
import com.Miteren.TheMiteRen.view.widget.progress.DashedProgressDrawable;
import com.Miteren.TheMiteRen.view.widget.progress.ValueProgressDrawable;

/**
 * DashedCircularProgress is a dashed circular progress bar implementation that extends RelativeLayout
 * and adds a value interface.
 */
public class DashedCircularProgress extends RelativeLayout {
    // Attributes
    private int baseColor = Color.GRAY;
    private int progressColor = Color.BLUE;
    private float min = 0;
    private float max = 100;
    private float value = 0;
    private int dashCount = 5;
    private int strokeWidth = 25;
    private int dashWidth = 10;

    // The ring drawables.
    private ValueProgressDrawable progressRing;
    private ArcDrawable baseRing;

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public DashedCircularProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        // Half of this view's width and height, used as the largest size any child may take.
        int width = getWidth() / 2;
        int height = getHeight() / 2;

        // Centers every child and limits it to half the size of this view.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();

            // The cast holds because children of a RelativeLayout carry
            // RelativeLayout.LayoutParams.
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            child.setLayoutParams(layoutParams);

            // The size limits are written into the layout params after super.onLayout has placed
            // the children, so they take effect from the next measure and layout pass.
            if (childWidth > width)
                childLayoutParams.width = width;
            if (childHeight > height)
                childLayoutParams.height = height;
        }
    }
    /**
     * Initializes the view with custom attributes.
     *
     * @param context The application context.
     * @param attributes The AttributeSet for this view.
     */
    private void initialize(Context context, AttributeSet attributes) {
        // A ViewGroup skips onDraw by default; clearing this flag is what lets the rings be drawn.
        setWillNotDraw(false);
        TypedArray attrArray = context.obtainStyledAttributes(attributes, R.styleable.DashedCircularProgress);
        // Attributes must be read before the drawables are created, since the drawables copy these
        // values once in their constructors.
        readAttributes(attrArray);
        attrArray.recycle();
        createDrawables();
    }

    /**
     * Reads the incoming attribute set
     * @param array the styled attributes of this view
     */
    private void readAttributes(TypedArray array) {
        // Any attribute missing from XML keeps the field default shown above.
        baseColor = array.getColor(R.styleable.DashedCircularProgress_dcp_base_color, baseColor);
        progressColor = array.getColor(R.styleable.DashedCircularProgress_dcp_progress_color, progressColor);
        min = array.getFloat(R.styleable.DashedCircularProgress_dcp_min, min);
        max = array.getFloat(R.styleable.DashedCircularProgress_dcp_max, max);
        value = array.getFloat(R.styleable.DashedCircularProgress_dcp_progress, value);
        dashCount = array.getInt(R.styleable.DashedCircularProgress_dcp_segment_count, dashCount);
        strokeWidth = array.getDimensionPixelSize(R.styleable.DashedCircularProgress_dcp_stroke_width, strokeWidth);
        dashWidth = array.getDimensionPixelSize(R.styleable.DashedCircularProgress_dcp_dash_width, dashWidth);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The drawables take height before width. Bounds and dash spacing are recomputed on every
        // size change.
        progressRing.setSize(height, width);
        baseRing.setSize(height, width);
    }

    /**
     * Creates the drawables for the progress bar and the base ring.
     */
    private void createDrawables() {
        // Both rings receive the same dashCount, strokeWidth and dashWidth so their dashes line up
        // on top of each other.
        progressRing = new DashedProgressDrawable(progressColor, min, max, value, dashCount, strokeWidth, dashWidth);
        baseRing = new BaseRingDrawable(baseColor, dashCount, strokeWidth, dashWidth);
    }

    /**
     * Draws the progress bar on the canvas.
     *
     * @param canvas the canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The base ring is drawn first so the progress ring paints over it.
        baseRing.draw(canvas);
        progressRing.draw(canvas);
        invalidate();
    }

    /**
     * Sets the current value of this view to draw the progress bar.
     *
     * @param value the new value of this view.
     */
    public void setValue(float value) {
        progressRing.setValue(value);
    }

    /**
     * Sets the measure of this RelativeLayout
     * @param widthMeasureSpec   horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec  vertical space requirements as imposed by the parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @return the min of this view
     */
    public float getMin() {
        return min;
    }

    /**
     * Only the stored range changes; the sweep already computed is kept until the next setValue
     * call.
     */
    public void setMin(float min) {
        this.min = min;
        this.progressRing.setMin(min);
    }

    /**
     * @return the max of this view
     */
    public float getMax() {
        return max;
    }

    /**
     * As with setMin, the new maximum affects only later setValue calls.
     */
    public void setMax(float max) {
        this.max = max;
        this.progressRing.setMax(max);
    }

    /**
     * @return the color of this view
     */
    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        this.progressRing.setColor(progressColor);
    }

    /**
     * @return the baseColor of this view
     */
    public int getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        this.baseRing.setColor(baseColor);
    }
}
