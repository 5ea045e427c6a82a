package com.Miteren.TheMiteRen.model.eventbusModel;

/**
 * Event carrying the uuid of an Miteren that was added.
 */
public class eAddMiterenCallback {
    public final String uuid;

    public eAddMiterenCallback(String uuid) {
        this.uuid = uuid;
    }
}
