/*
 * Holds the views of the searching screen: two guidelines, a logo, a label and a progress bar. No
 * data is bound, so the binding's only state is the dirty flag that invalidateAll sets and
 * executeBindings clears.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;

public class SearchingBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Guideline guideline33;
    public final Guideline guideline66;
    public final ImageView logoImage;
    public final ProgressBar progressBar;
    public final ConstraintLayout rootLayout;
    public final TextView searchingLabel;
    private long mDirtyFlags = -1;

    public SearchingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        
        // Six slots are filled: 0 is the root, found by its binding tag, and 1 to 5 come from the
        // id table. The casts below depend on those slot numbers.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.guideline33 = (Guideline) bindings[1];
        this.guideline66 = (Guideline) bindings[2];
        this.logoImage = (ImageView) bindings[3];
        this.progressBar = (ProgressBar) bindings[5];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.searchingLabel = (TextView) bindings[4];
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.guide_033, 1);
        sViewsWithIds.put(R.id.guide_066, 2);
        sViewsWithIds.put(R.id.ivLogo, 3);
        sViewsWithIds.put(R.id.tvSearching, 4);
        sViewsWithIds.put(R.id.pb, 5);
    }

    /**
     * Overwrites mDirtyFlags with 1, so the initial -1 is replaced during construction.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any id and keeps nothing, since the layout has no variables.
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
        // Clearing the flag is the whole pass. Afterwards hasPendingBindings returns false until
        // the next invalidateAll.
        synchronized(this) {
            this.mDirtyFlags = 0;
        }

    }
}
