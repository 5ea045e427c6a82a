/*
 * Stand-in for the ripple library lollipin is built against (com.github.traex.rippleeffect:ripple
 * 1.3.1-OG, which no registry serves; the served library 1.3 has no RippleAnimationListener): the
 * listener told when a ripple has finished.
 */
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
