package com.Miteren.TheMiteRen.binding;

import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.view.widget.CustomRecyclerView;

/**
 * Gives typed access to the list screen's views; nothing is data-bound, and all 9 ids map to slots
 * 1 to 9 after the root.
 */
public class ListBinding extends android.databinding.ViewDataBinding  {

private static final android.databinding.ViewDataBinding.b sIncludes = null;
private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
static {
        // The field holding slot 1 is named ivCirclesBackground while the id is
        // ivCirclesBackgroud; renaming either one changes a different symbol.
        sViewsWithIds.put(R.id.ivCirclesBackgroud, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.srlList, 3);
        sViewsWithIds.put(R.id.rvList, 4);
        sViewsWithIds.put(R.id.viewGradientTransparency, 5);
        sViewsWithIds.put(R.id.srlListEmpty, 6);
        sViewsWithIds.put(R.id.svEmpty, 7);
        sViewsWithIds.put(R.id.tvEmptyView, 8);
        sViewsWithIds.put(R.id.pb, 9);
        }
// views
        public final android.widget.ImageView ivCirclesBackground;
public final android.widget.ProgressBar progressBar;
public final android.support.constraint.ConstraintLayout root;
public final android.support.v4.widget.SwipeRefreshLayout srlList;
public final android.support.v4.widget.SwipeRefreshLayout srlListEmpty;
public final android.support.v4.widget.NestedScrollView svEmpty;
public final android.widget.TextView tvEmptyView;
public final android.widget.TextView tvTitle;
public final android.view.View viewGradientTransparency;
public final CustomRecyclerView rvList;

        public ListBinding(android.databinding.f bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 10 slots: the root plus the nine ids listed above.
        final Object[] bindings = a(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.ivCirclesBackground = (android.widget.ImageView) bindings[1];
        this.progressBar = (android.widget.ProgressBar) bindings[9];
        this.root = (android.support.constraint.ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.rvList = (com.Miteren.TheMiteRen.view.widget.CustomRecyclerView) bindings[4];
        this.srlList = (android.support.v4.widget.SwipeRefreshLayout) bindings[3];
        this.srlListEmpty = (android.support.v4.widget.SwipeRefreshLayout) bindings[6];
        this.svEmpty = (android.support.v4.widget.NestedScrollView) bindings[7];
        this.tvEmptyView = (android.widget.TextView) bindings[8];
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.viewGradientTransparency = (android.view.View) bindings[5];
        a(root);
        invalidateAll();
        }

public void invalidateAll() {
synchronized(this) {
        // Only the initial-pass flag exists; setting it just schedules an empty rebind.
        mDirtyFlags = 0x1L;
        }
        f();
        }

@Override
public boolean d() {
synchronized(this) {
        if (mDirtyFlags != 0) {
        return true;
        }
        }
        return false;
        }



        @Override
protected boolean a(int localFieldId, Object observable, int fieldId) {
        // No observables are registered, so this always reports no change.
        return false;
        }


@Override
protected void c() {
        // nothing is bound in this layout, only the dirty flags are cleared
        long dirtyFlags = 0;
        synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
        }
        }
        // dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
        flag 0 (0x1L): null
flag mapping end*/
        }
