/*
 * Creates the app's notification channel only when none exists yet, using the channel ID, name and
 * description from string resources.
 */
package com.Miteren.TheMiteRen.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.Miteren.TheMiteRen.R;

public class NotificationChannelHelper {

    public static void ensureNotificationChannel(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String MITEREN_CHANNEL_ID = context.getString(R.string.miteren_channel_id);

        // The lookup returns null when no channel with this ID exists. Repeated calls therefore
        // leave an existing channel as it is, including any settings the user changed.
        NotificationChannel mChannel = notificationManager.getNotificationChannel(MITEREN_CHANNEL_ID);
        if (mChannel == null) {
            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.ab_notif_channel_name);
            // High importance lets this channel's notifications make a sound and show as heads-up
            // alerts; lights and vibration are on and the badge is off.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(MITEREN_CHANNEL_ID, name, importance);
            mChannel.setDescription(context.getString(R.string.ab_channel_description));
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

    }
}
