/*
 * Base for one queued bonding step on a Bluetooth device: subclasses implement execute(), and
 * BondQueue reads the device, the rebond flag for ordering and getTimeout() for its watchdog.
 */
package com.Miteren.TheMiteRen.bond;

import android.bluetooth.BluetoothDevice;

public abstract class BondOperation {
	private BluetoothDevice device;
	private String description;
	private boolean rebond;
	/**
	 * Defaults to 2; only CreateBondOperation's four-argument constructor changes it, and
	 * BondQueue merely reports it.
	 */
	private int attempts = 2;
	private long startTime;
	
	public BondOperation(BluetoothDevice device, String label, boolean rebond) {
		this.device = device;
		this.description = label;
		this.rebond = rebond;
	}
	
	public BluetoothDevice getDevice() {
		return this.device;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRebond() {
		return rebond;
	}
	
	public int getAttempts() {
		return attempts;
	}
	
	public void setAttempts(int num) {
		attempts = num;
	}
	
	public abstract void execute();
	
	/**
	 * 40000 ms: the queue's watchdog acts after 40 seconds.
	 */
	public int getTimeout(){//in milliseconds
		return 40000;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
