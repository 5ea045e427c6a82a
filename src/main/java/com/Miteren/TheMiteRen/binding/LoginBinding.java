/*
 * Binds five views into typed fields. The id table assigns each view a slot, mapBindings fills a
 * five-entry array from the inflated tree, and the constructor casts each slot to its field. The
 * only state is a dirty flag: invalidateAll raises it and executeBindings lowers it.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.karlgao.materialroundbutton.MaterialButton;

/**
 * Holds the views of the intro layout (its log-in and sign-up buttons); no variables are bound.
 */
public class LoginBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final MaterialButton btnLogin;
    public final ImageView btnPlay;
    public final MaterialButton btnSignup;
    public final ConstraintLayout root;
    public final TextView txtClickHere;
    private long mDirtyFlags = -1L;

    static {
        // Slots 1 to 4 come from this table and slot 0 is the root, which matches the array size 5
        // passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnPlay, 1);
        sViewsWithIds.put(R.id.btnLogin, 2);
        sViewsWithIds.put(R.id.btnSignup, 3);
        sViewsWithIds.put(R.id.txtClickHere, 4);
    }

    public LoginBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 5, LoginBinding.sIncludes, LoginBinding.sViewsWithIds);
        this.btnLogin = (MaterialButton) bindings[2];
        this.btnPlay = (ImageView) bindings[1];
        this.btnSignup = (MaterialButton) bindings[3];
        this.root = (ConstraintLayout) bindings[0];
        // Drops the marker tag that mapBindings used to find the root.
        this.root.setTag(null);
        this.txtClickHere = (TextView) bindings[4];
        this.setRootTag(view);
        // Sets the flag to 1 and queues a rebind, and that rebind only clears the flag again.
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
        // Any id is accepted and the value is discarded, because the binding holds no variables.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports true only while the rebind requested by invalidateAll is still pending.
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
        // Returns false because no observable fields are registered.
        return false;
    }
}
