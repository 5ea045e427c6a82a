package com.Miteren.TheMiteRen.view.widget.progress;

import android.graphics.Canvas;

/**
 * Interface for a progress drawable that contains the different
 * setters needed by the circular progress view
 */
public interface ProgressDrawable {

    /**
     * @param height The new height of the view.
     * @param width  The new width of the view.
     */
    public void setSize(final int height, final int width);

    /**
     * Sets a new color for this drawable.
     */
    public void setColor(final int color);

    /**
     * Draws the drawable on a canvas.
     */
    public void draw(Canvas canvas);
}
