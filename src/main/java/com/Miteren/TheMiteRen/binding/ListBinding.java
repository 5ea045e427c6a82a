/*
 * Wraps an inflated list-screen view tree: the constructor has mapBindings collect each listed
 * view into an array, casts each slot to its widget type and keeps it in a final field. The
 * dirty-flag methods only keep the base class's rebind cycle going. invalidateAll sets the single
 * flag and requestRebind schedules a pass. executeBindings then clears the flag, after which
 * hasPendingBindings reports false.
 */
package com.Miteren.TheMiteRen.binding;

import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.view.widget.CustomRecyclerView;

/**
 * Gives typed access to the list screen's views; nothing is data-bound, and all 10 ids map to slots
 * 1 to 10 after the root.
 */
public class ListBinding extends android.databinding.ViewDataBinding  {

private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
/**
 * Maps each layout id to its slot in the array built by mapBindings. A slot number must match the
 * index the constructor reads, or the cast there picks up the wrong view.
 */
private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
static {
        sViewsWithIds.put(R.id.ivCirclesBackgroud, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.srlList, 3);
        sViewsWithIds.put(R.id.rvList, 4);
        sViewsWithIds.put(R.id.viewGradientTransparency, 5);
        sViewsWithIds.put(R.id.srlListEmpty, 6);
        sViewsWithIds.put(R.id.svEmpty, 7);
        sViewsWithIds.put(R.id.tvEmptyView, 8);
        sViewsWithIds.put(R.id.pb, 9);
        sViewsWithIds.put(R.id.btnAdd, 10);
        }
// views
        public final android.widget.ImageView ivCirclesBackground;
/**
 * Fields are tied to ids only by slot, so several names differ from their ids. progressView is pb
 * (9), deviceList is rvList (4), and listRefreshLayout and emptyRefreshLayout are srlList (3) and
 * srlListEmpty (6). addButton is btnAdd (10), and ivCirclesBackground reads slot 1, which the map
 * gives to R.id.ivCirclesBackgroud.
 */
public final android.widget.ProgressBar progressView;
public final android.support.constraint.ConstraintLayout root;
public final android.support.v4.widget.SwipeRefreshLayout listRefreshLayout;
public final android.support.v4.widget.SwipeRefreshLayout emptyRefreshLayout;
public final android.support.v4.widget.NestedScrollView svEmpty;
public final android.widget.TextView tvEmptyView;
public final android.widget.TextView tvTitle;
public final android.view.View viewGradientTransparency;
public final CustomRecyclerView deviceList;
public final android.view.View addButton;

        public ListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 0 tells the base class that this layout registers no observables.
        super(bindingComponent, root, 0);
        // 11 slots: the root plus the ten ids listed above.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.ivCirclesBackground = (android.widget.ImageView) bindings[1];
        this.progressView = (android.widget.ProgressBar) bindings[9];
        this.root = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the root's tag, which held the marker used to find it; setRootTag then stores
        // this binding on the root.
        this.root.setTag(null);
        this.deviceList = (com.Miteren.TheMiteRen.view.widget.CustomRecyclerView) bindings[4];
        this.listRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[3];
        this.emptyRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[6];
        this.svEmpty = (android.support.v4.widget.NestedScrollView) bindings[7];
        this.tvEmptyView = (android.widget.TextView) bindings[8];
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.viewGradientTransparency = (android.view.View) bindings[5];
        this.addButton = (android.view.View) bindings[10];
        setRootTag(root);
        invalidateAll();
        }

public void invalidateAll() {
synchronized(this) {
        mDirtyFlags = 0x1L;
        }
        requestRebind();
        }

@Override
public boolean setVariable(int variableId, Object variable) {
    return true;
}

@Override
public boolean hasPendingBindings() {
synchronized(this) {
        if (mDirtyFlags != 0) {
        return true;
        }
        }
        return false;
        }



        @Override
protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        return false;
        }


@Override
protected void executeBindings() {
        // nothing is bound in this layout, only the dirty flags are cleared
        synchronized(this) {
        mDirtyFlags = 0;
        }
        }
        // dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
        flag 0 (0x1L): null
flag mapping end*/
        }
