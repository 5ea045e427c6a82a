/*
 * Event payload holding a uuid and a string resource id. A subscriber that sets consumed within
 * 200 ms keeps MiterenService from posting its notification.
 */
package com.Miteren.TheMiteRen.model.eventbusModel;

public class eLeftButtonUnlock {
    public final String uuid;
    public final int msg;
    public boolean consumed;

    public eLeftButtonUnlock(String uuid, int msg) {
        this.uuid = uuid;
        this.msg = msg;
        consumed = false;
    }
}
