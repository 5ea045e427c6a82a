/*
 * Keeps a share-history list row in step with a HistoryItemVM in both directions. Four
 * ObservableField<String> values on the model fill tvName, tvTitle, tvSubject and tvDate, and text
 * watchers on those same views copy edited text back into the fields. The views and model share
 * one piece of state, the dirty bitmask. setVm, invalidateAll and the onFieldChange callbacks only
 * raise bits and request a rebind. executeBindings later consumes the bits and refreshes just the
 * views whose masks match. The constructor must assign every view before its closing
 * invalidateAll, because that call schedules the first full pass.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.vm.HistoryItemVM;
import com.makeramen.roundedimageview.RoundedImageView;

public class ShareItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that carry an id but no binding expression. mapBindings stores each one at the index
     * given here, after the bound views at 0 to 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ivMiterenAvatar, 5);
        sViewsWithIds.put(R.id.tvStatus, 6);
        sViewsWithIds.put(R.id.tvLabelBy, 7);
        sViewsWithIds.put(R.id.viewDivider, 8);
    }

    public final RoundedImageView ivMiterenAvatar;
    public final ConstraintLayout root;
    public final TextView tvName;
    public final TextView tvTitle;
    public final TextView tvLabelBy;
    public final TextView tvSubject;
    public final TextView tvStatus;
    public final TextView tvDate;
    public final View viewDivider;
    /**
     * Read by executeBindings and by the four inverse listeners. It may be null: bound views then
     * get null text, and edits are not stored anywhere.
     */
    private HistoryItemVM vm;
    /**
     * Runs through the text watcher that executeBindings attaches, each time tvName's text
     * changes, and copies that text into vm.deviceName. vm is read into a local once, so the null
     * check and the write act on the same model even if setVm runs in between.
     */
    private android.databinding.InverseBindingListener nameListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String nameText = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvName);
                    HistoryItemVM vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> name = vmVal.deviceName;
                        if (name != null) {
                            name.set(nameText);
                        }
                    }
                }
            };
    /**
     * Same pattern, carrying tvTitle's text into vm.displayTime.
     */
    private android.databinding.InverseBindingListener titleListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String titleText = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvTitle);
                    HistoryItemVM vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> time = vmVal.displayTime;
                        if (time != null) {
                            time.set(titleText);
                        }
                    }
                }
            };
    /**
     * Carries tvSubject's text into vm.address.
     */
    private android.databinding.InverseBindingListener noteListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String subjectText = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvSubject);
                    HistoryItemVM vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> address = vmVal.address;
                        if (address != null) {
                            address.set(subjectText);
                        }
                    }
                }
            };
    /**
     * Carries tvDate's text into vm.unlockLabel.
     */
    private android.databinding.InverseBindingListener dateListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String date = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvDate);
                    HistoryItemVM vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> label = vmVal.unlockLabel;
                        if (label != null) {
                            label.set(date);
                        }
                    }
                }
            };
    // Bits 0x1-0x8: observable fields, 0x10: view model, 0x20: full rebind
    private long mDirtyFlags = -1L;

    public ShareItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 observable slots must match the cases in onFieldChange. The array holds 9
        // views: 5 bound and 4 by id.
        super(bindingComponent, root, 4);
        // Index 0 is the root layout and 1 to 4 are the bound text views. The views from
        // sViewsWithIds fill indexes 5 to 8.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.ivMiterenAvatar = (RoundedImageView) bindings[5];
        this.root = (ConstraintLayout) bindings[0];
        // Only bound views have their tag cleared. The avatar, status, label and divider views are
        // left as mapBindings found them.
        this.root.setTag(null);
        this.tvName = (TextView) bindings[1];
        this.tvName.setTag(null);
        this.tvTitle = (TextView) bindings[4];
        this.tvTitle.setTag(null);
        this.tvLabelBy = (TextView) bindings[7];
        this.tvSubject = (TextView) bindings[2];
        this.tvSubject.setTag(null);
        this.tvStatus = (TextView) bindings[6];
        this.tvDate = (TextView) bindings[3];
        this.tvDate.setTag(null);
        this.viewDivider = (View) bindings[8];
        // Ties this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Replaces the initial -1 with only the full-rebind bit and schedules the first pass.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is part of every mask tested in executeBindings(), so this single bit forces a
            // full rebind.
            mDirtyFlags = 0x20L;
        }
        // Schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 2 is the only variable id this class handles. Any other id returns false, so the
        // caller can tell the value was not applied.
        if (2 == variableId) {
            setVm((HistoryItemVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0x10 is part of all four field masks, so after a model swap each field is read again from
     * the new model and re-registered. notifyPropertyChanged(2) tells property callbacks on this
     * binding that the variable changed.
     */
    public void setVm(HistoryItemVM vm) {
        this.vm = vm;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 is address,
        // 1 displayTime, 2 unlockLabel and 3 deviceName. Returning true makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeVmAddress((android.databinding.ObservableField<String>) object, fieldId);
            case 1:
                return onChangeVmDisplayTime((android.databinding.ObservableField<String>) object, fieldId);
            case 2:
                return onChangeVmUnlockLabel((android.databinding.ObservableField<String>) object, fieldId);
            case 3:
                return onChangeVmDeviceName((android.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVmAddress(android.databinding.ObservableField<String> vmAddress, int fieldId) {
        // ObservableField reports a set() with field id 0, so every new value lands here. Any
        // other id is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmDisplayTime(android.databinding.ObservableField<String> vmDisplayTime, int fieldId) {
        // Raises 0x2, which only the displayTime mask tests, so tvTitle is the one view redrawn.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmUnlockLabel(android.databinding.ObservableField<String> vmUnlockLabel, int fieldId) {
        // Raises 0x4 for unlockLabel, which feeds tvDate.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmDeviceName(android.databinding.ObservableField<String> vmDeviceName, int fieldId) {
        // Raises 0x8 for deviceName, which feeds tvName.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String vmAddressGet = null;
        String vmDisplayTimeGet = null;
        String vmUnlockLabelGet = null;
        String vmDeviceNameGet = null;
        // The flags are copied and cleared under the lock. A field change that arrives during this
        // pass then raises fresh bits and triggers another pass, rather than being wiped out.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HistoryItemVM vm = this.vm;
        android.databinding.ObservableField<String> vmDeviceName = null;
        android.databinding.ObservableField<String> vmAddress = null;
        android.databinding.ObservableField<String> vmDisplayTime = null;
        android.databinding.ObservableField<String> vmUnlockLabel = null;

        // 0x3f covers every bit. Example: a set() on vm.address raises 0x1. 0x1 & 0x31 is nonzero
        // while 0x32, 0x34 and 0x38 all give 0, so only address is read again and only tvSubject
        // is redrawn.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                if (vm != null) {
                    vmAddress = vm.address;
                }
                // Moves slot 0's listener onto the current field, or drops it when vm or the field
                // is null, so a replaced model stops updating this row.
                updateRegistration(0, vmAddress);
                if (vmAddress != null) {
                    vmAddressGet = vmAddress.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                if (vm != null) {
                    vmDisplayTime = vm.displayTime;
                }
                updateRegistration(1, vmDisplayTime);
                if (vmDisplayTime != null) {
                    vmDisplayTimeGet = vmDisplayTime.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                if (vm != null) {
                    vmUnlockLabel = vm.unlockLabel;
                }
                updateRegistration(2, vmUnlockLabel);
                if (vmUnlockLabel != null) {
                    vmUnlockLabelGet = vmUnlockLabel.get();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                if (vm != null) {
                    vmDeviceName = vm.deviceName;
                }
                updateRegistration(3, vmDeviceName);
                if (vmDeviceName != null) {
                    vmDeviceNameGet = vmDeviceName.get();
                }
            }
        }
        if ((dirtyFlags & 0x38L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, vmDeviceNameGet);
        }
        // Watchers are attached only on a full rebind, once per invalidateAll, not on every field
        // change.
        if ((dirtyFlags & 0x20L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged beforeTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.OnTextChanged onTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged afterTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvName, beforeTextChanged, onTextChanged, afterTextChanged, nameListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvTitle, beforeTextChanged, onTextChanged, afterTextChanged, titleListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvSubject, beforeTextChanged, onTextChanged, afterTextChanged, noteListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvDate, beforeTextChanged, onTextChanged, afterTextChanged, dateListener);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, vmDisplayTimeGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubject, vmAddressGet);
        }
        // With a null vm or field the value stays null and the view is given null text.
        if ((dirtyFlags & 0x34L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, vmUnlockLabelGet);
        }
    }
}
