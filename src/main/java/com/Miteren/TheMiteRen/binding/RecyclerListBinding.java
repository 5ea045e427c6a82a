/*
 * Exposes ten views of a list screen as typed fields: a toolbar with a back frame and a title, two
 * SwipeRefreshLayouts (one holding the CustomRecyclerView, one with a NestedScrollView and a
 * TextView), and a ProgressBar. A single mapBindings pass over the inflated tree fills a slot
 * array keyed by the static id table, and the constructor casts each slot to its field. Nothing is
 * bound to data, so invalidateAll and executeBindings only raise and clear the pending-rebind
 * flag.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.view.widget.CustomRecyclerView;

public class RecyclerListBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout flBack;
    public final ProgressBar pb;
    public final RelativeLayout root;
    public final CustomRecyclerView rvList;
    public final SwipeRefreshLayout srlList;
    public final SwipeRefreshLayout srlListEmpty;
    public final NestedScrollView svEmpty;
    public final Toolbar toolbar;
    public final TextView tvEmptyView;
    public final TextView tvTitle;
    private long mDirtyFlags = -1L;

    static {
        // Slot numbers are fixed here and must match the casts in the constructor. Moving an id to
        // another slot without changing its cast gives a ClassCastException or the wrong view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.flBack, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.srlList, 4);
        sViewsWithIds.put(R.id.rvList, 5);
        sViewsWithIds.put(R.id.srlListEmpty, 6);
        sViewsWithIds.put(R.id.svEmpty, 7);
        sViewsWithIds.put(R.id.tvEmptyView, 8);
        sViewsWithIds.put(R.id.pb, 9);
    }

    public RecyclerListBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Array size 10 is the largest table index (9) plus one for the root in slot 0.
        final Object[] bindings = mapBindings(bindingComponent, view, 10, RecyclerListBinding.sIncludes, RecyclerListBinding.sViewsWithIds);
        this.flBack = (FrameLayout) bindings[2];
        this.pb = (ProgressBar) bindings[9];
        this.root = (RelativeLayout) bindings[0];
        // Clears the marker tag that mapBindings relied on to locate the root.
        this.root.setTag(null);
        this.rvList = (CustomRecyclerView) bindings[5];
        this.srlList = (SwipeRefreshLayout) bindings[4];
        this.srlListEmpty = (SwipeRefreshLayout) bindings[6];
        this.svEmpty = (NestedScrollView) bindings[7];
        this.toolbar = (Toolbar) bindings[1];
        this.tvEmptyView = (TextView) bindings[8];
        this.tvTitle = (TextView) bindings[3];
        // Stores this binding on the root view so the library can look it up from the view.
        this.setRootTag(view);
        // Requests the initial rebind, whose only effect is resetting the flag to 0.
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
        // Always returns true and keeps nothing, since no variable exists to set.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from invalidateAll until executeBindings has run.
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
        // No fields are observed, so every change notification is declined.
        return false;
    }
}
