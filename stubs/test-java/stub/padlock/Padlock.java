/*
 * Stands in for the MiteRen padlock itself, a Bluetooth LE device this machine lacks. It lives on
 * Robolectric's Bluetooth shadows: while in range it is heard by the phone's LE scans, it accepts
 * the bond and the GATT connection (out of range, a bond runs 10 s before the phone gives it up),
 * and it answers the services and characteristics of the app's connection/BleUuids as the padlock
 * does: every custom value carries a MIC (last 4 bytes of AES-128/ECB over the data padded with
 * zeros to 16 bytes, under the padlock's key), a write with a wrong MIC or before a right challenge
 * response is refused with status 5 (insufficient authentication). It keeps its own key, lock state, battery, button code, settings and event log.
 * A shutdown time written to it (aeroplane mode) turns its radio off for that many minutes.
 * The padlock hears the phone on the main looper: GATT answers are posted there, and after each
 * handled message it looks at what the phone did (new scans to be heard by, a bond asked for or
 * removed) as the radio would. Writing the DFU start op code {01 04} resets it into its bootloader
 * (DfuTarget), which takes the firmware update; it then starts again with the version it was given.
 */
package stub.padlock;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static com.Miteren.TheMiteRen.connection.BleUuids.*;
import static org.robolectric.Shadows.shadowOf;

public final class Padlock {
    /** The key of a new or reset padlock (the app's zero key). */
    public static final byte[] FACTORY_KEY = new byte[16];
    /** Event log actions as the padlock records them (the app uploads 10 to 13). */
    public static final int EVENT_LOCKED = 10, EVENT_BUTTON_CODE = 11;
    private static final int OK = BluetoothGatt.GATT_SUCCESS, DENIED = BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
    private static final byte TX_POWER = -4;
    /** How long a bond with the padlock out of reach runs before the phone gives it up. */
    private static final long BOND_GIVES_UP_MS = 10_000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final String name;
    private String firmware;
    private byte[] image;
    private DfuTarget dfu;
    private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();
    private final Set<ScanCallback> heardBy = new HashSet<>();
    private final List<int[]> events = new ArrayList<>();
    private byte[] key, buttonCode;
    private int battery, settings, shutdownTime, alertLevel, rekeys, pointer, rssi = -60;
    private int bondState = BluetoothDevice.BOND_NONE;
    private boolean locked = true, inRange, pairingRequest;
    private boolean hung;
    private Link link;

    /**
     * A padlock out of range, not bonded, locked. The MAC address may be written with or without
     * colons; the name must be one the app looks for ("Miteren", "Miteren BLE", "arblt..."). The
     * phone's Bluetooth is switched on (Robolectric's adapter starts off).
     */
    public Padlock(String mac, String name, byte[] key, int battery, String firmware) {
        String hex = mac.replace(":", "").toUpperCase();
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 12; i += 2) address.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) shadowOf(adapter).setEnabled(true);
        this.device = adapter.getRemoteDevice(address.toString());
        this.name = name;
        this.key = key.clone();
        this.battery = battery;
        this.firmware = firmware;
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        service(SERVICE_DEVICE_INFO, CHARACTERISTICS_FIRMWARE_VERSION, PROPERTY_READ);
        service(SERVICE_BATTERY, CHARACTERISTICS_BATTERY_LEVEL, PROPERTY_READ | PROPERTY_NOTIFY);
        service(SERVICE_TX_POWER, CHARACTERISTICS_TX_POWER, PROPERTY_READ);
        service(SERVICE_IMEDIATE_ALERT, CHARACTERISTICS_IMEDIATE_ALERT, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE);
        service(SERVICE_MITEREN, CHARACTERISTICS_DEVICE_STATUS, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY,
                CHARACTERISTICS_SETTINGS, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE,
                CHARACTERISTICS_MANUAL_UNLOCK_CODE, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE);
        service(SERVICE_POWER_SAVINGS, CHARACTERISTICS_SYSTEM_SHUTDOWN_TIME, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE);
        service(SERVICE_EVENTLOGS, CHARACTERISTICS_NUMBER_OF_RECORDS, PROPERTY_READ | PROPERTY_NOTIFY,
                CHARACTERISTICS_EVENTLOG_RECORD, PROPERTY_READ,
                CHARACTERISTICS_POINTER_FORWARD, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE);
        service(SERVICE_ENCRYPTION, CHARACTERISTICS_RESPONSE_CODE, PROPERTY_READ,
                CHARACTERISTICS_REKEY, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE,
                CHARACTERISTICS_SEND_RESPONSE, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE);
        service(SERVICE_DFU, CHARACTERISTICS_OP_CODE, PROPERTY_WRITE | PROPERTY_NOTIFY);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        Looper.getMainLooper().getQueue().addIdleHandler(this::listen);
    }

    /** Puts the padlock in range: it is heard by the phone's scans and takes pending connections. */
    public Padlock inRange() {
        inRange = true;
        heardBy.clear();
        air.post(() -> {
            for (Link l : new ArrayList<>(links)) {
                if (l.pending && !shadowOf(l.gatt).isClosed()) shadowOf(l.gatt).notifyConnection(getAddress());
            }
            listen();
        });
        return this;
    }

    /** Takes the padlock out of range: scans miss it and its connection drops (status 8, timeout). */
    public Padlock outOfRange() {
        inRange = false;
        heardBy.clear();
        if (link != null) shadowOf(link.gatt).notifyDisconnection(getAddress());
        if (dfu != null) dfu.lost();
        return this;
    }

    /** Marks the padlock as bonded with the phone already (as after an earlier setup). */
    public Padlock bonded() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        bondState = BluetoothDevice.BOND_BONDED;
        bondedDevice(true);
        return this;
    }

    /**
     * Presses the left button: a connected padlock notifies its lock status with the button flag
     * set; until its next connection it advertises with priority 1 (as when held for setup).
     */
    public void pressLeftButton() {
        pairingRequest = true;
        heardBy.clear();
        notify(CHARACTERISTICS_DEVICE_STATUS, mic(new byte[] {(byte) (locked ? 1 : 0), 1}));
        air.post(this::listen);
    }

    /** Opens the padlock with its button code typed on its pads; false when the code is wrong. */
    public boolean unlockWithButtonCode(byte... code) {
        if (buttonCode == null || !Arrays.equals(Arrays.copyOf(code, buttonCode.length), buttonCode)) return false;
        lock(false, EVENT_BUTTON_CODE);
        return true;
    }

    /** Closes the shackle by hand. */
    public void closeShackle() {
        lock(true, 0);
    }

    /** Sets the battery level; a connected padlock notifies it. */
    public void setBattery(int level) {
        battery = level;
        notify(CHARACTERISTICS_BATTERY_LEVEL, new byte[] {(byte) level});
    }

    /** Its firmware hangs (false): the link stays up but no read or write is answered; true: it answers again. */
    public void setAnswering(boolean answering) {
        hung = !answering;
    }

    /** Sets the signal strength (dBm) the phone reads. */
    public void setRssi(int dBm) {
        rssi = dBm;
    }

    public BluetoothDevice getDevice() { return device; }
    public String getAddress() { return device.getAddress(); }
    /** The address as the app and the server keep it: lower case, no colons. */
    public String getDeviceUuid() { return getAddress().replace(":", "").toLowerCase(); }
    public boolean isInRange() { return inRange; }
    public boolean isConnected() { return link != null; }
    public boolean isBonded() { return bondState == BluetoothDevice.BOND_BONDED; }
    public boolean isLocked() { return locked; }
    public byte[] getKey() { return key.clone(); }
    public byte[] getButtonCode() { return buttonCode == null ? null : buttonCode.clone(); }
    /** Every record kept, oldest first, each {id, time in seconds, action}. */
    public List<int[]> getEventLog() { return new ArrayList<>(events); }
    /** Records the phone has not read yet (behind the pointer). */
    public int getUnreadEvents() { return events.size() - pointer; }
    public int getShutdownTime() { return shutdownTime; }
    public int getAlertLevel() { return alertLevel; }
    /** The settings byte (the app's TSA value, tsaEnabled). */
    public int getSettings() { return settings; }
    public int getRekeyCount() { return rekeys; }
    public int getBattery() { return battery; }
    /** The firmware version the padlock reports, and the image an update installed (null before one). */
    public String getFirmware() { return firmware; }
    public byte[] getImage() { return image == null ? null : image.clone(); }

    /** The bootloader has ended (see DfuTarget): the padlock starts again, with the image it activated if any. */
    void boot(byte[] installed) {
        dfu = null;
        if (installed != null) {
            image = installed;
            firmware = DfuTarget.version(installed);
        }
        if (inRange) inRange();
    }

    private void service(UUID uuid, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            int properties = (Integer) characteristics[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) characteristics[i], properties,
                    PERMISSION_READ | PERMISSION_WRITE);
            c.setValue(new byte[0]);
            if ((properties & PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CHARACTERISTICS_CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
            chars.put(c.getUuid(), c);
        }
        services.add(service);
    }

    /** The phone called connectGatt: the padlock answers on this GATT link once in range. */
    private void attach(BluetoothGatt gatt) {
        for (BluetoothGattService s : services) shadowOf(gatt).addDiscoverableService(s);
        Link l = new Link(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(gatt).setGattCallback(l);
        links.add(l);
        l.pending = true;
        if (inRange && dfu == null) air.post(() -> { if (l.pending && !shadowOf(gatt).isClosed()) shadowOf(gatt).notifyConnection(getAddress()); });
    }

    /** After each handled message: the bond the phone asked for or removed, and scans to be heard by. */
    private boolean listen() {
        if (RuntimeEnvironment.getApplication() != app) return false;
        int state = device.getBondState();
        if (state != bondState) {
            if (state == BluetoothDevice.BOND_BONDED && !inRange) {
                // as a phone's radio, it bonds for a while before it gives up on a padlock out of reach
                state = BluetoothDevice.BOND_BONDING;
                shadowOf(device).setBondState(state);
                bondBroadcast(state, bondState);
                air.postDelayed(() -> {
                    if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                        shadowOf(device).setBondState(inRange ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
                    }
                }, BOND_GIVES_UP_MS);
            } else if (state == BluetoothDevice.BOND_BONDED) {
                if (bondState != BluetoothDevice.BOND_BONDING) bondBroadcast(BluetoothDevice.BOND_BONDING, bondState);
                bondBroadcast(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
            } else {
                bondBroadcast(state, bondState);
            }
            bondState = state;
            bondedDevice(state == BluetoothDevice.BOND_BONDED);
            shadowOf(device).setCreatedBond(state != BluetoothDevice.BOND_BONDING);   // a second bond while bonding is refused
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (inRange && link == null && scanner != null) {
            for (ScanCallback cb : shadowOf(scanner).getScanCallbacks()) {
                if (heardBy.add(cb)) {
                    ScanResult result = dfu == null ? advert() : dfu.advert();
                    if (result != null) air.post(() -> cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
                }
            }
        }
        return true;
    }

    private void bondBroadcast(int state, int previous) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    private void bondedDevice(boolean bonded) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> set = new HashSet<>(adapter.getBondedDevices());
        if (bonded) set.add(device); else set.remove(device);
        shadowOf(adapter).setBondedDevices(set);
    }

    /** Flags, then manufacturer data (Nordic id; first byte's low 2 bits: priority), then the name. */
    private ScanResult advert() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[13 + n.length];
        System.arraycopy(new byte[] {2, 1, 6, 7, (byte) 0xFF, 0x59, 0, (byte) (pairingRequest ? 1 : 0), 0, 0, 0,
                (byte) (n.length + 1), 9}, 0, record, 0, 13);
        System.arraycopy(n, 0, record, 13, n.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
    }

    private byte[] read(Link l, UUID u) {
        if (u.equals(CHARACTERISTICS_FIRMWARE_VERSION)) return firmware.getBytes(StandardCharsets.US_ASCII);
        if (u.equals(CHARACTERISTICS_BATTERY_LEVEL)) return new byte[] {(byte) battery};
        if (u.equals(CHARACTERISTICS_TX_POWER)) return new byte[] {TX_POWER};
        if (u.equals(CHARACTERISTICS_DEVICE_STATUS)) return mic(new byte[] {(byte) (locked ? 1 : 0), 0});
        if (u.equals(CHARACTERISTICS_SETTINGS)) return mic(new byte[] {0, (byte) settings});
        if (u.equals(CHARACTERISTICS_NUMBER_OF_RECORDS)) return mic(new byte[] {(byte) getUnreadEvents()});
        if (u.equals(CHARACTERISTICS_EVENTLOG_RECORD)) {
            int[] e = pointer < events.size() ? events.get(pointer) : new int[3];
            return mic(new byte[] {(byte) (e[0] >> 8), (byte) e[0], (byte) (e[1] >> 24), (byte) (e[1] >> 16),
                    (byte) (e[1] >> 8), (byte) e[1], (byte) (e[2] >> 8), (byte) e[2]});
        }
        if (u.equals(CHARACTERISTICS_RESPONSE_CODE)) {
            l.challenge = new byte[6];
            new SecureRandom().nextBytes(l.challenge);
            return mic(l.challenge);
        }
        return null;
    }

    private int write(Link l, UUID u, byte[] v) {
        if (u.equals(CHARACTERISTICS_IMEDIATE_ALERT)) {
            alertLevel = v[0];
            return OK;
        }
        if (u.equals(CHARACTERISTICS_OP_CODE)) {      // {01 04}: reset into the bootloader to be updated
            if (Arrays.equals(v, DFU_OP_CODE)) air.post(() -> {
                dfu = new DfuTarget(this);
                heardBy.clear();
                if (link != null) shadowOf(link.gatt).notifyDisconnection(getAddress());
            });
            return OK;
        }
        if (u.equals(CHARACTERISTICS_SEND_RESPONSE)) {
            byte[] answer = l.challenge == null ? null : Arrays.copyOf(aes(l.challenge, key), 6);
            l.authorized = answer != null && Arrays.equals(v, mic(answer));
            return l.authorized ? OK : DENIED;
        }
        byte[] d = l.authorized ? unmic(v) : null;
        if (d == null) return DENIED;
        if (u.equals(CHARACTERISTICS_DEVICE_STATUS) && d.length == 2 && d[1] == 0 && (d[0] == 0 || d[0] == 1)) {
            lock(d[0] == 1, 0);
        } else if (u.equals(CHARACTERISTICS_MANUAL_UNLOCK_CODE)) {
            buttonCode = d;
        } else if (u.equals(CHARACTERISTICS_SYSTEM_SHUTDOWN_TIME) && d.length == 2) {
            shutdownTime = (d[0] & 0xFF) << 8 | d[1] & 0xFF;
            air.post(() -> {    // aeroplane mode: the radio goes off for that many minutes
                outOfRange();
                air.postDelayed(this::inRange, shutdownTime * 60_000L);
            });
        } else if (u.equals(CHARACTERISTICS_POINTER_FORWARD) && Arrays.equals(d, EVENTLOG_NEXT_RECORD)) {
            if (pointer < events.size()) pointer++;
            notify(CHARACTERISTICS_NUMBER_OF_RECORDS, mic(new byte[] {(byte) getUnreadEvents()}));
        } else if (u.equals(CHARACTERISTICS_REKEY) && d.length == 16) {
            key = d;
            rekeys++;
        } else if (u.equals(CHARACTERISTICS_SETTINGS) && d.length == 2 && d[0] == -128) {
            key = FACTORY_KEY.clone();
            buttonCode = null;
            settings = 0;
        } else if (u.equals(CHARACTERISTICS_SETTINGS) && d.length == 2 && d[0] == 0) {
            settings = d[1];
        } else {
            return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
        }
        return OK;
    }

    /** Locks or opens; a lock and a button-code opening go to the event log (the app logs its own openings). */
    private void lock(boolean lock, int openedBy) {
        if (locked == lock) return;
        locked = lock;
        notify(CHARACTERISTICS_DEVICE_STATUS, mic(new byte[] {(byte) (lock ? 1 : 0), 0}));
        int action = lock ? EVENT_LOCKED : openedBy;
        if (action != 0) {
            events.add(new int[] {events.size() + 1, (int) (System.currentTimeMillis() / 1000), action});
            notify(CHARACTERISTICS_NUMBER_OF_RECORDS, mic(new byte[] {(byte) getUnreadEvents()}));
        }
    }

    private void notify(UUID uuid, byte[] value) {
        Link l = link;
        if (l == null || !l.notifying.contains(uuid)) return;
        BluetoothGattCharacteristic c = chars.get(uuid);
        air.post(() -> {
            if (l != link) return;
            c.setValue(value);
            l.app.onCharacteristicChanged(l.gatt, c, value);
        });
    }

    private byte[] mic(byte[] data) {
        byte[] out = Arrays.copyOf(data, data.length + 4);
        System.arraycopy(aes(data, key), 12, out, data.length, 4);
        return out;
    }

    private byte[] unmic(byte[] value) {
        if (value == null || value.length < 5) return null;
        byte[] data = Arrays.copyOf(value, value.length - 4);
        return Arrays.equals(mic(data), value) ? data : null;
    }

    private static byte[] aes(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(Arrays.copyOf(data, 16));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One GATT link from the phone: the shadow hands the phone's requests here, answers go back posted. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> notifying = new HashSet<>();
        boolean pending, connected, authorized, rssiAsked;
        byte[] challenge;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                if (!inRange || dfu != null || (link != null && link != this)) {
                    pending = true;
                    return;
                }
                pending = false;
                connected = true;
                link = this;
                pairingRequest = false;
            } else {
                if (connected && (!inRange || dfu != null)) status = 8;
                pending = false;
                connected = false;
                authorized = false;
                challenge = null;
                notifying.clear();
                if (link == this) link = null;
                heardBy.clear();
            }
            int s = status;
            air.post(() -> app.onConnectionStateChange(g, s, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            air.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (hung) return;
            byte[] v = read(this, c.getUuid());
            air.post(() -> {
                c.setValue(v == null ? new byte[0] : v);
                app.onCharacteristicRead(g, c, c.getValue(), v == null ? BluetoothGatt.GATT_READ_NOT_PERMITTED : OK);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (hung) return;
            byte[] v = c.getValue();
            air.post(() -> app.onCharacteristicWrite(g, c, write(this, c.getUuid(), v)));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (hung) return;
            if (d.getUuid().equals(CHARACTERISTICS_CCCD)) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(d.getCharacteristic().getUuid());
                } else {
                    notifying.remove(d.getCharacteristic().getUuid());
                }
            }
            air.post(() -> app.onDescriptorWrite(g, d, status));
            // the battery level is sent as soon as it is subscribed to (the app never reads it)
            if (d.getCharacteristic().getUuid().equals(CHARACTERISTICS_BATTERY_LEVEL)) setBattery(battery);
        }

        /** One measurement every 3 s at most (the app asks again from its answer). */
        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int ignored, int status) {
            if (rssiAsked) return;
            rssiAsked = true;
            air.postDelayed(() -> {
                rssiAsked = false;
                if (connected) app.onReadRemoteRssi(g, rssi, OK);
            }, 3000);
        }
    }
}
