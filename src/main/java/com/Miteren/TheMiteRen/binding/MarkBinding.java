/*
 * Holds the views of the mark screen: a toolbar with a back frame, a title and a mark-lost text
 * control. Nothing is bound from data, so executeBindings only clears the dirty flag set by
 * invalidateAll.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;

public class MarkBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView markLostButton;
    public final FrameLayout backButton;
    public final ConstraintLayout rootLayout;
    public final Toolbar toolbar;
    public final TextView titleLabel;
    private long mDirtyFlags = -1;

    public MarkBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        
        // Five slots are filled: 0 is the root, found by its binding tag, and 1 to 4 come from the
        // static id table. Each cast must match the view at its slot.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.markLostButton = (TextView) bindings[4];
        this.backButton = (FrameLayout) bindings[2];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[1];
        this.titleLabel = (TextView) bindings[3];
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.flBack, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.btnMark, 4);
    }

    /**
     * Called once from the constructor. The pass it schedules has nothing to write, but
     * hasPendingBindings reports true until it runs.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so there is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0;
        }

    }
}
