/*
 * Shows one device, looked up by the "deviceUuid" extra, and drives its Bluetooth actions from
 * taps and broadcasts. onCreate binds the view model and wires the listeners. When the device is
 * not yet connected, it also starts a connection, after a location permission request if needed.
 * Taps on the padlock, sound and menu entries either call the view model or open child screens
 * with the same uuid, and the PIN screen reports back through onActivityResult. A receiver, active
 * between onStart and onStop, takes GATT events for this uuid only and updates the signal gauge,
 * offline ripple, padlock icon and sound ripple. onResume redraws the picture, connection state
 * and icon from the view model.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.DeviceDetailBinding;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.util.BitmapUtils;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.view.activity.PincodeActivity;
import com.Miteren.TheMiteRen.view.activity.history.HistoryActivity;
import com.Miteren.TheMiteRen.view.activity.sharing.SharingActivity;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;

public class DeviceActivity extends BaseActivity {

    Context context;
    Activity activity;
    DeviceDetailBinding binding;

    /**
     * Shared by the click listeners, the receiver and onResume. The connection step in onCreate is
     * skipped when it is null.
     */
    MiterenViewModel viewModel;
    String deviceUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_details);
        // Also used to filter incoming broadcasts, and passed under the same key to every child
        // screen.
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        viewModel = new MiterenViewModel().findByUuid(deviceUuid);
        binding.setViewModel(viewModel);
        initViewState();
        setupClickListeners();
        setupEmpty();
        // Connect when not yet connected, continuing whatever the location permission result
        if (viewModel != null && !viewModel.isConnected(deviceUuid) && ensureBluetoothEnabled(null)) {
            // The request is made only when neither fine nor coarse location is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        viewModel.startConnection();
                    }

                    @Override
                    public void onPermissionDenied() {
                        viewModel.startConnection();
                    }
                });
            } else {
                viewModel.startConnection();
            }
        }
    }

    private void initViewState() {
        setRippleForeground(binding.flBack, 0);
        binding.tvSerial.setVisibility(View.GONE);
    }

    private void setupClickListeners() {
        binding.flBack.setOnClickListener(v -> onBackPressed());

        binding.ivPadlock.setOnClickListener(v -> {
            // lockStatus -1 shows the navy unlocked icon, 0 the green unlocked icon and 1 the
            // locked icon (see updateLockIcon).
            switch (viewModel.lockStatus) {
                // With lockStatus -1, a connected device gets a lock-status read. The answer comes
                // back as ACTION_READ_LOCK_STATUS and redraws the icon in the receiver.
                case -1:
                    if (viewModel.rangeStatus.get().equals("CONNECTED")){
                        viewModel.readLockStatus();
                    } else {
                        showConnectionRequired();
                    }
                    break;
                // In the green unlocked state, a tap only shows the manual-lock warning; no lock
                // command is sent from this screen.
                case 0:
                    showManualLockWarning();
                    break;
                case 1:
                    // A device shared with a user email, at security level 1, with no network,
                    // gets only the security dialog and is not unlocked.
                    if(!viewModel.miteren.getSharedUserWithEmail().isEmpty() && viewModel.miteren.getSecurityLevel() == 1 && !isNetworkAvailable()){
                        showSecurityDialog();
                    } else if (new AccountVM().isHighSecurityLevel()) {
                        Intent intent = new Intent(this, PincodeActivity.class);
                        intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                        // Request code 12317 is matched in onActivityResult; unlock runs
                        // there only on RESULT_OK.
                        startActivityForResult(intent, 12317);
                    } else {
                        // Without finished account setup the PIN step is skipped and unlock
                        // runs at once.
                        viewModel.unlock();
                    }
                    break;
            }
        });
        binding.rbSound.setOnClickListener(v -> {
            // lockStatus -1 is treated as "no connection" for the sound button as well.
            if(viewModel.lockStatus == -1){
                showConnectionRequired();
            } else {
                // While the sound ripple is running, a tap calls stopAlarm instead of starting
                // the alarm.
                if(binding.rbSound.isRippleAnimationRunning()){
                    viewModel.stopAlarm();
                } else {
                    viewModel.startAlarm();
                }
            }
        });

        binding.tvFind.setOnClickListener(v -> openFindDevice());

        binding.tvHistory.setOnClickListener(v -> openHistory());

        binding.tvSharing.setOnClickListener(v -> {
            // Sharing opens when no shared-user email is set or the owner flag is 1; any other
            // case shows the privileges warning.
            if(!viewModel.miteren.getSharedUserWithEmail().isEmpty() && viewModel.miteren.getIsOwnerFlag() != 1) {
                showPrivilegesWarning();
            }else{
                openSharing();
            }
        });
        binding.tvLockSettings.setOnClickListener(v -> {
            // Lock settings need a read lock status, using the same -1 check as the sound button.
            if(viewModel.lockStatus == -1){
                showConnectionRequired();
            } else {
                openSettings();
            }
        });
    }

    /**
     * Maps lockStatus to one of three padlock looks. A value outside -1..1 leaves the current icon
     * unchanged.
     */
    private void updateLockIcon(){
        switch (viewModel.lockStatus) {
            case -1:
                showUnlockedNavyIcon();
                break;
            case 0:
                showUnlockedGreenIcon();
                break;
            case 1:
                showLockedIcon();
                break;
        }
    }

    private void refreshConnectionState() {
        try {
            // The constant is compared first, so a null range status falls through to the offline
            // branch. "IN RANGE" shows the lowest nonzero gauge level.
            if("IN RANGE".equals(viewModel.rangeStatus.get())){
                setOfflineVisible(false);
                setSignalLevel(1);
            } else
                if("CONNECTED".equals(viewModel.rangeStatus.get())){
                setOfflineVisible(false);
                // When connected, the gauge shows the view model's signal strength, passed through
                // setSignalLevel's 0 to 5 mapping.
                setSignalLevel(viewModel.getSignalStrength());
            } else {
                setOfflineVisible(true);
            }
            binding.rivImage.setImageBitmap(BitmapUtils.toBitmap(viewModel.miteren.getDevicePicture()));
        } catch (Exception e) {
            // retry loading the picture later
            new Handler().postDelayed(() -> {
                try {
                    binding.rivImage.setImageBitmap(BitmapUtils.toBitmap(viewModel.miteren.getDevicePicture()));
                } catch (Exception ignored) {
                }
            }, 3000L);
        }
    }



    /**
     * Maps levels 0 to 5 to a gauge value: 0, 5, 25, 50, 75 and 100 percent. For example, level 3
     * sets 50f. Any other level leaves the gauge as it was.
     */
    private void setSignalLevel(int level) {
        switch (level) {
            case 0:
                binding.dcpSignal.setValue(0f);
                break;
            case 1:
                binding.dcpSignal.setValue(5f);
                break;
            case 2:
                binding.dcpSignal.setValue(25f);
                break;
            case 3:
                binding.dcpSignal.setValue(50f);
                break;
            case 4:
                binding.dcpSignal.setValue(75f);
                break;
            case 5:
                binding.dcpSignal.setValue(100f);
                break;
        }
    }

    /**
     * True means show the offline state: the gauge is hidden and the image ripple runs. False
     * shows the gauge and stops the ripple.
     */
    private void setOfflineVisible(boolean visible) {
        binding.dcpSignal.setVisibility(visible ? View.GONE : View.VISIBLE);
        if(visible) {
            binding.rbImage.startRippleAnimation();
        } else {
            binding.rbImage.stopRippleAnimation();
        }
    }

    /**
     * Each open method passes deviceUuid under "deviceUuid", the same key this screen reads, so
     * the child screen looks up the same device.
     */
    private void openFindDevice() {
        Intent intent = new Intent(this, FindDeviceActivity.class);
        intent.putExtra("deviceUuid", deviceUuid);
        startActivity(intent);
    }

    private void openHistory() {
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("deviceUuid", deviceUuid);
        startActivity(intent);
    }

    private void openSharing() {
        Intent intent = new Intent(this, SharingActivity.class);
        intent.putExtra("deviceUuid", deviceUuid);
        startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(this, DeviceSettingActivity.class);
        intent.putExtra("deviceUuid", deviceUuid);
        startActivity(intent);
    }

    private void showConnectionRequired(){
        // All three message dialogs use a null listener on OK, so the button only dismisses the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.oops)
                .setMessage(R.string.dd_dialog_require_connection)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showManualLockWarning(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.dd_dialog_manual_lock)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showPrivilegesWarning(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.dd_dialog_privileges)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showLockedIcon() {
        // Each padlock look sets both the icon and its background, so a state change never leaves
        // a mismatched pair.
        binding.ivPadlock.setImageResource(R.drawable.ic_padlock_locked_pink);
        binding.ivPadlock.setBackgroundResource(R.drawable.bg_padlock_locked_pink);
    }

    private void showUnlockedNavyIcon() {
        binding.ivPadlock.setImageResource(R.drawable.ic_padlock_unlocked_navy);
        binding.ivPadlock.setBackgroundResource(R.drawable.bg_padlock_unlocked_navy);
    }

    private void showUnlockedGreenIcon() {
        binding.ivPadlock.setImageResource(R.drawable.ic_padlock_unlocked_green);
        binding.ivPadlock.setBackgroundResource(R.drawable.bg_padlock_unlocked_green);
    }

    private void showSecurityDialog(){
        // This dialog has no title, unlike the other dialogs here.
        new AlertDialog.Builder(this)
                .setMessage(R.string.lock_security_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PIN request with RESULT_OK unlocks; a cancelled PIN screen or any other request
        // code does nothing.
        if(requestCode == 12317){
            if(resultCode == Activity.RESULT_OK) viewModel.unlock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume, so changes made in child screens and the PIN result are
        // reflected. refreshConnectionState then sets the picture again inside its retry guard.
        binding.rivImage.setImageBitmap(BitmapUtils.toBitmap(viewModel.miteren.getDevicePicture()));
        refreshConnectionState();
        updateLockIcon();
    }

    // ================================================================================= //
    // BLE BROADCAST RECEIVER
    // ================================================================================= //
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String deviceUuid = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");
            MiteRenLogger.debugTagged("MiteRen_Receiver", "     Sub Receive class: DeviceActivity");
            // Same filtering as in the other device screens: no uuid, or a uuid for another
            // device, ends handling after a log line.
            if (deviceUuid == null) {
                MiteRenLogger.error("No device uuid attached with receiver");
                return;
            }
            if (!deviceUuid.equals(DeviceActivity.this.deviceUuid)){
                MiteRenLogger.error("Event device uuid unmatched with displayed device." + deviceUuid );
                return;
            }
            switch (action) {
                case "com.appscore.miteren.ble.ACTION_GATT_CONNECTED": {
                    // When connected, the gauge shows the lowest nonzero level until an RSSI
                    // reading arrives.
                    setOfflineVisible(false);
                    setSignalLevel(1);
                    break;
                }
                case "com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED": {
                    // The icon is redrawn from the current lockStatus before the offline ripple
                    // starts.
                    updateLockIcon();
                    setOfflineVisible(true);
                    break;
                }
                case "com.appscore.miteren.ble.ACTION_READ_LOCK_STATUS": {
                    // Uses the same mapping as updateLockIcon, applied with the freshly read
                    // status.
                    switch (viewModel.lockStatus) {
                        case -1:
                            showUnlockedNavyIcon();
                            break;
                        case 0:
                            showUnlockedGreenIcon();
                            break;
                        case 1:
                            showLockedIcon();
                            break;
                    }
                    break;
                }
                case "com.appscore.miteren.ble.ACTION_READ_BATTERY":
                    // EXTRA_DATA is parsed with Integer.valueOf, so a missing or non-numeric value
                    // throws NumberFormatException. The parsed level goes to onBatteryLevel, which
                    // shows nothing.
                    String battStr = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA");
                    onBatteryLevel(Integer.valueOf(battStr));
                    break;
                // ACTION_READ_TSA is matched but changes nothing on this screen.
                case "com.appscore.miteren.ble.ACTION_READ_TSA":
                    break;
                case "com.appscore.miteren.ble.ACTION_READ_RSSI":
                    // The parsed value goes straight to setSignalLevel, so only 0 to 5 move the
                    // gauge. For example, 3 sets it to 50 percent.
                    int rssi = Integer.valueOf(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                    setSignalLevel(rssi);
                    break;
                case "com.appscore.miteren.ble.ACTION_WRITE_ALERT_LEVEL":
                    int alertLevel = Integer.valueOf(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                    // Level 0 stops the sound ripple and any other value starts it. The sound
                    // button reads this ripple to decide between stopAlarm and startAlarm.
                    switch (alertLevel) {
                        case 0:
                            binding.rbSound.stopRippleAnimation();
                            break;
                        case 1:
                        case 2:
                        default:
                            binding.rbSound.startRippleAnimation();
                    }
                    break;
                case "com.appscore.miteren.ble.ACTION_GATT_NOTIFICATION_SET":
                    // A confirmed notification setup is treated as the device being online, so the
                    // gauge is shown.
                    setOfflineVisible(false);
                    break;
            }
        }
    };

    @Override public void onStart() {
        super.onStart();
        // This is paired with the unregister in onStop, so GATT events update the screen only
        // while it is started.
        registerReceiver(receiver, MiterenScanner.createGattFilter());
    }

    @Override public void onStop() {
        // the receiver may not be registered
        try { unregisterReceiver(receiver); }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    // ===== EMPTY ===== //
    private void setupEmpty() {}

    private void onBatteryLevel(int value) {
        // battery level is not shown
    }
}
