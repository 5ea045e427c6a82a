/*
 * Base for one queued GATT step: execute() issues it on a BluetoothGatt, expectsCallback() tells
 * GattQueue whether to wait, and getTimeout() bounds that wait at 30 seconds.
 */
package com.Miteren.TheMiteRen.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public abstract class GattOperation {
	private BluetoothDevice device;
	private String label;
	
	public GattOperation(BluetoothDevice device, String label) {
		this.device = device;
		this.label = label;
	}
	
	public BluetoothDevice getDevice() {
		return this.device;
	}

	public String getLabel() {
		return label;
	}

	public abstract void execute(BluetoothGatt bluetoothGatt);

	public abstract boolean expectsCallback();

	public int getTimeout() {//in milliseconds
		return 30000;
	}
}
