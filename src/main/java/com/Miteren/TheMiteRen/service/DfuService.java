/*
 * Extends the DFU library's base service so that its progress notifications open
 * NotificationActivity, and turns the library's debug mode off.
 */
package com.Miteren.TheMiteRen.service;

import android.app.Activity;

import com.Miteren.TheMiteRen.view.activity.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return false;
    }
}
