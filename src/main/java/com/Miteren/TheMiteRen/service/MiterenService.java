/*
 * Runs as a started background service that registers the scanner's bond and GATT receivers and
 * subscribes to EventBus. Starting three minutes after each start, it checks every two minutes
 * that a scan is running while Bluetooth is on. EventBus events drive its output: battery and
 * proximity alerts become notifications, a looping sonar sound and a device alarm; left-button
 * events that no one consumed become notifications; upload events become history records with a
 * location and a geocoded address. onStartCommand first undoes any earlier registration so
 * repeated starts do not register twice, and onTaskRemoved and onDestroy tear the same state down.
 */
package com.Miteren.TheMiteRen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.Miteren.TheMiteRen.App;
import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.util.NotificationChannelHelper;
import com.Miteren.TheMiteRen.model.eventbusModel.eFireBatteryAlert;
import com.Miteren.TheMiteRen.model.eventbusModel.eFireProximityAlert;
import com.Miteren.TheMiteRen.model.eventbusModel.eLeftButtonUnlock;
import com.Miteren.TheMiteRen.model.eventbusModel.eUploadHistory;
import com.Miteren.TheMiteRen.view.activity.NotificationActivity;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.Miteren.TheMiteRen.vm.HistoryItemVM;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MiterenService extends Service {
    /**
     * Application singleton set in onCreate; it supplies the scanner, the preferences and the
     * Google API client.
     */
    App app;
    /**
     * Fetched from the scanner once in onCreate, so unregisterComponents always passes the same
     * object that onStartCommand registered.
     */
    private BroadcastReceiver stateReceiver;
    private BroadcastReceiver gattReceiver;
    /**
     * Created in onCreate with no looper argument, so it binds to the main thread and the
     * bluetooth check runs there.
     */
    private Handler handler;
    /**
     * Scheduled from onStartCommand; its pending callbacks are removed before each reschedule and
     * in onDestroy.
     */
    private Runnable bluetoothCheckTask;

    @Override
    public void onCreate() {
        super.onCreate();
        app = App.getInstance();
        // Notification channels exist only from Android O, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.ensureNotificationChannel(this);
        }

        stateReceiver = app.getAppComponent().getScanner().getStateReceiver();
        gattReceiver = app.getAppComponent().getScanner().getGattReceiver();
        handler = new Handler();
        // Reposts itself every 2 minutes, so once started it keeps running until the handler's
        // callbacks are removed (a new start and onDestroy remove them).
        bluetoothCheckTask = new Runnable() {
            @Override
            public void run() {
                MiterenScanner scanner = app.getAppComponent().getScanner();
                // When a scan is already running nothing is started, but the task still
                // reschedules itself below.
                if (!scanner.isScanning()) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // start scan only if bluetooth on
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        scanner.startScan(false);
                    }
                }
                // The task reschedules even when no scan started, so an adapter that is turned on
                // later is picked up at the next tick 120000 ms later.
                handler.postDelayed(this, 2 * 60 * 1000);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call. Clearing earlier registrations first
        // leaves exactly one registration of each receiver and of the EventBus subscriber.
        unregisterComponents();

        registerReceiver(stateReceiver, MiterenScanner.createBondFilter());
        registerReceiver(gattReceiver, MiterenScanner.createGattFilter());

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // schedule a runnable task to check bluetooth
        handler.removeCallbacks(bluetoothCheckTask);
        // The first check runs after 180000 ms (3 minutes) and then repeats every 2 minutes by
        // itself. Removing callbacks first keeps only one pending chain on the handler.
        handler.postDelayed(bluetoothCheckTask, 3 * 60 * 1000);

        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes the app's task. Failures while disconnecting are only logged,
        // so the unregister and stopSelf below still run.
        try {
            app.getAppComponent().getScanner().disconnectDevices(null, false);
            app.getGoogleApiClient().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterComponents();
        // stopSelf leads to onDestroy, which stops the check task and calls unregisterComponents a
        // second time; the catches there absorb the already-unregistered receivers.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Without this the self-reposting check would keep running on the handler after the
        // service has ended.
        handler.removeCallbacks(bluetoothCheckTask);
        unregisterComponents();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null means clients cannot bind to it.
        return null;
    }

    /**
     * Can be called when nothing is registered. The EventBus check and the caught
     * IllegalArgumentException, which unregisterReceiver throws for a receiver that is not
     * registered, keep repeated calls from failing.
     */
    private void unregisterComponents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        try {
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(gattReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onBatteryLow(eFireBatteryAlert event) {
        // The uuid must match a known device, because the result is used without a null check.
        MiterenViewModel miteren = new MiterenViewModel().findByUuid(event.uuid);
        // Each threshold fires once: 20 or below uses lowBatteryAlerted, 10 or below uses
        // veryLowBatteryAlerted. A level of 8 sets both flags.
        if ((!miteren.lowBatteryAlerted && event.level <= 20) ||
                (!miteren.veryLowBatteryAlerted && event.level <= 10)) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(this, NotificationActivity.class);
            // The current time truncated to int is the request code, so each alert gets a distinct
            // PendingIntent and FLAG_UPDATE_CURRENT does not overwrite an earlier alert's intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String msg = String.format(this.getString(R.string.battery_notification), miteren.name.get());

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, this.getString(R.string.miteren_channel_id));
            // DEFAULT_ALL applies the default sound, vibration and lights, and auto-cancel removes
            // the notification when it is tapped.
            builder.setSmallIcon(R.drawable.icon_notification)
                    .setContentTitle(this.getString(R.string.app_name))
                    .setContentText(msg)
                    .setTicker(msg)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);

            // On Lollipop and later, public visibility shows the full text on the lock screen.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary)).setCategory("msg").setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            // A time-based id posts a separate notification each time instead of replacing the
            // previous one.
            notificationManager.notify((int)System.currentTimeMillis(), notification);
            // Flags are set only after the notification is posted. Example: level 15 sets only
            // lowBatteryAlerted, so a later level 9 notifies once more through the veryLow check,
            // while a repeat at 15 stays silent.
            if (event.level <= 20) {
                miteren.lowBatteryAlerted = true;
            }
            if (event.level <= 10) {
                miteren.veryLowBatteryAlerted = true;
            }
        }
    }

    @Subscribe
    public void onProximityAlert(eFireProximityAlert event) {
        final MiterenViewModel miteren = new MiterenViewModel().findByUuid(event.uuid);
        // snoozeUntil is a "quiet until" timestamp, which rate-limits alerts.
        if (System.currentTimeMillis() >= miteren.snoozeUntil) {
            // snoozeUntil moves 30 s ahead only after 200 ms, so alerts that arrive within those
            // 200 ms still pass the check above. Example: an alert at t=0 sets quiet until about
            // t=30.2 s.
            new Handler().postDelayed(() -> {
                miteren.snoozeUntil = System.currentTimeMillis() + 30000;
            }, 200);
            // The phone alert (notification plus sonar) and the device alarm are checked
            // separately, so one event can trigger both.
            if (miteren.isPhoneAlertEnabled()) {
                showSnoozeNotification(miteren);
                playSonar(event);
            }
            if (miteren.isMiterenAlertEnabled()) {
                miteren.startAlarm();
            }
        }
    }

    /**
     * Tapping opens NotificationActivity with action snooze and the device's formatted address as
     * the uuid extra; the notification setup otherwise matches the battery alert's.
     */
    public void showSnoozeNotification(MiterenViewModel miteren) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("action", "snooze");
        intent.putExtra("uuid", MiterenScanner.formatAddress(miteren.miteren.getDeviceUUID()));
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String msg = String.format(this.getString(R.string.proximity_notification), miteren.name.get());

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, this.getString(R.string.miteren_channel_id));
        builder.setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText(msg)
                .setTicker(msg)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary)).setCategory("msg").setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        notificationManager.notify((int)System.currentTimeMillis(), notification);
    }

    /**
     * Plays Sonar.mp3 from assets in a loop on the event's player. After 20 seconds it stops the
     * player and dismisses the event's dialog. Any failure is only logged.
     */
    public void playSonar(eFireProximityAlert event) {
        try {
            MediaPlayer player = event.mediaPlayer;
            // A player that is still playing is stopped and reset, and then reused below.
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }

            AssetFileDescriptor afd = getAssets().openFd("Sonar.mp3");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has taken its offset and length.
            afd.close();

            // prepare is synchronous, so start can follow directly.
            player.prepare();
            player.setVolume(1.0f, 1.0f);
            // Because the sound loops, it ends only through the 20-second stop below or through
            // code that holds the same player.
            player.setLooping(true);
            player.start();

            // After 20000 ms the player is stopped and released only if it is still playing, and a
            // showing dialog is dismissed in either case.
            new Handler().postDelayed(() -> {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                        player.release();
                    }
                    if (event.dialog != null && event.dialog.isShowing()) {
                        event.dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 20 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 200 ms before reading consumed, which gives other code that window to handle the
     * event; only unconsumed events become a notification.
     */
    @Subscribe
    public void onLeftButtonPressed(eLeftButtonUnlock event) {
        new Handler().postDelayed(() -> {
            if (!event.consumed) {
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(this, NotificationActivity.class);
                // For the high-security lock message, tapping opens NotificationActivity with
                // action pin and the event's uuid; other messages open it with no extras.
                if (event.msg == R.string.lock_high_security_message) {
                    intent.putExtra("action", "pin");
                    intent.putExtra("uuid", event.uuid);
                }
                PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // event.msg is a string resource id and is used directly as the notification text.
                String msg = this.getString(event.msg);

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this, this.getString(R.string.miteren_channel_id));
                builder.setSmallIcon(R.drawable.icon_notification)
                        .setContentTitle(this.getString(R.string.app_name))
                        .setContentText(msg)
                        .setTicker(msg)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary)).setCategory("msg").setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                }

                builder.setContentIntent(contentIntent);

                Notification notification = builder.build();
                notificationManager.notify((int)System.currentTimeMillis(), notification);
            }
        }, 200);
    }

    /**
     * Builds a history record for the device and the stored user, sets the unlock type and lock
     * state from the action code, adds the location when Google is connected, and uploads the
     * record with a geocoded address or N/A.
     */
    @Subscribe
    public void onUploadHistoryEvent(eUploadHistory event) {
        MiterenViewModel miteren = new MiterenViewModel().findByUuid(event.uuid);
        final HistoryItemVM historyItemVM = new HistoryItemVM();
        historyItemVM.history.setDeviceName(miteren.miteren.getName());
        historyItemVM.history.setDeviceUUID(miteren.miteren.getDeviceUUID());
        AccountVM account = new AccountVM();
        historyItemVM.history.setUserId(app.getAppComponent().getPreferences().getUserId());
        historyItemVM.history.setUsername(account.getStoredName());

        // Action 10 gives type 3 and locked; 11, 12 and 13 give types 1, 2 and 0, all unlocked.
        // Any other code leaves the record's type and lock state as HistoryItemVM set them.
        switch (event.action) {
            case 10:
                historyItemVM.history.setUnlockType(3);
                historyItemVM.history.setLocked(true);
                break;
            case 11:
                historyItemVM.history.setUnlockType(1);
                historyItemVM.history.setLocked(false);
                break;
            case 12:
                historyItemVM.history.setUnlockType(2);
                historyItemVM.history.setLocked(false);
                break;
            case 13:
                historyItemVM.history.setUnlockType(0);
                historyItemVM.history.setLocked(false);
                break;
        }

        // Without a Google connection, no coordinates are set here.
        if (app.isGoogleConnected()) {
            GoogleApiClient googleAPIClient = app.getGoogleApiClient();
            // Location is skipped only when both fine and coarse permissions are denied.
            if ((android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
                    && (android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
                historyItemVM.history.setLatitude(0);
                historyItemVM.history.setLongitude(0);
            } else {
                // getLastLocation returns the last cached fix and may be null when there is none.
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleAPIClient);

                if (location != null) {
                    historyItemVM.history.setLatitude(location.getLatitude());
                    historyItemVM.history.setLongitude(location.getLongitude());
                } else {
                    historyItemVM.history.setLatitude(0);
                    historyItemVM.history.setLongitude(0);
                }
            }
        }

        // Coordinates of exactly (0, 0) are treated as no location: the record is uploaded at once
        // with address N/A and geocoding is skipped.
        if (historyItemVM.history.getLatitude() == 0 && historyItemVM.history.getLongitude() == 0) {
            historyItemVM.history.setAddress("N/A");
            // The callback is empty, so the upload result is ignored.
            historyItemVM.uploadHistory(new ResultCallback(null) {
                @Override
                public void onResult() {
                }
            });
        } else {
            // Geocoding does blocking I/O, so it runs in doInBackground, and the upload happens in
            // onPostExecute on the main thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String result;

                    Geocoder gcd = new Geocoder(MiterenService.this, Locale.getDefault());
                    List<Address> addresses;
                    try {
                        // Only one result is requested. A null or empty list or an IOException
                        // yields null, which onPostExecute turns into N/A.
                        addresses = gcd.getFromLocation(historyItemVM.history.getLatitude(),
                                historyItemVM.history.getLongitude(), 1);
                        if (addresses != null && addresses.size() != 0) {
                            Address address = addresses.get(0);

                            ArrayList<String> addressFragments = new ArrayList<>();
                            // the max address line index is inclusive
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressFragments.add(address.getAddressLine(i));
                            }

                            // The address lines are joined with the platform line separator, so a
                            // two-line address becomes two lines of text.
                            result = TextUtils.join(System.getProperty("line.separator"),
                                    addressFragments);
                        } else {
                            result = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        historyItemVM.history.setAddress(result);
                    } else {
                        historyItemVM.history.setAddress("N/A");
                    }
                    historyItemVM.uploadHistory(new ResultCallback(null) {
                        @Override
                        public void onResult() {
                        }
                    });
                }
            }.execute();
        }
    }
}
