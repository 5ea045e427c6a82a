/*
 * Writes a stored byte value to one characteristic, found by UUID, with a chosen write type, as a
 * queued GATT step.
 */
package com.Miteren.TheMiteRen.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class WriteCharacteristicOperation extends GattOperation {
	private final UUID serviceUuid;
	private final UUID characteristicUuid;
	private final byte[] value;
	private final int writeType;

	public WriteCharacteristicOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int writeType, byte[] value, String label) {
		super(device, label);
		this.serviceUuid = serviceUuid;
		this.characteristicUuid = characteristicUuid;
		// The array is kept as given, so any change to it before execute() changes what is
		// written.
		this.value = value;
		this.writeType = writeType;
	}

	@Override
	public void execute(BluetoothGatt bluetoothGatt) {
		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
      	BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
      	// Not on this device: nothing is written, and the queue's timer ends the operation.
      	if (characteristic == null) return;
      	// The write type and value are set first because writeCharacteristic() sends what the
      	// characteristic holds at that moment; its boolean result is not checked.
      	characteristic.setWriteType(writeType);
      	characteristic.setValue(value);
		bluetoothGatt.writeCharacteristic(characteristic);
	}

	@Override
	public boolean expectsCallback() {
		return true;
	}
}
