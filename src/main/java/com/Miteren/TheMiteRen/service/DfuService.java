package com.Miteren.TheMiteRen.service;

import android.app.Activity;

import com.Miteren.TheMiteRen.view.activity.NotificationActivity;

import no.nordicsemi.android.dfu.c;

/**
 * DFU service subclass of the library base class; the overrides below return NotificationActivity
 * and false.
 */
public class DfuService extends c {
    @Override
    protected Class<? extends Activity> a() {
        return NotificationActivity.class;
    }

    @Override
    protected boolean b() {
        return false;
    }
}
