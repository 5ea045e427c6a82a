/*
 * Holds the views of the tips dialog: an important label, two images, a tips label and a dismiss
 * button. No values are bound, so a pass only clears the dirty flag that invalidateAll sets.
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

public class TipsDialogBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final MaterialButton btnDismiss;
    public final ImageView miteRenImage;
    public final ImageView dottedArrowImage;
    public final ConstraintLayout rootLayout;
    public final TextView importantLabel;
    public final TextView tipsLabel;
    private long mDirtyFlags = -1;

    public TipsDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observable slots are reserved, since nothing in this layout is watched for changes.
        super(bindingComponent, root, 0);
        
        // Six slots are filled: the root at 0 by its binding tag and the rest from the id table.
        // Each cast's index must match the value stored for its id in the static block.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.btnDismiss = (MaterialButton) bindings[5];
        this.miteRenImage = (ImageView) bindings[2];
        this.dottedArrowImage = (ImageView) bindings[3];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the root's tag here means the binding stays attached to the root view once
        // setRootTag(root) runs.
        this.rootLayout.setTag(null);
        this.importantLabel = (TextView) bindings[1];
        this.tipsLabel = (TextView) bindings[4];
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.tvImportant, 1);
        sViewsWithIds.put(R.id.ivMiteRen, 2);
        sViewsWithIds.put(R.id.ivDottedArrow, 3);
        sViewsWithIds.put(R.id.tvTips, 4);
        sViewsWithIds.put(R.id.btnDismiss, 5);
    }

    /**
     * Sets the flag and then schedules a pass. Because the constructor calls this,
     * hasPendingBindings is true until that first pass runs.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id without storing anything.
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
        // Nothing is registered, so no field change ever reaches this.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0;
        }

    }
}
