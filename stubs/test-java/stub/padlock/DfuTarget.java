/*
 * Stands in for the padlock's bootloader: the update target's side of Nordic's legacy DFU (as the
 * nRF5 SDK 6-11 bootloaders serve it), which the app's update reaches through Nordic's DFU library.
 * The padlock resets into it when the app writes the start op code {01 04} to the padlock's DFU
 * control point. It advertises as "DfuTarg" under its own address (the padlock's plus one) while the
 * padlock is in range and serves the DFU service: control point 1531 (write, notify) and packet 1532
 * (write without response); it has no version characteristic, so no init packet is asked for.
 * It checks each step as the bootloader does: start only for an application image (type 4); the
 * sizes: no softdevice or bootloader, an application that is word-aligned and fits its bank; packet
 * receipt notifications as asked; the image bytes up to the announced size; on validation the
 * image's vector table (stack in RAM, reset handler a Thumb address inside the application).
 * Activate and reset installs the image: the padlock starts again with the version text the image
 * carries. A reset or a lost connection starts the old firmware again. Answers go to the main looper,
 * each image packet after the connection interval it takes on the air.
 */
package stub.padlock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static com.Miteren.TheMiteRen.connection.BleUuids.*;
import static org.robolectric.Shadows.shadowOf;

final class DfuTarget extends BluetoothGattCallback {
    private static final int SUCCESS = 1, INVALID_STATE = 2, NOT_SUPPORTED = 3, DATA_SIZE = 4, CRC_ERROR = 5;
    /** Where the application starts in flash (after the softdevice), and the bank it is received into. */
    private static final int APP_START = 0x1B000, BANK = 0x10000;
    /** A packet goes over the air in one connection interval (7.5 ms). */
    private static final long INTERVAL = 8;

    private final Padlock padlock;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE_DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic controlPoint = new BluetoothGattCharacteristic(CHARACTERISTICS_OP_CODE,
            PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_WRITE);
    private final BluetoothGattCharacteristic packet = new BluetoothGattCharacteristic(nordicDfuPacket,
            PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE);
    private final Map<BluetoothGatt, BluetoothGattCallback> phones = new ConcurrentHashMap<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private boolean notifying, sizesNext, receiving, valid, activated, ended;
    private int type, size, prn, packets;

    DfuTarget(Padlock padlock) {
        this.padlock = padlock;
        String a = padlock.getAddress();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                String.format("%s%02X", a.substring(0, 15), Integer.parseInt(a.substring(15), 16) + 1 & 0xFF));
        shadowOf(device).setName("DfuTarg");
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CHARACTERISTICS_CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(packet);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Flags, the DFU service UUID, the name; null while connected (the bootloader then stops advertising). */
    ScanResult advert() {
        if (gatt != null || ended) return null;
        ByteBuffer record = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] {2, 1, 6, 17, 7})
                .putLong(SERVICE_DFU.getLeastSignificantBits()).putLong(SERVICE_DFU.getMostSignificantBits())
                .put(new byte[] {8, 9}).put("DfuTarg".getBytes(StandardCharsets.US_ASCII));
        return new ScanResult(device, ScanRecord.parseFromBytes(record.array()), -60, SystemClock.elapsedRealtimeNanos());
    }

    /** The padlock went out of range: the connection drops and the bootloader starts the old firmware. */
    void lost() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(device.getAddress());
        else end();
    }

    /** The version text an image carries: after "MiteRen " at offset 8, up to its NUL. */
    static String version(byte[] image) {
        int end = 8;
        while (image[end] != 0) end++;
        return new String(image, 16, end - 16, StandardCharsets.US_ASCII);
    }

    private void attach(BluetoothGatt g) {
        shadowOf(g).addDiscoverableService(service);
        phones.put(g, shadowOf(g).getGattCallback());
        shadowOf(g).setGattCallback(this);
        air.post(() -> { if (padlock.isInRange() && gatt == null && !ended) shadowOf(g).notifyConnection(device.getAddress()); });
    }

    private void end() {
        if (ended) return;
        ended = true;
        padlock.boot(activated ? image.toByteArray() : null);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
        int s = padlock.isInRange() ? status : 8;
        air.post(() -> {
            if (state == BluetoothProfile.STATE_CONNECTED) gatt = g;
            else if (g == gatt) end();
            phones.get(g).onConnectionStateChange(g, s, state);
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        air.post(() -> phones.get(g).onServicesDiscovered(g, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        air.post(() -> {
            notifying = on;
            phones.get(g).onDescriptorWrite(g, d, BluetoothGatt.GATT_SUCCESS);
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] v = c.getValue().clone();
        air.postDelayed(() -> {
            if (g != gatt) return;
            if (c == controlPoint) control(v); else packet(v);
            phones.get(g).onCharacteristicWrite(g, c, BluetoothGatt.GATT_SUCCESS);
        }, c == packet ? INTERVAL : 0);
    }

    private void control(byte[] v) {
        int op = v[0];
        if (op == 1) {                                // start: the sizes follow on the packet characteristic
            type = v.length > 1 ? v[1] : 4;
            size = 0;
            sizesNext = true;
        } else if (op == 8) {                         // packet receipt notification every n packets
            prn = v[1] & 0xFF | (v[2] & 0xFF) << 8;
        } else if (op == 3) {                         // receive the image
            receiving = size > 0;
            if (!receiving) respond(op, INVALID_STATE);
        } else if (op == 4) {
            respond(op, (valid = validate()) ? SUCCESS : CRC_ERROR);
        } else if (op == 5 || op == 6) {              // activate and reset / reset
            activated = op == 5 && valid;
            BluetoothGatt g = gatt;
            air.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));
        } else {
            respond(op, NOT_SUPPORTED);
        }
    }

    private void packet(byte[] v) {
        if (sizesNext) {                              // {softdevice, bootloader, application} or {application}
            sizesNext = false;
            int app = le(v, v.length - 4);
            boolean appOnly = type == 4 && (v.length == 4 || v.length == 12 && le(v, 0) == 0 && le(v, 4) == 0);
            if (appOnly && app > 0 && app % 4 == 0 && app <= BANK) size = app;
            respond(1, !appOnly ? NOT_SUPPORTED : size > 0 ? SUCCESS : DATA_SIZE);
        } else if (receiving) {
            image.write(v, 0, v.length);
            packets++;
            if (image.size() >= size) {
                receiving = false;
                respond(3, image.size() == size ? SUCCESS : DATA_SIZE);
            } else if (prn > 0 && packets % prn == 0) {
                notifyPhone(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(image.size()).array());
            }
        }
    }

    private boolean validate() {
        byte[] b = image.toByteArray();
        if (b.length != size || size < 8) return false;
        int stack = le(b, 0), reset = le(b, 4);
        return (stack & 0xFFFF0000) == 0x20000000 && (reset & 1) == 1 && reset >= APP_START && reset < APP_START + size;
    }

    private void respond(int op, int status) {
        notifyPhone(new byte[] {0x10, (byte) op, (byte) status});
    }

    private void notifyPhone(byte[] value) {
        BluetoothGatt g = gatt;
        if (g == null || !notifying) return;
        air.post(() -> {
            if (g != gatt) return;
            controlPoint.setValue(value);
            phones.get(g).onCharacteristicChanged(g, controlPoint, value);
        });
    }

    private static int le(byte[] b, int at) {
        return ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
