/*
 * Gives typed access to the settings screen's 31 id'd views plus its root, and binds no data. The
 * constructor has mapBindings walk the inflated tree once, then casts each numbered slot to its
 * widget type and stores it in a final field that callers use directly. invalidateAll,
 * executeBindings and hasPendingBindings only cycle a single dirty bit, so the base class's rebind
 * scheduling stays consistent.
 */
package com.Miteren.TheMiteRen.binding;

import android.view.View;

import com.Miteren.TheMiteRen.R;

public class SettingsBinding extends android.databinding.ViewDataBinding  {

private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
/**
 * Each number here is the array index that the constructor casts from, so changing one means
 * changing the matching cast too.
 */
private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
static {
        sViewsWithIds.put(R.id.sv, 1);
        sViewsWithIds.put(R.id.tilName, 2);
        sViewsWithIds.put(R.id.etName, 3);
        sViewsWithIds.put(R.id.tilEmail, 4);
        sViewsWithIds.put(R.id.etEmail, 5);
        sViewsWithIds.put(R.id.tvSecurityLabel, 6);
        sViewsWithIds.put(R.id.tvSecurityDescription, 7);
        sViewsWithIds.put(R.id.tvSecurityNormal, 8);
        sViewsWithIds.put(R.id.ivSecurityNormalCheck, 9);
        sViewsWithIds.put(R.id.tvSecurityHigh, 10);
        sViewsWithIds.put(R.id.ivSecurityHighCheck, 11);
        // The ids tvPinNuber and swUnlockFingerpring differ from the names of their fields
        // tvPinNumber and securitySwitch; the fields are tied to them only through slots 12 and
        // 17.
        sViewsWithIds.put(R.id.tvPinNuber, 12);
        sViewsWithIds.put(R.id.tvPinDots, 13);
        sViewsWithIds.put(R.id.pinNumberDivider, 14);
        sViewsWithIds.put(R.id.groupPinNumber, 15);
        sViewsWithIds.put(R.id.tvUnlockFingerprint, 16);
        sViewsWithIds.put(R.id.swUnlockFingerpring, 17);
        sViewsWithIds.put(R.id.unlockFingerprintDivider, 18);
        sViewsWithIds.put(R.id.groupUnlockFingerprint, 19);
        sViewsWithIds.put(R.id.tvVersionBuild, 20);
        sViewsWithIds.put(R.id.tvVersionBuildValue, 21);
        sViewsWithIds.put(R.id.tvResetPassword, 22);
        sViewsWithIds.put(R.id.tvSupport, 23);
        sViewsWithIds.put(R.id.tvLogOut, 24);
        sViewsWithIds.put(R.id.llPinSetup, 25);
        sViewsWithIds.put(R.id.llPinChange, 26);
        sViewsWithIds.put(R.id.llPinVerify, 27);
        sViewsWithIds.put(R.id.tvSetupPin, 28);
        sViewsWithIds.put(R.id.tvChangePin, 29);
        sViewsWithIds.put(R.id.tvVerifyPin, 30);
        sViewsWithIds.put(R.id.tvHistory, 31);
        }
// views
        public final android.support.design.widget.TextInputEditText emailText;
/**
 * Several fields are named apart from their ids and are bound only through the slot. nameText and
 * emailText are etName (3) and etEmail (5), and fingerprintLayout is groupUnlockFingerprint (19).
 * versionText is tvVersionBuildValue (21), forgotPasswordButton is tvResetPassword (22) and
 * logoutButton is tvLogOut (24).
 */
public final android.support.design.widget.TextInputEditText nameText;
public final android.support.constraint.Group groupPinNumber;
/**
 * A ConstraintLayout Group only controls the visibility of the views it references; it is not
 * their parent, so hiding it hides those views wherever they sit.
 */
public final android.support.constraint.Group fingerprintLayout;
public final android.widget.ImageView ivSecurityHighCheck;
public final android.widget.ImageView ivSecurityNormalCheck;
public final android.view.View pinNumberDivider;
public final android.widget.FrameLayout rootLayout;
public final android.widget.ScrollView sv;
public final android.widget.Switch securitySwitch;
public final android.support.design.widget.TextInputLayout tilEmail;
public final android.support.design.widget.TextInputLayout tilName;
public final android.widget.TextView logoutButton;
public final android.widget.TextView tvPinDots;
public final android.widget.TextView tvPinNumber;
public final android.widget.TextView forgotPasswordButton;
public final android.widget.TextView tvSecurityDescription;
public final android.widget.TextView tvSecurityHigh;
public final android.widget.TextView tvSecurityLabel;
public final android.widget.TextView tvSecurityNormal;
public final android.widget.TextView tvSupport;
public final android.widget.TextView tvUnlockFingerprint;
public final android.widget.TextView tvVersionBuild;
public final android.widget.TextView versionText;
public final android.view.View unlockFingerprintDivider;
/**
 * pinSetupLayout, pinChangeLayout and pinVerifyLayout are llPinSetup, llPinChange and llPinVerify
 * (25 to 27). The button fields after them are tvSetupPin, tvChangePin, tvVerifyPin and tvHistory
 * (28 to 31).
 */
public final android.widget.LinearLayout pinSetupLayout;
public final android.widget.LinearLayout pinChangeLayout;
public final android.widget.LinearLayout pinVerifyLayout;
public final android.widget.TextView setupPinButton;
public final android.widget.TextView changePinButton;
public final android.widget.TextView verifyPinButton;
public final android.widget.TextView historyButton;

        /**
         * 32 slots: the root at 0 plus ids 1 to 31; a new id needs both a map entry and a larger
         * count.
         */
        public SettingsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0: no observables are registered, so the onFieldChange override never receives a change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds);
        this.emailText = (android.support.design.widget.TextInputEditText) bindings[5];
        this.nameText = (android.support.design.widget.TextInputEditText) bindings[3];
        this.groupPinNumber = (android.support.constraint.Group) bindings[15];
        this.fingerprintLayout = (android.support.constraint.Group) bindings[19];
        this.ivSecurityHighCheck = (android.widget.ImageView) bindings[11];
        this.ivSecurityNormalCheck = (android.widget.ImageView) bindings[9];
        this.pinNumberDivider = (android.view.View) bindings[14];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // The root is the only view whose tag is cleared here; setRootTag then stores this binding
        // on it.
        this.rootLayout.setTag(null);
        this.sv = (android.widget.ScrollView) bindings[1];
        this.securitySwitch = (android.widget.Switch) bindings[17];
        this.tilEmail = (android.support.design.widget.TextInputLayout) bindings[4];
        this.tilName = (android.support.design.widget.TextInputLayout) bindings[2];
        this.logoutButton = (android.widget.TextView) bindings[24];
        this.tvPinDots = (android.widget.TextView) bindings[13];
        this.tvPinNumber = (android.widget.TextView) bindings[12];
        this.forgotPasswordButton = (android.widget.TextView) bindings[22];
        this.tvSecurityDescription = (android.widget.TextView) bindings[7];
        this.tvSecurityHigh = (android.widget.TextView) bindings[10];
        this.tvSecurityLabel = (android.widget.TextView) bindings[6];
        this.tvSecurityNormal = (android.widget.TextView) bindings[8];
        this.tvSupport = (android.widget.TextView) bindings[23];
        this.tvUnlockFingerprint = (android.widget.TextView) bindings[16];
        this.tvVersionBuild = (android.widget.TextView) bindings[20];
        this.versionText = (android.widget.TextView) bindings[21];
        this.unlockFingerprintDivider = (android.view.View) bindings[18];
        this.pinSetupLayout = (android.widget.LinearLayout) bindings[25];
        this.pinChangeLayout = (android.widget.LinearLayout) bindings[26];
        this.pinVerifyLayout = (android.widget.LinearLayout) bindings[27];
        this.setupPinButton = (android.widget.TextView) bindings[28];
        this.changePinButton = (android.widget.TextView) bindings[29];
        this.verifyPinButton = (android.widget.TextView) bindings[30];
        this.historyButton = (android.widget.TextView) bindings[31];
        setRootTag(root);
        invalidateAll();
        }

public void invalidateAll() {
synchronized(this) {
        // The single bit stands for a full rebind; executeBindings only clears it.
        mDirtyFlags = 0x1L;
        }
        requestRebind();
        }

@Override
public boolean setVariable(int variableId, Object variable) {
    // No variables exist in this layout; every id is accepted and nothing is stored.
    return true;
}

@Override
public boolean hasPendingBindings() {
// True from construction until the first executeBindings pass, and again after each invalidateAll
// until the next pass.
synchronized(this) {
        if (mDirtyFlags != 0) {
        return true;
        }
        }
        return false;
        }



        @Override
protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        return false;
        }


@Override
protected void executeBindings() {
        // nothing is bound in this layout, only the dirty flags are cleared
        synchronized(this) {
        mDirtyFlags = 0;
        }
        }
        // dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
        flag 0 (0x1L): null
flag mapping end*/
        }
