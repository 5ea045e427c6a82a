/*
 * Runs one connection's GATT operations one at a time in FIFO order. enqueue adds an operation and
 * calls drive(), which polls the head, makes it current, starts a timeout task and executes it on
 * controller.getGatt(); while an operation is current, drive() does nothing. An operation that
 * expects a callback stays current until other code calls setCurrentOperation(null) and drive(),
 * or until the timeout broadcasts and drops that device's queued operations.
 */
package com.Miteren.TheMiteRen.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.Miteren.TheMiteRen.connection.DeviceConnection;
import com.Miteren.TheMiteRen.util.MiteRenLogger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GattQueue {
	private Context context;
	private ConcurrentLinkedQueue<GattOperation> queue;
	private GattOperation currentOperation;
	private DeviceConnection controller;
	private AsyncTask<Void, Void, Void> timeoutTask;
	
    public GattQueue(Context context, DeviceConnection controller) {
    	this.context = context;
    	queue = new ConcurrentLinkedQueue<GattOperation>();
    	this.controller = controller;
    	currentOperation = null;
    }
    
    public synchronized void enqueue(GattOperation operation) {
    	queue.add(operation);
    	MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<Queueing Gatt operation (" + operation.getLabel() + "), size will now become: " + queue.size());
    	drive();
    }
    
    public synchronized void drive() {
    	if(currentOperation != null) {
    		MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<tried to drive, but currentOperation was not null, " + currentOperation.getLabel());
    		return;
    	}
    	// Stops the finished operation's watchdog before a new one starts.
    	if(timeoutTask != null) timeoutTask.cancel(true);
    	if(queue.size() == 0) {
    		MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<Queue empty, drive loop stopped.");
    		currentOperation = null;
    		return;
    	} else {
    		GattOperation operation = queue.poll();
    		MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<Driving Gatt queue, size will now become: " + queue.size());
    		setCurrentOperation(operation);
    		timeoutTask = createTimeoutTask().execute();
    		runOperation(controller.getGatt(), operation);
    	}
    }
    
    private void runOperation(BluetoothGatt bluetoothGatt, GattOperation operation) {
    	if(operation != currentOperation) return;
    	operation.execute(bluetoothGatt);
    	MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<executing currentOperation, " + currentOperation.getLabel());
    	// An operation without a callback is done once issued, so the next starts at once; the
    	// read, write and notification operations all return true.
    	if(!operation.expectsCallback()) {
    		setCurrentOperation(null);
    		drive();
    	}
    }
    
    /**
     * Gives the current operation its full timeout again, counted from now, by replacing the
     * watchdog task.
     */
    public synchronized void restartTimeout() {
    	MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<Restart auto timeout");
    	if(timeoutTask != null) timeoutTask.cancel(true);
    	timeoutTask = createTimeoutTask().execute();
    }
    
    private AsyncTask<Void, Void, Void> createTimeoutTask() {
    	return new AsyncTask<Void, Void, Void>() {
			@Override
	        protected synchronized Void doInBackground(Void... params) {
				GattOperation operation = currentOperation;
				if(operation != null) {
		        	try {
		        		// cancel(true) interrupts this wait, and the isCancelled() check below
		        		// then returns without acting.
		        		this.wait(operation.getTimeout());
		        	} catch(InterruptedException e) {}
		        	// The queue may finish or replace the operation meanwhile: that is checked under its lock.
		        	synchronized(GattQueue.this) {
		        	if(isCancelled() || currentOperation == null){
		        		return null;
		        	}
		            MiteRenLogger.error("<<<<<Operation " + currentOperation.getLabel() + " Timeout, cancel the entire operation bundle. Abort, abort!");
		            Intent intent = new Intent("com.appscore.miteren.ble.ACTION_GATT_TIMEOUT");
		            intent.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", currentOperation.getDevice().getAddress());
					intent.putExtra("com.appscore.miteren.ble.EXTRA_DATA", currentOperation.getLabel());
		            context.sendBroadcast(intent);
		            // Drops the timed-out operation and every queued operation for the same
		            // device, then starts the next remaining one.
		            cancelDeviceOperations(currentOperation.getDevice());
		        	}
				}
	        	return null;
	        }
			
			@Override
			protected synchronized void onCancelled(){
				super.onCancelled();
				this.notify();
			}
        };
    }
    
    public synchronized void setCurrentOperation(GattOperation operation) {
    	this.currentOperation = operation;
    }
    
    public synchronized void cancelDeviceOperations(BluetoothDevice device) {
    	MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<Cancelling current operation bundle. Queue size before: " + queue.size());
    	// The watchdog is cancelled only when the current operation belongs to this device.
    	if(currentOperation != null && currentOperation.getDevice().getAddress().equals(device.getAddress())) {
    		timeoutTask.cancel(true);
    		MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<Cancelling current operation timeout.");
    	}
       	Iterator<GattOperation> iterator = queue.iterator();
    	while(iterator.hasNext()){
    		GattOperation operation = iterator.next();
    		// ConcurrentLinkedQueue's iterator supports remove() and does not throw on concurrent
    		// changes.
    		if(operation.getDevice().getAddress().equals(device.getAddress())) iterator.remove();
    	}
    	MiteRenLogger.debugTagged("Beacon_Gatt_" + controller.getAddress(), "<<<<<Queue size after: " + queue.size());
    	// currentOperation is cleared whatever its device, and drive() then starts the next
    	// remaining operation, if there is one.
    	currentOperation = null;
    	drive();
    }
}
