/*
 * Binds a swipeable row's avatar, padlock area, progress bar and five text views to a
 * MiterenViewModel. Five observable slots watch the model's rangeStatus (twice), connectionState,
 * batteryLevel and name. Each value feeds its own views, either directly or through static setters
 * on MiterenViewModel. Text watchers on tvTitle, tvSubtitle and tvDate write edits back into
 * batteryLevel, connectionState and name. Setters and field callbacks only raise bits in
 * mDirtyFlags. executeBindings reads the raised bits once and touches only the views whose masks
 * match.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.daimajia.swipe.SwipeLayout;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Binds one swipeable list row to an MiterenViewModel. Each observable the row reads has its own
 * bit in mDirtyFlags, so an update only touches the views that depend on that bit.
 */
public class SwipeItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The swipe layout, its two panes and the padlock have ids but no bindings. They are placed at
     * indexes 8 to 11.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.swipeLayout, 8);
        sViewsWithIds.put(R.id.flSwipeBotView, 9);
        sViewsWithIds.put(R.id.flSwipeTopView, 10);
        sViewsWithIds.put(R.id.ivPadlock, 11);
    }

    public final FrameLayout flSwipeBotView;
    public final ConstraintLayout flSwipeTopView;
    public final RoundedImageView ivAvatar;
    public final ImageView ivPadlock;
    public final ProgressBar progressBar;
    public final FrameLayout rootLayout;
    public final SwipeLayout swipeLayout;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvDate;
    public final TextView tvStatus;
    public final TextView tvLabel;
    /**
     * Read by executeBindings and the inverse listeners. When it is null, every bound view gets
     * null and edits are not stored anywhere.
     */
    private MiterenViewModel vm;
    /**
     * Writes tvTitle's text into vm.batteryLevel, the same field that fills tvTitle and the
     * progress bar. vm is read into a local so the check and the write use one model.
     */
    private android.databinding.InverseBindingListener titleListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String title = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvTitle);
                    MiterenViewModel vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> batteryLevel = vmVal.batteryLevel;
                        if (batteryLevel != null) {
                            batteryLevel.set(title);
                        }
                    }
                }
            };
    /**
     * Writes tvSubtitle's text into vm.connectionState.
     */
    private android.databinding.InverseBindingListener subtitleListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String subTitle = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvSubtitle);
                    MiterenViewModel vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> connectionState = vmVal.connectionState;
                        if (connectionState != null) {
                            connectionState.set(subTitle);
                        }
                    }
                }
            };
    /**
     * Writes tvDate's text into vm.name. name also feeds tvStatus through setRangeStatus.
     */
    private android.databinding.InverseBindingListener dateListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String date = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvDate);
                    MiterenViewModel vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> name = vmVal.name;
                        if (name != null) {
                            name.set(date);
                        }
                    }
                }
            };
    // Bits 0x1-0x10: observable fields, 0x20: view model, 0x40: full rebind
    private long mDirtyFlags = -1L;

    /**
     * The 5 passed to super is the number of observable slots, 0 to 4. It must match the cases
     * handled in onFieldChange. The 12 passed next is the size of the bindings array: 8
     * bound views plus the 4 extra ids.
     */
    public SwipeItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.flSwipeBotView = (FrameLayout) bindings[9];
        this.flSwipeTopView = (ConstraintLayout) bindings[10];
        this.ivAvatar = (RoundedImageView) bindings[1];
        this.ivAvatar.setTag(null);
        // The padlock, swipe layout and both panes are not bound, so their tags are left in place.
        this.ivPadlock = (ImageView) bindings[11];
        this.progressBar = (ProgressBar) bindings[5];
        this.progressBar.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.swipeLayout = (SwipeLayout) bindings[8];
        this.tvTitle = (TextView) bindings[4];
        this.tvTitle.setTag(null);
        this.tvSubtitle = (TextView) bindings[7];
        this.tvSubtitle.setTag(null);
        this.tvDate = (TextView) bindings[2];
        this.tvDate.setTag(null);
        this.tvStatus = (TextView) bindings[6];
        this.tvStatus.setTag(null);
        this.tvLabel = (TextView) bindings[3];
        this.tvLabel.setTag(null);
        setRootTag(root);
        // Runs last so the first executeBindings() pass sees every field already assigned. It
        // replaces the initial -1 with only the full-rebind bit.
        invalidateAll();
    }

    /**
     * Setting exactly 0x40 is enough to rebind everything, because every mask tested in
     * executeBindings() includes 0x40.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is handled. Other ids return false.
        if (1 == variableId) {
            setVm((MiterenViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is pending, starting with the constructor's full-rebind bit.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setVm(MiterenViewModel vm) {
        // The vm field is stored before the bit is raised, so the next executeBindings() pass reads
        // the new model.
        this.vm = vm;
        synchronized (this) {
            // 0x20 is in every field mask, so a new model causes all five slots to be read again
            // and re-registered on the next pass.
            mDirtyFlags |= 0x20L;
        }
        // Notifies property callbacks on this binding that variable 1 changed, then schedules the
        // pass.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers follow executeBindings: slots 0 and 1 are both registered with
        // vm.rangeStatus, 2 with connectionState, 3 with batteryLevel and 4 with name. The bit
        // raised for each slot is 1 shifted left by the slot number.
        switch (localFieldId) {
            case 0:
                return onChangeVmDeviceName((android.databinding.ObservableField<String>) object, fieldId);
            case 1:
                return onChangeVmRangeStatus((android.databinding.ObservableField<String>) object, fieldId);
            case 2:
                return onChangeVmConnectionState((android.databinding.ObservableField<String>) object, fieldId);
            case 3:
                return onChangeVmBatteryLevel((android.databinding.ObservableField<String>) object, fieldId);
            case 4:
                return onChangeVmName((android.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVmDeviceName(android.databinding.ObservableField<String> vmDeviceName, int fieldId) {
        // ObservableField.set() reports field id 0. Other ids return false and leave the flags
        // alone.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmRangeStatus(android.databinding.ObservableField<String> vmRangeStatus, int fieldId) {
        // Raises 0x2, which selects the mask that feeds tvStatus.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmConnectionState(android.databinding.ObservableField<String> vmConnectionState, int fieldId) {
        // Raises 0x4, redrawing only tvSubtitle.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmBatteryLevel(android.databinding.ObservableField<String> vmBatteryLevel, int fieldId) {
        // Raises 0x8, redrawing the progress bar and tvTitle.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmName(android.databinding.ObservableField<String> vmName, int fieldId) {
        // Raises 0x10, which matches both 0x70 (tvDate) and 0x72 (tvStatus).
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String vmStatusGet = null;
        String vmRangeStatusGet = null;
        String vmNameGet = null;
        String vmConnectionStateGet = null;
        String vmBatteryLevelGet = null;
        // The flags are snapshotted and zeroed under the lock. A change that arrives while views
        // are being set then raises bits for a later pass instead of being erased.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MiterenViewModel vm = this.vm;
        android.databinding.ObservableField<String> vmStatus = null;
        android.databinding.ObservableField<String> vmRangeStatus = null;
        android.databinding.ObservableField<String> vmName = null;
        android.databinding.ObservableField<String> vmConnectionState = null;
        android.databinding.ObservableField<String> vmBatteryLevel = null;

        // 0x7f covers all seven bits. Example: batteryLevel.set(...) raises 0x8. 0x8 & 0x68 is
        // nonzero and every other mask gives 0, so only batteryLevel is read and only the progress
        // bar and tvTitle change.
        if ((dirtyFlags & 0x7fL) != 0) {
            // 0x61 is full rebind 0x40, a vm change 0x20, or slot 0 changed 0x1. Any of these
            // means vm.rangeStatus must be read again and re-registered.
            if ((dirtyFlags & 0x61L) != 0) {
                if (vm != null) {
                    vmStatus = vm.rangeStatus;
                }
                // Slot 0 holds rangeStatus for the avatar and label. Passing null when vm is null
                // releases the slot.
                updateRegistration(0, vmStatus);
                if (vmStatus != null) {
                    vmStatusGet = vmStatus.get();
                }
            }
            // 0x72 = 0x40 | 0x20 | 0x10 | 0x2. rangeStatus and name are read together because
            // setRangeStatus needs both values.
            if ((dirtyFlags & 0x72L) != 0) {
                if (vm != null) {
                    vmRangeStatus = vm.rangeStatus;
                    vmName = vm.name;
                }
                updateRegistration(1, vmRangeStatus);
                // Both slots are updated in the same block, so rangeStatus and name always come
                // from the same model.
                updateRegistration(4, vmName);
                if (vmRangeStatus != null) {
                    vmRangeStatusGet = vmRangeStatus.get();
                }
                if (vmName != null) {
                    vmNameGet = vmName.get();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {
                if (vm != null) {
                    vmConnectionState = vm.connectionState;
                }
                updateRegistration(2, vmConnectionState);
                if (vmConnectionState != null) {
                    vmConnectionStateGet = vmConnectionState.get();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                if (vm != null) {
                    vmBatteryLevel = vm.batteryLevel;
                }
                updateRegistration(3, vmBatteryLevel);
                if (vmBatteryLevel != null) {
                    vmBatteryLevelGet = vmBatteryLevel.get();
                }
            }
        }
        // The icon and label are drawn from the same rangeStatus string that slot 0 read.
        if ((dirtyFlags & 0x61L) != 0) {
            MiterenViewModel.setIcon(this.ivAvatar, vmStatusGet);
            MiterenViewModel.setLabel(this.tvLabel, vmStatusGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // The progress bar and tvTitle both show batteryLevel, so they always change together.
            MiterenViewModel.setBatteryProgress(this.progressBar, vmBatteryLevelGet);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, vmBatteryLevelGet);
        }
        // Watchers are attached only on the full-rebind bit 0x40, once per invalidateAll.
        if ((dirtyFlags & 0x40L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged beforeTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.OnTextChanged onTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged afterTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvTitle, beforeTextChanged, onTextChanged, afterTextChanged, titleListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvSubtitle, beforeTextChanged, onTextChanged, afterTextChanged, subtitleListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvDate, beforeTextChanged, onTextChanged, afterTextChanged, dateListener);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, vmConnectionStateGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            // 0x70 lacks 0x2. A change raising only 0x2 re-reads name in the 0x72 block, but
            // tvDate is not set again.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, vmNameGet);
        }
        if ((dirtyFlags & 0x72L) != 0) {
            // Receives name first and rangeStatus second. Either value is null when vm or its
            // field is null.
            MiterenViewModel.setRangeStatus(this.tvStatus, vmNameGet, vmRangeStatusGet);
        }
    }
}
