/*
 * Holds direct references to the views of a confirmation dialog layout. The constructor walks the
 * inflated tree once through mapBindings and casts each slot into a public field. No variables are
 * bound, so the dirty-flag cycle only records that a first pass is pending, and executeBindings
 * clears it without touching any view.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.Miteren.TheMiteRen.R;

public class ConfirmDialogBinding extends ViewDataBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Maps each view id to its slot in the bindings array; slot 0 is the root and has no entry
	 * here.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.tvTitle, 1);
		sViewsWithIds.put(R.id.tvSubtitle, 2);
		sViewsWithIds.put(R.id.guide_050, 3);
		sViewsWithIds.put(R.id.btnLeft, 4);
		sViewsWithIds.put(R.id.btnRight, 5);
		sViewsWithIds.put(R.id.btnSave, 6);
	}
	// views
	public final android.widget.ImageView btnLeft;
	public final android.widget.ImageView btnRight;
	public final com.karlgao.materialroundbutton.MaterialButton btnSave;
	public final android.support.constraint.Guideline guideline050;
	public final android.widget.TextView tvSubtitle;
	public final android.widget.TextView tvTitle;

	// System Internals
	private final android.support.constraint.ConstraintLayout rootLayout;
	/**
	 * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
	 * invalidateAll; 0x1 is the only bit the class sets after that.
	 */
	private long mDirtyFlags = -1L;

	public ConfirmDialogBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
		super(bindingComponent, root, 0);
		// Seven slots: the root at 0 plus the six ids registered above at 1 to 6, which the casts
		// below read back by index.
		final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		this.btnLeft = (android.widget.ImageView) bindings[4];
		this.btnRight = (android.widget.ImageView) bindings[5];
		this.btnSave = (com.karlgao.materialroundbutton.MaterialButton) bindings[6];
		this.guideline050 = (android.support.constraint.Guideline) bindings[3];
		this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.tvSubtitle = (android.widget.TextView) bindings[2];
		this.tvTitle = (android.widget.TextView) bindings[1];
		setRootTag(root);
		invalidateAll();
	}
	@Override
	public void invalidateAll() {
		synchronized(this) {
				// Sets the single full-rebind bit and schedules executeBindings, which only clears
				// it again.
				mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			return mDirtyFlags != 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return true;
	}

	@Override
	protected void executeBindings() {
		synchronized(this) {
			mDirtyFlags = 0;
		}
		// batch finished
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

}
