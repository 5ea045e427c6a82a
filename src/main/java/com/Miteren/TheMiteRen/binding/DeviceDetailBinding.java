/*
 * Connects a device-detail layout to a view model whose bound string fields are ObservableFields.
 * Each field is registered under a local slot from 0 to 4. When one changes, onFieldChange sets
 * its dirty bit and the base class schedules executeBindings. That method snapshots the bits,
 * re-reads only the fields whose masks match, and pushes their strings into text views or the view
 * model's static adapters. Three inverse listeners carry edits in three text views back into the
 * model. setViewModel, invalidateAll and field changes only set bits; views change only during
 * executeBindings.
 */
package com.Miteren.TheMiteRen.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.Miteren.TheMiteRen.R;

/**
 * Binds an MiterenViewModel to the device detail screen, with two-way text on name, serial and
 * device name. Dirty bits: 0x1 serial, 0x2 rangeStatus, 0x4 deviceUuid, 0x8 batteryLevel, 0x10
 * name, 0x20 viewModel replaced, 0x40 full rebind.
 */
public class DeviceDetailBinding extends ViewDataBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Ids for views reached by id, at slots 7 to 24. Slots 1 to 6 have no entry and are located
	 * through their binding tags, which is why those views get setTag(null) below.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.toolbar, 7);
		sViewsWithIds.put(R.id.flBack, 8);
		sViewsWithIds.put(R.id.guide_lower, 9);
		sViewsWithIds.put(R.id.rbImage, 10);
		sViewsWithIds.put(R.id.ivLogo, 11);
		sViewsWithIds.put(R.id.rivImage, 12);
		sViewsWithIds.put(R.id.dcpSignal, 13);
		sViewsWithIds.put(R.id.viewDetailsPanel, 14);
		sViewsWithIds.put(R.id.spaceAboveName, 15);
		sViewsWithIds.put(R.id.rbSound, 16);
		sViewsWithIds.put(R.id.ivNote, 17);
		sViewsWithIds.put(R.id.ivPadlock, 18);
		sViewsWithIds.put(R.id.tvSerialLabel, 19);
		sViewsWithIds.put(R.id.tvFind, 20);
		sViewsWithIds.put(R.id.ivFindArrow, 21);
		sViewsWithIds.put(R.id.tvHistory, 22);
		sViewsWithIds.put(R.id.tvSharing, 23);
		sViewsWithIds.put(R.id.tvLockSettings, 24);
	}
	// views
	public final com.Miteren.TheMiteRen.view.widget.DashedCircularProgress dcpSignal;
	public final android.widget.FrameLayout flBack;
	public final android.support.constraint.Guideline guideLower;
	public final android.widget.ImageView ivFindArrow;
	public final android.widget.ImageView ivLogo;
	public final android.widget.ImageView ivNote;
	public final android.widget.ImageView ivPadlock;
	public final android.widget.ProgressBar progressBar;
	public final com.skyfishjy.library.RippleBackground rbImage;
	public final com.skyfishjy.library.RippleBackground rbSound;
	public final com.makeramen.roundedimageview.RoundedImageView rivImage;
	public final android.widget.Space spaceAboveName;
	public final android.support.v7.widget.Toolbar toolbar;
	public final android.widget.TextView tvAddress;
	public final android.widget.TextView tvDeviceName;
	public final android.widget.TextView tvFind;
	public final android.widget.TextView tvFirmware;
	public final android.widget.TextView tvHistory;
	public final android.widget.TextView tvLockSettings;
	public final android.widget.TextView tvName;
	public final android.widget.TextView tvSerial;
	public final android.widget.TextView tvSerialLabel;
	public final android.widget.TextView tvSharing;
	public final android.view.View viewDetailsPanel;
	// variables
	private com.Miteren.TheMiteRen.vm.MiterenViewModel viewModel;
	// listeners
	private android.databinding.InverseBindingListener nameListener;
	private android.databinding.InverseBindingListener serialListener;
	private android.databinding.InverseBindingListener deviceNameListener;

	// System Internals
	private final android.support.constraint.ConstraintLayout rootLayout;
	/**
	 * Starts at -1 (all bits) until the constructor's invalidateAll narrows it to 0x40.
	 */
	private long mDirtyFlags = -1L;

	public DeviceDetailBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
		// 5 is the number of observable slots, local field ids 0 to 4, that updateRegistration and
		// onFieldChange use.
		super(bindingComponent, root, 5);
		// Each inverse listener reads the view's current text and writes it into one
		// ObservableField of the current viewModel, doing nothing if the viewModel or that field
		// is null. The listeners are attached as text watchers only during a full rebind (bit
		// 0x40).
		this.nameListener = new android.databinding.InverseBindingListener() {
			@Override public void onChange() {
				String callbackArg0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(DeviceDetailBinding.this.tvName);
				// localize variables for thread safety
				// viewModel != null
				boolean viewModelJavaLangObjectNull = false;
				// viewModel
				com.Miteren.TheMiteRen.vm.MiterenViewModel viewModel = DeviceDetailBinding.this.viewModel;
				// viewModel.batteryLevel != null
				boolean viewModelBatteryLevelJavaLangObjectNull = false;

				viewModelJavaLangObjectNull = (viewModel) != (null);
				if (viewModelJavaLangObjectNull) {


					viewModelBatteryLevelJavaLangObjectNull = ((viewModel.batteryLevel) != (null));
					if (viewModelBatteryLevelJavaLangObjectNull) {




						viewModel.batteryLevel.set(callbackArg0);
					}
				}
			}
		};
		this.serialListener = new android.databinding.InverseBindingListener() {
			@Override public void onChange() {
				String callbackArg0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(DeviceDetailBinding.this.tvSerial);
				// localize variables for thread safety
				// viewModel != null
				boolean viewModelJavaLangObjectNull = false;
				// viewModel
				com.Miteren.TheMiteRen.vm.MiterenViewModel viewModel = DeviceDetailBinding.this.viewModel;
				// viewModel.serial != null
				boolean viewModelSerialJavaLangObjectNull = false;

				viewModelJavaLangObjectNull = (viewModel) != (null);
				if (viewModelJavaLangObjectNull) {


					viewModelSerialJavaLangObjectNull = ((viewModel.serial) != (null));
					if (viewModelSerialJavaLangObjectNull) {




						viewModel.serial.set(callbackArg0);
					}
				}
			}
		};
		this.deviceNameListener = new android.databinding.InverseBindingListener() {
			@Override public void onChange() {
				String callbackArg0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(DeviceDetailBinding.this.tvDeviceName);
				// localize variables for thread safety
				// viewModel != null
				boolean viewModelJavaLangObjectNull = false;
				// viewModel
				com.Miteren.TheMiteRen.vm.MiterenViewModel viewModel = DeviceDetailBinding.this.viewModel;
				// viewModel.name != null
				boolean viewModelNameJavaLangObjectNull = false;

				viewModelJavaLangObjectNull = (viewModel) != (null);
				if (viewModelJavaLangObjectNull) {


					viewModelNameJavaLangObjectNull = ((viewModel.name) != (null));
					if (viewModelNameJavaLangObjectNull) {




						viewModel.name.set(callbackArg0);
					}
				}
			}
		};
		// 25 slots: the root at 0, the six tagged bound views at 1 to 6, and the eighteen
		// id-mapped views at 7 to 24.
		final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
		this.dcpSignal = (com.Miteren.TheMiteRen.view.widget.DashedCircularProgress) bindings[13];
		this.flBack = (android.widget.FrameLayout) bindings[8];
		this.guideLower = (android.support.constraint.Guideline) bindings[9];
		this.ivFindArrow = (android.widget.ImageView) bindings[21];
		this.ivLogo = (android.widget.ImageView) bindings[11];
		this.ivNote = (android.widget.ImageView) bindings[17];
		this.ivPadlock = (android.widget.ImageView) bindings[18];
		this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.progressBar = (android.widget.ProgressBar) bindings[6];
		this.progressBar.setTag(null);
		this.rbImage = (com.skyfishjy.library.RippleBackground) bindings[10];
		this.rbSound = (com.skyfishjy.library.RippleBackground) bindings[16];
		this.rivImage = (com.makeramen.roundedimageview.RoundedImageView) bindings[12];
		this.spaceAboveName = (android.widget.Space) bindings[15];
		this.toolbar = (android.support.v7.widget.Toolbar) bindings[7];
		this.tvAddress = (android.widget.TextView) bindings[1];
		this.tvAddress.setTag(null);
		this.tvDeviceName = (android.widget.TextView) bindings[3];
		this.tvDeviceName.setTag(null);
		this.tvFind = (android.widget.TextView) bindings[20];
		this.tvFirmware = (android.widget.TextView) bindings[4];
		this.tvFirmware.setTag(null);
		this.tvHistory = (android.widget.TextView) bindings[22];
		this.tvLockSettings = (android.widget.TextView) bindings[24];
		this.tvName = (android.widget.TextView) bindings[5];
		this.tvName.setTag(null);
		this.tvSerial = (android.widget.TextView) bindings[2];
		this.tvSerial.setTag(null);
		this.tvSerialLabel = (android.widget.TextView) bindings[19];
		this.tvSharing = (android.widget.TextView) bindings[23];
		this.viewDetailsPanel = (android.view.View) bindings[14];
		setRootTag(root);
		invalidateAll();
	}
	@Override
	public void invalidateAll() {
		synchronized(this) {
				// 0x40 alone is enough for a full pass: every mask tested in executeBindings
				// includes it, and it is the only bit that installs the text watchers.
				mDirtyFlags = 0x40L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			return mDirtyFlags != 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Only variable id 1 is accepted; any other id returns false and leaves state untouched.
		boolean variableSet = true;
			// 1 is the id notified by setViewModel
			if (1 == variableId) {

				setViewModel((com.Miteren.TheMiteRen.vm.MiterenViewModel) variable);

			}
			else {
				variableSet = false;
			}
		return variableSet;
	}

	/**
	 * The new model is stored before 0x20 is raised, so executeBindings, which reads
	 * this.viewModel, sees it. Because 0x20 is in every field mask, all five fields are re-read
	 * and re-registered against the new model's fields.
	 */
	public void setViewModel(com.Miteren.TheMiteRen.vm.MiterenViewModel viewModel) {
		this.viewModel = viewModel;
		synchronized(this) {
			mDirtyFlags |= 0x20L;
		}
		notifyPropertyChanged(1);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		// Snapshot and clear under the lock, so a change that arrives mid-pass sets fresh bits for
		// the next rebind instead of being lost.
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		
		android.databinding.ObservableField<java.lang.String> viewModelSerial = null;
		java.lang.String viewModelSerialGet = null;
		com.Miteren.TheMiteRen.vm.MiterenViewModel viewModel = this.viewModel;
		android.databinding.ObservableField<java.lang.String> viewModelRangeStatus = null;
		java.lang.String viewModelRangeStatusGet = null;
		android.databinding.ObservableField<java.lang.String> viewModelDeviceUuid = null;
		java.lang.String viewModelDeviceUuidGet = null;
		android.databinding.ObservableField<java.lang.String> viewModelBatteryLevel = null;
		java.lang.String viewModelBatteryLevelGet = null;
		android.databinding.ObservableField<java.lang.String> viewModelName = null;
		java.lang.String viewModelNameGet = null;

		// 0x7f covers all seven bits. Fields are read only inside this block, and the view writes
		// below test the same snapshot again.
		if ((dirtyFlags & 0x7fL) != 0) {

			// Example: after only serial changes, dirtyFlags is 0x1. 0x1 & 0x61 is non-zero, but
			// 0x1 & 0x62, 0x64, 0x68 and 0x70 are all zero, so only serial is read and only
			// tvSerial is set.
			if ((dirtyFlags & 0x61L) != 0) {

				if (viewModel != null) {

					// read viewModel.serial
					viewModelSerial = viewModel.serial;
				}
				// Registers the field under local id 0, so its later changes come back through
				// onFieldChange as bit 0x1; when viewModel is null, null is registered instead.
				updateRegistration(0, viewModelSerial);
			}
			if ((dirtyFlags & 0x62L) != 0) {

				if (viewModel != null) {

					// read viewModel.rangeStatus
					viewModelRangeStatus = viewModel.rangeStatus;
				}
				updateRegistration(1, viewModelRangeStatus);
			}
			if ((dirtyFlags & 0x64L) != 0) {

				if (viewModel != null) {

					// read viewModel.deviceUuid
					viewModelDeviceUuid = viewModel.deviceUuid;
				}
				updateRegistration(2, viewModelDeviceUuid);
			}
			if ((dirtyFlags & 0x68L) != 0) {

				if (viewModel != null) {

					// read viewModel.batteryLevel
					viewModelBatteryLevel = viewModel.batteryLevel;
				}
				updateRegistration(3, viewModelBatteryLevel);
			}
			if ((dirtyFlags & 0x70L) != 0) {

				if (viewModel != null) {

					// read viewModel.name
					viewModelName = viewModel.name;
				}
				updateRegistration(4, viewModelName);
			}
		// The get() calls run only after all registrations are updated; a null field leaves its
		// string null.
		if ((dirtyFlags & 0x61L) != 0) {
			if(viewModelSerial != null) {
				viewModelSerialGet = viewModelSerial.get();
			}
		}
		if ((dirtyFlags & 0x62L) != 0) {
			if(viewModelRangeStatus != null) {
				viewModelRangeStatusGet = viewModelRangeStatus.get();
			}
		}
		if ((dirtyFlags & 0x64L) != 0) {
			if(viewModelDeviceUuid != null) {
				viewModelDeviceUuidGet = viewModelDeviceUuid.get();
			}
		}
		if ((dirtyFlags & 0x68L) != 0) {
			if(viewModelBatteryLevel != null) {
				viewModelBatteryLevelGet = viewModelBatteryLevel.get();
			}
		}
		if ((dirtyFlags & 0x70L) != 0) {
			if(viewModelName != null) {
				viewModelNameGet = viewModelName.get();
			}
		}
		}
		// batch finished
		if ((dirtyFlags & 0x68L) != 0) {

			// A null string from a missing model or field is passed to the setters unchanged.
			com.Miteren.TheMiteRen.vm.MiterenViewModel.setBatteryProgress(this.progressBar, viewModelBatteryLevelGet);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, viewModelBatteryLevelGet);
		}
		// Watchers are attached only when 0x40 is set, that is after invalidateAll, and never for
		// a single-field or viewModel change alone.
		if ((dirtyFlags & 0x40L) != 0) {

			android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvName, null, null, null, nameListener);
			android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvSerial, null, null, null, serialListener);
			android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tvDeviceName, null, null, null, deviceNameListener);
		}
		if ((dirtyFlags & 0x61L) != 0) {

			android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSerial, viewModelSerialGet);
		}
		if ((dirtyFlags & 0x70L) != 0) {

			android.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeviceName, viewModelNameGet);
		}
		if ((dirtyFlags & 0x64L) != 0) {

			android.databinding.adapters.TextViewBindingAdapter.setText(this.tvFirmware, viewModelDeviceUuidGet);
		}
		if ((dirtyFlags & 0x62L) != 0) {

			com.Miteren.TheMiteRen.vm.MiterenViewModel.setStatusText(this.tvAddress, viewModelRangeStatusGet);
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// localFieldId is the slot given to updateRegistration in executeBindings, and each case
		// maps it to the matching dirty bit. Returning true tells the base class to schedule a
		// rebind.
		switch (localFieldId) {
			case 0 :
				return onChangeViewModelSerial((android.databinding.ObservableField<java.lang.String>) object, fieldId);
			case 1 :
				return onChangeViewModelRangeStatus((android.databinding.ObservableField<java.lang.String>) object, fieldId);
			case 2 :
				return onChangeViewModelDeviceUuid((android.databinding.ObservableField<java.lang.String>) object, fieldId);
			case 3 :
				return onChangeViewModelBatteryLevel((android.databinding.ObservableField<java.lang.String>) object, fieldId);
			case 4 :
				return onChangeViewModelName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
		}
		return false;
	}
	private boolean onChangeViewModelSerial(android.databinding.ObservableField<java.lang.String> ViewModelSerial, int fieldId) {
		// Only fieldId 0, the id ObservableField reports when its value is set, marks the bit; any
		// other id is ignored and returns false.
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}
	private boolean onChangeViewModelRangeStatus(android.databinding.ObservableField<java.lang.String> ViewModelRangeStatus, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}
	private boolean onChangeViewModelDeviceUuid(android.databinding.ObservableField<java.lang.String> ViewModelDeviceUuid, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}
	private boolean onChangeViewModelBatteryLevel(android.databinding.ObservableField<java.lang.String> ViewModelBatteryLevel, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}
	private boolean onChangeViewModelName(android.databinding.ObservableField<java.lang.String> ViewModelName, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

}
