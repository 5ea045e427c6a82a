/*
 * Wraps a layout whose FrameLayout root holds a YouTubePlayerView, and provides both as typed
 * fields found in one mapBindings pass. Nothing is bound to data. The dirty flag set by
 * invalidateAll only tells hasPendingBindings that the scheduled executeBindings has not yet
 * cleared it.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.Miteren.TheMiteRen.R;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubePlayerBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout root;
    public final YouTubePlayerView youtubePlayerView;
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // The player view takes slot 1 and the root slot 0, which is why the array size below is
        // 2.
        sViewsWithIds.put(R.id.youtubePlayerView, 1);
    }

    public YouTubePlayerBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 2, YouTubePlayerBinding.sIncludes, YouTubePlayerBinding.sViewsWithIds);
        this.root = (FrameLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root FrameLayout.
        this.root.setTag(null);
        this.youtubePlayerView = (YouTubePlayerView) bindings[1];
        this.setRootTag(view);
        // Requests the first rebind, which only sets the flag back to 0.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is accepted and ignored, because this binding has no variables.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable is registered, so changes are never claimed.
        return false;
    }
}
