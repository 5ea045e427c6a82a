package com.Miteren.TheMiteRen.model.eventbusModel;

/**
 * Event carrying the uuid of an Miteren that was updated.
 */
public class eUpdateMiterenCallback {
    public final String uuid;

    public eUpdateMiterenCallback(String uuid) {
        this.uuid = uuid;
    }
}
