/*
 * Binds one sharer list row to a SharerVM. The row shows the model's email, name and status fields
 * as text, and it passes the model's expiry field through SharerVM.setExpiryText into tvStatus.
 * Edits to tvEmail, tvName and tvExpiry are written back into email, name and status by inverse
 * listeners. As in the other row bindings, every setter and observable callback only raises bits
 * in mDirtyFlags and requests a rebind. executeBindings then refreshes only the views whose masks
 * match the raised bits.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.vm.SharerVM;
import com.karlgao.materialroundbutton.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;

public class SharerItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The revoke button and avatar have ids but no binding expression. They land at indexes 5 and
     * 6, after the five bound views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ivMiterenAvatar, 5);
        sViewsWithIds.put(R.id.btnRevoke, 6);
    }

    public final MaterialButton btnRevoke;
    public final RoundedImageView ivMiterenAvatar;
    public final ConstraintLayout root;
    public final TextView tvStatus;
    public final TextView tvEmail;
    public final TextView tvName;
    public final TextView tvExpiry;
    /**
     * Shared by executeBindings and the listeners. When it is null, views receive null values and
     * edits are not stored anywhere.
     */
    private SharerVM vm;
    /**
     * Copies tvEmail's text into vm.email whenever the watcher attached in executeBindings fires.
     * vm is read into a local once, so a concurrent setVm cannot swap the model between the null
     * check and the write.
     */
    private android.databinding.InverseBindingListener emailListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String emailText = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvEmail);
                    SharerVM vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> email = vmVal.email;
                        if (email != null) {
                            email.set(emailText);
                        }
                    }
                }
            };
    /**
     * Copies tvName's text into vm.name.
     */
    private android.databinding.InverseBindingListener nameListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String sharer = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvName);
                    SharerVM vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> name = vmVal.name;
                        if (name != null) {
                            name.set(sharer);
                        }
                    }
                }
            };
    /**
     * Reads tvExpiry, not tvStatus, and writes the text into vm.status. That matches
     * executeBindings, which fills tvExpiry from status.
     */
    private android.databinding.InverseBindingListener statusListener =
            new android.databinding.InverseBindingListener() {
                @Override
                public void onChange() {
                    String expiryLabel = android.databinding.adapters.TextViewBindingAdapter.getTextString(tvExpiry);
                    SharerVM vmVal = vm;
                    if (vmVal != null) {
                        android.databinding.ObservableField<String> status = vmVal.status;
                        if (status != null) {
                            status.set(expiryLabel);
                        }
                    }
                }
            };
    // Bits 0x1-0x8: observable fields, 0x10: view model, 0x20: full rebind
    private long mDirtyFlags = -1L;

    public SharerItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 observable slots must match the cases in onFieldChange. The array of 7 holds
        // 5 bound views plus btnRevoke and the avatar.
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // btnRevoke and the avatar keep their tags, since only bound views are cleared below.
        this.btnRevoke = (MaterialButton) bindings[6];
        this.ivMiterenAvatar = (RoundedImageView) bindings[5];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        // tvStatus sits at index 4 and is filled from vm.expiry through SharerVM.setExpiryText. No
        // watcher is attached to it.
        this.tvStatus = (TextView) bindings[4];
        this.tvStatus.setTag(null);
        this.tvEmail = (TextView) bindings[2];
        this.tvEmail.setTag(null);
        this.tvName = (TextView) bindings[1];
        this.tvName.setTag(null);
        this.tvExpiry = (TextView) bindings[3];
        this.tvExpiry.setTag(null);
        // Registers this binding on the root view, then requests the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Every mask in executeBindings() contains 0x20, so this bit alone redraws every bound
            // view.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 3 is accepted. Any other id returns false.
        if (3 == variableId) {
            setVm((SharerVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // Any raised bit means the views lag the model until the next executeBindings.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because vm is assigned before 0x10 is raised, the pass triggered here reads the new model.
     * 0x10 is in every field mask, so all four fields are read again and re-registered.
     */
    public void setVm(SharerVM vm) {
        this.vm = vm;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots match the updateRegistration calls: 0 is email, 1 name, 2 status and 3 expiry. A
        // true result asks the base class to schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeVmEmail((android.databinding.ObservableField<String>) object, fieldId);
            case 1:
                return onChangeVmName((android.databinding.ObservableField<String>) object, fieldId);
            case 2:
                return onChangeVmStatus((android.databinding.ObservableField<String>) object, fieldId);
            case 3:
                return onChangeVmExpiry((android.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVmEmail(android.databinding.ObservableField<String> vmEmail, int fieldId) {
        // Field id 0 is what ObservableField.set() reports. Any other id leaves the flags
        // unchanged and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmName(android.databinding.ObservableField<String> vmName, int fieldId) {
        // Raises 0x2, which only the name mask tests.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmStatus(android.databinding.ObservableField<String> vmStatus, int fieldId) {
        // Raises 0x4, redrawing tvExpiry from status.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmExpiry(android.databinding.ObservableField<String> vmExpiry, int fieldId) {
        // Raises 0x8, redrawing tvStatus through setExpiryText.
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
        String vmEmailGet = null;
        String vmNameGet = null;
        String vmStatusGet = null;
        // The flags are cleared under the lock before any view work. A change that arrives during
        // the pass then raises new bits instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SharerVM vm = this.vm;
        android.databinding.ObservableField<String> vmEmail = null;
        String vmExpiryValue = null;
        android.databinding.ObservableField<String> vmName = null;
        android.databinding.ObservableField<String> vmStatus = null;
        android.databinding.ObservableField<String> vmExpiry = null;

        // Example: vm.expiry.set(...) raises 0x8. Only 0x38 matches, so expiry alone is read and
        // only tvStatus is redrawn, while email, name and status stay as they were.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                if (vm != null) {
                    vmEmail = vm.email;
                }
                // Re-registering on each matching pass keeps slot 0 attached to the current
                // model's email. With a null vm the slot is released.
                updateRegistration(0, vmEmail);
                if (vmEmail != null) {
                    vmEmailGet = vmEmail.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                if (vm != null) {
                    vmName = vm.name;
                }
                updateRegistration(1, vmName);
                if (vmName != null) {
                    vmNameGet = vmName.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                if (vm != null) {
                    vmStatus = vm.status;
                }
                updateRegistration(2, vmStatus);
                if (vmStatus != null) {
                    vmStatusGet = vmStatus.get();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                if (vm != null) {
                    vmExpiry = vm.expiry;
                }
                updateRegistration(3, vmExpiry);
                if (vmExpiry != null) {
                    vmExpiryValue = vmExpiry.get();
                }
            }
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Unlike the plain text views, this value goes through the model's static setter,
            // which receives null when vm or expiry is null.
            SharerVM.setExpiryText(this.tvStatus, vmExpiryValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvEmail, vmEmailGet);
        }
        // Only the full-rebind bit 0x20 attaches the three watchers, so a field change never
        // re-installs them.
        if ((dirtyFlags & 0x20L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged beforeTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.OnTextChanged onTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged afterTextChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvEmail, beforeTextChanged, onTextChanged, afterTextChanged, emailListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvName, beforeTextChanged, onTextChanged, afterTextChanged, nameListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvExpiry, beforeTextChanged, onTextChanged, afterTextChanged, statusListener);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, vmNameGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // tvExpiry shows the status string. Its mask 0x34 is the status bit plus the vm and
            // full bits.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvExpiry, vmStatusGet);
        }
    }
}
