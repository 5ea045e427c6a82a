/*
 * Keeps the sign-in form's email and password EditTexts in step with an AccountVM in both
 * directions. A field change reaches onFieldChange by its registration slot, sets that field's
 * dirty bit and schedules executeBindings. executeBindings snapshots and clears the bits, rereads
 * only the dirty fields and pushes their text into the views. Edits in the views go back through
 * two InverseBindingListeners that set the matching ObservableField. All dirty-bit access happens
 * under the object's lock, and until setViewModel supplies a model every read yields null and
 * every edit is dropped.
 */
package com.Miteren.TheMiteRen.binding;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.karlgao.materialroundbutton.MaterialButton;

/**
 * Binds the sign-in layout to an AccountVM: email and password are two-way bound, and every other
 * view is only looked up by id.
 */
public class SigninBinding extends android.databinding.ViewDataBinding  {

private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
/**
 * Slots 1 and 2, etEmail and etPassword, are not in this map; the constructor still reads them
 * from the array mapBindings returns.
 */
private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();


static {
sViewsWithIds.put(R.id.focusView, 3);
        sViewsWithIds.put(R.id.ivLogo, 4);
        sViewsWithIds.put(R.id.txtWelcomeMessage, 5);
        sViewsWithIds.put(R.id.txtWelcomeUndertext, 6);
        sViewsWithIds.put(R.id.tilEmail, 7);
        sViewsWithIds.put(R.id.tilPassword, 8);
        sViewsWithIds.put(R.id.tvForgotPassword, 9);
        sViewsWithIds.put(R.id.btnLogin, 10);
        sViewsWithIds.put(R.id.tvCreateAccount, 11);
        }
// views
        public final MaterialButton btnLogin;
public final TextInputEditText etEmail;
public final TextInputEditText etPassword;
public final View focusView;
public final ImageView ivLogo;
public final ConstraintLayout root;
public final TextInputLayout tilEmail;
public final TextInputLayout tilPassword;
public final TextView tvCreateAccount;
public final TextView tvForgotPassword;
public final TextView txtWelcomeMessage;
public final TextView txtWelcomeUndertext;
// variables
        private AccountVM mViewModel;

        public SigninBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 2 observable slots: 0 for email and 1 for password, the same numbers used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.btnLogin = (MaterialButton) bindings[10];
        this.etEmail = (TextInputEditText) bindings[1];
        this.etEmail.setTag(null);
        this.etPassword = (TextInputEditText) bindings[2];
        this.etPassword.setTag(null);
        this.focusView = (View) bindings[3];
        this.ivLogo = (ImageView) bindings[4];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.tilEmail = (TextInputLayout) bindings[7];
        this.tilPassword = (TextInputLayout) bindings[8];
        this.tvCreateAccount = (TextView) bindings[11];
        this.tvForgotPassword = (TextView) bindings[9];
        this.txtWelcomeMessage = (TextView) bindings[5];
        this.txtWelcomeUndertext = (TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
        }

public void invalidateAll() {
synchronized(this) {
        // Only flag 3 is set, not all flags, but 0xd and 0xe both include 0x8, so the first
        // executeBindings() still reads both fields and installs the listeners.
        mDirtyFlags = 0x8L;
        }
        requestRebind();
        }

@Override
public boolean setVariable(int variableId, Object variable) {
    // Id 4 is the one setViewModel passes to notifyPropertyChanged; any other id returns false.
    if (4 == variableId) {
        setViewModel((AccountVM) variable);
        return true;
    }
    return false;
}

@Override
public boolean hasPendingBindings() {
synchronized(this) {
        if (mDirtyFlags != 0) {
        return true;
        }
        }
        return false;
        }

public void setViewModel(com.Miteren.TheMiteRen.vm.AccountVM ViewModel) {
        // Bit 0x4 lies in both read masks 0xd and 0xe, so a new model causes both fields to be
        // reread and re-registered. The watchers are not reinstalled, because they need bit 0x8.
        this.mViewModel = ViewModel;
        synchronized(this) {
        mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
        }

        private boolean onChangeViewModelEmail(android.databinding.ObservableField<String> ViewModelEmail, int fieldId) {
        // Only field id 0, the whole-value notice that ObservableField.set sends, marks email
        // dirty (bit 0x1); other ids are ignored and return false.
        switch (fieldId) {
        case 0: {
        synchronized(this) {
        mDirtyFlags |= 0x1L;
        }
        return true;
        }
        }
        return false;
        }
private boolean onChangeViewModelPassword(android.databinding.ObservableField<String> ViewModelPassword, int fieldId) {
        switch (fieldId) {
        case 0: {
        synchronized(this) {
        mDirtyFlags |= 0x2L;
        }
        return true;
        }
        }
        return false;
        }

@Override
protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // The slot number decides which field changed: 0 is email and 1 is password; any other
        // slot reports that no rebind is needed.
        switch (localFieldId) {
        case 0 :
        return onChangeViewModelEmail((android.databinding.ObservableField<String>) observable, fieldId);
        case 1 :
        return onChangeViewModelPassword((android.databinding.ObservableField<String>) observable, fieldId);
        }
        return false;
        }

@Override
protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the snapshot and zeroing the flags under one lock means a change during the
        // update sets its bit afresh and schedules another pass.
        synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
        }
        com.Miteren.TheMiteRen.vm.AccountVM viewModel = mViewModel;
        java.lang.String viewModelEmailGet = null;
        android.databinding.ObservableField<String> viewModelEmail = null;
        java.lang.String viewModelPasswordGet = null;
        android.databinding.ObservableField<String> viewModelPassword = null;

        // 0xf covers every bit, so any pending change enters this block; the inner masks then pick
        // which fields to read.
        if ((dirtyFlags & 0xfL) != 0) {



        // Example: after the password field changes, only bit 0x2 is set. 0x2 & 0xd is 0, so email
        // is neither reread nor set, while 0x2 & 0xe is nonzero and the password text is
        // refreshed.
        if ((dirtyFlags & 0xdL) != 0) {

        if (viewModel != null) {
        // read viewModel.email
        viewModelEmail = viewModel.email;
        }
        // Moves this binding's listener onto the current email field, or removes it when the model
        // or its field is null.
        updateRegistration(0, viewModelEmail);


        if (viewModelEmail != null) {
        // read viewModel.email.get()
        viewModelEmailGet = viewModelEmail.get();
        }
        }
        if ((dirtyFlags & 0xeL) != 0) {

        if (viewModel != null) {
        // read viewModel.password
        viewModelPassword = viewModel.password;
        }
        updateRegistration(1, viewModelPassword);


        if (viewModelPassword != null) {
        // read viewModel.password.get()
        viewModelPasswordGet = viewModelPassword.get();
        }
        }
        }
        if ((dirtyFlags & 0xdL) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.etEmail, viewModelEmailGet);
        }
        // Listeners are attached only when bit 0x8 is set, that is after invalidateAll, and stay
        // in place for later passes.
        if ((dirtyFlags & 0x8L) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etEmail, null, null, null, etEmailandroidTextAttrChanged);
        android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etPassword, null, null, null, etPasswordandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.etPassword, viewModelPasswordGet);
        }
        }
        /**
         * Fires on each change to etEmail's text and writes the text into viewModel.email,
         * skipping the write when the model or the field is null.
         */
        private android.databinding.InverseBindingListener etEmailandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
@Override
public void onChange() {
// Inverse of viewModel.email.get()
        //         is viewModel.email.set((java.lang.String) callbackArg_0)
java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etEmail);
// localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.email != null
        boolean viewModelEmailJavaLangObjectNull = false;
        // viewModel.email
        android.databinding.ObservableField<String> viewModelEmail = null;
        // viewModel
        com.Miteren.TheMiteRen.vm.AccountVM viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


        viewModelEmail = viewModel.email;

        viewModelEmailJavaLangObjectNull = (viewModelEmail) != (null);
        if (viewModelEmailJavaLangObjectNull) {

        viewModelEmail.set(callbackArg_0);
        }
        }
        }
        };
/**
 * The password counterpart of the email listener, writing into viewModel.password.
 */
private android.databinding.InverseBindingListener etPasswordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
@Override
public void onChange() {
// Inverse of viewModel.password.get()
        //         is viewModel.password.set((java.lang.String) callbackArg_0)
java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etPassword);
// localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.password != null
        boolean viewModelPasswordJavaLangObjectNull = false;
        // viewModel.password
        android.databinding.ObservableField<String> viewModelPassword = null;
        // viewModel
        com.Miteren.TheMiteRen.vm.AccountVM viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


        viewModelPassword = viewModel.password;

        viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
        if (viewModelPasswordJavaLangObjectNull) {

        viewModelPassword.set(callbackArg_0);
        }
        }
        }
        };
// dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
        flag 0 (0x1L): viewModel.email
        flag 1 (0x2L): viewModel.password
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
flag mapping end*/
        }
