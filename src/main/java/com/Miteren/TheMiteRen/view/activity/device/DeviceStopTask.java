package com.Miteren.TheMiteRen.view.activity.device;

import com.Miteren.TheMiteRen.vm.MiterenViewModel;

/**
 * Runnable that verifies the passcode of the given device when it runs.
 */
final class DeviceStopTask implements Runnable {
    private final MiterenViewModel device;

    private DeviceStopTask(MiterenViewModel device) {
        this.device = device;
    }

    static Runnable create(MiterenViewModel device) {
        return new DeviceStopTask(device);
    }

    @Override
    public void run() {
        device.verifyPasscode();
    }
}
