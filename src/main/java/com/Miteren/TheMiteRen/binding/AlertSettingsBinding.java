/*
 * Holds direct references to every view of the alert settings screen and keeps the name field in
 * step with a MiterenViewModel. The constructor gathers the views once through mapBindings, mostly
 * by way of the static id-to-slot table, and then requests a first pass. setViewModel and changes
 * to the view model's name observable each set a bit in mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under the same lock, re-registers the name
 * observable and hands its current value to MiterenViewModel.setTextInput. Text flows only from
 * the view model to the field here: no listener in this binding writes edits back.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.constraint.Guideline;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.karlgao.materialroundbutton.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;

public class AlertSettingsBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;

    /**
     * Maps a layout view id to the array slot that the constructor casts. Slots 0 and 1 are
     * absent, so the root and the name field are found through their binding tags instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final MaterialButton saveButton;

    public final TextInputEditText nameEditText;

    public final FrameLayout backLayout;

    public final View focusView;

    public final Group alertSwitchesGroup;

    public final Group tsaGroup;

    public final Guideline endGuideline;

    public final Guideline startGuideline;

    public final ImageView highSensitivityCheck;

    public final RoundedImageView image;

    public final ImageView lowSensitivityCheck;

    public final ImageView offCheck;

    public final ImageView tone1Check;

    public final ImageView tone2Check;

    public final ConstraintLayout rootLayout;

    public final Switch miterenAlertSwitch;

    public final Switch phoneAlertSwitch;

    public final Switch tsaSwitch;

    public final TextInputLayout nameLayout;

    public final Toolbar toolbar;

    public final TextView airModeLabel;

    public final TextView miterenAlertLabel;

    public final TextView alertTonesDescription;

    public final TextView alertTonesLabel;

    public final TextView changePhotoLabel;

    public final TextView highSensitivityLabel;

    public final TextView lowSensitivityLabel;

    public final TextView offLabel;

    public final TextView phoneAlertLabel;

    public final TextView proximityAlertsDescription;

    public final TextView proximityAlertsLabel;

    public final TextView rekeyLabel;

    public final TextView resetMiterenLabel;

    public final TextView resetButtonCodeLabel;

    public final TextView resetButtonCodeDescription;

    public final TextView tsaAccessLabel;

    public final TextView tsaAccessDescription;

    public final TextView titleLabel;

    public final TextView tone1Label;

    public final TextView tone2Label;

    public final TextView updateFirmwareLabel;

    /**
     * Set through setViewModel or setVariable and read in executeBindings. It may be null, in
     * which case null is passed on to setTextInput.
     */
    private MiterenViewModel viewModel;

    // Bit 0: name field changed, bit 1: view model changed, bit 2: full rebind.
    private long mDirtyFlags = -1;

    /**
     * The third argument to super reserves one observable slot, used for viewModel.name as local
     * field 0. mapBindings fills an array of 41 entries, slots 0 to 40, and each cast below must
     * match the view at its slot or the constructor throws ClassCastException. invalidateAll
     * schedules the first executeBindings, so setTextInput runs once even if no view model is ever
     * set.
     */
    public AlertSettingsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds);
        this.saveButton = (MaterialButton) bindings[6];
        this.nameEditText = (TextInputEditText) bindings[1];
        this.nameEditText.setTag(null);
        this.backLayout = (FrameLayout) bindings[4];
        this.focusView = (View) bindings[2];
        this.alertSwitchesGroup = (Group) bindings[30];
        this.tsaGroup = (Group) bindings[34];
        this.endGuideline = (Guideline) bindings[8];
        this.startGuideline = (Guideline) bindings[7];
        this.highSensitivityCheck = (ImageView) bindings[25];
        this.image = (RoundedImageView) bindings[9];
        this.lowSensitivityCheck = (ImageView) bindings[23];
        this.offCheck = (ImageView) bindings[21];
        this.tone1Check = (ImageView) bindings[15];
        this.tone2Check = (ImageView) bindings[17];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.miterenAlertSwitch = (Switch) bindings[29];
        this.phoneAlertSwitch = (Switch) bindings[27];
        this.tsaSwitch = (Switch) bindings[33];
        this.nameLayout = (TextInputLayout) bindings[11];
        this.toolbar = (Toolbar) bindings[3];
        this.airModeLabel = (TextView) bindings[39];
        this.miterenAlertLabel = (TextView) bindings[28];
        this.alertTonesDescription = (TextView) bindings[13];
        this.alertTonesLabel = (TextView) bindings[12];
        this.changePhotoLabel = (TextView) bindings[10];
        this.highSensitivityLabel = (TextView) bindings[24];
        this.lowSensitivityLabel = (TextView) bindings[22];
        this.offLabel = (TextView) bindings[20];
        this.phoneAlertLabel = (TextView) bindings[26];
        this.proximityAlertsDescription = (TextView) bindings[19];
        this.proximityAlertsLabel = (TextView) bindings[18];
        this.rekeyLabel = (TextView) bindings[40];
        this.resetMiterenLabel = (TextView) bindings[37];
        this.resetButtonCodeLabel = (TextView) bindings[35];
        this.resetButtonCodeDescription = (TextView) bindings[36];
        this.tsaAccessLabel = (TextView) bindings[31];
        this.tsaAccessDescription = (TextView) bindings[32];
        this.titleLabel = (TextView) bindings[5];
        this.tone1Label = (TextView) bindings[14];
        this.tone2Label = (TextView) bindings[16];
        this.updateFirmwareLabel = (TextView) bindings[38];
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        // Each key is a layout id and each value the slot the constructor reads. Changing a slot
        // here means changing the matching cast and keeping every slot below 41.
        sViewsWithIds.put(R.id.foucsView, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.flBack, 4);
        sViewsWithIds.put(R.id.tvTitle, 5);
        sViewsWithIds.put(R.id.btnSave, 6);
        sViewsWithIds.put(R.id.guideStart, 7);
        sViewsWithIds.put(R.id.guideEnd, 8);
        sViewsWithIds.put(R.id.ivImage, 9);
        sViewsWithIds.put(R.id.tvChangePhoto, 10);
        sViewsWithIds.put(R.id.tilName, 11);
        sViewsWithIds.put(R.id.tvAlertTonesLabel, 12);
        sViewsWithIds.put(R.id.tvAlertTonesDescription, 13);
        sViewsWithIds.put(R.id.tvTone1, 14);
        sViewsWithIds.put(R.id.ivTone1Check, 15);
        sViewsWithIds.put(R.id.tvTone2, 16);
        sViewsWithIds.put(R.id.ivTone2Check, 17);
        sViewsWithIds.put(R.id.tvProximityAlertsLabel, 18);
        sViewsWithIds.put(R.id.tvProximityAlertsDescription, 19);
        sViewsWithIds.put(R.id.tvOff, 20);
        sViewsWithIds.put(R.id.ivOffCheck, 21);
        sViewsWithIds.put(R.id.tvLowSensitivity, 22);
        sViewsWithIds.put(R.id.ivLowSensitivityCheck, 23);
        sViewsWithIds.put(R.id.tvHighSensitivity, 24);
        sViewsWithIds.put(R.id.ivHighSensitivityCheck, 25);
        sViewsWithIds.put(R.id.tvPhoneAlert, 26);
        sViewsWithIds.put(R.id.swPhoneAlert, 27);
        sViewsWithIds.put(R.id.tvMiterenAlert, 28);
        sViewsWithIds.put(R.id.swMiterenAlert, 29);
        sViewsWithIds.put(R.id.groupAlertSwitches, 30);
        sViewsWithIds.put(R.id.tvTSAAccess, 31);
        sViewsWithIds.put(R.id.tvTSAAccessDescription, 32);
        sViewsWithIds.put(R.id.swTSA, 33);
        sViewsWithIds.put(R.id.groupTSA, 34);
        sViewsWithIds.put(R.id.tvResetButtonCode, 35);
        sViewsWithIds.put(R.id.tvResetButtonCodeDescription, 36);
        sViewsWithIds.put(R.id.tvResetMiteren, 37);
        sViewsWithIds.put(R.id.tvUpdateFirmware, 38);
        sViewsWithIds.put(R.id.tvAirMode, 39);
        sViewsWithIds.put(R.id.tvRekey, 40);
    }

    /**
     * Sets only the full-rebind bit (4). This replaces any pending bits, which is harmless,
     * because executeBindings() treats any bit in 7 as reason to rewrite the name.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 4;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the only variable this layout accepts. Any other id returns false, so callers
        // can tell that nothing was set. A value that is not a MiterenViewModel fails the cast
        // with ClassCastException.
        if (1 == variableId) {
            setViewModel((MiterenViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * The field is written before bit 2 is set, so the pass that requestRebind schedules reads the
     * new model. Passing null is allowed: the next pass unregisters the old name observable and
     * hands null to setTextInput.
     */
    public void setViewModel(MiterenViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 2;
        }

        // Updates the id-1 variable bookkeeping before a rebind is requested. The following
        // requestRebind() schedules that rebind.
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the viewModel.name observable, which is registered in executeBindings()
        // through updateRegistration(0, ...).
        switch(localFieldId) {
            case 0:
                return this.onChangeViewModelName((android.databinding.ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * fieldId 0 is what an ObservableField reports when its value is set. Returning true makes the
     * library schedule a rebind, and bit 0 makes that pass re-read the name. Example:
     * viewModel.name.set("Keys") leads to onFieldChange(0, field, 0), the flags go from 0 to 1, a
     * pass runs, and executeBindings passes "Keys" to setTextInput.
     */
    private boolean onChangeViewModelName(android.databinding.ObservableField<String> ViewModelName, int fieldId) {
        if(fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        String viewModelNameGet = null;
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change arriving during this
            // pass sets a bit again and schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        MiterenViewModel viewModel = this.viewModel;
        // Mask 7 covers all three bits, so a name change, a new view model or a full rebind each
        // lead here. Example: after setViewModel alone, dirtyFlags is 2 and 2 & 7 = 2, so the
        // registration moves to the new model's name.
        if((dirtyFlags & 7) != 0) {
            android.databinding.ObservableField<String> viewModelName = null;
            if(viewModel != null) {
                viewModelName = viewModel.name;
            }

            // Re-registering on each pass moves the listener from any earlier observable to the
            // current one, or drops it when viewModelName is null. Because of this, later sets on
            // an old model's name no longer mark this binding dirty.
            this.updateRegistration(0, viewModelName);
            if(viewModelName != null) {
                viewModelNameGet = viewModelName.get();
            }
        }

        // This uses the same mask as above, so the field is written in every pass that had any bit
        // set. It receives null when there is no model or no name observable.
        if((dirtyFlags & 7) != 0) {
            MiterenViewModel.setTextInput(this.nameEditText, viewModelNameGet);
        }

    }
}
