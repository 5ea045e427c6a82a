package com.Miteren.TheMiteRen.view.widget.progress;

/**
 * Interface for an arc drawable that contains the draw method.
 */
public interface ArcDrawable extends ProgressDrawable {
    //Does not currently have methods
}
