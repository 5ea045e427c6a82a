/*
 * Gives the firmware update screen typed references to its sixteen views, so callers need no view
 * lookups. The static table pairs each view id with a slot number. The constructor has the data
 * binding library walk the inflated tree once to fill those slots, then casts each slot into a
 * public final field. No variables or observables are bound, so the dirty flag only records
 * whether the rebind that invalidateAll requests has run yet; executeBindings clears it and
 * hasPendingBindings reads it.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.karlgao.materialroundbutton.MaterialButton;

public class FirmwareUpdateBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings is handed null for the include table.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its index in the array that mapBindings returns. Slot 0 belongs to the
     * root, so the ids start at 1, and the highest index (15) must stay below the array size 16
     * passed in the constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    public final MaterialButton btnUpdate;
    public final FrameLayout flBack;
    public final Group grpUpdateProgress;
    public final ProgressBar pb;
    public final ProgressBar pbCurrent;
    public final ProgressBar pbLatest;
    public final ConstraintLayout root;
    public final Toolbar toolbar;
    public final TextView tvCurrent;
    public final TextView tvCurrentLabel;
    public final TextView tvFirmware;
    public final TextView tvLatest;
    public final TextView tvLatestLabel;
    public final TextView tvProgress;
    public final TextView tvStatus;
    public final TextView tvTitle;
    /**
     * Starts at -1, meaning all dirty, until the constructor's invalidateAll sets it to 1.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.flBack, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvFirmware, 4);
        sViewsWithIds.put(R.id.tvCurrentLabel, 5);
        sViewsWithIds.put(R.id.pbCurrent, 6);
        sViewsWithIds.put(R.id.tvCurrent, 7);
        sViewsWithIds.put(R.id.tvLatestLabel, 8);
        sViewsWithIds.put(R.id.pbLatest, 9);
        sViewsWithIds.put(R.id.tvLatest, 10);
        sViewsWithIds.put(R.id.btnUpdate, 11);
        sViewsWithIds.put(R.id.tvStatus, 12);
        sViewsWithIds.put(R.id.pb, 13);
        sViewsWithIds.put(R.id.tvProgress, 14);
        sViewsWithIds.put(R.id.grpUpdateProgress, 15);
    }

    public FirmwareUpdateBinding(final DataBindingComponent bindingComponent, final View view) {
        // The 0 tells the base class there are no observable fields to track, which is why
        // onFieldChange never has a call to handle.
        super(bindingComponent, view, 0);
        // The size 16 is one more than the largest index in sViewsWithIds. Adding a view means
        // adding a table entry and raising this count, or the new slot falls outside the array.
        final Object[] bindings = mapBindings(bindingComponent, view, 16, FirmwareUpdateBinding.sIncludes, FirmwareUpdateBinding.sViewsWithIds);
        this.btnUpdate = (MaterialButton) bindings[11];
        this.flBack = (FrameLayout) bindings[2];
        this.grpUpdateProgress = (Group) bindings[15];
        this.pb = (ProgressBar) bindings[13];
        this.pbCurrent = (ProgressBar) bindings[6];
        this.pbLatest = (ProgressBar) bindings[9];
        this.root = (ConstraintLayout) bindings[0];
        // Clears the marker tag that mapBindings used to locate the root view.
        this.root.setTag(null);
        this.toolbar = (Toolbar) bindings[1];
        this.tvCurrent = (TextView) bindings[7];
        this.tvCurrentLabel = (TextView) bindings[5];
        this.tvFirmware = (TextView) bindings[4];
        this.tvLatest = (TextView) bindings[10];
        this.tvLatestLabel = (TextView) bindings[8];
        this.tvProgress = (TextView) bindings[14];
        this.tvStatus = (TextView) bindings[12];
        this.tvTitle = (TextView) bindings[3];
        // Records this binding on the root view so the library can find the binding from the view
        // later.
        this.setRootTag(view);
        // Schedules the first executeBindings, which here does nothing but clear the flag.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared under the lock, so a concurrent invalidateAll is not
        // lost; nothing else is bound.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id, ignores the value and reports success, since there is nothing
        // to store.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True only between an invalidateAll and the executeBindings that follows it.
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
        // No observable is ever registered, so no change is claimed and no rebind is requested.
        return false;
    }
}
