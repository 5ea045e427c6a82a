/*
 * Event payload holding a device uuid and the MediaPlayer that plays the sonar sound. The dialog
 * field can be set after construction, and MiterenService dismisses that dialog 20 seconds after
 * the sonar starts.
 */
package com.Miteren.TheMiteRen.model.eventbusModel;

import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;

public class eFireProximityAlert {
    public final String uuid;
    public final MediaPlayer mediaPlayer;
    public AlertDialog dialog;

    public eFireProximityAlert(String uuid, MediaPlayer mediaPlayer) {
        this.uuid = uuid;
        this.mediaPlayer = mediaPlayer;
    }
}
