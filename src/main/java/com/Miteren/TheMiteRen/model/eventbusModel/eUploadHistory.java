/*
 * Event payload holding a device uuid and an action code; MiterenService maps codes 10 to 13 to an
 * unlock type and lock state.
 */
package com.Miteren.TheMiteRen.model.eventbusModel;

public class eUploadHistory {
    public final String uuid;
    public final int action;

    public eUploadHistory(String uuid, int action) {
        this.uuid = uuid;
        this.action = action;
    }
}
