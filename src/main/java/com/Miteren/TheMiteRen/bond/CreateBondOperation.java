/*
 * Starts pairing with a device as one BondQueue step, with an optional attempts count for the
 * queue to report.
 */
package com.Miteren.TheMiteRen.bond;

import android.bluetooth.BluetoothDevice;

import com.Miteren.TheMiteRen.connection.DeviceConnection;
import com.Miteren.TheMiteRen.util.MiteRenLogger;

public class CreateBondOperation extends BondOperation {
	DeviceConnection controller;
	
	public CreateBondOperation(BluetoothDevice device, DeviceConnection controller, boolean rebond) {
		super(device, "create bond " + device.getAddress(), rebond);
		this.controller = controller;
	}
	
	public CreateBondOperation(BluetoothDevice device, DeviceConnection controller, boolean rebond, int attempt) {
		super(device, "create bond " + device.getAddress(), rebond);
		this.setAttempts(attempt);
		this.controller = controller;
	}

	@Override
	public void execute() {
		// The start time and controller state are set before createBond(), so they are set even if
		// the call fails; its result is only logged, and the operation stays current until the
		// queue's timeout fires or other code clears it.
		setStartTime(System.currentTimeMillis());
    	controller.setState(3);
		if(getDevice().createBond()) {
			MiteRenLogger.debugTagged("Beacon_BT_" + controller.getAddress(), ">>>>>create bond proceeding");
		} else {
			MiteRenLogger.debugTagged("Beacon_BT_" + controller.getAddress(), ">>>>>create bond failed");
		}
	}

}
