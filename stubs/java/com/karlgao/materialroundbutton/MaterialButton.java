/*
 * Stand-in for MaterialRoundButton's MaterialButton (com.karlgao.materialroundbutton, served by
 * no registry here): a plain Button, so the layouts' text, clicks and visibility work; no round
 * material styling is drawn.
 */
package com.karlgao.materialroundbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
