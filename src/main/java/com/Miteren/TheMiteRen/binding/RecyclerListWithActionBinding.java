/*
 * Exposes eleven views as typed fields: the ten views of the plain list screen plus an extra
 * FrameLayout, flAction, in the toolbar row. One mapBindings pass fills the slot array from the
 * static id table, and the constructor casts each slot. Because flAction takes slot 4, every later
 * view sits one slot higher than in RecyclerListBinding, so the two tables and cast lists cannot
 * be swapped. The only state is a flag that invalidateAll sets and executeBindings clears.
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

public class RecyclerListWithActionBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout flAction;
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
        // Entries 5 to 10 are shifted by one relative to the plain list binding because flAction
        // takes slot 4. Each number must agree with the cast in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.flBack, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.flAction, 4);
        sViewsWithIds.put(R.id.srlList, 5);
        sViewsWithIds.put(R.id.rvList, 6);
        sViewsWithIds.put(R.id.srlListEmpty, 7);
        sViewsWithIds.put(R.id.svEmpty, 8);
        sViewsWithIds.put(R.id.tvEmptyView, 9);
        sViewsWithIds.put(R.id.pb, 10);
    }

    public RecyclerListWithActionBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Size 11 equals the largest index, 10, plus the root in slot 0.
        final Object[] bindings = mapBindings(bindingComponent, view, 11, RecyclerListWithActionBinding.sIncludes, RecyclerListWithActionBinding.sViewsWithIds);
        this.flAction = (FrameLayout) bindings[4];
        this.flBack = (FrameLayout) bindings[2];
        this.pb = (ProgressBar) bindings[10];
        this.root = (RelativeLayout) bindings[0];
        // Removes the tag that mapBindings used to find the root view.
        this.root.setTag(null);
        this.rvList = (CustomRecyclerView) bindings[6];
        this.srlList = (SwipeRefreshLayout) bindings[5];
        this.srlListEmpty = (SwipeRefreshLayout) bindings[7];
        this.svEmpty = (NestedScrollView) bindings[8];
        this.toolbar = (Toolbar) bindings[1];
        this.tvEmptyView = (TextView) bindings[9];
        this.tvTitle = (TextView) bindings[3];
        // Attaches this binding to the root view for later lookup from that view.
        this.setRootTag(view);
        // Queues the first rebind; executeBindings then just zeroes the flag.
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
        // Takes any id and ignores the value, reporting success because nothing can be set.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock the writers use.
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
        // Returns false since no observable is ever registered.
        return false;
    }
}
