/*
 * Event payload holding one address string, set once at construction.
 */
package com.Miteren.TheMiteRen.model.eventbusModel;

public class eFoundDfuTarg {
    public final String address;

    public eFoundDfuTarg(String address) {
        this.address = address;
    }
}
