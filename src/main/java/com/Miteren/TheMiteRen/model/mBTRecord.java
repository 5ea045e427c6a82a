/*
 * Holds a record's id, timestamp and event code. Getters read them, and only same-package code can
 * set them.
 */
package com.Miteren.TheMiteRen.model;

public class mBTRecord {
    int id;
    long timestamp;
    int eventCode;

    public mBTRecord() {
        super();
    }

    public mBTRecord(byte[] bytes) {
    }


    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getEventCode() {
        return eventCode;
    }

}
