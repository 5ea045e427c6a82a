/*
 * Two-way binds the registration form's name, email and password fields to the three
 * ObservableField<String> values of an AccountVM, and exposes the other views by id. When a
 * view-model field changes, onFieldChange sets that field's dirty bit and schedules
 * executeBindings. executeBindings reads only the dirty fields and pushes their text into the
 * EditTexts. Typing in an EditText fires its InverseBindingListener, which writes the text back
 * into the same field. mDirtyFlags is the shared state, read and written under the object's lock,
 * and until setViewModel supplies a model no value is read or written.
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

public class RegisterBinding extends android.databinding.ViewDataBinding  {

private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
/**
 * Slots 1 to 3 hold etName, etEmail and etPassword, which this map leaves out; the constructor
 * still reads them from the array mapBindings returns.
 */
private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
static {
        sViewsWithIds.put(R.id.focusView, 4);
        sViewsWithIds.put(R.id.ivLogo, 5);
        sViewsWithIds.put(R.id.txtWelcomeMessage, 6);
        sViewsWithIds.put(R.id.txtWelcomeUndertext, 7);
        sViewsWithIds.put(R.id.tilName, 8);
        sViewsWithIds.put(R.id.tilEmail, 9);
        sViewsWithIds.put(R.id.tilPassword, 10);
        sViewsWithIds.put(R.id.btnSubmit, 11);
        }
// views
        public final MaterialButton btnSubmit;
public final TextInputEditText etEmail;
public final TextInputEditText etName;
public final TextInputEditText etPassword;
public final View focusView;
public final ImageView ivLogo;
public final ConstraintLayout root;
public final TextInputLayout tilEmail;
public final TextInputLayout tilName;
public final TextInputLayout tilPassword;
public final TextView txtWelcomeMessage;
public final TextView txtWelcomeUndertext;
// variables
        private AccountVM mViewModel;

        public RegisterBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 is the number of observable slots: 0 for name, 1 for email and 2 for password,
        // matching the localFieldId cases in onFieldChange and the updateRegistration calls.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.btnSubmit = (MaterialButton) bindings[11];
        this.etEmail = (TextInputEditText) bindings[2];
        this.etEmail.setTag(null);
        this.etName = (TextInputEditText) bindings[1];
        this.etName.setTag(null);
        this.etPassword = (TextInputEditText) bindings[3];
        this.etPassword.setTag(null);
        this.focusView = (View) bindings[4];
        this.ivLogo = (ImageView) bindings[5];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.tilEmail = (TextInputLayout) bindings[9];
        this.tilName = (TextInputLayout) bindings[8];
        this.tilPassword = (TextInputLayout) bindings[10];
        this.txtWelcomeMessage = (TextView) bindings[6];
        this.txtWelcomeUndertext = (TextView) bindings[7];
        setRootTag(root);
        invalidateAll();
        }

public void invalidateAll() {
synchronized(this) {
        // Sets only bit 0x10, not all bits. Every read mask (0x19, 0x1a, 0x1c) includes it, so a
        // full pass rereads all three fields and also installs the text watchers.
        mDirtyFlags = 0x10L;
        }
        requestRebind();
        }

@Override
public boolean setVariable(int variableId, Object variable) {
    // 4 is the same id that setViewModel reports through notifyPropertyChanged; any other id
    // returns false, telling the caller the variable was not used.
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
        // The field is assigned before bit 0x8 is set, so the pass that the bit triggers already
        // sees the new model. 0x8 lies in all three read masks, so swapping the model rereads and
        // re-registers every field.
        this.mViewModel = ViewModel;
        synchronized(this) {
        mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
        }

        private boolean onChangeViewModelName(android.databinding.ObservableField<String> ViewModelName, int fieldId) {
        // ObservableField.set notifies with field id 0 for the whole value, so only that id marks
        // name dirty (bit 0x1). Any other id returns false and schedules nothing.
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
private boolean onChangeViewModelEmail(android.databinding.ObservableField<String> ViewModelEmail, int fieldId) {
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
private boolean onChangeViewModelPassword(android.databinding.ObservableField<String> ViewModelPassword, int fieldId) {
        switch (fieldId) {
        case 0: {
        synchronized(this) {
        mDirtyFlags |= 0x4L;
        }
        return true;
        }
        }
        return false;
        }

@Override
protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // Routes by the slot that updateRegistration was given: 0 is name, 1 is email and 2 is
        // password. The returned boolean says whether a rebind is needed.
        switch (localFieldId) {
        case 0 :
        return onChangeViewModelName((android.databinding.ObservableField<String>) observable, fieldId);
        case 1 :
        return onChangeViewModelEmail((android.databinding.ObservableField<String>) observable, fieldId);
        case 2 :
        return onChangeViewModelPassword((android.databinding.ObservableField<String>) observable, fieldId);
        }
        return false;
        }

@Override
protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a field change that arrives while views are
        // being updated sets a fresh bit and gets its own pass instead of being wiped out.
        synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
        }
        com.Miteren.TheMiteRen.vm.AccountVM viewModel = mViewModel;
        java.lang.String viewModelNameGet = null;
        android.databinding.ObservableField<String> viewModelName = null;
        java.lang.String viewModelEmailGet = null;
        android.databinding.ObservableField<String> viewModelEmail = null;
        java.lang.String viewModelPasswordGet = null;
        android.databinding.ObservableField<String> viewModelPassword = null;

        // 0x1f is the union of the three read masks, so this block skips all reads when nothing
        // that feeds a value is dirty.
        if ((dirtyFlags & 0x1fL) != 0) {



        // Example: when only bit 0x1 is set, as after viewModel.name changes, 0x1 & 0x19 is
        // nonzero but 0x1 & 0x1a and 0x1 & 0x1c are 0. Only name is reread, and only etName's text
        // is set below.
        if ((dirtyFlags & 0x19L) != 0) {

        if (viewModel != null) {
        // read viewModel.name
        viewModelName = viewModel.name;
        }
        // Registers this binding on the current name field under slot 0, replacing any earlier
        // field; with a null model the slot gets null, which drops the old listener.
        updateRegistration(0, viewModelName);


        if (viewModelName != null) {
        // read viewModel.name.get()
        viewModelNameGet = viewModelName.get();
        }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

        if (viewModel != null) {
        // read viewModel.email
        viewModelEmail = viewModel.email;
        }
        updateRegistration(1, viewModelEmail);


        if (viewModelEmail != null) {
        // read viewModel.email.get()
        viewModelEmailGet = viewModelEmail.get();
        }
        }
        if ((dirtyFlags & 0x1cL) != 0) {

        if (viewModel != null) {
        // read viewModel.password
        viewModelPassword = viewModel.password;
        }
        updateRegistration(2, viewModelPassword);


        if (viewModelPassword != null) {
        // read viewModel.password.get()
        viewModelPasswordGet = viewModelPassword.get();
        }
        }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.etEmail, viewModelEmailGet);
        }
        // Watchers are installed only on a full pass (bit 0x10), not on a model swap, because each
        // listener looks up mViewModel every time it fires.
        if ((dirtyFlags & 0x10L) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etEmail, null, null, null, etEmailandroidTextAttrChanged);
        android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etName, null, null, null, etNameandroidTextAttrChanged);
        android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etPassword, null, null, null, etPasswordandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x19L) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.etName, viewModelNameGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.etPassword, viewModelPasswordGet);
        }
        }
        /**
         * Runs when etName's text changes: reads the text as a String and sets it on
         * viewModel.name, doing nothing when the model or its name field is null.
         */
        private android.databinding.InverseBindingListener etNameandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
@Override
public void onChange() {
// Inverse of viewModel.name.get()
        //         is viewModel.name.set((java.lang.String) callbackArg_0)
java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(etName);
// localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.name != null
        boolean viewModelNameJavaLangObjectNull = false;
        // viewModel.name
        android.databinding.ObservableField<String> viewModelName = null;
        // viewModel
        com.Miteren.TheMiteRen.vm.AccountVM viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


        viewModelName = viewModel.name;

        viewModelNameJavaLangObjectNull = (viewModelName) != (null);
        if (viewModelNameJavaLangObjectNull) {

        viewModelName.set(callbackArg_0);
        }
        }
        }
        };
/**
 * Same as the name listener, for etEmail and viewModel.email.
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
 * Same as the name listener, for etPassword and viewModel.password.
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
        flag 0 (0x1L): viewModel.name
        flag 1 (0x2L): viewModel.email
        flag 2 (0x4L): viewModel.password
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
flag mapping end*/
        }
