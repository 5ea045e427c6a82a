/*
 * Turns on notifications for one characteristic as a queued GATT step by writing the enable value
 * to a descriptor; the service, characteristic and descriptor are looked up by UUID on the given
 * BluetoothGatt.
 */
package com.Miteren.TheMiteRen.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class EnableNotificationOperation extends GattOperation {
	private final UUID serviceUuid;
	private final UUID characteristicUuid;
	private final UUID descriptorUuid;
	
	public EnableNotificationOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, String label) {
		super(device, label);
		this.serviceUuid = serviceUuid;
		this.characteristicUuid = characteristicUuid;
		this.descriptorUuid = descriptorUuid;
	}

	@Override
	public void execute(BluetoothGatt bluetoothGatt) {
		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
      	BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
      	BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(descriptorUuid);
      	// Not on this device: nothing is written, and the queue's timer ends the operation.
      	if (descriptor == null) return;
      	// setValue only changes the local descriptor object; writeDescriptor() sends it, and its
      	// boolean result is not checked.
      	descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      	bluetoothGatt.writeDescriptor(descriptor);
	}

	@Override
	public boolean expectsCallback() {
		return true;
	}

}
