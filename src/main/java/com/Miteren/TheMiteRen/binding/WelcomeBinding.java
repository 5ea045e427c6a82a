/*
 * Holds the views of the welcome screen: a title, a logo, tips text and a next button. The layout
 * binds nothing, so the dirty flag set by invalidateAll is the only state, and executeBindings
 * just clears it.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.karlgao.materialroundbutton.MaterialButton;

public class WelcomeBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final MaterialButton nextButton;
    public final ImageView logoImage;
    public final ConstraintLayout rootLayout;
    public final TextView tipsLabel;
    public final TextView titleText;
    private long mDirtyFlags = -1;

    public WelcomeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        
        // Five slots are filled: 0 is the root, found by its binding tag, and each other cast
        // reads the slot its layout id was given in the static block.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.nextButton = (MaterialButton) bindings[4];
        this.logoImage = (ImageView) bindings[2];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tipsLabel = (TextView) bindings[3];
        this.titleText = (TextView) bindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.txtTitle, 1);
        sViewsWithIds.put(R.id.ivLogo, 2);
        sViewsWithIds.put(R.id.tvTips, 3);
        sViewsWithIds.put(R.id.btnNext, 4);
    }

    /**
     * Called from the constructor, so the first scheduled pass finds the flag at 1.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id is accepted and ignored, as the layout declares no variables.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the lock keeps this in step with invalidateAll and hasPendingBindings,
        // which use the same monitor.
        synchronized(this) {
            this.mDirtyFlags = 0;
        }

    }
}
