/*
 * Wraps one device view model in a Runnable whose run calls verifyPasscode, so that a Handler can
 * delay that call.
 */
package com.Miteren.TheMiteRen.view.fragment;

import com.Miteren.TheMiteRen.vm.MiterenViewModel;

final class DeviceActionRunnable implements Runnable{
    private final MiterenViewModel device;

    /**
     * The constructor is private, so instances come only from create.
     */
    private DeviceActionRunnable(MiterenViewModel device){
        this.device = device;
    }

    static Runnable create(MiterenViewModel device){
        return new DeviceActionRunnable(device);
    }

    @Override
    public void run() {
        device.verifyPasscode();
    }
}
