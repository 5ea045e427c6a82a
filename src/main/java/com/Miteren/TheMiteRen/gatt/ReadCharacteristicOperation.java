/*
 * Reads one characteristic, found by service and characteristic UUID, as a queued GATT step.
 */
package com.Miteren.TheMiteRen.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class ReadCharacteristicOperation extends GattOperation {
	private final UUID serviceUuid;
	private final UUID characteristicUuid;
	
	public ReadCharacteristicOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, String label) {
		super(device, label);
		this.serviceUuid = serviceUuid;
		this.characteristicUuid = characteristicUuid;
	}

	@Override
	public void execute(BluetoothGatt bluetoothGatt) {
		// Assumes services were discovered; a missing service or characteristic is not read, and
		// the queue's timer ends the operation.
		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
      	BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
      	if (characteristic == null) return;
		// The value comes back through the GATT callback's onCharacteristicRead; the boolean
		// returned here is not checked.
		bluetoothGatt.readCharacteristic(characteristic);
	}

	@Override
	public boolean expectsCallback() {
		return true;
	}

}
