/*
 * Gives direct access to the main screen's bottom navigation view and the frame that holds
 * fragments. The layout binds no variables and watches no observables, so a pass only clears the
 * dirty flags.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.Miteren.TheMiteRen.R;

public class MainBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final FrameLayout fragmentContainer;

    public final BottomNavigationView navigation;

    private final ConstraintLayout rootLayout;

    private long mDirtyFlags = -1;

    /**
     * Zero observable slots are reserved because nothing is watched. mapBindings fills three
     * slots: 0 is the root, found by its binding tag, and 1 and 2 come from the id table below.
     */
    public MainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);

        this.fragmentContainer = (FrameLayout) bindings[2];

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        this.navigation = (BottomNavigationView) bindings[1];

        this.setRootTag(root);
        // A first pass is still scheduled even though executeBindings() only clears the flags.
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.navigation, 1);
        sViewsWithIds.put(R.id.fragment, 2);
    }

    /**
     * Setting the flag makes hasPendingBindings return true until the scheduled pass clears it.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts every id and ignores the value, because the layout declares no variables.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }

    }
}
