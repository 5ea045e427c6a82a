/*
 * Runs the searching screen of device setup: it checks Bluetooth and location permission, starts
 * scanning, and then reacts to the scanner's broadcasts until a device is ready or none is found.
 * A confirmation dialog intercepts the back button, and choosing yes stops pairing before leaving.
 * While the activity is started, a broadcast receiver handles the actions in the scanner's GATT
 * filter. Broadcasts for devices other than the current one are ignored. A ready device opens
 * DeviceSetupActivity with its uuid. When no device is found, the activity finishes with an error
 * message, and that message depends on whether an unauthorized challenge was seen first.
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
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.SearchingBinding;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;

public class DeviceSetupSearchingActivity extends BaseActivity {
    Context hostContext;
    Activity hostActivity;
    SearchingBinding binding;
    AlertDialog stopDialog;

    /**
     * Set to true by an unauthorized-challenge broadcast and reset to false at the start of each
     * search. When no device is found, it picks between the owned-device message and the generic
     * connect-failure message.
     */
    boolean deviceOwned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        hostActivity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_setup_searching);

        createStopDialog();
        setupViews();
        setupListeners();

        //  Verify that permissions are allowed and then proceed
        checkPermissionsAndSearch();
    }

    private void createStopDialog() {
        stopDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dss_dialog_stop_title)
                .setMessage(R.string.dss_dialog_stop_msg)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    new MiterenViewModel().stopPairing();
                    // Calls the base back handling directly, because this class's onBackPressed
                    // only shows the dialog again and would never leave.
                    DeviceSetupSearchingActivity.super.onBackPressed();
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }

    @Override
    public void onBackPressed() {
        // Prevents a second back press from showing the dialog that is already open.
        if (!stopDialog.isShowing()) {
            stopDialog.show();
        }
    }

    private void checkPermissionsAndSearch() {
        deviceOwned = false;

        // When this reports false, the activity finishes without scanning.
        if(ensureBluetoothEnabled(null)) {
            // A permission request is made only when both fine and coarse location are missing;
            // either grant alone is enough to scan.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        new MiterenViewModel().enableScanning();
                    }

                    @Override
                    public void onPermissionDenied() {
                        DeviceSetupSearchingActivity.this.finish();
                    }
                });
            } else {
                //  We already have the permission we need, so proceed with scanning.
                new MiterenViewModel().enableScanning();
            }
        } else {
            DeviceSetupSearchingActivity.this.finish();
        }
    }

    private void setupViews() {

    }

    private void setupListeners() {

    }

    private void openDeviceSetup(String deviceUuid) {
        // Closes any open stop confirmation before moving on, so the dialog does not stay up over
        // the activity being left.
        if (stopDialog.isShowing()) {
            stopDialog.dismiss();
        }

        Intent intent = new Intent(hostContext, DeviceSetupActivity.class);
        intent.putExtra("deviceUuid", deviceUuid);

        this.startActivity(intent);
    }

    private void finishWithError(String errorString) {
        if (stopDialog.isShowing()) {
            stopDialog.dismiss();
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("Error", errorString);
        // The result code is RESULT_OK even on failure, so the caller has to read the "Error"
        // extra to learn what went wrong.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceUuid = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");

            MiteRenLogger.debugTagged("MiteRen_Receiver", "     Sub Receive class: DeviceSetupSearchingActivity");

            // Checked before the current-device filter, so a no-device broadcast ends the search
            // whatever uuid it carries.
            if (action.equals("com.appscore.miteren.ble.ACTION_NO_DEVICE_FOUND")) {
                if (deviceOwned) {
                    finishWithError(getResourceString(R.string.dsi_connect_owned));
                } else {
                    finishWithError(getResourceString(R.string.dsi_connect_fail));
                }
                return;
            }

            MiterenViewModel vm = new MiterenViewModel();
            // From this point on, only broadcasts about the device the view model treats as
            // current are handled.
            if(!vm.isCurrentDevice(deviceUuid)) return;
            switch (action) {
                // Bond timeout, GATT failure and GATT timeout all disconnect the device, and the
                // activity keeps waiting for a later broadcast.
                case "com.appscore.miteren.ble.ACTION_BOND_TIMEOUT":
                case "com.appscore.miteren.ble.ACTION_GATT_FAIL":
                case "com.appscore.miteren.ble.ACTION_GATT_TIMEOUT":
                    vm.disconnect(deviceUuid);
                    break;
                case "com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED":
                    // Recorded so that a later no-device broadcast reports the device as owned
                    // instead of as a plain connection failure.
                    deviceOwned = true;
                    vm.disconnect(deviceUuid);
                    break;
                case "com.appscore.miteren.ble.ACTION_GATT_NOTIFICATION_SET":
                    if(deviceUuid == null) {
                        MiteRenLogger.error("No device uuid attached");
                        return;
                    }

                    // Other pairing attempts are cancelled before setup opens for this device.
                    vm.cancelOtherPairings(deviceUuid);
                    openDeviceSetup(deviceUuid);
                    break;
                case "com.appscore.miteren.ble.ACTION_CHALLENGE_SUCCESS":
                    if(deviceUuid == null) {
                        MiteRenLogger.error("No device uuid attached");
                        return;
                    }

                    MiterenViewModel deviceVm = new MiterenViewModel().findByUuid(deviceUuid);
                    if(deviceVm == null) return;
                    // Stores the compacted form of the uuid on the model found for that uuid;
                    // nothing happens if no model matches.
                    deviceVm.miteren.setDeviceUUID(MiterenScanner.compactAddress(deviceUuid));
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is live only between onStart and onStop, so broadcasts sent while the
        // activity is stopped are not seen here.
        registerReceiver(deviceReceiver, MiterenScanner.createGattFilter());
    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is caught so onStop still reaches super.onStop.
            unregisterReceiver(deviceReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
