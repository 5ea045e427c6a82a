/*
 * Unpairs a device as one BondQueue step, calling the hidden removeBond() through reflection.
 */
package com.Miteren.TheMiteRen.bond;

import android.bluetooth.BluetoothDevice;

import com.Miteren.TheMiteRen.connection.DeviceConnection;
import com.Miteren.TheMiteRen.util.MiteRenLogger;

import java.lang.reflect.Method;

public class RemoveBondOperation extends BondOperation {
	DeviceConnection controller;
	
	public RemoveBondOperation(BluetoothDevice device, DeviceConnection controller, boolean rebond) {
		super(device, "remove bond " + device.getAddress(), rebond);
		this.controller = controller;
	}

	@Override
	public void execute() {
		setStartTime(System.currentTimeMillis());
		// Only rebond operations move the controller to state 2 before unpairing.
		if(isRebond()) {
			controller.setState(2);
		}
		try {
			// removeBond is hidden from the public API, so it is called via reflection
			Method removeBond = getDevice().getClass().getMethod("removeBond", (Class[]) null);
			// The method's return value is discarded.
			removeBond.invoke(getDevice(), (Object[]) null);
			MiteRenLogger.debugTagged("Beacon_BT_" + controller.getAddress(), ">>>>>remove bond proceeding");
		} catch(Exception e) {
			e.printStackTrace();
			MiteRenLogger.debugTagged("Beacon_BT_" + controller.getAddress(), ">>>>>remove bond failed");
		}
	}

}
