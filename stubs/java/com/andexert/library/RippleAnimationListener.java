/*
 * Stand-in for the ripple library (com.github.traex.rippleeffect), which lollipin needs and no
 * registry serves: the listener told when a ripple has finished.
 */
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
