/*
 * Edits the settings of one stored device, chosen by the "deviceUuid" intent extra, and offers
 * actions for it: button code, firmware, aeroplane timeout and reset. Tone, alert level and
 * picture are held in fields and reach the view model only when Save succeeds; the confirmation
 * screen then posts an update event and closes this screen. The alert and TSA switches write to
 * the view model as soon as they change. A reset saves the old passcode and the pending uuid, then
 * sends a BLE command, and the broadcast receiver finishes the flow: REKEY schedules a passcode
 * check, a "verify" success unlinks the device, and a "verify" rejection restores the old
 * passcode. The receiver listens only between onStart and onStop.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.AlertSettingsBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.model.eventbusModel.eUpdateMiterenCallback;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.util.BitmapUtils;
import com.Miteren.TheMiteRen.util.ProgressBarHelper;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.view.activity.firmware.FirmwareActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

public class DeviceSettingActivity extends BaseActivity
{
    /**
     * Both hold this activity, so that lambdas and anonymous callbacks can use it as a Context or
     * as the owner of a dialog.
     */
    Context context;
    Activity activity;

    AlertSettingsBinding binding;
    MiterenViewModel viewModel;
    String deviceUuid;

    /**
     * The tone and alert level shown on screen and sent by Save. Both start at -1 so that the
     * first select call always differs and draws its checkmarks.
     */
    int tone;
    int alertLevel;
    int accentColor;
    int whiteColor;

    /**
     * The device picture as a string made by BitmapUtils. It starts as the stored picture, a crop
     * result replaces it, and Save sends it.
     */
    String devicePicture = "";
    /**
     * The passcode held before a reset starts. It is put back into the model if the device rejects
     * the "verify" challenge, and then cleared.
     */
    String oldPasscode = "";
    /**
     * The uuid of a device whose reset is in progress, and empty otherwise. It is cleared once its
     * REKEY broadcast is handled, so later REKEY broadcasts do not schedule another passcode
     * check.
     */
    String pendingUuid = "";

    /**
     * Completes the reset flow started by showRekeyDialog from BLE broadcasts. Every branch that
     * ends the flow hides the progress dialog that showRekeyDialog opened.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent updateIntent)
        {
            String action = updateIntent.getAction();
            String deviceUUID = updateIntent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");

            MiteRenLogger.debugTagged("MiteRen_Receiver", "     Sub Receive class: DeviceSettingActivity");

            if (deviceUUID == null)
            {
                MiteRenLogger.error("No device uuid attached with receiver");
                return;
            }

            // Only events for the device on this screen are handled. The uuid must match the
            // intent extra exactly.
            if (!deviceUUID.equals(deviceUuid))
            {
                MiteRenLogger.error("Event device uuid unmatched with displayed device." + deviceUUID);
                return;
            }

            switch (action)
            {
                case "com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED":
                    // Only a rejection whose data is "verify" counts as a failed reset. Other
                    // unauthorized events are ignored.
                    if (updateIntent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA") != null &&
                            updateIntent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("verify"))
                    {
                        viewModel.miteren.setPasscode(oldPasscode);
                        oldPasscode = "";

                        hideProgress();

                        new AlertDialog.Builder(activity).setTitle(R.string.oops).setMessage(R.string.dd_dialog_delete_fail).setPositiveButton(R.string.ok, null).show();
                    }
                    break;
                case "com.appscore.miteren.ble.ACTION_CHALLENGE_SUCCESS":
                    // A "verify" success means the device accepted the new key, so it is unlinked
                    // from the account. A success snackbar or a hidden progress dialog ends the
                    // flow.
                    if (updateIntent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA3").equals("verify"))
                        viewModel.unlinkMiteren(new ResultCallback(DeviceSettingActivity.this) {
                            @Override
                            public void onSuccess() {
                                hideProgress();

                                Snackbar.make(DeviceSettingActivity.this.binding.rootLayout, R.string.lsa_rekey_success, Snackbar.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);

                                hideProgress();
                            }
                        });
                    break;
                case "com.appscore.miteren.ble.ACTION_REKEY":
                    // The pending uuid goes through the scanner's address format before it is
                    // compared, so only the REKEY for the reset started on this screen is acted
                    // on.
                    if (MiterenScanner.formatAddress(pendingUuid).equals(deviceUUID))
                    {
                        // verifyPasscode runs 2000 ms later on the thread that handles this
                        // broadcast. Its answer comes back as a CHALLENGE_SUCCESS or
                        // CHALLENGE_UNAUTHORIZED broadcast.
                        new Handler().postDelayed(viewModel::verifyPasscode, 2000);

                        pendingUuid = "";
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_setting);

        deviceUuid = getIntent().getStringExtra("deviceUuid");
        // Every other method reads the device through viewModel.miteren, so the lookup must come
        // before initDeviceInfo and bindListeners.
        viewModel = new MiterenViewModel().findByUuid(deviceUuid);
        binding.setViewModel(viewModel);

        setSupportActionBar(binding.toolbar);

        tone = -1;
        alertLevel = -1;
        accentColor = getColorCompat(R.color.colorAccent);
        whiteColor = getColorCompat(R.color.white);

        // initDeviceInfo runs before bindListeners, so setting the switches from stored state does
        // not call their listeners and does not write the same values back.
        initDeviceInfo();
        bindListeners();
        initPlaceholder();

        binding.nameEditText.setFilters(ProgressBarHelper.appendCapitalizeFilter(binding.nameEditText.getFilters()));
    }

    private void initPlaceholder()
    {

    }

    private void initDeviceInfo()
    {
        setRippleForeground(binding.backLayout, 0);

        // Because tone and alertLevel are -1 at this point, these calls always draw the stored
        // selection.
        selectTone(viewModel.miteren.getTone());
        selectAlertLevel(viewModel.miteren.getAlertLevel());

        devicePicture = viewModel.miteren.getDevicePicture();
        // Shows the stored picture string decoded back into a bitmap.
        binding.image.setImageBitmap(BitmapUtils.stringToBitmap(devicePicture));

        binding.phoneAlertSwitch.setChecked(viewModel.isPhoneAlertEnabled());
        binding.miterenAlertSwitch.setChecked(viewModel.isMiterenAlertEnabled());


        // The TSA group only exists on new firmware; the switch shows on when tsaEnabled is 0.
        if(viewModel.isNewFirmware()){
            binding.tsaGroup.setVisibility(View.VISIBLE);
            binding.tsaSwitch.setChecked(viewModel.tsaEnabled == 0);
        }
        else{
            binding.tsaGroup.setVisibility(View.GONE);

        }
    }

    private void bindListeners()
    {
        binding.backLayout.setOnClickListener(view -> onBackPressed());

        // Save runs only with a non-blank name. On success the sent values are copied into the
        // view model and the confirmation screen opens. On failure the view model is left as it
        // was.
        binding.saveButton.setOnClickListener(view -> {
            if (validateName())
            {
                showProgress();
                viewModel.updateMiteren(binding.nameEditText.getText().toString(), devicePicture, alertLevel, tone, new ResultCallback(this)
                {
                    @Override
                    public void onSuccess()
                    {
                        viewModel.name.set(binding.nameEditText.getText().toString());
                        viewModel.setTone(tone);
                        viewModel.setAlertLevel(alertLevel);
                        viewModel.setDevicePicture(devicePicture);

                        hideProgress();

                        startActionConfirm();
                    }
                });
            }
        });

        binding.image.setOnClickListener(view -> pickPhoto());
        binding.changePhotoLabel.setOnClickListener(view -> pickPhoto());

        // Tone ids are 1 and 2. Alert levels are 0 (off), 1 (low sensitivity) and 2 (high
        // sensitivity).
        binding.tone1Label.setOnClickListener(view -> selectTone(1));
        binding.tone2Label.setOnClickListener(view -> selectTone(2));

        binding.offLabel.setOnClickListener(view -> selectAlertLevel(0));
        binding.lowSensitivityLabel.setOnClickListener(view -> selectAlertLevel(1));
        binding.highSensitivityLabel.setOnClickListener(view -> selectAlertLevel(2));

        // These switches take effect at once, without Save.
        binding.phoneAlertSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            viewModel.setPhoneAlert(checked);
        });
        binding.miterenAlertSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            viewModel.setMiterenAlert(checked);
        });
        // Checked means tsaEnabled 0, unchecked means tsaEnabled 1. Turning it off first shows a
        // warning, and tsaEnabled is set only when OK is pressed; dismissing leaves the switch off
        // but tsaEnabled unchanged.
        binding.tsaSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if(!checked){
                new AlertDialog.Builder(activity).setMessage(R.string.tsa_warning_message).setPositiveButton(R.string.ok, (dialog, which) -> {
                    viewModel.setTsaEnabled(checked ? 0 : 1);
                }).show();
            }
            else{
                viewModel.setTsaEnabled(checked ? 0 : 1);
            }

        });

        // The rekey and reset actions require owner access. Firmware and aeroplane mode do not.
        binding.rekeyLabel.setOnClickListener(view -> { if(checkOwnerAccess()){openButtonCode();} });
        binding.updateFirmwareLabel.setOnClickListener(view -> openFirmware());
        binding.airModeLabel.setOnClickListener(view -> showAeroplaneDialog());
        binding.resetMiterenLabel.setOnClickListener(view -> { if(checkOwnerAccess()){showRekeyDialog();} });
    }

    private void pickPhoto()
    {
        // Camera and storage permissions are needed before the picker opens. A denial does
        // nothing.
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback()
        {
            @Override
            public void onPermissionGranted()
            {
                launchImagePicker(true);
            }

            @Override
            public void onPermissionDenied()
            {

            }
        });
    }

    private void openButtonCode()
    {
        Intent intent = new Intent(context, ButtonCodeActivity.class);
        intent.putExtra("deviceUuid", deviceUuid);
        startActivity(intent);
    }

    private void openFirmware()
    {
        Intent intent = new Intent(context, FirmwareActivity.class);
        intent.putExtra("deviceUuid", deviceUuid);
        startActivity(intent);
    }

    private void showAeroplaneDialog()
    {
        // Two dialogs: a list that starts with item 0 checked, then a confirmation. The checked
        // index is read when OK is pressed and is turned into minutes only on Confirm. For
        // example, index 2 gives 720, so sendTimeout(720) is called. Any index other than 0 to 3
        // sends 61441.
        new AlertDialog.Builder(this).setTitle(R.string.lsa_aeroplane).setSingleChoiceItems(R.array.las_aeroplane_time, 0, null).setPositiveButton(R.string.ok, (dialog, which) -> {
            int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

            new AlertDialog.Builder(this).setTitle(R.string.lsa_confirmation_title).setMessage(R.string.lsa_aeroplane_confirm_msg).setPositiveButton(R.string.confirm, (confirmDialog, confirmWhich) -> {
                int minutes;
                switch (index)
                {
                    case 0:
                        minutes = 30;
                        break;
                    case 1:
                        minutes = 60;
                        break;
                    case 2:
                        minutes = 720;
                        break;
                    case 3:
                        minutes = 1440;
                        break;
                    default:
                        minutes = 61441;
                }

                viewModel.sendTimeout(minutes);
            }).setNegativeButton(R.string.cancel, null).show();
        }).setNegativeButton(R.string.cancel, null).show();
    }

    private void showRekeyDialog()
    {
        // The old passcode and pending uuid are stored before the command is sent, so the receiver
        // can match the REKEY and undo a failure. The progress dialog stays open until a receiver
        // branch hides it.
        new AlertDialog.Builder(this).setTitle(R.string.lsa_confirmation_title).setMessage(R.string.lsa_rekey_msg).setPositiveButton(R.string.confirm, (dialog, which) -> {
            showProgress();
            oldPasscode = viewModel.miteren.getPasscode();
            pendingUuid = viewModel.miteren.getDeviceUUID();
            viewModel.sendBleCommand(true);
        }).setNegativeButton(R.string.cancel, null).show();
    }

    private boolean checkOwnerAccess()
    {
        // Access is granted when the device is not shared with any email, or when the owner flag
        // is 1. Otherwise a warning is shown and false is returned.
        if (viewModel.miteren.getSharedUserWithEmail().isEmpty() || viewModel.miteren.getIsOwnerFlag() == 1)
            return true;

        showPrivilegesWarning();
        return false;
    }

    private void showPrivilegesWarning()
    {
        new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(R.string.dd_dialog_privileges).setPositiveButton(R.string.ok, null).show();
    }

    private void selectTone(int id)
    {
        // Picking the current tone again changes nothing.
        if (tone == id)
            return;

        // Only ids 1 and 2 change the checkmarks. Any other id is still stored and later sent by
        // Save.
        switch (id)
        {
            case 1:
                binding.tone1Check.setVisibility(View.VISIBLE);
                binding.tone2Check.setVisibility(View.GONE);
                break;
            case 2:
                binding.tone1Check.setVisibility(View.GONE);
                binding.tone2Check.setVisibility(View.VISIBLE);
                break;
        }

        tone = id;
    }

    private void selectAlertLevel(int id)
    {
        if (alertLevel == id)
            return;

        switch (id)
        {
            case 0:
                binding.offCheck.setVisibility(View.VISIBLE);
                binding.lowSensitivityCheck.setVisibility(View.GONE);
                binding.highSensitivityCheck.setVisibility(View.GONE);
                // Turning alerts off hides the phone and device alert switches. Low or high
                // sensitivity shows them.
                binding.alertSwitchesGroup.setVisibility(View.GONE);
                break;
            case 1:
                binding.offCheck.setVisibility(View.GONE);
                binding.lowSensitivityCheck.setVisibility(View.VISIBLE);
                binding.highSensitivityCheck.setVisibility(View.GONE);
                binding.alertSwitchesGroup.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.offCheck.setVisibility(View.GONE);
                binding.lowSensitivityCheck.setVisibility(View.GONE);
                binding.highSensitivityCheck.setVisibility(View.VISIBLE);
                binding.alertSwitchesGroup.setVisibility(View.VISIBLE);
                break;
        }

        // Ids outside 0 to 2 leave the checkmarks as they were but are still stored.
        alertLevel = id;
    }

    private boolean validateName()
    {
        boolean isValid = true;
        // A blank or spaces-only name fails. The name field shakes for 500 ms and an error
        // snackbar is shown.
        if (binding.nameEditText.getText().toString().trim().equals(""))
        {
            isValid = false;

            YoYo.with(Techniques.Shake).duration(500).playOn(binding.nameLayout);

            Snackbar.make(binding.rootLayout, R.string.lsa_error_name, Snackbar.LENGTH_SHORT).show();
        }

        return isValid;
    }

    private void startActionConfirm()
    {
        Intent intent = new Intent(context, ActionConfirmActivity.class);
        intent.putExtra("isShare", false);
        // The request code 24213 is matched in onActivityResult.
        startActivityForResult(intent, 24213);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result posts the update event for this device's uuid and closes the
        // screen. Cancelling the confirmation keeps the user here.
        if (requestCode == 24213 && resultCode == RESULT_OK)
        {
            EventBus.getDefault().post(new eUpdateMiterenCallback(deviceUuid));
            finish();
        }

        // the image crop screen's result
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK)
        {
            // The cropped image is shown, turned into the string that Save will send, and then the
            // temporary file is cleared.
            Bitmap bitmap = BitmapUtils.loadCroppedImage(context);
            binding.image.setImageBitmap(bitmap);
            devicePicture = BitmapUtils.bitmapToString(bitmap);
            BitmapUtils.clearTempImage();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Broadcasts are received only while the activity is started, so BLE events that arrive
        // while it is stopped are missed.
        registerReceiver(statusReceiver, MiterenScanner.createGattFilter());
    }

    @Override
    public void onStop()
    {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // It is caught and logged so that onStop still reaches super.
        try
        {
            unregisterReceiver(statusReceiver);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        super.onStop();
    }
}
