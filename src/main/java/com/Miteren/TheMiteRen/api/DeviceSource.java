package com.Miteren.TheMiteRen.api;

import com.Miteren.TheMiteRen.network.MiterenApiService;

/**
 * One way of answering the app's API calls: the server (remote) or the phone alone (local).
 */
public interface DeviceSource {
    MiterenApiService getService();
}
