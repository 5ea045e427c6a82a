package com.Miteren.TheMiteRen.view.widget.progress;

/**
 * Interface for a value drawable that contains the draw method.
 */
public interface ValueProgressDrawable extends ProgressDrawable {
    /**
     * @param min The new minimum value.
     */
    void setMin(float min);

    /**
     * @param max The new maximum value.
     */
    void setMax(float max);

    /**
     * @param value The new value.
     */
    void setValue(float value);
}
