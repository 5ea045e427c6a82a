/*
 * Manages one Bluetooth LE link to a lock device. It opens and tears down the GATT connection, and
 * it sends reads, writes and notification setups through a per-connection GattQueue. Bond work
 * goes on the host scanner's shared bond queue. Every GATT result comes back through the callback
 * built in createGattCallback, which releases the queue, decodes the value (checking or stripping
 * a MIC with the stored key, then with the factory key) and reports it as an app-scoped broadcast
 * whose first extra is the device address. Connection codes are mirrored into the view model as
 * text by setState, and once the TX power has been read a running RSSI average is turned into a 1
 * to 5 level. The fields key, pendingKey, verifying, rebond, disconnecting and closed are shared
 * between the request methods, which set them before queueing, and the callback, which reads them
 * when the answer arrives.
 */
package com.Miteren.TheMiteRen.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.Miteren.TheMiteRen.AppConfig;
import com.Miteren.TheMiteRen.bond.CreateBondOperation;
import com.Miteren.TheMiteRen.bond.RemoveBondOperation;
import com.Miteren.TheMiteRen.gatt.EnableNotificationOperation;
import com.Miteren.TheMiteRen.gatt.GattQueue;
import com.Miteren.TheMiteRen.gatt.ReadCharacteristicOperation;
import com.Miteren.TheMiteRen.gatt.WriteCharacteristicOperation;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;

import java.util.ArrayList;
import java.util.List;

import static com.Miteren.TheMiteRen.connection.BleUuids.*;

/**
 * {@link DeviceConnection} consist of a
 * {@link BluetoothDevice} and {@link BluetoothGatt}
 * connection as well as other device states.
 */
public class DeviceConnection {
    /**
     * Target device; when it is null, getAddress falls back to the device UUID held in the view
     * model.
     */
    private BluetoothDevice device;
    /**
     * Live GATT client. It is null before the first connect and after a close that returns
     * normally; connect reuses it when present instead of creating a new one.
     */
    private BluetoothGatt gatt;
    private ScanResult scanResult;
    /**
     * Current key, hex-decoded from the view model's passcode in the constructor. It is used to
     * add and strip the MIC on protected writes and reads, and it is replaced by pendingKey only
     * when a rekey write succeeds.
     */
    private byte[] key;
    /**
     * Key waiting for a rekey write to be acknowledged; it is copied into key only in the write
     * callback for the rekey characteristic.
     */
    private byte[] pendingKey;

    /**
     * TX power read from the device, subtracted from the RSSI average in getRssiLevel.
     */
    private int txLevel = 0;
    /**
     * Mean of the most recent successful RSSI readings, at most five of them.
     */
    private double averageRssi = 0;
    /**
     * Connection state code. setState maps each code from 1 to 10 to a text shown in the view
     * model; for example 9 is DISCONNECTED and 7 is AUTHORIZED.
     */
    private int state = 9;
    /**
     * On disconnect, 0 closes the GATT client and 1 marks the disconnect broadcast as keep; any
     * other value reports remove without closing.
     */
    private int disconnectPolicy = 0;
    private boolean authorized = false;
    /**
     * Set by disconnect. When the disconnected callback sees it true, it queues a bond removal and
     * clears the flag.
     */
    private boolean disconnecting = false;
    /**
     * Set by each connect call. When true, a failed connection is disconnected instead of
     * reconnected, and the connect and discovery broadcasts carry rebond instead of setup.
     */
    private boolean rebond = false;

    /**
     * Set by readChallenge. It picks the verify or setup extra of the challenge broadcast and is
     * cleared after a result with the current key or the factory-key match.
     */
    private boolean verifying = false;
    /**
     * Stops the RSSI loop. It is set true on disconnect and set false when the TX power read
     * starts polling.
     */
    private boolean closed = false;

    /**
     * Sliding window of RSSI readings. It is created or cleared when the TX power is read, and the
     * RSSI callback adds to it without a null check.
     */
    private List<Integer> rssiSamples;
    /**
     * Per-connection GATT operation queue; the callback releases and drives it after each
     * successful result and cancels this device's work on a final failure.
     */
    private final GattQueue requestQueue;

    /**
     * Handler on the main looper that holds the fallback RSSI poll.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fallback poll: it reruns startRssiPolling unless the connection is closed, and it fires only
     * if no RSSI callback removed it first.
     */
    private Runnable rssiPoller = () -> {
        if (!closed) {
            startRssiPolling();
        }
    };

    /**
     * Scanner that owns this connection; it supplies the Context for the queue, the broadcasts and
     * connectGatt, and the shared bond queue.
     */
    private MiterenScanner host;
    private MiterenViewModel viewModel;

    /**
     * {@link DeviceConnection} constructor
     *
     * Construct {@link DeviceConnection} object with the provided
     * host {@link MiterenScanner} instance, device {@link BluetoothDevice},
     * {@link MiterenViewModel}, disconnectPolicy and {@link ScanResult}.
     */
    public DeviceConnection(MiterenScanner host, BluetoothDevice device, MiterenViewModel viewModel, int disconnectPolicy, ScanResult scanResult) {
        this.device = device;
        this.scanResult = scanResult;
        this.host = host;
        this.viewModel = viewModel;
        // The key starts as the passcode stored in the view model, decoded from hex.
        this.key = HexUtil.fromHex(viewModel.miteren.getPasscode());
        // The queue is built after host is assigned, because it takes host's Context.
        this.requestQueue = new GattQueue(host.getContext(), this);
        // setState(9) records the state and also writes DISCONNECTED into the view model, so
        // viewModel must already be assigned when this runs.
        setState(9);
        setDisconnectPolicy(disconnectPolicy);
    }

    /** Return the current (disconnect/connected/bonded/authorized) state. */
    public int getState() {
        return state;
    }

    /** Return the {@link ScanResult} found for this device. */
    public ScanResult getScanResult() {
        return scanResult;
    }

    /** Set the cached {@link ScanResult} for this connection. */
    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    /** Set the state and update the viewModel connectionState text. */
    public void setState(int state) {
        this.state = state;
        // A code outside the cases below changes the stored state but leaves the view model text
        // as it was.
        switch (state) {
            case 8:
                viewModel.connectionState.set("DISCONNECTING");
                break;
            case 9:
                viewModel.connectionState.set("DISCONNECTED");
                break;
            case 5:
                viewModel.connectionState.set("CONNECTING");
                break;
            case 6:
                viewModel.connectionState.set("CONNECTED");
                break;
            case 3:
                viewModel.connectionState.set("BONDING");
                break;
            case 2:
                viewModel.connectionState.set("REBONDING");
                break;
            case 4:
                viewModel.connectionState.set("BONDED");
                break;
            case 7:
                viewModel.connectionState.set("AUTHORIZED");
                break;
            case 1:
                viewModel.connectionState.set("INITIATING");
                break;
            case 10:
                viewModel.connectionState.set("ERROR");
                break;
        }
    }

    /** Return the policy that will run on disconnect. */
    public int getDisconnectPolicy() {
        return disconnectPolicy;
    }

    /** Set the policy that will run on disconnect. */
    public void setDisconnectPolicy(int disconnectPolicy) {
        this.disconnectPolicy = disconnectPolicy;
    }

    /** Return the {@link MiterenViewModel} for this device. */
    public MiterenViewModel getViewModel() {
        return viewModel;
    }

    /** Set the {@link MiterenViewModel} for this device. */
    public void setViewModel(MiterenViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** Return the {@link BluetoothDevice} associated with this connection. */
    public BluetoothDevice getDevice() {
        return device;
    }

    /** Set the {@link BluetoothDevice} associated with this connection. */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /** Return the MAC address associated with this device. */
    public String getAddress() {
        if (device != null){
            return device.getAddress();
        }
        // Without a device, the address is derived from the view model's device UUID through
        // MiterenScanner.formatAddress.
        return MiterenScanner.formatAddress(viewModel.miteren.getDeviceUUID());
    }

    /** True if the device has been authorized, otherwise false. */
    public boolean isAuthorized() {
        return authorized;
    }

    /** Set the device authorization state. */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /** Add a bonding operation. */
    public void queueBond(boolean first, boolean rebond) {
        // With first set, the bond operation goes to the front of the host's bond queue, which is
        // shared by all connections, so it runs ahead of work already waiting for any device.
        if (first){
            host.getBondQueue().insertFirst(new CreateBondOperation(device, this, rebond));
        } else {
            host.getBondQueue().enqueue(new CreateBondOperation(device, this, rebond));
        }
    }

    /** Add a bond removal operation. */
    public void queueRemoveBond(boolean rebond) {
        // Bond removals are always appended to the end of the shared bond queue.
        host.getBondQueue().enqueue(new RemoveBondOperation(device, this, rebond));
    }

    /** Ask Android to perform a {@link BluetoothGatt} connection. */
    public void connect(boolean background, boolean rebond){
        // rebond is stored before connecting because the callback reads it when the connection
        // state changes.
        this.rebond = rebond;
        // Reusing the existing client keeps its callback and that callback's retry counters. A new
        // client gets a fresh callback whose counters all start at zero.
        if (gatt != null){
            gatt.connect();
        } else {
            // The background flag is passed as connectGatt's autoConnect argument.
            gatt = device.connectGatt(host.getContext(), background, createGattCallback());
        }
        // The state becomes 5 (CONNECTING) as soon as the request is made, before any callback
        // result.
        setState(5);
    }

    /** Ask Android to disconnect the {@link BluetoothGatt} connection. */
    public void disconnect(boolean disconnecting) {
        // The flag must be set before gatt.disconnect so that the disconnected callback sees it
        // and queues the bond removal.
        this.disconnecting = disconnecting;
        setState(8);
        // Any exception from the disconnect call is printed and ignored, so the state still reads
        // DISCONNECTING afterwards.
        try {
            gatt.disconnect();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /** Ask Android to close the {@link BluetoothGatt} connection. */
    public void close() {
        // gatt is cleared only when close returns normally; if the call throws, the exception is
        // printed and the field keeps its value.
        try {
            gatt.close();
            gatt = null;
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /** Return the {@link BluetoothGatt} for this device. */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Enable notifications for {@link BleUuids#CHARACTERISTICS_BATTERY_LEVEL}.
     */
    public void enableBatteryNotification() {
        // Each enable call queues one descriptor write on the shared CCCD UUID. The descriptor
        // callback then turns on local notification for that characteristic.
        requestQueue.enqueue(new EnableNotificationOperation(
                device, SERVICE_BATTERY, CHARACTERISTICS_BATTERY_LEVEL, CHARACTERISTICS_CCCD, "setBatteryNotification"));
    }

    /**
     * Enable notifications for {@link BleUuids#CHARACTERISTICS_DEVICE_STATUS}.
     */
    public void enableLockNotification() {
        requestQueue.enqueue(new EnableNotificationOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_DEVICE_STATUS, CHARACTERISTICS_CCCD, "setLockNotification"));
    }

    /**
     * Enable notifications for {@link BleUuids#CHARACTERISTICS_NUMBER_OF_RECORDS}.
     */
    public void enableEventlogNotification() {
        requestQueue.enqueue(new EnableNotificationOperation(
                device, SERVICE_EVENTLOGS, CHARACTERISTICS_NUMBER_OF_RECORDS, CHARACTERISTICS_CCCD, "setEventlogNumberNotification"));
    }

    /**
     * Read {@link BleUuids#CHARACTERISTICS_FIRMWARE_VERSION}.
     */
    public void readFirmwareVersion() {
        // The result arrives in onCharacteristicRead and is broadcast as a string built from the
        // raw bytes.
        requestQueue.enqueue(new ReadCharacteristicOperation(
                device, SERVICE_DEVICE_INFO, CHARACTERISTICS_FIRMWARE_VERSION, "readFirmwareVersion"));
    }

    /**
     * Read {@link BleUuids#CHARACTERISTICS_TX_POWER}.
     */
    public void readTxLevel() {
        // When this read completes, the callback resets the RSSI sample window and starts RSSI
        // polling.
        requestQueue.enqueue(new ReadCharacteristicOperation(
                device, SERVICE_TX_POWER, CHARACTERISTICS_TX_POWER, "readTxLevel"));
    }

    /**
     * Read {@link BleUuids#CHARACTERISTICS_DEVICE_STATUS}.
     */
    public void readLockStatus() {
        // The read callback checks the MIC before it broadcasts the two status bytes.
        requestQueue.enqueue(new ReadCharacteristicOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_DEVICE_STATUS, "getLockStatus"));
    }

    /**
     * Read {@link BleUuids#CHARACTERISTICS_SETTINGS} to get the TSA state.
     */
    public void readTsaLockStatus() {
        // The read callback reports byte 1 of the settings value as the TSA state.
        requestQueue.enqueue(new ReadCharacteristicOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_SETTINGS, "getTSALockStatus"));
    }

    /**
     * Read {@link BleUuids#CHARACTERISTICS_NUMBER_OF_RECORDS}.
     */
    public void readEventLogSize() {
        // The callback reports a one-byte value as it is and decrypts longer values first.
        requestQueue.enqueue(new ReadCharacteristicOperation(
                device, SERVICE_EVENTLOGS, CHARACTERISTICS_NUMBER_OF_RECORDS, "getEventLogSize"));
    }

    /**
     * Read {@link BleUuids#CHARACTERISTICS_EVENTLOG_RECORD}.
     */
    public void readEventLog() {
        // The read callback decrypts the record and splits it into device, timestamp and number
        // fields.
        requestQueue.enqueue(new ReadCharacteristicOperation(
                device, SERVICE_EVENTLOGS, CHARACTERISTICS_EVENTLOG_RECORD, "getEventLog"));
    }

    /**
     * Read the challenge from {@link BleUuids#CHARACTERISTICS_RESPONSE_CODE}
     */
    public void readChallenge(boolean verify) {
        // verifying must be set before the read is queued, since the callback reads it when the
        // challenge arrives.
        this.verifying = verify;
        requestQueue.enqueue(new ReadCharacteristicOperation(
                device, SERVICE_ENCRYPTION, CHARACTERISTICS_RESPONSE_CODE, "readChallenge"));
    }

    /**
     * Read the remote RSSI now and schedule the next read after 3 seconds.
     */
    public void startRssiPolling(){
        // The delayed post is only a fallback. onReadRemoteRssi removes it and schedules its own
        // next read, so the 3 second timer fires only when no RSSI callback arrives first.
        handler.postDelayed(rssiPoller, 3000);
        // With no client the read is skipped, but the fallback post still repeats every 3 seconds
        // until closed is set.
        if (gatt != null) {
            gatt.readRemoteRssi();
        }
    }

    /**
     * Write the high or mild alert level to {@link BleUuids#CHARACTERISTICS_IMEDIATE_ALERT}
     */
    public void startAlarm(boolean highAlert) {
        // Alert writes use no-response mode; on success the write callback reports byte 0 of the
        // value written as the alert level.
        byte[] alertLevel = highAlert ? WRITE_HIGH_ALERT : WRITE_MILD_ALERT;
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_IMEDIATE_ALERT, CHARACTERISTICS_IMEDIATE_ALERT, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, alertLevel, "startAlarm " + ((highAlert) ? "high" : "mild")));
    }

    /**
     * Write the disable alert level to {@link BleUuids#CHARACTERISTICS_IMEDIATE_ALERT}
     */
    public void stopAlarm() {
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_IMEDIATE_ALERT, CHARACTERISTICS_IMEDIATE_ALERT, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, WRITE_DISABLE_ALERT, "stopAlarm"));
    }

    /**
     * Write the encrypted unlock command to {@link BleUuids#CHARACTERISTICS_DEVICE_STATUS}
     */
    public void unlock() {
        // The fixed unlock command is sent with a MIC made from the current key. The write
        // callback reports it as ACTION_UNLOCK_DEVICE.
        byte[] value = MicUtil.appendMic(WRITE_UNLOCK_MITEREN, key);
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_DEVICE_STATUS, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, value, "unlockMiteren"));
    }

    /**
     * Write the encrypted lock command to {@link BleUuids#CHARACTERISTICS_DEVICE_STATUS}
     */
    public void lock() {
        // Lock writes the same characteristic as unlock, so a successful lock is also broadcast as
        // ACTION_UNLOCK_DEVICE.
        byte[] value = MicUtil.appendMic(WRITE_LOCK_MITEREN, key);
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_DEVICE_STATUS, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, value, "lockMiteren"));
    }

    /**
     * Write your pin encrypted to {@link BleUuids#CHARACTERISTICS_MANUAL_UNLOCK_CODE} to update your pin
     */
    public void setManualUnlockCode(byte[] value) {
        // The parameter is reassigned to the MIC-appended value from appendMic before the write is
        // queued.
        value = MicUtil.appendMic(value, key);
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_MANUAL_UNLOCK_CODE, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value, "setManualUnlockCode"));
    }

    /**
     * Write the shutdown time encrypted to {@link BleUuids#CHARACTERISTICS_SYSTEM_SHUTDOWN_TIME}
     */
    public void setShutDownTime(byte[] value){
        // Shutdown time uses the same pattern as the manual code: a MIC from the current key, then
        // a no-response write.
        value = MicUtil.appendMic(value, key);
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_POWER_SAVINGS, CHARACTERISTICS_SYSTEM_SHUTDOWN_TIME, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value, "setShutDownTime"));
    }

    /**
     * Write the encrypted next record command to {@link BleUuids#CHARACTERISTICS_POINTER_FORWARD} to move pointer
     */
    public void forwardEventLogPointer() {
        // The fixed next-record command is protected with the current key; a successful write is
        // broadcast as ACTION_FORWARD_EVENTLOG_POINTER.
        byte[] value = MicUtil.appendMic(EVENTLOG_NEXT_RECORD, key);
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_EVENTLOGS, CHARACTERISTICS_POINTER_FORWARD, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value, "forwardEventLogPointer"));
    }

    /**
     * Write your new key to {@link BleUuids#CHARACTERISTICS_REKEY}; it replaces the current key once the write succeeds
     */
    public void rekey(byte[] key) {
        // The new key is remembered before the write. It becomes key only when the write callback
        // confirms the rekey characteristic, so until then every MIC still uses the old key.
        this.pendingKey = key;
        // The new key is sent with a MIC from the old key. Because the parameter is reassigned
        // here, this.key is needed to reach the old key.
        key = MicUtil.appendMic(key, this.key);
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_ENCRYPTION, CHARACTERISTICS_REKEY, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, key, "rekey"));
    }

    /**
     * Write [ -128 0 ] encrypted to {@link BleUuids#CHARACTERISTICS_SETTINGS} to trigger factory reset
     */
    public void resetToFactory() {
        MiteRenLogger.debugTagged("", "resetToFactory");
        // A first byte of -128 is what the write callback checks to tell a factory reset apart
        // from a TSA write, whose first byte is 0.
        byte[] value = MicUtil.appendMic(new byte[]{-128, 0}, key);
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_SETTINGS, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, value, "resetToFactory"));
    }

    /**
     * Write [ 0 value ] encrypted to {@link BleUuids#CHARACTERISTICS_SETTINGS} to switch TSA
     * 0 disables TSA, any other value enables it
     */
    public void setTsaEnabled(byte value) {
        // The TSA setting is sent as the pair [0, value] with a MIC from the current key.
        byte[] setting = MicUtil.appendMic(new byte[]{0, value}, key);
        // The description only names the operation: disableTSA for 0, enableTSA for any other
        // value.
        String desc = (value == 0) ? "disableTSA" : "enableTSA";
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_MITEREN, CHARACTERISTICS_SETTINGS, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, setting, desc));
    }

    /**
     * Write the current key encrypted with the factory key to {@link BleUuids#CHARACTERISTICS_REKEY}
     */
    public void rekeyToFactory() {
        // pendingKey is set to the current key, so when this write succeeds key keeps its value
        // and the rekey broadcast carries that same key in hex.
        pendingKey = this.key;
        // The current key is sent with a MIC made from the factory key rather than from the
        // current key.
        byte[] value = MicUtil.appendMic(this.key, MicUtil.factoryKey());
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_ENCRYPTION, CHARACTERISTICS_REKEY, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value, "rekey"));
    }

    /**
     * Write the challenge response to {@link BleUuids#CHARACTERISTICS_SEND_RESPONSE}
     */
    public void sendResponseCode(byte[] responseCode) {
        // The response is written exactly as given; no MIC is added here.
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_ENCRYPTION, CHARACTERISTICS_SEND_RESPONSE, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, responseCode, "sendResponseCode"));
    }

    /**
     * Send the DFU op code to {@link BleUuids#CHARACTERISTICS_OP_CODE} to trigger DFU update
     */
    public void sendDfuOpCode() {
        // A successful write is broadcast as ACTION_ENTER_DFU.
        requestQueue.enqueue(new WriteCharacteristicOperation(
                device, SERVICE_DFU, CHARACTERISTICS_OP_CODE, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, DFU_OP_CODE, "sendDFUOpCode"));
    }

    /**
     * This callback handles the {@link BluetoothGatt}
     * connection of a specific {@link BluetoothDevice}.
     */
    private BluetoothGattCallback createGattCallback(){
        // A new callback object is made for each connectGatt call. The retry counters therefore
        // belong to one GATT client and start again at zero after a close and reconnect.
        return new BluetoothGattCallback() {
            // Counts consecutive connection failures with status 133; any successful state change
            // resets it.
            int reconnectAttempts = 0;
            int discoveryRetries = 0;
            // The read, write and descriptor retry counters are each shared by all
            // characteristics, and the next success of the same kind resets them.
            int readRetries = 0;
            int writeRetries = 0;
            int descriptorRetries = 0;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "-----GattCallback: onConnectionStateChange-----" +
                        "\n     Status: " + status +
                        "\n     New State: " + newState);
                MiteRenLogger.debugTagged("MiteRen_BT_" + device.getAddress(), "-----Gatt " + ((newState == BluetoothProfile.STATE_CONNECTED) ? "connected " : "disconnected ") + status);
                // A successful status resets the reconnect count, and the new state then chooses
                // between teardown and the connected broadcast.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    reconnectAttempts = 0;
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                        // Before Lollipop, a disconnect during a rebond that disconnect() did not
                        // request cancels pending GATT work and disconnects again. It neither
                        // reports the disconnect nor changes the state.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && rebond && !disconnecting){
                            requestQueue.cancelDeviceOperations(device);
                            MiteRenLogger.errorTagged(device.getAddress(), "Rebond disconnect, return" + status);
                            gatt.disconnect();
                            return;
                        }

                        setState(9);
                        // The third extra tells receivers whether the connection is kept (policy
                        // 1) or removed.
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED", device.getAddress(), (disconnectPolicy == 1) ? "keep" : "remove");
                        // closed ends the RSSI loop, and both queues drop this device's pending
                        // work, so nothing further is sent on the lost link.
                        closed = true;
                        requestQueue.cancelDeviceOperations(device);
                        host.getBondQueue().cancelDeviceOperations(device);
                        // A disconnect requested with disconnecting set to true also removes the
                        // bond, once per request, because the flag is cleared right after.
                        if (disconnecting){
                            queueRemoveBond(false);
                            disconnecting = false;
                        }
                        // Policy 0 releases the client here. Other policies keep it, so a later
                        // connect reuses it through gatt.connect.
                        if (disconnectPolicy == 0) close();
                    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // State 6 shows CONNECTED; the extra tells receivers whether this was a
                        // rebond or a first setup.
                        setState(6);
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_CONNECTED", device.getAddress(), rebond?"rebond":"setup");
                    }
                } else {
                    // Any non-success status first cancels this device's queued GATT work.
                    MiteRenLogger.errorTagged(device.getAddress(), "Failed connection to MiteRen " + status);
                    requestQueue.cancelDeviceOperations(device);
                    // During a rebond a failure is not retried; the link is disconnected instead.
                    if (rebond){
                        MiteRenLogger.errorTagged(device.getAddress(), "Rebond disconnect, return" + status);
                        gatt.disconnect();
                        return;
                    }
                    // The rebond case has already returned above, so rebond is false here. With
                    // status 8 the client is thrown away and a fresh one connects in background
                    // mode, and this reconnect sets rebond to true.
                    if (status == 8) {
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Try rebuild connection to " + device.getAddress());
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED", device.getAddress(), "auto");
                        close();
                        connect(true, true);
                    } else if (status == 133) {
                        // Status 133 reconnects on the same client up to five times, then resets
                        // the count and rebuilds the client. Example: consecutive failures 1 to 5
                        // raise the count to 5 and call gatt.connect; failure 6 sees 5, closes the
                        // client and calls connectGatt.
                        if (reconnectAttempts < 5) {
                            reconnectAttempts += 1;
                            MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Try reconnect to " + device.getAddress() + " " + reconnectAttempts);
                            broadcast("com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED", device.getAddress(), "auto");
                            connect(true, rebond);
                        } else {
                            reconnectAttempts = 0;
                            MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Try rebuild connection to " + device.getAddress());
                            broadcast("com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED", device.getAddress(), "auto");
                            close();
                            connect(true, rebond);
                        }
                    } else {
                        // Any other failure status reconnects on the existing client without
                        // counting the attempts.
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Try reconnect to " + device.getAddress());
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_DISCONNECTED", device.getAddress(), "auto");
                        connect(true, rebond);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "-----GattCallback: onServicesDiscovered-----" +
                        "\n     Status: " + status);
                // A success status still counts as failed when the service list is empty or the
                // encryption service lacks either characteristic.
                if (status == BluetoothGatt.GATT_SUCCESS && gatt.getServices().size() != 0 && 
                        gatt.getService(SERVICE_ENCRYPTION) != null && 
                        gatt.getService(SERVICE_ENCRYPTION).getCharacteristic(CHARACTERISTICS_RESPONSE_CODE) != null && 
                        gatt.getService(SERVICE_ENCRYPTION).getCharacteristic(CHARACTERISTICS_REKEY) != null) {
                    // discovery only counts as done when the encryption service has both needed characteristics
                    discoveryRetries = 0;
                    // The full dump of services and characteristics with their property flags is
                    // built only in debug mode.
                    if (AppConfig.debugMode){
                        String text = "";
                        text += "-----List of services and characteristics-----\n";
                        // To see in our debug log what characteristics we are getting from the MiteRen
                        for (int i = 0; i < gatt.getServices().size(); i++) {
                            BluetoothGattService service = gatt.getServices().get(i);
                            text += "     Service " + i + ": " + service.getUuid().toString().toUpperCase() + "\n";
                            for (int j = 0; j < service.getCharacteristics().size(); j++) {
                                BluetoothGattCharacteristic characteristic = service.getCharacteristics().get(j);
                                text += "     Characteristic " + j + ": " + characteristic.getUuid().toString().toUpperCase() + "\n";
                                text += "          Read: "+isReadable(characteristic)+" Write: "+isWritable(characteristic)+" Write NR: "+isWriteNoResponse(characteristic)+" Notify: "+isNotifiable(characteristic)+"\n";
                            }
                        }
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), text);
                    }
                    // The extra tells receivers whether discovery followed a rebond or a first
                    // setup.
                    broadcast("com.appscore.miteren.ble.ACTION_GATT_SERVICES_DISCOVERED", device.getAddress(), rebond?"rebond":"setup");
                } else {
                    // The reason is logged separately for an empty service list and for a missing
                    // or incomplete encryption service.
                    MiteRenLogger.errorTagged(device.getAddress(), "Service discovery failed " + status);
                    if (gatt.getServices().size() == 0)
                        MiteRenLogger.errorTagged(device.getAddress(), "Service discovery failed due to no service found");
                    if (gatt.getService(SERVICE_ENCRYPTION) == null)
                        MiteRenLogger.errorTagged(device.getAddress(), "Service discovery failed due to incomplete service found");
                    else if (gatt.getService(SERVICE_ENCRYPTION).getCharacteristic(CHARACTERISTICS_RESPONSE_CODE) == null ||
                            gatt.getService(SERVICE_ENCRYPTION).getCharacteristic(CHARACTERISTICS_REKEY) == null)
                        MiteRenLogger.errorTagged(device.getAddress(), "Service discovery failed due to incomplete service found");
                    // Discovery is retried up to three times on this client. The fourth
                    // consecutive failure is reported as ACTION_GATT_FAIL with
                    // onServicesDiscovered in both extras.
                    if (discoveryRetries < 3) {
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry Service Discovery " + discoveryRetries);
                        gatt.discoverServices();
                        discoveryRetries++;
                    } else {
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_FAIL", device.getAddress(), "onServicesDiscovered", "onServicesDiscovered");
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "-----GattCallback: onCharacteristicRead-----" +
                        "\n     Status: " + status +
                        "\n     Characteristic: " + characteristic.getUuid() +
                        "\n     Value Length: " + ((characteristic.getValue() == null) ? "null" : characteristic.getValue().length) +
                        "\n     Value Hex: " + ((characteristic.getValue() == null) ? "null" : HexUtil.toHex(characteristic.getValue()))
                );
                // On success the retry count resets, and the queue is released and driven before
                // the value is handled, so the early returns below never leave the queue holding
                // this operation.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    readRetries = 0;
                    requestQueue.setCurrentOperation(null);
                    requestQueue.drive();
                    // The characteristic UUID selects how the value is decoded and which action is
                    // broadcast.
                    if (characteristic.getUuid().equals(CHARACTERISTICS_FIRMWARE_VERSION)) {
                        // The firmware string is built from the raw bytes with the platform's
                        // default charset.
                        String version = new String(characteristic.getValue());
                        broadcast("com.appscore.miteren.ble.ACTION_READ_FIRMWARE", device.getAddress(), version);
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_BATTERY_LEVEL)) {
                        byte battery = characteristic.getValue()[0];
                        broadcast("com.appscore.miteren.ble.ACTION_READ_BATTERY", device.getAddress(), String.valueOf(battery));
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_SETTINGS)){
                        // The TSA flag is the second byte of the settings value.
                        byte ts = characteristic.getValue()[1];
                        broadcast("com.appscore.miteren.ble.ACTION_READ_TSA", device.getAddress(), String.valueOf(ts));
                        MiteRenLogger.debugTagged("MiteRen_Gatt","Retrieved TSAENAbled"+ts);
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_TX_POWER)) {
                        // The TX power byte is widened to int with its sign kept, then stored for
                        // getRssiLevel.
                        int TXPower = characteristic.getValue()[0];
                        if (TXPower > 127) TXPower = TXPower - 256;
                        broadcast("com.appscore.miteren.ble.ACTION_READ_TX", device.getAddress(), String.valueOf(TXPower));
                        txLevel = TXPower;
                        // The TX power read restarts RSSI tracking: closed is cleared, the sample
                        // window is created or emptied, and the first RSSI read is issued.
                        closed = false;
                        if (rssiSamples == null) {
                            rssiSamples = new ArrayList<>();
                        } else {
                            rssiSamples.clear();
                        }
                        startRssiPolling();
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_CURRENT_TIME)) {
                        broadcast("com.appscore.miteren.ble.ACTION_READ_CURRENT_TIME", device.getAddress());
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_DEVICE_STATUS)) {
                        // A null from removeMic means the value did not check out under that key.
                        byte[] state = MicUtil.removeMic(characteristic.getValue(), key);
                        // if decrypted failed try factory
                        if (state == null) {
                            MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry decryption with factory key");
                            state = MicUtil.removeMic(characteristic.getValue(), MicUtil.factoryKey());
                            // if factory also null drop it
                            if (state == null) {
                                broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress());
                                return;
                            }
                        }
                        // Bytes 0 and 1 of the decrypted status go out as two separate extras.
                        byte locked = state[0], islocked = state[1];
                        broadcast("com.appscore.miteren.ble.ACTION_READ_LOCK_STATUS", device.getAddress(), String.valueOf(locked), String.valueOf(islocked));
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_NUMBER_OF_RECORDS)) {
                        // A single byte is used as the count directly; the first byte is replaced
                        // by the decrypted one only when the value is longer.
                        byte eventLogNumber = characteristic.getValue()[0];
                        // longer values are encrypted
                        if (characteristic.getValue().length > 1) {
                            byte[] decrypted = MicUtil.removeMic(characteristic.getValue(), key);
                            // if decrypted failed try factory
                            if (decrypted == null) {
                                MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry decryption with factory key");
                                decrypted = MicUtil.removeMic(characteristic.getValue(), MicUtil.factoryKey());
                                // if factory also null drop it
                                if (decrypted == null) {
                                    broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress());
                                    return;
                                }
                            }
                            // The count is taken from the first decrypted byte.
                            eventLogNumber = decrypted[0];
                        }
                        broadcast("com.appscore.miteren.ble.ACTION_READ_EVENTLOG_SIZE", device.getAddress(), String.valueOf(eventLogNumber));
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_EVENTLOG_RECORD)) {
                        // Event log records are always MIC-checked, first with the current key and
                        // then with the factory key.
                        byte[] decrypted = MicUtil.removeMic(characteristic.getValue(), key);
                        if (decrypted == null) {
                            MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry decryption with factory key");
                            decrypted = MicUtil.removeMic(characteristic.getValue(), MicUtil.factoryKey());
                            if (decrypted == null) {
                                // If both keys fail, an ACTION_READ_EVENTLOG carrying only the
                                // address is sent before the unauthorized broadcast.
                                broadcast("com.appscore.miteren.ble.ACTION_READ_EVENTLOG", device.getAddress());
                                broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress());
                                return;
                            }
                        }
                        // Bytes 0-1 form a big-endian 16-bit device field, bytes 2-5 a big-endian
                        // 32-bit timestamp, and bytes 6-7 a big-endian 16-bit record number.
                        // Masking each byte with 0xFF stops it from sign-extending. Example: bytes
                        // 6 and 7 of 0x01 and 0x2C give 256 + 44 = 300.
                        int eventLogDevice = (decrypted[0] & 0xFF) << 8 | (decrypted[1] & 0xFF);
                        int eventLogTimeStamp = (decrypted[2] & 0xFF) << 24 | (decrypted[3] & 0xFF) << 16 | (decrypted[4] & 0xFF) << 8 | (decrypted[5] & 0xFF);
                        int eventLogNumber = (decrypted[7] & 0xFF) | (decrypted[6] & 0xFF) << 8;
                        broadcast("com.appscore.miteren.ble.ACTION_READ_EVENTLOG", device.getAddress(), String.valueOf(eventLogDevice), String.valueOf(eventLogTimeStamp), String.valueOf(eventLogNumber));
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_RESPONSE_CODE)) {
                        // The challenge is answered first with the current key. On success the
                        // response is sent as hex with mode normal.
                        byte[] decrypt = MicUtil.getResponse(characteristic.getValue(), key);
                        if (decrypt != null) {
                            broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_SUCCESS", device.getAddress(), HexUtil.toHex(decrypt), "normal", verifying ? "verify" : "setup");
                            verifying = false;
                        } else if (HexUtil.toHex(key).equals(HexUtil.toHex(MicUtil.factoryKey()))){
                            broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress(), verifying ? "verify" : "setup");
                            verifying = false;
                        } else {
                            // Otherwise the factory key is tried. Success is reported with mode
                            // rekey and setup instead of normal; failure is reported as
                            // unauthorized with setup.
                            MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry challenge with factory key");
                            decrypt = MicUtil.getResponse(characteristic.getValue(), MicUtil.factoryKey());
                            if (decrypt == null) broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress(), "setup");
                            else broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_SUCCESS", device.getAddress(), HexUtil.toHex(decrypt), "rekey", "setup");
                        }
                    } else {
                        MiteRenLogger.errorTagged(device.getAddress(), "Unknown Characteristic " + characteristic.getUuid());
                    }
                } else {
                    // A failed read is reissued on the same characteristic up to three times, and
                    // the queue timeout restarts each time, because this operation stays current.
                    // The fourth consecutive failure broadcasts ACTION_GATT_FAIL with the UUID and
                    // cancels this device's queued work.
                    MiteRenLogger.errorTagged(device.getAddress(), "Characteristic Read failed " + status);
                    if (readRetries < 3) {
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry Characteristic Read " + readRetries);
                        gatt.readCharacteristic(characteristic);
                        readRetries++;
                        requestQueue.restartTimeout();
                    } else {
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_FAIL", device.getAddress(), "onCharacteristicRead", characteristic.getUuid().toString());
                        requestQueue.cancelDeviceOperations(device);
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "-----GattCallback: onCharacteristicWrite-----" +
                        "\n     Status: " + status +
                        "\n     Characteristic: " + characteristic.getUuid() +
                        "\n     Value Length: " + ((characteristic.getValue() == null) ? "null" : characteristic.getValue().length) +
                        "\n     Value Hex: " + ((characteristic.getValue() == null) ? "null" : HexUtil.toHex(characteristic.getValue())));
                // The write callback uses the same order as the read callback: reset the retry
                // count, release and drive the queue, then dispatch on the UUID.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeRetries = 0;
                    requestQueue.setCurrentOperation(null);
                    requestQueue.drive();
                    if (characteristic.getUuid().equals(CHARACTERISTICS_IMEDIATE_ALERT)) {
                        // The characteristic holds the value this client wrote, so byte 0 is the
                        // alert level that was sent.
                        byte alarm = characteristic.getValue()[0];
                        broadcast("com.appscore.miteren.ble.ACTION_WRITE_ALERT_LEVEL", device.getAddress(), String.valueOf(alarm));
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_DEVICE_STATUS)) {
                        // Lock and unlock both write this characteristic, so both end in
                        // ACTION_UNLOCK_DEVICE.
                        broadcast("com.appscore.miteren.ble.ACTION_UNLOCK_DEVICE", device.getAddress());
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_MANUAL_UNLOCK_CODE)){
                        broadcast("com.appscore.miteren.ble.ACTION_WRITE_MANUAL_CODE", device.getAddress());
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_SYSTEM_SHUTDOWN_TIME)){
                        broadcast("com.appscore.miteren.ble.ACTION_WRITE_SHUTDOWN_TIME", device.getAddress());
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_POINTER_FORWARD)){
                        broadcast("com.appscore.miteren.ble.ACTION_FORWARD_EVENTLOG_POINTER", device.getAddress());
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_REKEY)){
                        // The broadcast carries the new key in hex. key is switched only now,
                        // after the device has accepted the write.
                        broadcast("com.appscore.miteren.ble.ACTION_REKEY", device.getAddress(), HexUtil.toHex(pendingKey));
                        key = pendingKey;
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_SETTINGS)){
                        // Only a settings write whose first byte is -128, the factory reset
                        // command, is reported; TSA writes start with 0 and produce no broadcast.
                        if (characteristic.getValue()!=null && characteristic.getValue().length>=2 && characteristic.getValue()[0] == -128) {
                            broadcast("com.appscore.miteren.ble.ACTION_FACTORY_RESET", device.getAddress());
                        }
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_SEND_RESPONSE)) {
                        broadcast("com.appscore.miteren.ble.ACTION_SEND_RESPONSE", device.getAddress());
                    } else if (characteristic.getUuid().equals(CHARACTERISTICS_OP_CODE)) {
                        broadcast("com.appscore.miteren.ble.ACTION_ENTER_DFU", device.getAddress());
                    } else {
                        MiteRenLogger.errorTagged(device.getAddress(), "Unknown Characteristic " + characteristic.getUuid());
                    }
                } else {
                    MiteRenLogger.errorTagged(device.getAddress(), "Characteristic Write failed " + status);
                    // A failed write is resent up to three times with a restarted queue timeout.
                    // The fourth consecutive failure reports ACTION_GATT_FAIL and cancels this
                    // device's queued work.
                    if (writeRetries < 3) {
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry Characteristic Write " + writeRetries);
                        gatt.writeCharacteristic(characteristic);
                        writeRetries++;
                        requestQueue.restartTimeout();
                    } else {
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_FAIL", device.getAddress(), "onCharacteristicWrite", characteristic.getUuid().toString());
                        requestQueue.cancelDeviceOperations(device);
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // The name lookup only feeds the debug log.
                if (AppConfig.debugMode) {
                    String name = "NULL";
                    if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_BATTERY_LEVEL)) {
                        name = "CHARACTERISTICS_BATTERY_LEVEL";
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_CURRENT_TIME)) {
                        name = "CHARACTERISTICS_CURRENT_TIME";
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_DEVICE_STATUS)) {
                        name = "CHARACTERISTICS_DEVICE_STATUS";
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_NUMBER_OF_RECORDS)) {
                        name = "CHARACTERISTICS_NUMBER_OF_RECORDS";
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_EVENTLOG_RECORD)) {
                        name = "CHARACTERISTICS_EVENTLOG_RECORD";
                    }
                    MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "-----GattCallback: onDescriptorWrite-----" +
                            "\n     Status: " + status +
                            "\n     Characteristic: " + descriptor.getCharacteristic().getUuid() +
                            "\n     Name: " + name);
                }
                // After the CCCD write succeeds, local notification is switched on for the same
                // characteristic so that onCharacteristicChanged receives its updates.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    descriptorRetries = 0;
                    requestQueue.setCurrentOperation(null);
                    requestQueue.drive();
                    if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_BATTERY_LEVEL)){
                        gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true);
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_CURRENT_TIME)){
                        gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true);
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_DEVICE_STATUS)){
                        gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true);
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_NUMBER_OF_RECORDS)){
                        gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true);
                        // Only the record-count subscription broadcasts
                        // ACTION_GATT_NOTIFICATION_SET.
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_NOTIFICATION_SET", device.getAddress());
                    } else if (descriptor.getCharacteristic().getUuid().equals(CHARACTERISTICS_EVENTLOG_RECORD)){
                        gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true);
                    } else {
                        MiteRenLogger.errorTagged(device.getAddress(), "Unknown Characteristic " + descriptor.getCharacteristic().getUuid());
                    }
                } else {
                    MiteRenLogger.errorTagged(device.getAddress(), "Characteristic Descriptor Write failed " + status);
                    // A failed descriptor write is resent up to three times. The fourth
                    // consecutive failure reports ACTION_GATT_FAIL with the characteristic UUID
                    // and cancels queued work.
                    if (descriptorRetries < 3) {
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry Characteristic Descriptor Write " + descriptorRetries);
                        gatt.writeDescriptor(descriptor);
                        descriptorRetries++;
                        requestQueue.restartTimeout();
                    } else {
                        broadcast("com.appscore.miteren.ble.ACTION_GATT_FAIL", device.getAddress(), "onDescriptorWrite", descriptor.getCharacteristic().getUuid().toString());
                        requestQueue.cancelDeviceOperations(device);
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "-----GattCallback: onCharacteristicChanged-----" +
                        "\n     Characteristic: " + characteristic.getUuid() +
                        "\n     Value Length: " + ((characteristic.getValue() == null) ? "null" : characteristic.getValue().length) +
                        "\n     Value Hex: " + ((characteristic.getValue() == null) ? "null" : HexUtil.toHex(characteristic.getValue())));
                // Notifications are decoded the same way as the matching reads, but they do not
                // touch the request queue and are never retried.
                if (characteristic.getUuid().equals(CHARACTERISTICS_BATTERY_LEVEL)) {
                    byte battery = characteristic.getValue()[0];
                    broadcast("com.appscore.miteren.ble.ACTION_READ_BATTERY", device.getAddress(), String.valueOf(battery));
                } else if (characteristic.getUuid().equals(CHARACTERISTICS_SETTINGS)) {
                    byte ts = characteristic.getValue()[1];
                    broadcast("com.appscore.miteren.ble.ACTION_READ_TSA", device.getAddress(), String.valueOf(ts));
                    MiteRenLogger.debugTagged("MiteRen_Gatt", "Retrieved TSAENAbled" + ts);
                } else if (characteristic.getUuid().equals(CHARACTERISTICS_CURRENT_TIME)) {
                    broadcast("com.appscore.miteren.ble.ACTION_READ_CURRENT_TIME", device.getAddress());
                } else if (characteristic.getUuid().equals(CHARACTERISTICS_DEVICE_STATUS)) {
                    // The lock status follows the same MIC check as the read path: the current key
                    // first, then the factory key, otherwise an unauthorized broadcast.
                    byte[] state = MicUtil.removeMic(characteristic.getValue(), key);
                    // if decrypted failed try factory
                    if (state == null) {
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry decryption with factory key");
                        state = MicUtil.removeMic(characteristic.getValue(), MicUtil.factoryKey());
                        // if factory also null drop it
                        if (state == null) {
                            broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress());
                            return;
                        }
                    }
                    byte locked = state[0], islocked = state[1];
                    broadcast("com.appscore.miteren.ble.ACTION_READ_LOCK_STATUS", device.getAddress(), String.valueOf(locked), String.valueOf(islocked));
                } else if (characteristic.getUuid().equals(CHARACTERISTICS_NUMBER_OF_RECORDS)) {
                    byte eventLogNumber = characteristic.getValue()[0];
                    // longer values are encrypted
                    if (characteristic.getValue().length > 1) {
                        byte[] decrypted = MicUtil.removeMic(characteristic.getValue(), key);
                        // if decrypted failed try factory
                        if (decrypted == null) {
                            MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry decryption with factory key");
                            decrypted = MicUtil.removeMic(characteristic.getValue(), MicUtil.factoryKey());
                            // if factory also null drop it
                            if (decrypted == null) {
                                broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress());
                                return;
                            }
                        }
                        eventLogNumber = decrypted[0];
                    }
                    broadcast("com.appscore.miteren.ble.ACTION_READ_EVENTLOG_SIZE", device.getAddress(), String.valueOf(eventLogNumber));
                } else if (characteristic.getUuid().equals(CHARACTERISTICS_EVENTLOG_RECORD)) {
                    byte[] decrypted = MicUtil.removeMic(characteristic.getValue(), key);
                    if (decrypted == null) {
                        MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "Retry decryption with factory key");
                        decrypted = MicUtil.removeMic(characteristic.getValue(), MicUtil.factoryKey());
                        if (decrypted == null) {
                            broadcast("com.appscore.miteren.ble.ACTION_READ_EVENTLOG", device.getAddress());
                            broadcast("com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED", device.getAddress());
                            return;
                        }
                    }
                    // The record layout matches the read path: a 16-bit device field, a 32-bit
                    // timestamp and a 16-bit number, all big-endian.
                    int eventLogDevice = (decrypted[0] & 0xFF) << 8 | (decrypted[1] & 0xFF);
                    int eventLogTimeStamp = (decrypted[2] & 0xFF) << 24 | (decrypted[3] & 0xFF) << 16 | (decrypted[4] & 0xFF) << 8 | (decrypted[5] & 0xFF);
                    int eventLogNumber = (decrypted[7] & 0xFF) | (decrypted[6] & 0xFF) << 8;
                    broadcast("com.appscore.miteren.ble.ACTION_READ_EVENTLOG", device.getAddress(), String.valueOf(eventLogDevice), String.valueOf(eventLogTimeStamp), String.valueOf(eventLogNumber));
                } else {
                    MiteRenLogger.errorTagged(device.getAddress(), "Unknown Characteristic " + characteristic.getUuid());
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                MiteRenLogger.debugTagged("MiteRen_Gatt_" + device.getAddress(), "-----GattCallback: onReadRemoteRssi-----" +
                        "\n     Status: " + status +
                        "\n     RSSI: " + rssi);
                // Only successful readings enter the window; failures are logged, but polling
                // continues below.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    int total = 0;
                    // The window holds at most five readings; a sixth is added and the oldest
                    // removed. Example: -60, -62, -64, -66 and -68 average to -64.
                    if (rssiSamples.size() < 5) rssiSamples.add(rssi);
                    else {
                        rssiSamples.add(rssi);
                        rssiSamples.remove(0);
                    }
                    for (Integer sample : rssiSamples) total += sample;
                    // The division in double keeps the fraction; for example, -61 and -62 give
                    // -61.5.
                    averageRssi = total / (double) rssiSamples.size();
                    // The broadcast carries the 1 to 5 level from getRssiLevel, while the view
                    // model shows the raw and average values.
                    broadcast("com.appscore.miteren.ble.ACTION_READ_RSSI", device.getAddress(), String.valueOf(getRssiLevel()));
                    viewModel.distance.set("Cur.: "+rssi+" Avg.: "+averageRssi);
                } else {
                    MiteRenLogger.errorTagged(device.getAddress(), "Read RSSI failed " + status);
                }
                try {
                    // The pending fallback poll is removed so that only the chain started below
                    // continues.
                    handler.removeCallbacks(rssiPoller);
                } catch (Exception ex){}
                // While the link is open, this callback's thread sleeps 600 ms and then starts the
                // next read, which also posts a new fallback.
                if (!closed) {
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    startRssiPolling();
                }
            }
        };
    }
    /**
     * Builds an app-scoped broadcast. The intent is limited to this app's package, and the strings
     * fill the extras by position: the device address first, then up to three data values.
     */
    private void broadcast(final String action, final String...strings) {
        final Intent intent = new Intent(action);
        intent.setPackage(host.getContext().getPackageName());
        // The cases have no break, so entering at the case for the number of strings fills that
        // extra and every one below it. Example: broadcast(action, addr, "keep") has two strings,
        // enters case 2, puts keep in EXTRA_DATA and then addr in EXTRA_DEVICE_UUID. More than
        // four strings enter default, and only the first four are used.
        switch (strings.length) {
            default: {
                intent.putExtra("com.appscore.miteren.ble.EXTRA_DATA3", strings[3]);
            }
            case 3: {
                intent.putExtra("com.appscore.miteren.ble.EXTRA_DATA2", strings[2]);
            }
            case 2: {
                intent.putExtra("com.appscore.miteren.ble.EXTRA_DATA", strings[1]);
            }
            case 1: {
                intent.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", strings[0]);
            }
        }
        host.getContext().sendBroadcast(intent);
    }
    /**
     * Maps the RSSI average minus the TX power to a level. Above -75 and up to -20 gives 5, down
     * to -90 gives 4, down to -100 gives 3, down to -150 gives 2, and any other value, including
     * one above -20, gives 1. Example: an average of -70 with TX power 5 gives -75, which falls in
     * the band for 4.
     */
    public int getRssiLevel(){
        double rssiLevel = averageRssi - txLevel;
        if (-75 < rssiLevel && rssiLevel <= -20) return 5;
        if (-90 < rssiLevel && rssiLevel <= -75) return 4;
        if (-100 < rssiLevel && rssiLevel <= -90) return 3;
        if (-150 < rssiLevel && rssiLevel <= -100) return 2;
        return 1;
    }
    /**
     * Each property helper tests one bit of the characteristic's property mask; the debug dump in
     * onServicesDiscovered prints all four.
     */
    public boolean isWritable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
    }
    /**
     * This bit is separate from PROPERTY_WRITE, so a characteristic can report either, both or
     * neither.
     */
    public boolean isWriteNoResponse(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
    }
    public boolean isReadable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }
    /**
     * This checks only the notify bit; indicate is a different property and is not tested here.
     */
    public boolean isNotifiable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }
}
