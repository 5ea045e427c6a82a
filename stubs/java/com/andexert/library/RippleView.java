/*
 * Stand-in for the ripple library lollipin is built against (com.github.traex.rippleeffect:ripple
 * 1.3.1-OG, which no registry serves; the served library 1.3 has no RippleAnimationListener): a
 * layout that draws no ripple; when it is tapped it tells its listener that the ripple has ended on
 * the next turn of the looper (the real ripple ends after its animation, so after the tap's click).
 */
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    private RippleAnimationListener listener;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            post(listener::onRippleAnimationEnd);
        }
        return true;
    }
}
