/*
 * Runs Bluetooth bond operations one at a time. enqueue and insertFirst add to a list and call
 * drive(), which takes the head, makes it current, starts a timeout task and executes it. While an
 * operation is current, drive() does nothing, so the queue moves on only once currentOperation is
 * cleared. Rebond operations sit in a block at the front of the list that ends at rebondIndex.
 */
package com.Miteren.TheMiteRen.bond;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.util.MiteRenLogger;

import java.util.ArrayList;

public class BondQueue {
	private Context context;
	private MiterenScanner host;
	private ArrayList<BondOperation> operations;
	private BondOperation currentOperation;
	/**
	 * End of the rebond block at the list head: new rebonds go here, after earlier rebonds but
	 * ahead of ordinary bonds.
	 */
	private int rebondIndex = 0;
	private AsyncTask<Void, Void, Void> timeoutTask;
	
    public BondQueue(Context context, MiterenScanner host) {
    	this.context = context;
    	this.host = host;
    	operations = new ArrayList<BondOperation>();
    	currentOperation = null;
    }
    
    public synchronized void enqueue(BondOperation operation) {
    	if(operation.isRebond()) {
    		// Example: with [R1, N1] and rebondIndex 1, R2 goes to index 1, giving [R1, R2, N1],
    		// and rebondIndex becomes 2.
    		operations.add(rebondIndex, operation);
    		MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Queueing ReBond operation at " + rebondIndex + "(" + operation.getDescription() + "), size will now become: " + operations.size());
    		rebondIndex++;
    	} else {
    		operations.add(operation);
    		MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Queueing Bond operation (" + operation.getDescription() + "), size will now become: " + operations.size());
    	}
    	drive();
    }

    public synchronized void insertFirst(BondOperation operation) {
    	rebondIndex++;
    	operations.add(0, operation);
    	MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Inserting Bond operation (" + operation.getDescription() + "), size will now become: " + operations.size());
    	drive();
    }
    
    public synchronized void drive() {
    	if(currentOperation != null) {
    		MiteRenLogger.debugTagged("Beacon_BT", ">>>>>tried to drive, but currentOperation was not null, " + currentOperation.getDescription());
    		return;
    	}
    	// A cancelled watchdog's wait is interrupted and its isCancelled() check makes it return
    	// without acting on the next operation.
    	if(timeoutTask != null) timeoutTask.cancel(true);
    	if(operations.size() == 0) {
    		MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Queue empty, drive loop stopped.");
    		currentOperation = null;
    		return;
    	} else {
    		BondOperation operation = operations.get(0);
    		operations.remove(0);
    		MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Driving Bond queue, size will now become: " + operations.size());
    		setCurrentOperation(operation);
    		// The scanning state is captured when the operation starts, and it decides whether a
    		// later timeout retries the operation or broadcasts.
    		timeoutTask = createTimeoutTask(host.isScanning()).execute();
    		runOperation(operation);
    	}
    }
    
    private void runOperation(BondOperation operation) {
    	if(operation != currentOperation) return;
    	operation.execute();
    	// The executed head has already left the list, so the rebond block shrinks by one; the
    	// check keeps the index from going below zero.
    	if(rebondIndex > 0) rebondIndex--;
    	MiteRenLogger.debugTagged("Beacon_BT", ">>>>>executing currentOperation, " + currentOperation.getDescription());
    }
    
    private AsyncTask<Void, Void, Void> createTimeoutTask(final boolean scanning) {
    	return new AsyncTask<Void, Void, Void>()
        {
			@Override
	        protected synchronized Void doInBackground(Void... params) {
	        	BondOperation operation = currentOperation;
	        	try {
	        		if(operation != null) this.wait(operation.getTimeout());
	        	} catch(InterruptedException e) {}
	        	// The queue may finish or replace the operation meanwhile: that is checked under its lock.
	        	synchronized(BondQueue.this) {
	        	if(isCancelled() || currentOperation == null){
	        		return null;
	        	}
	        	if(scanning) {
		            MiteRenLogger.error(">>>>>Operation " + currentOperation.getDescription() + " Timeout while scanning, retry once!!!");
		            // insertFirst's own drive() returns at once because the operation is still
		            // current; clearing it and calling drive() again restarts it from the front
		            // with a fresh timeout.
		            insertFirst(currentOperation);
		            currentOperation = null;
		            drive();
	        	} else {
		            // The operation stays current, so the queue stays halted until other code
		            // clears it and calls drive().
		            MiteRenLogger.error(">>>>>Operation " + currentOperation.getDescription() + " Timeout, execute next!!!");
		            Intent intent = new Intent("com.appscore.miteren.ble.ACTION_BOND_TIMEOUT");
		            intent.putExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID", currentOperation.getDevice().getAddress());
		            context.sendBroadcast(intent);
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
    
    public synchronized void setCurrentOperation(BondOperation operation) {
    	this.currentOperation = operation;
    }
    
    /**
     * Requires a current operation; with none, these three getters throw a NullPointerException.
     */
    public boolean isCurrentRebond() {
    	return currentOperation.isRebond();
    }
    
    public long getCurrentStartTime() {
    	return currentOperation.getStartTime();
    }
    
    public int getCurrentAttempts() {
    	return currentOperation.getAttempts();
    }
    
    public synchronized void cancelDeviceOperations(BluetoothDevice device) {
    	MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Cancelling device operations " + device.getAddress() + ". Queue size before: " + operations.size());
    	for(int i = 0; i < operations.size(); i++) {
    		if(operations.get(i).getDevice().getAddress().equals(device.getAddress())) {
    			operations.remove(operations.get(i));
    			// Removing from inside the rebond block shrinks it, and i-- re-examines the
    			// element that shifted into slot i.
    			if(i < rebondIndex) rebondIndex--;
    			i--;
    		}
    	}
    	MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Queue size after: " + operations.size());
    	if(currentOperation != null && currentOperation.getDevice().getAddress().equals(device.getAddress())) {
    		// The operation is cleared without drive(), so the next one starts only on a later
    		// enqueue, insertFirst or drive() call.
    		timeoutTask.cancel(true);
    		MiteRenLogger.debugTagged("Beacon_BT", ">>>>>Cancelling current operation timeout.");
    		currentOperation = null;
    	} else {
	    	drive();
    	}
    }
    
    public synchronized void prioritizeDevice(BluetoothDevice device) {
    	if(device == null) return;
    	// every operation moved to the front shifts the not yet checked ones one place back
    	int moved = 0;
    	for(int i = operations.size() - 1; i >= 0; i--) {
    		int index = i + moved;
    		// Example: with [A1, B, A2] for device A, A2 moves first, giving [A2, A1, B]; then i=0
    		// maps to index 1, so A1 moves and the result is [A1, A2, B], in the original order.
    		if(operations.get(index).getDevice().getAddress().equals(device.getAddress())) {
    			BondOperation operation = operations.get(index);
    			operations.remove(operation);
    			operations.add(0, operation);
    			// An operation moved from behind the rebond block joins it, so the block grows; an
    			// operation already inside leaves the count unchanged.
    			if(index >= rebondIndex) rebondIndex++;
    			moved++;
    		}
    	}
    }
}
