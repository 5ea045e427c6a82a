/*
 * Binds the share form's name, email and expiry edit texts two ways to a SharerVM, and exposes the
 * other views as typed fields. From model to view, setVm or a change in one of the vm's
 * ObservableFields sets a bit in mDirtyFlags and requests a rebind. executeBindings then re-reads
 * only the fields whose bits are set and pushes their text into the edit texts. From view to
 * model, text watchers installed on a full rebind copy typed text back into the same fields. Until
 * a vm is set, both directions do nothing beyond writing null text.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.vm.SharerVM;
import com.karlgao.materialroundbutton.MaterialButton;

public class ShareBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Covers slot 0, the root, and slots 4 to 25. The edit texts in slots 1 to 3 are not listed
     * because mapBindings finds those bound views through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    public final MaterialButton btnShare;
    public final TextInputEditText etEmail;
    public final TextInputEditText etExpiry;
    public final TextInputEditText etName;
    public final FrameLayout flBack;
    public final View focusView;
    public final ImageView ivPrivilegesInfo;
    public final ImageView ivPrivilegesLimitedCheck;
    public final ImageView ivPrivilegesOwnerCheck;
    public final ImageView ivPrivilegesUnrestrictedCheck;
    public final ImageView ivSecurityHighCheck;
    public final ImageView ivSecurityInfo;
    public final ImageView ivSecurityNormalCheck;
    public final ConstraintLayout rootLayout;
    public final TextInputLayout tilEmail;
    public final TextInputLayout tilExpiresIn;
    public final TextInputLayout tilName;
    public final Toolbar toolbar;
    public final TextView tvPrivilegesLabel;
    public final TextView tvPrivilegesLimited;
    public final TextView tvPrivilegesOwner;
    public final TextView tvPrivilegesUnrestricted;
    public final TextView tvSecurityHigh;
    public final TextView tvSecurityLabel;
    public final TextView tvSecurityNormal;
    public final TextView tvTitle;
    /**
     * Each watcher copies its edit text's current text into the matching vm field. The edit is
     * dropped if either the vm or the field is null.
     */
    private InverseBindingListener mEmailWatcher;
    private InverseBindingListener mExpiryWatcher;
    private InverseBindingListener mNameWatcher;
    /**
     * Bit 0x1 means the email field changed, 0x2 name, 0x4 expiry, 0x8 a new vm was set, and 0x10
     * a full invalidate.
     */
    private long mDirtyFlags;
    private SharerVM mVm;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.foucsView, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.flBack, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
        sViewsWithIds.put(R.id.btnShare, 8);
        sViewsWithIds.put(R.id.tilName, 9);
        sViewsWithIds.put(R.id.tilEmail, 10);
        sViewsWithIds.put(R.id.tvSecurityLabel, 11);
        sViewsWithIds.put(R.id.tvSecurityNormal, 12);
        sViewsWithIds.put(R.id.ivSecurityNormalCheck, 13);
        sViewsWithIds.put(R.id.ivSecurityInfo, 14);
        sViewsWithIds.put(R.id.tvSecurityHigh, 15);
        sViewsWithIds.put(R.id.ivSecurityHighCheck, 16);
        sViewsWithIds.put(R.id.tvPrivilegesLabel, 17);
        sViewsWithIds.put(R.id.tvPrivilegesOwner, 18);
        sViewsWithIds.put(R.id.ivPrivilegesOwnerCheck, 19);
        sViewsWithIds.put(R.id.ivPrivilegesInfo, 20);
        sViewsWithIds.put(R.id.tvPrivilegesUnrestricted, 21);
        sViewsWithIds.put(R.id.ivPrivilegesUnrestrictedCheck, 22);
        sViewsWithIds.put(R.id.tvPrivilegesLimited, 23);
        sViewsWithIds.put(R.id.ivPrivilegesLimitedCheck, 24);
        sViewsWithIds.put(R.id.tilExpiresIn, 25);
    }

    public ShareBinding(final DataBindingComponent bindingComponent, final View view) {
        // The 3 is the number of observable slots, used as registration ids 0 for email, 1 for
        // name and 2 for expiry.
        super(bindingComponent, view, 3);
        // Setting the field fires onChangeVmEmail, so the edit returns as a rebind.
        // TextViewBindingAdapter.setText then skips it because the text is unchanged, which stops
        // the edit from looping.
        this.mEmailWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String text = TextViewBindingAdapter.getTextString(ShareBinding.this.etEmail);
                // Reads mVm once, so the null check and the field access use the same object even
                // if setVm runs in between.
                final SharerVM mVm = ShareBinding.this.mVm;
                if (mVm != null) {
                    final ObservableField<String> email = mVm.email;
                    if (email != null) {
                        email.set(text);
                    }
                }
            }
        };
        // Works like the email watcher, for etName and vm.name.
        this.mNameWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String text = TextViewBindingAdapter.getTextString(ShareBinding.this.etName);
                final SharerVM mVm = ShareBinding.this.mVm;
                if (mVm != null) {
                    final ObservableField<String> name = mVm.name;
                    if (name != null) {
                        name.set(text);
                    }
                }
            }
        };
        // Works like the email watcher, for etExpiry and vm.expiry.
        this.mExpiryWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String text = TextViewBindingAdapter.getTextString(ShareBinding.this.etExpiry);
                final SharerVM mVm = ShareBinding.this.mVm;
                if (mVm != null) {
                    final ObservableField<String> expiry = mVm.expiry;
                    if (expiry != null) {
                        expiry.set(text);
                    }
                }
            }
        };
        // This -1 lasts only until the invalidateAll at the end of the constructor sets the flags
        // to 0x10.
        this.mDirtyFlags = -1L;
        // The 26 slots hold the root, the three tagged edit texts and the table ids at indices 4
        // through 25.
        final Object[] bindings = mapBindings(bindingComponent, view, 26, ShareBinding.sIncludes, ShareBinding.sViewsWithIds);
        this.btnShare = (MaterialButton) bindings[8];
        this.etEmail = (TextInputEditText) bindings[2];
        // Clears the binding tag that mapBindings used to locate this edit text.
        this.etEmail.setTag(null);
        this.etExpiry = (TextInputEditText) bindings[3];
        this.etExpiry.setTag(null);
        this.etName = (TextInputEditText) bindings[1];
        this.etName.setTag(null);
        this.flBack = (FrameLayout) bindings[6];
        this.focusView = (View) bindings[4];
        this.ivPrivilegesInfo = (ImageView) bindings[20];
        this.ivPrivilegesLimitedCheck = (ImageView) bindings[24];
        this.ivPrivilegesOwnerCheck = (ImageView) bindings[19];
        this.ivPrivilegesUnrestrictedCheck = (ImageView) bindings[22];
        this.ivSecurityHighCheck = (ImageView) bindings[16];
        this.ivSecurityInfo = (ImageView) bindings[14];
        this.ivSecurityNormalCheck = (ImageView) bindings[13];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tilEmail = (TextInputLayout) bindings[10];
        this.tilExpiresIn = (TextInputLayout) bindings[25];
        this.tilName = (TextInputLayout) bindings[9];
        this.toolbar = (Toolbar) bindings[5];
        this.tvPrivilegesLabel = (TextView) bindings[17];
        this.tvPrivilegesLimited = (TextView) bindings[23];
        this.tvPrivilegesOwner = (TextView) bindings[18];
        this.tvPrivilegesUnrestricted = (TextView) bindings[21];
        this.tvSecurityHigh = (TextView) bindings[15];
        this.tvSecurityLabel = (TextView) bindings[11];
        this.tvSecurityNormal = (TextView) bindings[12];
        this.tvTitle = (TextView) bindings[7];
        this.setRootTag(view);
        // Sets bit 0x10 and requests a rebind, which attaches the watchers and writes the initial,
        // vm-less text.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes a snapshot of the bits and clears them in one step. A change that arrives while
        // the bindings run sets fresh bits and causes another rebind.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final SharerVM mVm = this.mVm;
        String expiryText;
        String emailText;
        String nameText;
        // 0x1F is the union of all five bits. With none set, every text stays null, and the
        // per-view masks below skip every setText.
        if ((dirtyFlags & 0x1FL) != 0x0L) {
            // 0x19 is invalidate, vm replaced or email changed. Example: after setVm the flags are
            // 0x8, so all three fields are re-read and re-registered. After an email edit alone
            // the flags are 0x1, and only this block runs.
            if ((dirtyFlags & 0x19L) != 0x0L) {
                ObservableField<String> email;
                if (mVm != null) {
                    email = mVm.email;
                }
                else {
                    email = null;
                }
                // Moves the slot 0 listener onto this field, or removes it when the field is null,
                // so a replaced vm's old field stops triggering rebinds.
                this.updateRegistration(0, email);
                if (email != null) {
                    emailText = email.get();
                }
                else {
                    emailText = null;
                }
            }
            else {
                emailText = null;
            }
            if ((dirtyFlags & 0x1AL) != 0x0L) {
                ObservableField<String> name;
                if (mVm != null) {
                    name = mVm.name;
                }
                else {
                    name = null;
                }
                // Slot 1 follows name in the same way.
                this.updateRegistration(1, name);
                if (name != null) {
                    nameText = name.get();
                }
                else {
                    nameText = null;
                }
            }
            else {
                nameText = null;
            }
            if ((dirtyFlags & 0x1CL) != 0x0L) {
                ObservableField<String> expiry;
                if (mVm != null) {
                    expiry = mVm.expiry;
                }
                else {
                    expiry = null;
                }
                // Slot 2 follows expiry in the same way.
                this.updateRegistration(2, expiry);
                if (expiry != null) {
                    expiryText = expiry.get();
                }
                else {
                    expiryText = null;
                }
            }
            else {
                expiryText = null;
            }
        }
        else {
            expiryText = null;
            emailText = null;
            nameText = null;
        }
        // Writes only when the text was re-read above. Otherwise emailText is null, and writing it
        // would wipe what the user typed.
        if ((dirtyFlags & 0x19L) != 0x0L) {
            TextViewBindingAdapter.setText(this.etEmail, emailText);
        }
        // 0x10 is only set by invalidateAll(), so the watchers are attached on a full rebind
        if ((dirtyFlags & 0x10L) != 0x0L) {
            // The three nulls leave the before-change and on-change callbacks unset. Only the
            // after-change listener feeds the vm.
            TextViewBindingAdapter.setTextWatcher(this.etEmail, null, null, null, this.mEmailWatcher);
            TextViewBindingAdapter.setTextWatcher(this.etExpiry, null, null, null, this.mExpiryWatcher);
            TextViewBindingAdapter.setTextWatcher(this.etName, null, null, null, this.mNameWatcher);
        }
        if ((dirtyFlags & 0x1CL) != 0x0L) {
            TextViewBindingAdapter.setText(this.etExpiry, expiryText);
        }
        if ((dirtyFlags & 0x1AL) != 0x0L) {
            TextViewBindingAdapter.setText(this.etName, nameText);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 3 is the vm variable. Any other id returns false, telling the caller the variable was
        // not taken.
        if (3 == variableId) {
            setVm((SharerVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the bits under the same lock that every writer uses.
            return this.mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x10 alone is enough, since it is part of the 0x19, 0x1A and 0x1C masks and so
            // forces every field to be re-read.
            this.mDirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // The slot numbers match the updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0:
                return onChangeVmEmail((ObservableField) object, fieldId);
            case 1:
                return onChangeVmName((ObservableField) object, fieldId);
            case 2:
                return onChangeVmExpiry((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeVmEmail(final ObservableField<String> vmEmail, final int fieldId) {
        // ObservableField reports its changes with field id 0. Any other id returns false, and the
        // base class then requests no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                // OR keeps the bits of other changes still pending.
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeVmName(final ObservableField<String> vmName, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Marks only the name text for rewriting; the mask check in executeBindings leaves
                // the email and expiry views alone.
                this.mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeVmExpiry(final ObservableField<String> vmExpiry, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Marks only the expiry text for rewriting on the next rebind.
                this.mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    public void setVm(final SharerVM mVm) {
        // The vm is stored before the bit is set, so the rebind that follows reads the new vm.
        this.mVm = mVm;
        synchronized (this) {
            this.mDirtyFlags |= 0x8L;
        }
        // Notifies observers of this binding, using the same id that setVariable accepts.
        this.notifyPropertyChanged(3);
        super.requestRebind();
    }
}
