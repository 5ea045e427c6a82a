/*
 * Exposes the views of a single action-item layout, a FrameLayout root holding one TextView, as
 * public fields. No variables are bound, so the dirty-flag cycle only marks and clears a first
 * pass.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.Miteren.TheMiteRen.R;

public class ItemActionBinding extends ViewDataBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.tvAction, 1);
	}
	// views
	public final android.widget.FrameLayout frameLayout;
	public final android.widget.TextView tvAction;

	// System Internals
	private long mDirtyFlags = -1L;

	public ItemActionBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
		super(bindingComponent, root, 0);
		// Two slots: the root at 0, located by its binding tag and then cleared, and tvAction at
		// 1, located by id.
		final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
		this.frameLayout = (android.widget.FrameLayout) bindings[0];
		this.frameLayout.setTag(null);
		this.tvAction = (android.widget.TextView) bindings[1];
		setRootTag(root);
		invalidateAll();
	}
	@Override
	public void invalidateAll() {
		synchronized(this) {
				// Sets the only bit this class uses; executeBindings just clears it again.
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
