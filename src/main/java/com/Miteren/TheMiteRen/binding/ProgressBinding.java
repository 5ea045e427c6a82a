package com.Miteren.TheMiteRen.binding;

import android.view.View;

import com.Miteren.TheMiteRen.R;

/**
 * Holds the progress layout: a FrameLayout root in slot 0 and the pb view in slot 1, with no data
 * bound.
 */
public class ProgressBinding extends android.databinding.ViewDataBinding  {

private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
static {
        sViewsWithIds.put(R.id.pb, 1);
        }
// views
        public final android.widget.ProgressBar progressBar;
public final android.widget.FrameLayout container;

        public ProgressBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observable fields are watched, so the onFieldChange override is never asked
        // about a change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
        }

public void invalidateAll() {
synchronized(this) {
        // The single flag only triggers the first pass, which has nothing to write.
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
        // No observables are registered, so no change is ever reported.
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
