/*
 * Event payload holding a device uuid and battery level; MiterenService notifies once the level is
 * 20 or below.
 */
package com.Miteren.TheMiteRen.model.eventbusModel;

public class eFireBatteryAlert {
    public final String uuid;
    public final int level;

    public eFireBatteryAlert(String uuid, int level) {
        this.uuid = uuid;
        this.level = level;
    }
}
