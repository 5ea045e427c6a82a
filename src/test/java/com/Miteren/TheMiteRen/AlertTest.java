/*
 * Robolectric tests that sign in to a fresh account whose padlocks are connected. Each test then
 * changes a padlock's signal, battery or left button and checks the notifications, looping sound,
 * dialogs and unlock that the background service produces, or checks that a name saved offline
 * reaches the server later. `sonar()` runs before each test so that the app's media players can be
 * matched and recorded in `players`. `signInWithPadlocks` fills `padlocks` and `padlock`, which
 * the tests read. `measure` advances the main looper one three-second signal reading at a time.
 * `restore()` resets the server's reachability, the PIN and both alert preferences after each
 * test.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.Miteren.TheMiteRen.binding.AlertSettingsBinding;
import com.Miteren.TheMiteRen.connection.HexUtil;
import com.Miteren.TheMiteRen.model.businessModel.mMiteren;
import com.Miteren.TheMiteRen.service.MiterenService;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.NotificationActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static com.Miteren.TheMiteRen.SettingsTabTest.enterPin;
import static com.Miteren.TheMiteRen.SettingsTabTest.prefs;
import static com.Miteren.TheMiteRen.SettingsTabTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background service's alerts (proximity, battery, the left button) and the offline sync, with a padlock in range. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own field values
     * here.
     */
    private final MiterenServer server = MiterenServer.start();
    /**
     * Filled by the create listener set in `sonar()` with every player the app makes; `sound()`
     * searches it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept in the order of the alert levels given to `signInWithPadlocks`; `padlock` is the first
     * of them, named "Gate".
     */
    private final List<Padlock> padlocks = new ArrayList<>();
    private Padlock padlock;
    /**
     * The app's sound as a data source, so a player's source can be compared to it with
     * `assertEquals`.
     */
    private DataSource sonar;

    /** The phone's media player knows the Sonar sound of the app's assets. */
    @Before
    public void sonar() throws Exception {
        // Keys a descriptor-backed data source by its offset alone, so the one built here from the
        // asset and one the app builds from the same asset should compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Try-with-resources closes the asset descriptor once the data source key has been made.
        try (AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets().openFd("Sonar.mp3")) {
            sonar = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        }
        // Registers a 4000 ms duration with no preparation delay, so a player given this source
        // can prepare and play.
        ShadowMediaPlayer.addMediaInfo(sonar, new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void restore() {
        // Undoes what single tests change, so the next test starts with the server reachable, no
        // app PIN and both alert kinds on.
        server.setReachable(true);
        SettingsTabTest.forgetPin();
        prefs().setPhoneAlert(true);
        prefs().setMiterenAlert(true);
    }

    /** Signs in to an account with padlocks ("Gate", "Shed") in range, of the given proximity sensitivities, once connected. */
    private DrawerMainActivity signInWithPadlocks(int... alertLevels) throws Exception {
        // A new address for each call keeps accounts from sharing padlocks across tests.
        String email = Phone.newEmail();
        server.addUser("Ray", email, "Secret1");
        for (int i = 0; i < alertLevels.length; i++) {
            // The device id joins a fixed prefix, five characters of the address and the index, so
            // padlocks differ both within one account and across accounts.
            Padlock p = new Padlock("C0FFEE" + email.substring(1, 6) + i, "Miteren", Padlock.FACTORY_KEY, 80, "fw-r1.6.20").inRange().bonded();
            // Only index 0 is "Gate"; every later padlock is "Shed".
            server.addPadlock(email, "Secret1", p.getDeviceUuid(), i == 0 ? "Gate" : "Shed", HexUtil.toHex(Padlock.FACTORY_KEY));
            JsonObject sensitivity = new JsonObject();
            sensitivity.addProperty("deviceUUID", p.getDeviceUuid());
            sensitivity.addProperty("alertLevel", alertLevels[i]);
            // The sensitivity is stored on the server before the app signs in.
            server.call("POST", "device/update", server.signIn(email, "Secret1"), null, sensitivity);
            padlocks.add(p);
        }
        padlock = padlocks.get(0);
        // Location is granted before sign-in because the app's Bluetooth scanning needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        // Counts the "Connected" texts on screen, so it waits for every padlock, not just the
        // first.
        Phone.waitUntil("padlocks connected", () -> Phone.texts(main).stream().filter("Connected"::equals).count() == alertLevels.length);
        // One reading in range, so each test starts from a measured signal.
        measure(1);
        return main;
    }

    /** Lets the phone measure the padlock's signal (once every 3 s) the given number of times. */
    private static void measure(int times) {
        // For example, `measure(2)` advances the looper by 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3L * times));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification notification) {
        // `String.valueOf` turns a missing text into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Returns the first recorded player that is playing, or null when all are silent; the tests
     * read null as "no sound".
     */
    private MediaPlayer sound() {
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                return player;
            }
        }
        return null;
    }

    @Test
    public void padlockLeavingRangeRaisesTheProximityAlert() throws Exception {
        DrawerMainActivity main = signInWithPadlocks(2);
        assertTrue(notifications().isEmpty());
        // After the next reading the padlock counts as out of range.
        padlock.setRssi(-140);
        measure(1);

        assertEquals("Gate is out of range.", text(notifications().get(0)));
        MediaPlayer player = sound();
        assertEquals(sonar, shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        // The padlock's own alarm is raised along with the phone's alert.
        assertNotEquals(0, padlock.getAlertLevel());
        AlertDialog dialog = Phone.dialogSaying(main.getString(R.string.proximity_msg));
        Phone.screenshot(main, dialog, new File("target/screens/proximity-alert.png"));

        // The positive button must silence both the padlock and the phone's sound, and then start
        // the snooze.
        Phone.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Phone.waitUntil("padlock quiet", () -> padlock.getAlertLevel() == 0);
        assertFalse(player.isPlaying());
        assertQuietForNineMinutes();
    }

    /** The padlock's alerts wait nine minutes (on the wall clock, which the app reads). */
    private void assertQuietForNineMinutes() {
        MiterenViewModel app = App.getInstance().getAppComponent().getScanner().deviceHelpers.get(padlock.getAddress()).getViewModel();
        // The snooze end is compared to `System.currentTimeMillis()` because the app stores it as
        // wall-clock time.
        long left = app.snoozeUntil - System.currentTimeMillis();
        // Accepts 480,000 < left ≤ 540,000 ms, leaving room for the time between snoozing and
        // checking; a check 2 s after a nine-minute snooze sees 538,000.
        assertTrue(left + " ms", left > 480_000 && left <= 540_000);
        // Two more readings (6 s) out of range must add no notification while snoozed.
        measure(2);
        assertEquals(1, notifications().size());
    }

    @Test
    public void theServicesBluetoothCheckEndsWithTheService() throws Exception {
        // Bluetooth is on, so the service's Bluetooth check has something to act on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Service service = Phone.startRequestedServices().get(0);   // started at the app's start, and once more
        // A second start command, with start id 2, on the same service, before it is destroyed.
        service.onStartCommand(new Intent(service, MiterenService.class), 0, 2);
        service.onDestroy();
        // Three minutes of looper time after `onDestroy`; any scan the service's check would start
        // must not be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(App.getInstance().getAppComponent().getScanner().isScanning());
    }

    @Test
    public void notificationSnoozesTheAlertForNineMinutes() throws Exception {
        signInWithPadlocks(2);
        padlock.setRssi(-140);
        measure(1);
        // The dialog is captured now, so the test can later check that it closed on its own.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Activity opened = Phone.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        // The activity from the notification must snooze the alert and finish straight away.
        assertTrue(opened instanceof NotificationActivity && opened.isFinishing());
        assertQuietForNineMinutes();

        // Six readings add 18 s; with the 3 s before the alert and the 6 s in
        // `assertQuietForNineMinutes`, that is 24 s after the alert, past the 20 s limit.
        measure(6);
        assertTrue("the sound and the dialog end after 20 s", sound() == null && !dialog.isShowing());
    }

    @Test
    public void alertSettingsDecideWhatTheAlertDoes() throws Exception {
        // `low` (level 1) is "Gate" and `high` (level 2) is "Shed".
        DrawerMainActivity main = signInWithPadlocks(1, 2);
        Padlock low = padlocks.get(0), high = padlocks.get(1);
        // The padlock alarm is off, so only the phone should react.
        prefs().setMiterenAlert(false);
        low.setRssi(-140);
        high.setRssi(-140);
        measure(1);
        assertEquals("phone alert only, and only from the high sensitivity", 1, notifications().size());
        assertEquals("Shed is out of range.", text(notifications().get(0)));
        // With padlock alerts off, even the padlock that alerted is not rung.
        assertEquals(0, high.getAlertLevel());
        // The negative button dismisses the dialog, and no sound may be left playing.
        Phone.tap(Phone.dialogSaying(main.getString(R.string.proximity_msg)).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(sound() == null);

        prefs().setPhoneAlert(false);
        prefs().setMiterenAlert(true);
        // Clears the recorded dialogs, so `getLatestDialog()` is null unless a new one opens.
        ShadowDialog.reset();
        measure(1);
        // Now the low-sensitivity padlock rings, yet the notification count stays at 1 and no
        // sound or dialog appears.
        assertNotEquals("padlock alert only", 0, low.getAlertLevel());
        assertEquals(1, notifications().size());
        assertTrue(sound() == null && ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void lowBatteryRaisesOneNotificationAt20AndOneAt10() throws Exception {
        signInWithPadlocks(0);
        // Only the drops to 20 and to 10 may notify; 15 and 5 add nothing.
        for (int level : new int[]{20, 15, 10, 5}) {
            padlock.setBattery(level);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5); // the app numbers its notifications by the wall clock's millisecond
        }
        assertEquals(2, notifications().size());
        // Index 1 is the notification raised at 10.
        assertEquals("The battery of Gate is low.", text(notifications().get(1)));
    }

    @Test
    public void leftButtonUnlocksThePadlock() throws Exception {
        signInWithPadlocks(0);
        padlock.pressLeftButton();
        Phone.waitUntil("padlock open", () -> !padlock.isLocked());
    }

    @Test
    public void leftButtonAsksThePinFirstUnderHighSecurity() throws Exception {
        DrawerMainActivity main = signInWithPadlocks(0);
        SettingsTabTest.setUpPin(main, "1234");
        // With the main screen in front, the app opens its PIN screen rather than posting a
        // notification.
        onlyInFront(main);
        padlock.pressLeftButton();
        Phone.waitUntil("PIN asked", () -> shadowOf(main).peekNextStartedActivity() != null);
        // A wrong PIN leaves the screen open and the padlock locked through one more reading.
        Activity pinScreen = enterPin(main, "9999");
        Phone.screenshot(pinScreen, new File("target/screens/unlock-pin.png"));
        assertFalse("wrong PIN refused", pinScreen.isFinishing());
        measure(1);
        assertTrue(padlock.isLocked());
        assertTrue("no notification while the screen is in front", notifications().isEmpty());

        typePin(pinScreen, "1234");
        // The PIN screen's result goes back to the main screen, which then unlocks the padlock.
        Phone.returnResult(pinScreen, main);
        Phone.waitUntil("padlock open", () -> !padlock.isLocked());
    }

    /** Leaves only the given screen in front (none: Home was pressed); the others go to the background, as on the phone. */
    private static void onlyInFront(Activity front) {
        // Iterates over a copy because moving a screen to the background changes the set of
        // resumed activities.
        for (Activity screen : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            // With `front` null, every resumed screen goes to the background.
            if (screen != front) {
                Phone.front(screen, false);
            }
        }
    }

    @Test
    public void leftButtonWithNoScreenInFrontAsksThePinThroughTheNotification() throws Exception {
        DrawerMainActivity main = signInWithPadlocks(0);
        SettingsTabTest.setUpPin(main, "2580");
        onlyInFront(null);
        padlock.pressLeftButton();
        Phone.waitUntil("notification", () -> {
            // Each check idles 100 ms of looper time so the service's posted work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !notifications().isEmpty();
        });
        Notification ask = notifications().get(0);
        assertEquals(main.getString(R.string.lock_high_security_message), text(ask));
        // Opening the notification's intent gives the PIN screen; the right PIN finishes it, and
        // then the padlock opens.
        Activity opened = Phone.start(shadowOf(ask.contentIntent).getSavedIntent());
        assertTrue(enterPin(opened, "2580").isFinishing());
        Phone.waitUntil("padlock open", () -> !padlock.isLocked());
        assertTrue(opened.isFinishing());
    }

    @Test
    public void padlockChangedOfflineIsSentWhenTheServerIsBack() throws Exception {
        DrawerMainActivity main = signInWithPadlocks(0);
        String uuid = padlock.getDeviceUuid();
        // Opens the first row's details, then its settings form, as a tap would.
        Phone.tap(((RecyclerView) main.findViewById(R.id.rvList)).getChildAt(0).findViewById(R.id.flSwipeTopView));
        Activity device = Phone.follow(main);
        Phone.tap(device.findViewById(R.id.tvLockSettings));
        Activity settings = Phone.follow(device);
        AlertSettingsBinding form = Phone.binding(settings);
        Phone.type(form.nameEditText, "Back gate");
        // The server goes unreachable before saving, so the change cannot be sent yet.
        server.setReachable(false);
        Phone.tap(form.saveButton);
        Phone.waitUntil("kept to send later", () -> {
            mMiteren kept = Realm.getDefaultInstance().where(mMiteren.class).equalTo("deviceUUID", uuid).findFirst();
            // The saved name stays in the local Realm record with offline status 2, and the server
            // keeps "Gate".
            return kept != null && Integer.valueOf(2).equals(kept.getOffline_status());
        });
        assertEquals("Gate", server.padlock(uuid).get("name").getAsString());

        server.setReachable(true);
        // Switching to the settings tab and back to the padlock tab is what lets the kept change
        // reach the server in this test.
        Phone.tap(main.findViewById(R.id.navigation_settings));
        Phone.tap(main.findViewById(R.id.navigation_miteren));
        Phone.waitUntil("sent", () -> "Back gate".equals(server.padlock(uuid).get("name").getAsString()));
    }
}
