/*
 * Holds the views of the photo and name editing screen and binds the name field both ways to a
 * MiterenViewModel. setViewModel and changes to the model's name observable set bits in
 * mDirtyFlags and ask for a rebind, and executeBindings then copies the name into the field. In
 * the other direction, nameWatcher is attached to the field on a full rebind. It copies edits into
 * the current model's name, which marks the binding dirty again and leads to another pass.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.karlgao.materialroundbutton.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;

public class PhotoEditBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final MaterialButton doneButton;

    public final TextInputEditText nameEditText;

    public final View focusView;

    public final Guideline endGuideline;

    public final Guideline startGuideline;

    public final RoundedImageView photoImage;

    public final RoundedImageView placeholderImage1;

    public final RoundedImageView placeholderImage2;

    public final RoundedImageView placeholderImage3;

    public final RoundedImageView placeholderImage4;

    public final RoundedImageView placeholderImage5;

    public final RoundedImageView placeholderImage6;

    public final ConstraintLayout rootLayout;

    public final TextInputLayout nameLayout;

    public final TextView placeholderLabel;

    public final TextView takePictureLabel;

    public final TextView titleLabel;

    public final TextView underTitleLabel;

    private MiterenViewModel viewModel;

    // Bit 0: name field changed, bit 1: view model changed, bit 2: full rebind.
    private long mDirtyFlags = -1;

    // Writes text typed into the name field back to the view model.
    private android.databinding.InverseBindingListener nameWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The model is read at the time of each edit, not when the watcher was installed, so
            // swapping models needs no new watcher. Nothing is written when there is no model or
            // when its name field is null.
            String nameString = android.databinding.adapters.TextViewBindingAdapter.getTextString(PhotoEditBinding.this.nameEditText);
            boolean viewModelJavaLangObjectNull = PhotoEditBinding.this.viewModel != null;
            android.databinding.ObservableField<String> ViewModelName = null;
            if(viewModelJavaLangObjectNull) {
                ViewModelName = PhotoEditBinding.this.viewModel.name;
            }

            if(viewModelJavaLangObjectNull && ViewModelName != null) {
                ViewModelName.set(nameString);
            }
        }
    };

    /**
     * One observable slot is reserved for viewModel.name. mapBindings fills 18 slots, 0 to 17. The
     * root and the name field, slots 0 and 1, are absent from the id table and are found by their
     * binding tags, which is why only their tags are cleared.
     */
    public PhotoEditBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.doneButton = (MaterialButton) bindings[16];
        this.nameEditText = (TextInputEditText) bindings[1];
        this.nameEditText.setTag(null);
        this.focusView = (View) bindings[2];
        this.endGuideline = (Guideline) bindings[4];
        this.startGuideline = (Guideline) bindings[3];
        this.photoImage = (RoundedImageView) bindings[7];
        this.placeholderImage1 = (RoundedImageView) bindings[10];
        this.placeholderImage2 = (RoundedImageView) bindings[11];
        this.placeholderImage3 = (RoundedImageView) bindings[12];
        this.placeholderImage4 = (RoundedImageView) bindings[13];
        this.placeholderImage5 = (RoundedImageView) bindings[14];
        this.placeholderImage6 = (RoundedImageView) bindings[15];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameLayout = (TextInputLayout) bindings[17];
        this.placeholderLabel = (TextView) bindings[9];
        this.takePictureLabel = (TextView) bindings[8];
        this.titleLabel = (TextView) bindings[5];
        this.underTitleLabel = (TextView) bindings[6];
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        // Slot numbers only need to match the casts in the constructor and stay below 18, so the
        // name layout can sit at 17 after the done button.
        sViewsWithIds.put(R.id.focusView, 2);
        sViewsWithIds.put(R.id.guideStart, 3);
        sViewsWithIds.put(R.id.guideEnd, 4);
        sViewsWithIds.put(R.id.tvTitle, 5);
        sViewsWithIds.put(R.id.tvUnderTitle, 6);
        sViewsWithIds.put(R.id.ivImage, 7);
        sViewsWithIds.put(R.id.tvTakePicture, 8);
        sViewsWithIds.put(R.id.tvPlaceholder, 9);
        sViewsWithIds.put(R.id.ivPlaceholder1, 10);
        sViewsWithIds.put(R.id.ivPlaceholder2, 11);
        sViewsWithIds.put(R.id.ivPlaceholder3, 12);
        sViewsWithIds.put(R.id.ivPlaceholder4, 13);
        sViewsWithIds.put(R.id.ivPlaceholder5, 14);
        sViewsWithIds.put(R.id.ivPlaceholder6, 15);
        sViewsWithIds.put(R.id.btnDone, 16);
        sViewsWithIds.put(R.id.tilName, 17);
    }

    /**
     * Unlike setViewModel, this sets bit 2 (value 4), the only bit that makes executeBindings
     * attach nameWatcher. Each call therefore reinstalls the watcher as well as rewriting the
     * text.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 4;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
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
     * Bit 1 (value 2) makes the next pass re-register and re-read the name but leaves the watcher
     * in place. Null is accepted and leads to the field being set to null.
     */
    public void setViewModel(MiterenViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 2;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeViewModelName((android.databinding.ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Example: typing a letter runs nameWatcher, which sets the name. The field then reports
     * fieldId 0, bit 0 is set, a pass runs, and setText receives the text the field already holds.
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
        // Copying and clearing under the lock means a change made during the pass schedules a new
        // pass.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        MiterenViewModel viewModel = this.viewModel;
        if((dirtyFlags & 7) != 0) {
            android.databinding.ObservableField<String> viewModelName = null;
            if(viewModel != null) {
                viewModelName = viewModel.name;
            }

            // Moves the observer to the current model's name, or drops it when there is none.
            this.updateRegistration(0, viewModelName);
            if(viewModelName != null) {
                viewModelNameGet = viewModelName.get();
            }
        }

        if((dirtyFlags & 7) != 0) {
            // TextViewBindingAdapter.setText leaves the view untouched when the text is unchanged,
            // so the round trip started by nameWatcher writes nothing back into the field.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameEditText, viewModelNameGet);
        }

        // Only bit 2 attaches the watcher. The three null arguments mean no other text callbacks
        // are installed.
        if((dirtyFlags & 4) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEditText, null, null, null, this.nameWatcher);
        }

    }
}
