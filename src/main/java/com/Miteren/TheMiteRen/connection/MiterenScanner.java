/*
 * Finds nearby devices over Bluetooth LE, bonds and connects them, and turns the broadcasts from
 * bonding and GATT work into state changes on each device's connection and view model.
 * deviceHelpers, keyed by colon-separated uppercase address, is the registry that scans, pairing,
 * both receivers and location pushes read and change. A scan fills scanResults and trims
 * proximityList as devices are heard; at the end, announcePairingResults filters the results and
 * pairNext walks them, queueing bond, rebond or connect work through DeviceConnection and the
 * BondQueue. The receivers from getStateReceiver and getGattReceiver must be registered with the
 * filters from createBondFilter and createGattFilter, and each handler starts the next step.
 * scanCount counts started scans not yet stopped, and every stop path lowers it only while it is
 * above zero.
 */
package com.Miteren.TheMiteRen.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.Miteren.TheMiteRen.App;
import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.bond.BondQueue;
import com.Miteren.TheMiteRen.bond.CreateBondOperation;
import com.Miteren.TheMiteRen.model.eventbusModel.eFireBatteryAlert;
import com.Miteren.TheMiteRen.model.eventbusModel.eFireProximityAlert;
import com.Miteren.TheMiteRen.model.eventbusModel.eFoundDfuTarg;
import com.Miteren.TheMiteRen.model.eventbusModel.eLeftButtonUnlock;
import com.Miteren.TheMiteRen.model.eventbusModel.eUpdateMiterenCallback;
import com.Miteren.TheMiteRen.model.eventbusModel.eUploadHistory;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

/**
 * A single injected instance holds all scan and pairing state. Apart from deviceHelpers, the
 * collections are plain ArrayLists shared by scan callbacks, posted runnables and broadcast
 * receivers.
 */
@Singleton
@SuppressLint("NewApi")
public class MiterenScanner {
    Context context;
    /**
     * Index in scanResults of the entry pairNext handles next. Setting it to Integer.MAX_VALUE
     * makes the running pass stop at its next bounds check.
     */
    private int pairIndex = 0;
    /**
     * Raised by each scan start that reaches the radio and lowered by each stop path, which first
     * checks that it is nonzero. isScanning and queueDevice read it.
     */
    private int scanCount = 0;
    /**
     * True while a pairNext pass runs. queueDevice and the UUID scan paths then append to
     * scanResults instead of replacing it and starting a new pass.
     */
    private boolean pairing = false;
    /**
     * Set by stopPairing and cleared when a scan starts. While set, the scan end paths still stop
     * and uncount the scan but skip out-of-range broadcasts, location pushes and pairing.
     */
    private boolean scanStopped = false;
    /**
     * Registry of known devices by colon-form address. Entries come from updateDevices and
     * pairNext and leave through disposeDevice, the bond timeout paths and the disconnect remove
     * path.
     */
    public final ConcurrentHashMap<String, DeviceConnection> deviceHelpers;
    private final BondQueue bondQueue;
    /**
     * Devices heard in the current scan, or queued for pairing. announcePairingResults filters it
     * and pairNext walks it by index.
     */
    private List<DeviceConnection> scanResults;
    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner leScanner;
    /**
     * Kept so stopPreScan can stop the scan with the same callback object that startPreScan passed
     * in.
     */
    private ScanCallback preScanCallback;
    /**
     * Handler and runnable of the DFU scan timeout, kept so the DFU callbacks can cancel the
     * timeout once the target is found.
     */
    private Handler dfuScanHandler;
    private Runnable dfuScanTimeout;
    /**
     * Handler and runnable of the UUID scan timeout, kept so the UUID callbacks can cancel it once
     * every listed device has been heard.
     */
    private Handler uuidScanHandler;
    private Runnable uuidScanTimeout;
    /**
     * Filtered copy of scanResults made by announcePairingResults. forget removes entries from it,
     * isPairResult queries it, and checkPairResults reports no device when it is empty.
     */
    private List<DeviceConnection> pairResults;
    /**
     * Known devices a UUID scan waits to hear. The callbacks remove each one as it is found, and
     * the timeout deals with whatever is still left.
     */
    private List<DeviceConnection> uuidScanList;
    /**
     * Registered devices in state 1, 5 or 9 when a scan starts. handleFoundDevice removes each one
     * it hears, so the entries left at the scan's end get a not in range broadcast.
     */
    private List<DeviceConnection> proximityList;
    /**
     * Last coordinates read by updateLocation. When both are zero, pushLocationUpdates treats that
     * as no location and sends nothing.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String timestamp;
    /**
     * When set, the next ACTION_READ_LOCK_STATUS posts an upload-history event and clears the flag
     * again.
     */
    public boolean uploadPending = false;
    /**
     * Address whose challenge asked for a rekey. ACTION_SEND_RESPONSE rekeys that device and
     * ACTION_REKEY clears it.
     */
    private String rekeyAddress = null;

    /**
     * BondQueue is handed this instance, so bond operations and the scanner refer to each other.
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why each scan start
     * checks the adapter.
     */
    @Inject
    public MiterenScanner(Context context) {
        this.context = context;
        timestamp = "";
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceHelpers = new ConcurrentHashMap<>();
        bondQueue = new BondQueue(context, this);
    }

    public Context getContext() {
        return context;
    }

    public BondQueue getBondQueue() {
        return bondQueue;
    }

    /**
     * Merges saved devices into deviceHelpers. An unknown address gets a fresh helper, and a known
     * one has its view model swapped for the new item.
     */
    public void updateDevices(List<MiterenViewModel> items, boolean isUpdate) {
        for (MiterenViewModel item : items) {
            // Saved UUIDs are compact hex. formatAddress turns them into the colon form used as
            // map keys and by Android: 0123456789ab becomes 01:23:45:67:89:AB.
            String address = formatAddress(item.miteren.getDeviceUUID());
            if (!deviceHelpers.containsKey(address)) {
                // The new helper has no BluetoothDevice. refreshScanLists or queueDevice later
                // finds one through the bonded list or a UUID scan, and handleFoundDevice can
                // attach one when it hears the device.
                DeviceConnection d = new DeviceConnection(this, null, item, 1, null);
                d.setState(1);
                deviceHelpers.put(d.getAddress(), d);
            } else {
                // Live fields are copied from the old view model before the swap, so range,
                // battery, connection and lock status survive a reload of saved data.
                MiterenViewModel old = deviceHelpers.get(address).getViewModel();
                item.rangeStatus.set(old.rangeStatus.get());
                item.batteryLevel.set(old.batteryLevel.get());
                item.connectionState.set(old.connectionState.get());
                item.lockStatus = old.lockStatus;
                deviceHelpers.get(address).setViewModel(item);
            }
        }
        // With isUpdate the registry is also pushed into a UUID scan, so the devices are looked
        // for at once.
        if (isUpdate) refreshScanLists();
    }

    /**
     * Tears down one helper by address, or every helper when the address is null. An address that
     * is not registered is ignored.
     */
    public void disconnectDevices(String address, boolean remove) {
        if (address == null) {
            // The ConcurrentHashMap key view tolerates the removals that disposeDevice makes
            // during this loop, without a ConcurrentModificationException.
            for (String k : deviceHelpers.keySet()){
                DeviceConnection connection = deviceHelpers.get(k);
                // Policy 0 is set before teardown. Later bond-failure and ACTION_BOND_TIMEOUT
                // handlers then drop the helper instead of retrying the bond.
                connection.setDisconnectPolicy(0);
                disposeDevice(connection, false);
            }
        } else if (deviceHelpers.containsKey(address)) {
            disposeDevice(deviceHelpers.get(address), remove);
        }
    }

    /** Remove the bond of a device (its firmware was replaced) and drop its connection. */
    public void unpair(DeviceConnection d) {
        disconnectDevices(d.getAddress(), true);
        // Only a helper in state 9 gets a bond removal queued here. For states 2 to 4,
        // disposeDevice has already queued one.
        if (d.getState() == 9) d.queueRemoveBond(false);
    }

    /**
     * What teardown means depends on the state. State 1 only leaves the map. States 2 to 4 cancel
     * queued bond work, queue a bond removal and leave the map. States 5, 6, 7 and 10 disconnect.
     * Any other state, 9 included, is left unchanged.
     */
    private void disposeDevice(DeviceConnection device, boolean remove) {
        switch (device.getState()) {
            case 1:
                deviceHelpers.remove(device.getAddress());
                break;
            case 2:
            case 3:
            case 4:
                // Operations already queued for the device are cancelled first, then a bond
                // removal is queued, and the helper is dropped at once.
                bondQueue.cancelDeviceOperations(device.getDevice());
                device.queueRemoveBond(false);
                deviceHelpers.remove(device.getAddress());
                break;
            case 5:
            case 6:
            case 7:
            case 10:
                // These states are only disconnected. The helper stays in the map, and remove is
                // passed on to DeviceConnection.disconnect.
                device.disconnect(remove);
                break;
        }
    }

    /**
     * Debug dump of every registered address with its state and disconnect policy.
     */
    public void logDevices() {
        MiteRenLogger.debugTagged("MiteRen_BT", "^^^^^Current active deviceHelper^^^^^");
        for (String k : deviceHelpers.keySet()){
            MiteRenLogger.debugTagged("MiteRen_BT", "     Device Address: " + k);
            MiteRenLogger.debugTagged("MiteRen_BT", "     Gatt Status: " + deviceHelpers.get(k).getState());
            MiteRenLogger.debugTagged("MiteRen_BT", "     Gatt Type: " + deviceHelpers.get(k).getDisconnectPolicy());
        }
    }

    /**
     * Ends a foreground scan once some result carries a nonzero value in the low two bits of its
     * first manufacturer byte, or when the wait runs out. It checks once a second, and
     * timeoutCounter grows by 1000 per check. With nothing found, the checks at 0, 1000, up to
     * 14000 reschedule, and the one at 15000 goes on, about 16 s after the scan started. The scan
     * keeps running between checks, so handleFoundDevice can still add results.
     */
    void finishScan(final BluetoothLeScanner leScanner, final ScanCallback scanCallback, final BluetoothAdapter.LeScanCallback leScanCallback, final int timeoutCounter) {
        DeviceConnection priorityDevice = null;
        int maxPriority = 0;
        // Keeps the first entry with the highest value. A tie does not replace it, so an earlier 2
        // stays chosen over a later 2.
        for (DeviceConnection connection : scanResults) {
            // The low two bits of the first manufacturer data byte carry the device priority
            if (connection.getScanResult() != null && connection.getScanResult().getScanRecord().getManufacturerSpecificData().valueAt(0) != null && connection.getScanResult().getScanRecord().getManufacturerSpecificData().valueAt(0).length > 3) {
                int priority = ((connection.getScanResult().getScanRecord().getManufacturerSpecificData().valueAt(0)[0]) & 3);
                if (priority > maxPriority) {
                    MiteRenLogger.debugTagged("MiteRen_BT", "Found priority device " + priority);
                    maxPriority = priority;
                    priorityDevice = connection;
                }
            }
        }
        // The chosen device replaces all other results, so only that one is paired.
        if (priorityDevice != null) {
            scanResults.clear();
            scanResults.add(priorityDevice);
        } else if (timeoutCounter < 15000) {
            new Handler().postDelayed(() -> {
                finishScan(leScanner, scanCallback, leScanCallback, timeoutCounter + 1000);
            }, 1000);
            return;
        }

        boolean useLollipopApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Uses the scanner and callback captured when the scan started, because stopScan only
        // stops the scan that was started with the same callback object.
        if (scanCount != 0) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                if (useLollipopApi) {
                    if (leScanner != null && scanCallback != null) {
                        leScanner.stopScan(scanCallback);
                    }
                } else if (leScanCallback != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
            MiteRenLogger.debugTagged("MiteRen_BT", "Scan stopped");
            scanCount--;
        }
        // After stopPairing, the scan is still stopped and uncounted above, but no broadcasts,
        // location push or pairing follow.
        if (scanStopped) {
            return;
        }

        // Devices still in proximityList were not heard during the scan, because handleFoundDevice
        // removes every one it hears.
        for (DeviceConnection connection : proximityList) {
            Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
            broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", connection.getAddress());
            broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DATA", "not in range");
            context.sendBroadcast(broadcast);
        }
        pushLocationUpdates();
        MiteRenLogger.debugTagged("MiteRen_BT", "Start Pairing");
        // Runs after a priority device was found, or after the wait with every result still
        // listed, so in that case all of them are paired.
        announcePairingResults();
    }

    /**
     * Foreground: pairs at once from the best earlier result if there is one; otherwise it scans
     * at low latency and hands off to finishScan after 1 s. Background: scans at low power for 20
     * s, marks unheard devices out of range and pushes locations, but does not start pairing.
     */
    public void startScan(final boolean isForeground) {
        MiteRenLogger.debugTagged("MiteRen_BT", (isForeground ? "ForegroundScan" : "BackgroundScan") + " starting");
        final boolean useLollipopApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        DeviceConnection priorityDevice = null;
        if (scanResults == null) {
            scanResults = new ArrayList<>();
        } else if (isForeground) {
            int maxPriority = 0;
            for (DeviceConnection connection : scanResults) {
                if (connection.getScanResult() != null && connection.getScanResult().getScanRecord().getBytes().length > 8) {
                    int priority = ((connection.getScanResult().getScanRecord().getBytes()[7]) & 3);
                    if (priority > maxPriority) {
                        MiteRenLogger.debugTagged("MiteRen_BT", "Found priority device " + priority);
                        maxPriority = priority;
                        priorityDevice = connection;
                    }
                }
            }
            // Earlier results are always dropped. Only the best one, if any, is kept for reuse.
            scanResults.clear();
            if (priorityDevice != null) {
                scanResults.add(priorityDevice);
            }
        } else {
            scanResults.clear();
        }

        // Reusing an earlier result skips the radio scan, so scanCount and proximityList are left
        // untouched on this path.
        if (priorityDevice != null) {
            announcePairingResults();
            return;
        }

        // With the adapter off or absent, nothing starts and nothing is counted. No end runnable
        // is posted either, so no range broadcasts follow.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanCount++;
            // A new scan re-enables the end paths that stopPairing turned off.
            scanStopped = false;

            // Get a list of devices that are in connected range that we need to ping for.
            // Their connection status will be adjusted on whether these are heard in the
            // scan or not.
            if (proximityList == null) {
                proximityList = new ArrayList<>();
            } else {
                proximityList.clear();
            }
            for (DeviceConnection connection : deviceHelpers.values()) {
                if (connection.getState() == 1 ||
                        connection.getState() == 5 ||
                        connection.getState() == 9) {
                    proximityList.add(connection);
                }
            }

            // set up the connection status handler for scanning callbacks
            final BluetoothLeScanner leScanner;
            final ScanCallback scanCallback;
            final BluetoothAdapter.LeScanCallback leScanCallback;
            // These locals hide the leScanner field. Each scan's own scanner and callback are
            // captured by its end runnable, and the pre-scan's stored pair is not disturbed.
            if (useLollipopApi) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                scanCallback = createScanCallback();
                // A null filter list reports every advertiser. handleFoundDevice does the name
                // filtering itself.
                leScanner.startScan(null, buildScanSettings(isForeground), scanCallback);
                leScanCallback = null;
            } else {
                leScanner = null;
                leScanCallback  = createLeScanCallback();
                // Before Lollipop, the older adapter API is used. Its callback yields no
                // ScanResult, so handleFoundDevice gets null for these devices.
                bluetoothAdapter.startLeScan(leScanCallback);
                scanCallback = null;
            }

            // Schedule the scan to end.
            MiteRenLogger.debugTagged("MiteRen_BT", (isForeground ? "ForegroundScan" : "BackgroundScan") + " started");
            if (isForeground) {
                // finishScan makes its first check after 1 s and keeps polling up to its own
                // limit.
                new Handler().postDelayed(() -> {
                    finishScan(leScanner, scanCallback, leScanCallback, 0);
                }, 1000);
            } else {
                // The background branch ends after 20 s with the same stop, out-of-range
                // broadcasts and location push as finishScan, but it never calls
                // announcePairingResults.
                new Handler().postDelayed(() -> {
                    if (scanCount != 0) {
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            if (useLollipopApi) {
                                if (leScanner != null && scanCallback != null) {
                                    leScanner.stopScan(scanCallback);
                                }
                            } else if (leScanCallback != null) {
                                bluetoothAdapter.stopLeScan(leScanCallback);
                            }
                        }
                        MiteRenLogger.debugTagged("MiteRen_BT", "Scan stopped");
                        scanCount--;
                    }
                    if (scanStopped) {
                        return;
                    }

                    for (DeviceConnection connection : proximityList) {
                        Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
                        broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", connection.getAddress());
                        broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DATA", "not in range");
                        context.sendBroadcast(broadcast);
                    }
                    pushLocationUpdates();
                }, isForeground ? 15000 : 20000L);
            }
        }
    }

    /**
     * Starts an open-ended low-latency scan that fills scanResults through handleFoundDevice until
     * stopPreScan is called. It has no timeout of its own, and on pre-Lollipop devices only the
     * lists are reset.
     */
    public void startPreScan() {
        MiteRenLogger.debugTagged("MiteRen_BT", "PreScan starting");
        boolean useLollipopApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // Results always start empty, unlike the foreground path of startScan, which may keep a
        // priority result.
        if (scanResults == null) {
            scanResults = new ArrayList<>();
        } else {
            scanResults.clear();
        }

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanStopped = false;

            // Get a list of devices that are in connected range that we need to ping for.
            // Their connection status will be adjusted on whether these are heard in the
            // scan or not.
            if (proximityList == null) {
                proximityList = new ArrayList<>();
            } else {
                proximityList.clear();
            }
            for (DeviceConnection connection : deviceHelpers.values()) {
                if (connection.getState() == 1 ||
                        connection.getState() == 5 ||
                        connection.getState() == 9) {
                    proximityList.add(connection);
                }
            }

            // set up the connection status handler for scanning callbacks
            if (useLollipopApi) {
                // only a started scan is counted, as stopPreScan only stops and uncounts one there
                scanCount++;
                // Stored in fields rather than locals, so stopPreScan can reach this scanner and
                // callback later.
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                preScanCallback = createScanCallback();
                leScanner.startScan(null, buildScanSettings(true), preScanCallback);
            }

            MiteRenLogger.debugTagged("MiteRen_BT", "PreScan started");
        }
    }

    /**
     * Stops the pre-scan, marks unheard devices out of range and pushes locations, without
     * starting pairing. The gathered entries stay in scanResults, where a later foreground
     * startScan can take its best entry.
     */
    public void stopPreScan() {
        MiteRenLogger.debugTagged("MiteRen_BT", "StopPreScan starting");
        boolean useLollipopApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // On pre-Lollipop devices startPreScan started nothing, so the whole body is skipped
        // there.
        if (useLollipopApi) {
            // The scan can only be stopped with the callback that started it
            ScanCallback scanCallback = preScanCallback;

            if (scanCount != 0) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    if (leScanner != null && scanCallback != null) {
                        leScanner.stopScan(scanCallback);
                    }
                }
                MiteRenLogger.debugTagged("MiteRen_BT", "PreScan stopped");
                scanCount--;
            }

            if (scanStopped) {
                return;
            }

            for (DeviceConnection connection : proximityList) {
                Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
                broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", connection.getAddress());
                broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DATA", "not in range");
                context.sendBroadcast(broadcast);
            }
            pushLocationUpdates();
            MiteRenLogger.debugTagged("MiteRen_BT", "PreScan stopped 2");
        }
    }

    /**
     * Callback for the general scans on the Lollipop API. Only onScanResult is overridden, so
     * batch results and scan failures reach the empty default methods.
     */
    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                handleFoundDevice(result.getDevice(), result);
            }
        };
    }

    private BluetoothAdapter.LeScanCallback createLeScanCallback() {
        // The legacy callback passes only the device. rssi and the raw record are dropped, so
        // these results carry no priority data.
        return (device, rssi, scanRecord) -> handleFoundDevice(device, null);
    }

    /**
     * Handles one advertisement during a general scan. A registered device is marked heard, and
     * every device is recorded once in scanResults for pairing.
     */
    private void handleFoundDevice(BluetoothDevice device, ScanResult result) {
        // Only devices that pass the same three-way name test used across this class are handled.
        // A device with no name is skipped.
        if (device.getName() != null && (device.getName().equalsIgnoreCase("Miteren") ||
                device.getName().equalsIgnoreCase("Miteren BLE") || device.getName().toLowerCase().startsWith("arblt"))) {
            MiteRenLogger.debugTagged("MiteRen_BT", "$$$$$Found Miteren1: " + device.getName() + "   " + device.getAddress());

            // A registered helper in state 1, 5 or 9 counts as heard. It leaves proximityList, so
            // the scan end will not mark it out of range, and it gets an in range broadcast now.
            if (deviceHelpers.containsKey(device.getAddress())) {
                if (deviceHelpers.get(device.getAddress()).getState() == 1 ||
                        deviceHelpers.get(device.getAddress()).getState() == 5 ||
                        deviceHelpers.get(device.getAddress()).getState() == 9) {
                    MiteRenLogger.error("Found unpaired Miteren in the list , pair it now " + device.getAddress());
                    for (int i = 0; i < proximityList.size(); i++) {
                        if (proximityList.get(i).getAddress().equals(device.getAddress())) {
                            proximityList.remove(i);
                            break;
                        }
                    }

                    Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
                    broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", device.getAddress());
                    broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DATA", "in range");
                    context.sendBroadcast(broadcast);

                    // Only a helper that had no BluetoothDevice yet, like one made by
                    // updateDevices, is given this one and queued for bonding. A helper that
                    // already holds a device is left alone.
                    if (deviceHelpers.get(device.getAddress()).getDevice() == null) {
                        deviceHelpers.get(device.getAddress()).setDevice(device);
                        deviceHelpers.get(device.getAddress()).queueBond(false, false);
                    }
                }
            }

            // Add this device to the detected list
            // Enforce unique-ness of device entries in scan results
            boolean alreadyInList = false;
            // When the address is already listed, the stored result is swapped for the new one
            // only if the new low-bit value is higher. Stored 1 and new 3 swaps; stored 3 and new
            // 1 does not. The check runs only when the stored result has manufacturer data longer
            // than 3 bytes.
            for (DeviceConnection connection : scanResults) {
                if (connection.getAddress().equals(device.getAddress())) {
                    alreadyInList = true;
                    if (connection.getScanResult() != null && connection.getScanResult().getScanRecord().getManufacturerSpecificData().valueAt(0) != null && connection.getScanResult().getScanRecord().getManufacturerSpecificData().valueAt(0).length > 3) {
                        int priority = ((connection.getScanResult().getScanRecord().getManufacturerSpecificData().valueAt(0)[0]) & 3);
                        int newPriority = ((result.getScanRecord().getManufacturerSpecificData().valueAt(0)[0]) & 3);
                        MiteRenLogger.debugTagged("MiteRen_BT", "Found device " + newPriority + " " + priority);
                        if (newPriority > priority) connection.setScanResult(result);
                    }
                    break;
                }
            }

            if (!alreadyInList) {
                // A new entry gets a fresh view model whose passcode is the hex text of
                // MicUtil.factoryKey(), and a DeviceConnection in state 0 that holds the
                // ScanResult, which is null from the legacy callback.
                MiterenViewModel viewModel = new MiterenViewModel();
                viewModel.miteren.setPasscode(HexUtil.toHex(MicUtil.factoryKey()));
                viewModel.rangeStatus.set("IN RANGE");
                MiteRenLogger.debugTagged("MiteRen_BT", "$$$$$Miteren: " + device.getName() + "   " + device.getAddress() + " Added to scan result");
                scanResults.add(new DeviceConnection(this, device, viewModel, 0, result));
            }
        }
    }

    /**
     * Rebuilds uuidScanList from the registry and starts a UUID scan for it.
     */
    private void refreshScanLists() {
        if (scanResults == null) {
            scanResults = new ArrayList<>();
        } else {
            scanResults.clear();
        }

        if (uuidScanList == null) {
            uuidScanList = new ArrayList<>();
        } else {
            uuidScanList.clear();
        }

        for (String k : deviceHelpers.keySet()) {
            DeviceConnection d = deviceHelpers.get(k);

            // A device that is already known is only scanned for in these states
            if (d.getDevice() != null) {
                if (d.getState() == 1 ||
                        d.getState() == 9 ||
                        d.getState() == 10) {
                    uuidScanList.add(d);
                }
                continue;
            }

            // Search for the device's UUID
            d.setDevice(findBondedDevice(k));
            // The device is added either way. A bonded match differs only in carrying a
            // BluetoothDevice, which the UUID scan timeout then passes to pairing marked
            // unauthorized.
            if (d.getDevice() != null) {
                uuidScanList.add(d);
                continue;
            }

            // If we still have nothing, fall back to UUID scan from
            // unpaired state
            uuidScanList.add(d);
        }
        // scanResults was cleared above, so unless it is refilled before this call,
        // announcePairingResults takes its empty path and sends ACTION_NO_DEVICE_FOUND, which the
        // GATT receiver ignores.
        announcePairingResults();
        startUuidScan();
    }

    /**
     * Looks the helper up by its colon-form address. queueDevice needs a non-null helper.
     */
    public void queueConnection(String address) { queueDevice(deviceHelpers.get(address)); }

    /** Run the bond operations queued or moved to the front for queued devices. */
    public void startConnects() { bondQueue.drive(); }

    /**
     * Moves one device toward a connection. In states 1, 9 and 10 it is paired straight away when
     * a BluetoothDevice is at hand, otherwise looked up among bonded devices, and as a last resort
     * searched for with a UUID scan. In any other state, its pending bond work is moved forward in
     * the queue.
     */
    public void queueDevice(DeviceConnection d) {
        if (d.getState() == 1 ||
                d.getState() == 9 ||
                d.getState() == 10) {
            if (d.getDevice() != null) {
                // Outside a pairing pass, the device becomes the only result and a new pass
                // starts. During a pass it is appended, and the running pass reaches it because it
                // rereads the size at every step.
                if (!pairing) {
                    scanResults.clear();
                    scanResults.add(d);
                    announcePairingResults();
                } else {
                    scanResults.add(d);
                }
                return;
            }

            // Search for the device's UUID
            d.setDevice(findBondedDevice(d.getAddress()));

            if (d.getDevice() != null) {
                if (!pairing) {
                    scanResults.clear();
                    scanResults.add(d);
                    announcePairingResults();
                } else {
                    scanResults.add(d);
                }
                return;
            }

            // If we still have nothing, fall back to UUID scan from
            // unpaired state
            if (scanCount != 0) {
                uuidScanList.add(d);
            } else {
                uuidScanList.clear();
                uuidScanList.add(d);
                startUuidScan();
            }
        } else {
            bondQueue.prioritizeDevice(d.getDevice());
        }
    }

    /**
     * Scans for the devices in uuidScanList for up to 7.5 s. Each device heard is authorized and
     * paired. At the timeout, a leftover that holds a bonded device is paired unauthorized, and
     * every leftover is marked out of range.
     */
    private void startUuidScan() {
        final boolean useLollipopApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // An empty list starts nothing, so nothing is counted.
        if (uuidScanList.size() == 0) return;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanCount++;

            // set up the connection status handler for scanning callbacks
            final BluetoothLeScanner leScanner;
            final ScanCallback scanCallback;
            final BluetoothAdapter.LeScanCallback leScanCallback;
            if (useLollipopApi) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                scanCallback = createUuidScanCallback();
                leScanner.startScan(null, buildScanSettings(true), scanCallback);
                leScanCallback = null;
            } else {
                leScanner = null;
                leScanCallback = createUuidLeCallback();
                bluetoothAdapter.startLeScan(leScanCallback);
                scanCallback = null;
            }
            MiteRenLogger.debugTagged("MiteRen_BT", "Scan for scan list started");
            for (DeviceConnection connection : uuidScanList) {
                MiteRenLogger.debugTagged("MiteRen_BT", "     Scan for " + connection.getAddress());
            }

            uuidScanHandler = new Handler();
            // The timeout does its leftover handling only while scanCount is nonzero.
            uuidScanTimeout = () -> {
                if (scanCount != 0) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        if (useLollipopApi) {
                            if (leScanner != null && scanCallback != null) {
                                leScanner.stopScan(scanCallback);
                            }
                        } else if (leScanCallback != null) {
                            bluetoothAdapter.stopLeScan(leScanCallback);
                        }
                    }
                    MiteRenLogger.error("UUID Scan stopped");
                    scanCount--;
                    // Leftovers with a BluetoothDevice got it from the bonded list. Setting
                    // authorized to false sends pairNext down its connect branch instead of the
                    // rebond branch.
                    if (uuidScanList.size() > 0) {
                        for (DeviceConnection d : uuidScanList) {
                            if (d.getDevice() != null) {
                                d.setAuthorized(false);
                                if (!pairing) {
                                    scanResults.clear();
                                    scanResults.add(d);
                                    announcePairingResults();
                                } else {
                                    scanResults.add(d);
                                }
                            }
                            // Every device not heard in time, bonded or not, is reported out of
                            // range.
                            Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
                            broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", d.getAddress());
                            broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DATA", "not in range");
                            context.sendBroadcast(broadcast);
                        }
                    }
                }
            };
            uuidScanHandler.postDelayed(uuidScanTimeout, 7500);
        }
    }

    /**
     * Lollipop-API callback for the UUID scan. It picks listed devices out of the results and
     * stops the scan once none are left.
     */
    private ScanCallback createUuidScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                if (device.getName() != null && (device.getName().equalsIgnoreCase("Miteren") ||
                        device.getName().equalsIgnoreCase("Miteren BLE") || device.getName().toLowerCase().startsWith("arblt"))) {
                    MiteRenLogger.debugTagged("MiteRen_BT", "$$$$$Found Miteren2: " + device.getName() + "   " + device.getAddress());
                    DeviceConnection targetDevice = null;
                    // The matching entry is removed from the list, so a device that advertises
                    // again is paired only once per scan.
                    for (int j = 0; j < uuidScanList.size(); j++) {
                        if (uuidScanList.get(j).getAddress().equals(device.getAddress())) {
                            targetDevice = uuidScanList.get(j);

                            // Authorized true marks a device that was actually heard. pairNext
                            // rebonds such a device if it is already bonded.
                            targetDevice.setAuthorized(true);
                            targetDevice.setDevice(device);
                            uuidScanList.remove(uuidScanList.get(j));
                            break;
                        }
                    }
                    if (targetDevice != null) {
                        if (!pairing) {
                            scanResults.clear();
                            scanResults.add(targetDevice);
                            announcePairingResults();
                        } else {
                            scanResults.add(targetDevice);
                        }
                        Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
                        broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", device.getAddress());
                        broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DATA", "in range");
                        context.sendBroadcast(broadcast);
                    }
                }

                // Checked on every result, matching or not. Once the list is empty, the scan is
                // stopped with this callback and the timeout is cancelled, so the leftover
                // handling never runs.
                if (scanCount != 0 && uuidScanList.size() == 0) {
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                    try {
                        uuidScanHandler.removeCallbacks(uuidScanTimeout);
                    } catch (Exception e) {
                    }
                    MiteRenLogger.debugTagged("MiteRen_BT", "Scan stopped");
                    scanCount--;
                }
            }
        };
    }

    /**
     * Same matching and stopping as createUuidScanCallback, for the pre-Lollipop API, stopping
     * through stopLeScan with this callback.
     */
    private BluetoothAdapter.LeScanCallback createUuidLeCallback() {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (device.getName() != null && (device.getName().equalsIgnoreCase("Miteren") ||
                        device.getName().equalsIgnoreCase("Miteren BLE") || device.getName().toLowerCase().startsWith("arblt"))) {
                    MiteRenLogger.debugTagged("MiteRen_BT", "$$$$$Found Miteren3: " + device.getName() + "   " + device.getAddress());
                    DeviceConnection targetDevice = null;
                    for (int j = 0; j < uuidScanList.size(); j++) {
                        if (uuidScanList.get(j).getAddress().equals(device.getAddress())) {
                            targetDevice = uuidScanList.get(j);

                            targetDevice.setAuthorized(true);
                            targetDevice.setDevice(device);
                            uuidScanList.remove(uuidScanList.get(j));
                            break;
                        }
                    }
                    if (targetDevice != null) {
                        if (!pairing) {
                            scanResults.clear();
                            scanResults.add(targetDevice);
                            announcePairingResults();
                        } else {
                            scanResults.add(targetDevice);
                        }
                        Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
                        broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", device.getAddress());
                        broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DATA", "in range");
                        context.sendBroadcast(broadcast);
                    }
                }

                if (scanCount != 0 && uuidScanList.size() == 0) {
                    bluetoothAdapter.stopLeScan(this);
                    try {
                        uuidScanHandler.removeCallbacks(uuidScanTimeout);
                    } catch (Exception e) {
                    }
                    MiteRenLogger.debugTagged("MiteRen_BT", "Scan stopped");
                    scanCount--;
                }
            }
        };
    }

    /**
     * Looks for an advertiser named DfuTarg for up to 10 s and posts an eFoundDfuTarg event either
     * way: with its address when it is found, or with null when the timeout fires.
     */
    public void startDfuScan() {
        final boolean useLollipopApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanCount++;

            // set up the connection status handler for scanning callbacks
            final BluetoothLeScanner leScanner;
            final ScanCallback scanCallback;
            final BluetoothAdapter.LeScanCallback leScanCallback;
            if (useLollipopApi) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                scanCallback = createDfuScanCallback();
                leScanner.startScan(null, buildScanSettings(true), scanCallback);
                leScanCallback = null;
            } else {
                leScanner = null;
                leScanCallback = createDfuLeCallback();
                bluetoothAdapter.startLeScan(leScanCallback);
                scanCallback = null;
            }
            MiteRenLogger.debugTagged("MiteRen_BT", "Scan for DfuTarg started");

            dfuScanHandler = new Handler();
            dfuScanTimeout = () -> {
                // The null event is posted before the counter check, so listeners hear of the miss
                // even when scanCount is already zero.
                EventBus.getDefault().post(new eFoundDfuTarg(null));
                if (scanCount != 0) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        if (useLollipopApi) {
                            if (leScanner != null && scanCallback != null) {
                                leScanner.stopScan(scanCallback);
                            }
                        } else if (leScanCallback != null) {
                            bluetoothAdapter.stopLeScan(leScanCallback);
                        }
                    }
                    MiteRenLogger.error("Could not find DfuTarg, Scan stopped");
                    scanCount--;
                }
            };
            dfuScanHandler.postDelayed(dfuScanTimeout, 10000);
        }
    }

    private ScanCallback createDfuScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                // Every matching result posts an event. The scan is stopped and the timeout
                // cancelled only while scanCount is nonzero.
                if (device.getName() != null && (device.getName().equalsIgnoreCase("DfuTarg"))) {
                    MiteRenLogger.debugTagged("MiteRen_BT", "$$$$$Found DfuTarg: " + device.getName() + "   " + device.getAddress());
                    EventBus.getDefault().post(new eFoundDfuTarg(device.getAddress()));
                    if (scanCount != 0) {
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                        try {
                            dfuScanHandler.removeCallbacks(dfuScanTimeout);
                        } catch (Exception e) {
                        }
                        MiteRenLogger.debugTagged("MiteRen_BT", "Scan stopped");
                        scanCount--;
                    }
                }
            }
        };
    }

    /**
     * Pre-Lollipop form of createDfuScanCallback, stopping through stopLeScan with this callback.
     */
    private BluetoothAdapter.LeScanCallback createDfuLeCallback() {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (device.getName() != null && (device.getName().equalsIgnoreCase("DfuTarg"))) {
                    MiteRenLogger.debugTagged("MiteRen_BT", "$$$$$Found DfuTarg: " + device.getName() + "   " + device.getAddress());
                    EventBus.getDefault().post(new eFoundDfuTarg(device.getAddress()));
                    if (scanCount != 0) {
                        bluetoothAdapter.stopLeScan(this);
                        try {
                            dfuScanHandler.removeCallbacks(dfuScanTimeout);
                        } catch (Exception e) {
                        }
                        MiteRenLogger.debugTagged("MiteRen_BT", "Scan stopped");
                        scanCount--;
                    }
                }
            }
        };
    }

    /**
     * Rebuilds pairResults from scanResults and starts a pairing pass. If no result is left, it
     * sends ACTION_NO_DEVICE_FOUND instead.
     */
    private void announcePairingResults() {
        if (pairResults == null) {
            pairResults = new ArrayList<>();
        } else {
            pairResults.clear();
        }
        // A null or empty result list ends here with ACTION_NO_DEVICE_FOUND, and pairing is not
        // started.
        if (scanResults == null || scanResults.size() == 0) {
            MiteRenLogger.error("No Miteren found");
            Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_NO_DEVICE_FOUND");
            context.sendBroadcast(broadcast);
            return;
        }
        // Entries added by queueDevice or the UUID scans were not name-checked, so entries that
        // fail the test are removed. i-- keeps the index on the entry that slid into the removed
        // slot.
        for (int i = 0; i < scanResults.size(); i++) {
            DeviceConnection device = scanResults.get(i);
            // Every entry must hold a BluetoothDevice at this point, because its name is read
            // directly.
            if (device.getDevice().getName() != null && (device.getDevice().getName().equalsIgnoreCase("Miteren") ||
                    device.getDevice().getName().equalsIgnoreCase("Miteren BLE") || device.getDevice().getName().toLowerCase().startsWith("arblt"))) {
                MiteRenLogger.debugTagged("MiteRen_BT", "-----Found Miteren: " + device.getDevice().getName() + "   " + device.getDevice().getAddress());
                pairResults.add(device);
            } else {
                scanResults.remove(device);
                i--;
            }
        }
        // This second check covers the case where filtering removed every entry.
        if (scanResults == null || scanResults.size() == 0) {
            MiteRenLogger.error("No Miteren found");
            Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_NO_DEVICE_FOUND");
            context.sendBroadcast(broadcast);
            return;
        }
        // pairResults keeps the whole filtered set for forget and isPairResult while the pass
        // moves through scanResults.
        pairIndex = 0;
        pairing = true;
        pairNext();
    }

    /**
     * Handles scanResults at pairIndex, then the next entry through advancePairing, so one call
     * walks the whole list as a single recursive call chain. The chain ends when pairIndex reaches
     * the list size, which clears pairing and runs checkPairResults.
     */
    private void pairNext() {
        if (pairIndex >= scanResults.size()) {
            pairing = false;
            MiteRenLogger.debugTagged("MiteRen_BT", "No more available Miteren needs to be paired");
            checkPairResults();
            return;
        }
        MiteRenLogger.debugTagged("MiteRen_BT_" + scanResults.get(pairIndex).getAddress(), "-----Pairing Miteren: " + scanResults.get(pairIndex).getDevice().getName() + "   " + scanResults.get(pairIndex).getAddress());
        DeviceConnection targetDevice = scanResults.get(pairIndex);

        // The helper is registered first, so the bond and GATT receivers, which look helpers up by
        // address, find it when its broadcasts arrive.
        deviceHelpers.put(targetDevice.getAddress(), targetDevice);
        // Not bonded: bond fresh. Bonded and authorized: remove the bond, then bond again as a
        // rebond. Bonded but not authorized, such as a leftover from the UUID scan timeout: set
        // state 5 and connect with both flags set.
        if (findBondedDevice(targetDevice.getAddress()) == null) {
            targetDevice.queueBond(false, false);
        } else if (targetDevice.isAuthorized()) {
            MiteRenLogger.debugTagged("MiteRen_BT_" + targetDevice.getAddress(), "This device has already been paired, rebond " + targetDevice.getAddress());
            targetDevice.queueRemoveBond(true);
            targetDevice.queueBond(false, true);
        } else {
            MiteRenLogger.debugTagged("MiteRen_BT_" + targetDevice.getAddress(), "This device has already been paired, connect and rebond " + targetDevice.getAddress());
            targetDevice.setState(5);
            targetDevice.connect(true, true);
        }

        advancePairing();
    }

    /**
     * Step of the recursive walk. pairNext checks the new index against the list size before using
     * it.
     */
    private void advancePairing() {
        pairIndex++;
        pairNext();
    }

    /**
     * Drops every pairResults entry for the address, tears its helper down with removal, then
     * reports no device if nothing is left to pair. pairResults must exist, so
     * announcePairingResults has to have run first.
     */
    public void forget(String address) {
        for (int i = 0; i < pairResults.size(); i++) {
            if (pairResults.get(i).getAddress().equals(address)) {
                pairResults.remove(pairResults.get(i));
                // Stepping the index back keeps it on the entry that slid into the removed slot.
                i--;
                MiteRenLogger.debugTagged("MiteRen_BT_" + address, "Removed deviceHelper " + address + " from pair_result");
            }
        }
        disconnectDevices(address, true);
        // with no padlock left to pair, the search is over
        checkPairResults();
    }

    /**
     * Returns false before any pairing pass has built pairResults.
     */
    public boolean isPairResult(String address) {
        if (pairResults != null) {
            for (DeviceConnection connection : pairResults) {
                if (connection.getAddress().equals(address)) return true;
            }
        }
        return false;
    }

    /**
     * Stops the pairing walk and tears down, with removal, every other device in scanResults, so
     * only the chosen address stays in progress.
     */
    public void cancelOtherPairings(String address) {
        pairing = false;
        pairIndex = Integer.MAX_VALUE;
        for (DeviceConnection connection : scanResults) {
            if (!connection.getAddress().equals(address)) {
                disconnectDevices(connection.getAddress(), true);
            }
        }
    }

    /**
     * Logs the remaining pair results. When none are left, it clears pairing and sends
     * ACTION_NO_DEVICE_FOUND. pairResults must already exist.
     */
    public void checkPairResults() {
        MiteRenLogger.debugTagged("MiteRen_BT", "Current pairing stack size " + pairResults.size());
        for (DeviceConnection connection : pairResults) {
            MiteRenLogger.debugTagged("MiteRen_BT", "     pair_result: " + connection.getAddress());
        }
        if (pairResults.size() == 0) {
            pairing = false;
            Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_NO_DEVICE_FOUND");
            context.sendBroadcast(broadcast);
        }
    }

    /**
     * True while any of the four scan kinds is counted as running, not only a general scan.
     */
    public boolean isScanning() {
        return scanCount != 0;
    }

    /**
     * Exact, case-sensitive match against the system's bonded devices, so callers pass the
     * colon-separated uppercase form. Returns null when nothing matches. bluetoothAdapter must be
     * non-null.
     */
    public BluetoothDevice findBondedDevice(String address) {
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice d : bondedDevices) {
            if (d.getAddress().equals(address)) {
                return d;
            }
        }

        return null;
    }

    /**
     * Ends the current pairing pass at its next bounds check, and makes the running scan's end
     * path skip broadcasts, location and pairing.
     */
    public void stopPairing() {
        scanStopped = true;
        pairing = false;
        pairIndex = Integer.MAX_VALUE;
    }

    /**
     * Refreshes latitude, longitude and timestamp. The location is read only while the app's
     * Google API client is connected; otherwise the previous coordinates are kept, but the
     * timestamp is always renewed.
     */
    private void updateLocation() {
        if (((App) context.getApplicationContext()).isGoogleConnected()) {
            GoogleApiClient googleApiClient = ((App) context.getApplicationContext()).getGoogleApiClient();
            // Without either location permission, the coordinates are zeroed, which
            // pushLocationUpdates treats as no location.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
                latitude = 0;
                longitude = 0;
            } else {
                // getLastLocation returns a cached fix, which can be null, for example before any
                // fix has been made. Zeros are used then.
                Location loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                } else {
                    latitude = 0;
                    longitude = 0;
                }
            }
        }
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        // The zone is set to UTC so that the literal Z at the end of the pattern matches the time
        // that is written.
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestamp = timestampFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Sends the current location for connected helpers and for every device in scanResults.
     */
    private void pushLocationUpdates() {
        updateLocation();

        // A location of 0,0 counts as none, so nothing is sent.
        if (latitude == 0 && longitude == 0) return;
        for (String k : deviceHelpers.keySet()) {
            DeviceConnection d = deviceHelpers.get(k);
            // Helpers in state 6 or 7 are updated wherever they are, not only those heard in this
            // scan.
            if (d.getState() == 6 || d.getState() == 7) {
                MiteRenLogger.debugTagged("MiteRen_BT_" + d.getDevice().getAddress(), "Update location for connected device " + d.getDevice().getAddress());
                MiterenViewModel v = d.getViewModel();
                v.miteren.setLatitude(latitude);
                v.miteren.setLongitude(longitude);
                v.miteren.setLastSeenTime(timestamp);
                v.transferMiteren(new ResultCallback(null) {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
        // A registered address updates that helper's saved device record. An unregistered one
        // sends a location message keyed by the compacted address, so 01:23:45:67:89:AB is sent as
        // 0123456789ab.
        for (DeviceConnection connection : scanResults) {
            if (deviceHelpers.containsKey(connection.getDevice().getAddress())) {
                MiteRenLogger.debugTagged("MiteRen_BT_" + connection.getDevice().getAddress(), "Update location for " + connection.getDevice().getAddress());
                MiterenViewModel v = deviceHelpers.get(connection.getDevice().getAddress()).getViewModel();
                v.miteren.setLatitude(latitude);
                v.miteren.setLongitude(longitude);
                v.miteren.setLastSeenTime(timestamp);
                v.transferMiteren(new ResultCallback(null) {
                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                MiteRenLogger.debugTagged("MiteRen_BT_" + connection.getDevice().getAddress(), "Update Crowd GPS for " + connection.getDevice().getAddress());
                MiterenViewModel v = new MiterenViewModel();
                v.sendLocationMessage(compactAddress(connection.getDevice().getAddress()), latitude, longitude, timestamp, new ResultCallback(null) {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }

    /**
     * Single-device form of the connected-helper update in pushLocationUpdates, used on the GATT
     * setup path. It acts only in state 6 or 7 and has no 0,0 check.
     */
    private void updateLocationFor(DeviceConnection d) {
        updateLocation();

        if (d.getState() == 6 || d.getState() == 7) {
            MiteRenLogger.debugTagged("MiteRen_BT_" + d.getDevice().getAddress(), "Update location for connected device " + d.getDevice().getAddress());
            MiterenViewModel v = d.getViewModel();
            v.miteren.setLatitude(latitude);
            v.miteren.setLongitude(longitude);
            v.miteren.setLastSeenTime(timestamp);
            v.transferMiteren(new ResultCallback(null) {
                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Foreground scans use low latency; background scans use low power.
     */
    private ScanSettings buildScanSettings(boolean isForeground) {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(isForeground ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    /***
     * Filter for the bond and ACL broadcasts handled by the receiver from getStateReceiver().
     */
    public static IntentFilter createBondFilter() {
        // Of these actions, only ACTION_BOND_STATE_CHANGED leads to any work. The ACL actions are
        // only logged by the receiver.
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        myFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        myFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        myFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        return myFilter;
    }

    /**
     * Moves bonding forward after each bond-state change. A success for a helper in state 3 starts
     * its GATT connection; a failure retries or reports a timeout; then the bond queue is driven
     * to its next operation.
     */
    public BroadcastReceiver getStateReceiver() {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each action in createBondFilter carries EXTRA_DEVICE, so the address is
                // available for logging and lookup.
                BluetoothDevice broadcastDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                MiteRenLogger.debugTagged("MiteRen_BT_" + broadcastDevice.getAddress(), "#####Receive Bond Broadcast#####" +
                        "\n     Broadcast action: " + action +
                        "\n     Broadcast device: " + broadcastDevice.getName() +
                        "\n     Broadcast address: " + broadcastDevice.getAddress());
                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        DeviceConnection helper = deviceHelpers.get(broadcastDevice.getAddress());

                        // No helper means the device was disposed during bonding. The current
                        // operation is cleared, so the queue does not wait on it, and the queue is
                        // driven on.
                        if (helper == null) {
                            MiteRenLogger.error("Couldn't find device helper " + broadcastDevice.getAddress() + ", already closed?" +
                                    bondState);
                            bondQueue.setCurrentOperation(null);
                            bondQueue.drive();
                            return;
                        }

                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDED: {
                                MiteRenLogger.debugTagged("MiteRen_BT_" + broadcastDevice.getAddress(), "BondStatus: BONDED " + helper.getState());
                                // Only a helper in state 3 moves on. A bonded notice in any other
                                // state is logged, and the current operation is left as it is.
                                if (helper.getState() == 3) {
                                    helper.setState(4);
                                    MiteRenLogger.debugTagged("MiteRen_BT_" + broadcastDevice.getAddress(), "Starting gatt connection " + broadcastDevice.getAddress());
                                    helper.connect(false, false);
                                    bondQueue.setCurrentOperation(null);
                                }
                            }
                            break;
                            case BluetoothDevice.BOND_BONDING: {
                                MiteRenLogger.debugTagged("MiteRen_BT_" + broadcastDevice.getAddress(), "BondStatus: BONDING " + helper.getState());
                            }
                            break;
                            case BluetoothDevice.BOND_NONE: {
                                MiteRenLogger.debugTagged("MiteRen_BT_" + broadcastDevice.getAddress(), "BondStatus: NONE " + helper.getState());
                                // Retry the bond while attempts remain and the system has not timed out
                                if (helper.getState() == 3) {
                                    // Each failure in state 3 first moves the helper to 9. With
                                    // policy 0, set for example by disconnectDevices(null), the
                                    // helper is dropped and a timeout is reported.
                                    helper.setState(9);
                                    if (helper.getDisconnectPolicy() == 0) {
                                        deviceHelpers.remove(broadcastDevice.getAddress());
                                        Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_BOND_TIMEOUT");
                                        broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", broadcastDevice.getAddress());
                                        context.sendBroadcast(broadcast);
                                    } else {
                                        // Retries are allowed only within 30 s of the current
                                        // operation's start. Started 12 s ago with 2 attempts
                                        // left, a new operation is queued with 1; the next failure
                                        // queues one with 0; a failure with 0 left sends
                                        // ACTION_BOND_TIMEOUT.
                                        if ((System.currentTimeMillis() - bondQueue.getCurrentStartTime()) < 30000) {
                                            int bondRetries = bondQueue.getCurrentAttempts();
                                            MiteRenLogger.debugTagged("MiteRen_BT_" + broadcastDevice.getAddress(), "#####RetryBond: " + Integer.toString(bondRetries));
                                            if (bondRetries > 0) {
                                                // A rebond goes back to the front of the queue and
                                                // runs before other work. A plain bond waits its
                                                // turn at the back.
                                                if (bondQueue.isCurrentRebond()) {
                                                    bondQueue.insertFirst(new CreateBondOperation(broadcastDevice, helper, true, bondRetries - 1));
                                                } else {
                                                    bondQueue.enqueue(new CreateBondOperation(broadcastDevice, helper, false, bondRetries - 1));
                                                }
                                            } else {
                                                Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_BOND_TIMEOUT");
                                                broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", broadcastDevice.getAddress());
                                                context.sendBroadcast(broadcast);
                                            }
                                        } else {
                                            MiteRenLogger.debugTagged("MiteRen_BT_" + broadcastDevice.getAddress(), "#####Create bond action System timeout, possibly reach hardware limit");
                                            Intent broadcast = new Intent("com.appscore.miteren.ble.ACTION_BOND_TIMEOUT");
                                            broadcast.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", broadcastDevice.getAddress());
                                            context.sendBroadcast(broadcast);
                                        }
                                    }
                                    bondQueue.setCurrentOperation(null);
                                }

                                // A helper in state 2 only frees the queue; its state is not
                                // changed.
                                if (helper.getState() == 2) {
                                    // Clear the pending bond operation
                                    bondQueue.setCurrentOperation(null);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                        // Reached for every bond state, BONDING included, so the queue always gets
                        // a chance to start its next operation.
                        bondQueue.drive();
                        break;
                }
            }
        };
    }

    /**
     * Lowercases and drops the colons: 01:23:45:67:89:AB becomes 0123456789ab.
     */
    public static String compactAddress(String address) {
        return address.toLowerCase().replace(":", "");
    }

    /**
     * Uppercases compact hex and puts a colon before every pair of characters. 0123456789ab goes
     * 0123456789:AB, then 01234567:89:AB, and so on, ending as 01:23:45:67:89:AB.
     */
    public static String formatAddress(String address) {
        String formatted = address.toUpperCase();
        // Colons are inserted from the right, so the positions still to come are not shifted. An
        // odd-length input leaves one character at the front: ABC becomes A:BC.
        for (int i = formatted.length() - 2; i > 0; i -= 2) {
            formatted = formatted.substring(0, i) + ":" + formatted.substring(i, formatted.length());
        }
        return formatted;
    }

    /***
     * Filter for the GATT broadcasts handled by the receiver from getGattReceiver().
     */
    public static IntentFilter createGattFilter() {
        // Meant for the receiver from getGattReceiver. It lists every action that receiver
        // switches on, including those it only acknowledges.
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.appscore.miteren.ble.ACTION_NO_DEVICE_FOUND");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_BOND_TIMEOUT");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_GATT_CONNECTED");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_GATT_SERVICES_DISCOVERED");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_GATT_FAIL");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_GATT_TIMEOUT");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_GATT_NOTIFICATION_SET");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_CHALLENGE_SUCCESS");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_FIRMWARE");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_BATTERY");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_TSA");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_TX");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_CURRENT_TIME");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_LOCK_STATUS");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_EVENTLOG_SIZE");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_EVENTLOG");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_READ_RSSI");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_WRITE_ALERT_LEVEL");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_UNLOCK_DEVICE");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_WRITE_MANUAL_CODE");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_WRITE_SHUTDOWN_TIME");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_FORWARD_EVENTLOG_POINTER");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_REKEY");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_SEND_RESPONSE");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_FACTORY_RESET");
        myFilter.addAction("com.appscore.miteren.ble.ACTION_ENTER_DFU");
        return myFilter;
    }

    /**
     * Applies the GATT broadcasts for the address in EXTRA_DEVICE_UUID to that helper and its view
     * model, and starts the next step of the connect, challenge, response and notification
     * sequence.
     */
    public BroadcastReceiver getGattReceiver() {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                String broadcastDevice = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");
                MiteRenLogger.debugTagged("MiteRen_Receiver", ">>>>>Receive Global GATT Broadcast<<<<<" +
                        "\n     Broadcast action: " + action +
                        "\n     Broadcast device: " + broadcastDevice);

                // This action carries no address, so it returns before the address check that
                // would otherwise log it as an error.
                if (action.equals("com.appscore.miteren.ble.ACTION_NO_DEVICE_FOUND")) {
                    return;
                }

                if (broadcastDevice == null) {
                    MiteRenLogger.error("No device uuid attached with receiver");
                    return;
                }

                DeviceConnection d = deviceHelpers.get(broadcastDevice);
                if (d == null) {
                    MiteRenLogger.error("No deviceHelper found " + broadcastDevice);
                    return;
                }
                MiterenViewModel v = d.getViewModel();

                switch (action) {
                    // Clears queued bond work and resets the helper to state 9. With policy 0 the
                    // helper is dropped; otherwise bonding is queued again from the start.
                    case "com.appscore.miteren.ble.ACTION_BOND_TIMEOUT":
                        v.rangeStatus.set("IN RANGE");

                        d.setState(9);
                        bondQueue.cancelDeviceOperations(d.getDevice());

                        if (d.getDisconnectPolicy() == 0) {
                            // Explicitly remove device helper, since no one else will
                            deviceHelpers.remove(broadcastDevice);
                        } else {
                            d.queueBond(false, false);
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_DEVICE_PROXIMITY_CHANGE":
                        // The scan paths send either in range or not in range. Any value other
                        // than in range shows NOT IN RANGE.
                        if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("in range")) {
                            v.rangeStatus.set("IN RANGE");
                        } else {
                            v.rangeStatus.set("NOT IN RANGE");
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_GATT_CONNECTED":
                        // If starting service discovery throws, the helper moves to state 10,
                        // which makes disposeDevice disconnect it.
                        try {
                            d.getGatt().discoverServices();
                        } catch (Exception e) {
                            d.setState(10);
                            disconnectDevices(broadcastDevice, false);
                        }
                        v.rangeStatus.set("IN RANGE");
                        // The setup marker triggers a location update for this device alone.
                        if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("setup")) {
                            updateLocationFor(d);
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED":
                        // Any disconnect resets range and lock status and posts an update event.
                        // The remove marker then drops the helper, and keep reconnects it.
                        v.rangeStatus.set("NOT IN RANGE");
                        d.setState(9);
                        v.lockStatus = -1;

                        EventBus.getDefault().post(new eUpdateMiterenCallback(broadcastDevice));
                        if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("remove")) {
                            deviceHelpers.remove(d.getAddress());
                        }

                        if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("keep")) {
                            d.connect(true, false);
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_GATT_SERVICES_DISCOVERED":
                        // The rebond marker queues a bond removal and then a rebond. Otherwise the
                        // challenge is read.
                        if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("rebond")) {
                            d.queueRemoveBond(true);
                            d.queueBond(false, true);
                        } else {
                            d.readChallenge(false);
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_GATT_FAIL":
                        String reason = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA");
                        String failingChar = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA2");
                        // Failures in service discovery or descriptor writes, or on the rekey or
                        // send-response characteristic, end the connection through state 10. Any
                        // other failure is only logged above.
                        if (reason.equals("onServicesDiscovered") ||
                                failingChar.equalsIgnoreCase(BleUuids.CHARACTERISTICS_REKEY.toString()) ||
                                failingChar.equalsIgnoreCase(BleUuids.CHARACTERISTICS_SEND_RESPONSE.toString()) ||
                                reason.equals("onDescriptorWrite")) {
                            d.setState(10);
                            disconnectDevices(broadcastDevice, false);
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_GATT_TIMEOUT":
                        d.setState(10);
                        disconnectDevices(broadcastDevice, false);
                        break;
                    case "com.appscore.miteren.ble.ACTION_GATT_NOTIFICATION_SET":
                        // Once notifications are set, the device shows as connected and four reads
                        // start. Their firmware, lock-status and event-log-size results are
                        // handled below; ACTION_READ_TX is only acknowledged.
                        v.rangeStatus.set("CONNECTED");
                        d.readFirmwareVersion();
                        d.readLockStatus();
                        d.readTxLevel();
                        d.readEventLogSize();
                        break;
                    case "com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED":
                        if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA") != null) {
                            if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("setup")) {
                                // Only an unauthorized challenge during setup moves the helper to
                                // state 10. The device is not disconnected here.
                                d.setState(10);
                            }
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_CHALLENGE_SUCCESS":
                        // A rekey request is remembered by address until ACTION_SEND_RESPONSE acts
                        // on it and ACTION_REKEY clears it.
                        String rekey = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA2");
                        if (rekey.equals("rekey")) {
                            rekeyAddress = broadcastDevice;
                        }

                        String setup = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA3");
                        // During setup, the hex text in EXTRA_DATA is turned into bytes and sent
                        // back as the response code.
                        if (setup.equals("setup")) {
                            d.sendResponseCode(HexUtil.fromHex(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA")));
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_FIRMWARE":
                        String firmware = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA");
                        MiteRenLogger.debugTagged("MiteRen_BT", " " + firmware);
                        v.setFirmwareVersion(firmware);
                        // Only firmware that the view model reports as new gets the extra read
                        // through readTsaLockStatus.
                        if (v.isNewFirmware()) {
                            v.readTsaLockStatus();
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_TSA":
                        // EXTRA_DATA must be a decimal integer string. Anything else throws
                        // NumberFormatException inside this receiver.
                        v.tsaEnabled = Integer.parseInt(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                        MiteRenLogger.debugTagged("MiteRen_Gatt", "Set TSAENAbled" + v.tsaEnabled);
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_BATTERY":
                        // The text is shown with a percent sign, and 20 or below fires an alert:
                        // 15 shows 15% and alerts, while 21 only shows.
                        v.batteryLevel.set(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA") + "%");

                        int batteryPercent = Integer.valueOf(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                        if (batteryPercent <= 20) {
                            EventBus.getDefault().post(new eFireBatteryAlert(broadcastDevice, batteryPercent));
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_LOCK_STATUS":
                        int selected = Integer.parseInt(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                        v.lockStatus = Integer.parseInt(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));

                        EventBus.getDefault().post(new eUpdateMiterenCallback(broadcastDevice));

                        // The security decision runs only when both EXTRA_DATA and EXTRA_DATA2
                        // parse to 1. With a shared user, security level 1 and no active network,
                        // the device is locked and a message is posted.
                        if (selected == 1 && Integer.parseInt(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA2")) == 1) {
                            boolean isNotConnected = true;
                            ConnectivityManager connMgr = (ConnectivityManager) context
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            // getActiveNetworkInfo returns null when no network is active, which
                            // leaves isNotConnected true.
                            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                                isNotConnected = false;
                            }
                            if (!v.miteren.getSharedUserWithEmail().isEmpty() && v.miteren.getSecurityLevel() == 1 && isNotConnected) {
                                v.lock();
                                EventBus.getDefault().post(new eLeftButtonUnlock(broadcastDevice, R.string.lock_security_message));
                            } else if ((new AccountVM()).isHighSecurityLevel()) {
                                v.lock();
                                EventBus.getDefault().post(new eLeftButtonUnlock(broadcastDevice, R.string.lock_high_security_message));
                            } else {
                                v.unlock();
                            }
                        }
                        // A pending upload is posted once, on the first lock-status read after the
                        // flag was set.
                        if (uploadPending) {
                            EventBus.getDefault().post(new eUploadHistory(broadcastDevice, 13));
                            uploadPending = false;
                        }

                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_EVENTLOG_SIZE":
                        int eventLogSize = Integer.parseInt(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                        // A size of zero skips the event-log read.
                        if (eventLogSize != 0) {
                            d.readEventLog();
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_EVENTLOG":
                        // The pointer is moved forward for every entry, before the entry itself is
                        // examined.
                        d.forwardEventLogPointer();

                        if (intent.hasExtra("com.appscore.miteren.ble.EXTRA_DATA3")) {
                            int eventAction = Integer.valueOf(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA3"));
                            // Only action codes 10 to 13 inclusive are posted for upload; other
                            // codes are only logged.
                            if (eventAction >= 10 &&
                                    eventAction <= 13) {
                                EventBus.getDefault().post(new eUploadHistory(broadcastDevice, eventAction));
                            }

                            MiteRenLogger.debugTagged("MiteRen_Gatt_" + broadcastDevice,
                                    "Eventlog ID: " + intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA") +
                                            "\n         timestamp" + intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA2") +
                                            "\n         action" + intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA3"));
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_RSSI":
                        int rssi = Integer.valueOf(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                        // && binds tighter than ||, so this reads as (below 4 at alert level 2) or
                        // (below 3 at alert level 1). A reading of 3 alerts at level 2 but not at
                        // level 1.
                        if (rssi < 4 && v.miteren.getAlertLevel() == 2 ||
                                rssi < 3 && v.miteren.getAlertLevel() == 1) {
                            EventBus.getDefault().post(new eFireProximityAlert(broadcastDevice, new MediaPlayer()));
                        }
                        break;
                    case "com.appscore.miteren.ble.ACTION_WRITE_SHUTDOWN_TIME":
                        // The helper is set to state 9 before disconnectDevices is called, so
                        // disposeDevice sees state 9.
                        d.setState(9);
                        v.rangeStatus.set("NOT IN RANGE");
                        v.lockStatus = -1;
                        disconnectDevices(broadcastDevice, false);
                        break;
                    case "com.appscore.miteren.ble.ACTION_REKEY":
                        // The pending rekey for this device is done
                        if (rekeyAddress != null && broadcastDevice.equals(rekeyAddress)) {
                            rekeyAddress = null;
                        }

                        // The passcode from EXTRA_DATA replaces the stored one and is saved.
                        v.miteren.setPasscode(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                        v.saveMiteren();
                        break;
                    case "com.appscore.miteren.ble.ACTION_SEND_RESPONSE":
                        // Sending the response puts the helper in state 7, one of the two states
                        // that pushLocationUpdates treats as connected, and then turns on three
                        // notifications.
                        d.setState(7);

                        // A rekey was requested for this device during the challenge
                        if (rekeyAddress != null && broadcastDevice.equals(rekeyAddress)) {
                            d.rekeyToFactory();
                        }

                        d.enableBatteryNotification();
                        d.enableLockNotification();
                        d.enableEventlogNotification();
                        break;
                    // These actions are registered in the filter but need no work here.
                    case "com.appscore.miteren.ble.ACTION_WRITE_ALERT_LEVEL":
                        break;
                    case "com.appscore.miteren.ble.ACTION_UNLOCK_DEVICE":
                        break;
                    case "com.appscore.miteren.ble.ACTION_FACTORY_RESET":
                        break;
                    case "com.appscore.miteren.ble.ACTION_ENTER_DFU":
                        break;
                    case "com.appscore.miteren.ble.ACTION_FORWARD_EVENTLOG_POINTER":
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_TX":
                        break;
                    case "com.appscore.miteren.ble.ACTION_READ_CURRENT_TIME":
                        break;
                    case "com.appscore.miteren.ble.ACTION_WRITE_MANUAL_CODE":
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
