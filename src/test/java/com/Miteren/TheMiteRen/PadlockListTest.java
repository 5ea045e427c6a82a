/*
 * Signs a fresh account in, with padlocks simulated in or out of range and registered on the stub
 * server. The padlock list is checked against both sides: the rows' texts and icons, and each
 * padlock's connected, bonded, locked and key state. Helpers turn fractions of a view into touch
 * events and run the paused main looper for delayed steps. They also draw frames so swipe and
 * refresh animations finish, and run the captured 30 s operation timers on demand. Tests switch
 * the server and Bluetooth off and on through the stub and Robolectric shadows; pullDown is shared
 * with other tests in the package.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Miteren.TheMiteRen.binding.AlertSettingsBinding;
import com.Miteren.TheMiteRen.connection.BleUuids;
import com.Miteren.TheMiteRen.connection.HexUtil;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.model.businessModel.mMiteren;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.PincodeActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The padlock list: from the server or the local store, scan and connect, unlock, remove, Bluetooth off, refusals. */
@RunWith(RobolectricTestRunner.class)
public class PadlockListTest {
    private static final String PW = "Secret1";
    private final MiterenServer server = MiterenServer.start();
    /**
     * A new address per test instance, so each test's padlocks sit under an account of their own.
     */
    private final String email = Phone.newEmail();

    private static byte[] randomKey() {
        // A random UUID without its dashes is 32 hex digits, read back as the key bytes.
        return HexUtil.fromHex(UUID.randomUUID().toString().replace("-", ""));
    }

    /** A padlock in range (locked, not yet bonded); registered to this test's account under its key unless passcode says otherwise. */
    private Padlock padlock(String name, String firmware, byte[]... passcode) {
        // The account is made on the first call only, so every padlock in a test belongs to the
        // same user.
        if (server.user(email) == null) server.addUser("Lee", email, PW);
        byte[] key = randomKey();
        // Eight random hex characters keep each device UUID distinct; battery 80 is the 80% the
        // list is expected to show.
        Padlock p = new Padlock("C5" + UUID.randomUUID().toString().substring(0, 8) + "05", "Miteren", key, 80, firmware).inRange();
        // With no passcode argument the server gets the padlock's own key. An extra argument (only
        // the first is used) registers a different key, so the two disagree.
        server.addPadlock(email, PW, p.getDeviceUuid(), name, HexUtil.toHex(passcode.length > 0 ? passcode[0] : key));
        return p;
    }

    private DrawerMainActivity signIn() throws Exception {
        // Fine location is granted to the application before sign-in, so the app finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Phone.signIn(email, PW);
    }

    private static View row(Activity main, int position) {
        // getChildAt counts attached rows only and gives null past the last one, which the waits
        // use to tell that a row is missing.
        return ((RecyclerView) main.findViewById(R.id.rvList)).getChildAt(position);
    }

    private static int icon(View row) {
        // The resource id the drawable was created from, compared with R.drawable constants to
        // read the lock icon.
        return shadowOf(((ImageView) row.findViewById(R.id.ivPadlock)).getDrawable()).getCreatedFromResId();
    }

    /** The row's padlock connected and its lock state read. */
    private static void connected(Activity main, int position, int lockIcon) throws InterruptedException {
        // The null check comes first, so the wait keeps polling instead of throwing while the row
        // is not laid out yet.
        Phone.waitUntil("row " + position + " connected", () -> row(main, position) != null
                && Phone.texts(row(main, position)).contains("AUTHORIZED") && icon(row(main, position)) == lockIcon);
    }

    /** Lets the simulated clock run (the app's delayed steps). */
    private static void later(long ms) {
        // Runs every main-looper task due within ms of simulated time, moving the clock on by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger drags across the view, from (x, y) by (dx, dy) in parts of its size, and the screen draws its frames. */
    private static void drag(Activity screen, View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth(), h = view.getHeight();
        // Fractions become pixels. For pullDown's 0.5, 0.1 and 0, 0.8 on a 1000 px tall list, the
        // finger goes down at y 100, moves 80 px per step and lifts at y 900.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * w, y * h, 0));
        // Ten moves 16 ms apart, then the lift at 200 ms, give the view a steady drag to track.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, (x + dx * i / 10) * w, (y + dy * i / 10) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, (x + dx) * w, (y + dy) * h, 0));
        View root = screen.getWindow().getDecorView();
        // The root must already be laid out, since Bitmap.createBitmap rejects a zero width or
        // height.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {          // a second of frames: the views' animations run as they are drawn
            later(16);
            // View animations read their time from the attach info's mDrawingTime, which is set
            // here to the advanced clock before each draw. Sixty steps of 16 ms cover 960 ms.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(frame);
        }
    }

    /** A finger pulls the list down; the spinner's animation ends in a drawn frame, then the list refreshes until the spinner stops. */
    static void pullDown(Activity screen, int list) throws InterruptedException {
        // The shadow flag is global, so it is on only around the drag and always switched back off
        // in finally.
        ShadowView.setUseRealViewAnimations(true);
        try {
            drag(screen, screen.findViewById(list), 0.5f, 0.1f, 0, 0.8f);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        // Returns only once the spinner has stopped, so callers read the list after the reload.
        Phone.waitUntil("refreshed", () -> !((SwipeRefreshLayout) screen.findViewById(list)).isRefreshing());
    }

    /** A finger taps the view. */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the view's centre 50 ms apart, a short press; Phone.idle then lets the
        // response run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        Phone.idle();
    }

    /** 30 s pass: the running operation's timer (the last one started) ends its wait. */
    private static void thirtySecondsPass(List<Runnable> timers) throws InterruptedException {
        // The last timer belongs to the most recently started operation. An empty list throws
        // IndexOutOfBoundsException.
        Runnable timer = timers.get(timers.size() - 1);
        Thread clock = new Thread(() -> {
            // The interrupt flag is set before the timer runs, so a sleep or wait inside it throws
            // InterruptedException at once instead of taking 30 real seconds.
            Thread.currentThread().interrupt();
            timer.run();
        });
        clock.start();
        // join holds the test until the timer has finished.
        clock.join();
    }

    /** Swipes the row open to its delete side and answers "yes". */
    private static void swipeAndConfirm(Activity main, int position) throws InterruptedException {
        // From 95% across at mid-height the finger moves left by 60% of the width and lifts at
        // 35%, uncovering the delete side.
        drag(main, row(main, position).findViewById(R.id.swipeLayout), 0.95f, 0.5f, -0.6f, 0);
        yes(Phone.dialogSaying(main.getString(R.string.abs_dialog_delete_confirmation)));
    }

    private static void yes(AlertDialog dialog) {
        // Clicks the positive button, then idles so the answer's work runs before the caller
        // checks anything.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void theListShowsTheAccountsPadlocksAndConnectsThoseInRange() throws Exception {
        Padlock gate = padlock("Front gate", "fw-r1.6.20");
        // Registered like the first but out of range, so its row is expected to stay unconnected.
        padlock("Shed", "fw-r1.6.20").outOfRange();
        DrawerMainActivity main = signIn();

        connected(main, 0, R.drawable.ic_padlock_locked_pink);
        Phone.screenshot(main, new File("target/screens/padlock-list.png"));
        assertEquals(Arrays.asList("Front gate", "Connected", "AUTHORIZED", "connected", "80%"), Phone.texts(row(main, 0)));
        assertEquals(Arrays.asList("Shed", "Not Connected", "INITIATING", "not in range", "N/A"), Phone.texts(row(main, 1)));
        // An unconnected row shows the navy unlocked icon, though the simulated padlock starts
        // locked.
        assertEquals(R.drawable.ic_padlock_unlocked_navy, icon(row(main, 1)));
        assertTrue(gate.isConnected() && gate.isBonded() && gate.isLocked());
        // A battery change on the connected padlock must reach the row without a reload.
        gate.setBattery(35);
        Phone.waitUntil("battery", () -> Phone.texts(row(main, 0)).contains("35%"));
    }

    @Test
    public void withoutTheServerTheListComesFromTheLocalStore() throws Exception {
        padlock("Front gate", "fw-r1.6.20");
        DrawerMainActivity main = signIn();
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
        server.setReachable(false);
        try {
            // Leaving for the settings tab and coming back makes the list load again, now without
            // the server.
            Phone.tap(main.findViewById(R.id.navigation_settings));
            Phone.tap(main.findViewById(R.id.navigation_miteren));
            // The progress bar gone and a row present together mark the load as finished.
            Phone.waitUntil("list from the store", () -> main.findViewById(R.id.pb).getVisibility() == View.GONE && row(main, 0) != null);
        } finally {
            server.setReachable(true);
        }
        assertEquals("Front gate", Phone.texts(row(main, 0)).get(0));
        // The row loaded from the store must still connect and read the lock.
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
    }

    @Test
    public void pullingTheListDownFetchesItAgain() throws Exception {
        padlock("Front gate", "fw-r1.6.20");
        DrawerMainActivity main = signIn();
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
        // Registered after sign-in, so only a reload can bring it into the list.
        Padlock shed = padlock("Shed", "fw-r1.6.20");

        pullDown(main, R.id.srlList);
        Phone.waitUntil("second row", () -> row(main, 1) != null);
        assertEquals("Shed", Phone.texts(row(main, 1)).get(0));
        connected(main, 1, R.drawable.ic_padlock_locked_pink);
        assertTrue(shed.isConnected());
    }

    @Test
    public void aNameChangedOfflineReachesTheServerAndTheListOnTheFirstRefresh() throws Exception {
        Padlock garage = padlock("Garage", "fw-r1.6.20");
        DrawerMainActivity main = signIn();
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
        Phone.tap(row(main, 0).findViewById(R.id.flSwipeTopView));
        Activity details = Phone.follow(main);
        Phone.tap(details.findViewById(R.id.tvLockSettings));
        Activity settings = Phone.follow(details);
        AlertSettingsBinding form = Phone.binding(settings);
        server.setReachable(false);
        try {
            Phone.type(form.nameEditText, "Carport");
            Phone.tap(form.saveButton);
            // A stored padlock with offline_status 2 is what this test waits for as the rename
            // kept to send.
            Phone.waitUntil("kept to send", () -> Realm.getDefaultInstance().where(mMiteren.class).equalTo("offline_status", 2).findFirst() != null);
        } finally {
            server.setReachable(true);
        }
        // Both screens are finished so that the pull acts on the list underneath.
        settings.finish();
        details.finish();
        pullDown(main, R.id.srlList);
        // The first refresh must both send the kept name and show it.
        assertEquals("Carport", Phone.texts(row(main, 0)).get(0));
        assertEquals("Carport", server.padlock(garage.getDeviceUuid()).get("name").getAsString());
    }

    @Test
    public void thePadlockButtonUnlocksAndTheShackleLocks() throws Exception {
        Padlock gate = padlock("Front gate", "fw-r1.6.20");
        DrawerMainActivity main = signIn();
        connected(main, 0, R.drawable.ic_padlock_locked_pink);

        Phone.tap(row(main, 0).findViewById(R.id.ivPadlock));
        // The button press alone opens it, and the row's icon must turn green.
        Phone.waitUntil("open", () -> !gate.isLocked() && icon(row(main, 0)) == R.drawable.ic_padlock_unlocked_green);
        Phone.tap(row(main, 0).findViewById(R.id.ivPadlock));
        // A second press only asks to lock by hand; the icon turns back only once the shackle is
        // closed.
        yes(Phone.dialogSaying(main.getString(R.string.dd_dialog_manual_lock)));
        gate.closeShackle();
        Phone.waitUntil("locked", () -> icon(row(main, 0)) == R.drawable.ic_padlock_locked_pink);
    }

    @Test
    public void underHighSecurityThePinComesFirst() throws Exception {
        Padlock gate = padlock("Front gate", "fw-r1.6.20");
        DrawerMainActivity main = signIn();
        AppPreferences.getInstance(main).setHighSecurityLevel(true);      // the PIN set up earlier in the settings tab
        // The app lock's PIN, which the PIN screen must be given before anything opens.
        LockManager.getInstance().getAppLock().setPasscode("2468");
        connected(main, 0, R.drawable.ic_padlock_locked_pink);

        Phone.tap(row(main, 0).findViewById(R.id.ivPadlock));
        Activity pin = Phone.follow(main);
        assertTrue(pin instanceof PincodeActivity);
        // Since Java 8, split("") yields 2, 4, 6 and 8 with no leading empty string. Each digit
        // names a pad button found by its resource name, such as pin_code_button_2.
        for (String pad : "2468".split("")) {
            touch(pin.findViewById(pin.getResources().getIdentifier("pin_code_button_" + pad, "id", pin.getPackageName())));
        }
        // The PIN screen closes on the fourth digit, but the padlock is still locked until the
        // result reaches the list.
        assertTrue(pin.isFinishing() && gate.isLocked());
        Phone.returnResult(pin, main);
        Phone.waitUntil("open", () -> !gate.isLocked());
    }

    @Test
    public void aPadlockOutOfRangeNeedsAConnectionFirstAndOthersNearbyAreLeftAlone() throws Exception {
        Padlock gate = padlock("Front gate", "fw-r1.6.20").outOfRange();
        // Holds the factory key and is in range, but is registered to no account.
        Padlock strangers = new Padlock("C5" + UUID.randomUUID().toString().substring(0, 8) + "06", "Miteren", Padlock.FACTORY_KEY, 90, "fw-r1.6.22").inRange();
        DrawerMainActivity main = signIn();
        // Sixteen seconds of simulated time let the app's delayed steps run before the tap.
        later(16_000);
        Phone.tap(row(main, 0).findViewById(R.id.ivPadlock));
        // An unconnected padlock makes the button ask for a connection instead of unlocking.
        Phone.dialogSaying(main.getString(R.string.dd_dialog_require_connection));
        assertTrue(gate.isLocked() && !gate.isConnected());
        assertFalse(strangers.isConnected() || strangers.isBonded());      // a new padlock nearby, not on the list, is left alone
    }

    @Test
    public void swipingRemovesAPadlockOwnedAloneAfterResettingIt() throws Exception {
        Padlock old = padlock("Front gate", "fw-r1.6.20");     // reset by setting the factory key, then checked
        Padlock current = padlock("Shed", "fw-r1.6.22");       // reset by its reset command
        DrawerMainActivity main = signIn();
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
        connected(main, 1, R.drawable.ic_padlock_locked_pink);

        swipeAndConfirm(main, 0);
        // Three seconds of delayed steps run for the first padlock's removal.
        later(3_000);
        Phone.waitUntil("first gone", () -> server.padlock(old.getDeviceUuid()) == null && "Shed".equals(Phone.texts(row(main, 0)).get(0)));
        // Removal left the padlock holding the factory key.
        assertTrue(Arrays.equals(Padlock.FACTORY_KEY, old.getKey()));
        swipeAndConfirm(main, 0);
        // With no rows left, row 0 is null.
        Phone.waitUntil("second gone", () -> server.padlock(current.getDeviceUuid()) == null && row(main, 0) == null);
        assertTrue(Arrays.equals(Padlock.FACTORY_KEY, current.getKey()));
        // Both bonds must be dropped afterwards.
        Phone.waitUntil("let go", () -> !old.isBonded() && !current.isBonded());
    }

    @Test
    public void swipingASharedPadlockAsksToRevokeFirstOrDropsTheShareAlsoWithBluetoothOff() throws Exception {
        Padlock gate = padlock("Front gate", "fw-r1.6.20").outOfRange();
        String friend = Phone.newEmail();
        server.addUser("Sam", friend, PW);
        JsonObject share = new JsonObject();
        share.addProperty("deviceUUID", gate.getDeviceUuid());
        share.addProperty("sharedUserWithEmail", friend);
        share.addProperty("sharerName", "Lee");
        // The owner shares the padlock through the server directly, so the friend's account lists
        // it too.
        server.call("POST", "share", server.signIn(email, PW), null, share);

        DrawerMainActivity main = signIn();
        swipeAndConfirm(main, 0);
        yes(Phone.dialogSaying(main.getString(R.string.abs_dialog_revoke_require)));
        // After the owner answers yes to the revoke request, the padlock is still registered.
        assertNotNull(server.padlock(gate.getDeviceUuid()));

        Phone.tap(main.findViewById(R.id.navigation_settings));
        Phone.tap(main.findViewById(R.id.tvLogOut));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);     // Sam signs in here, Bluetooth off: no padlock connection
        main = Phone.signIn(friend, PW);
        swipeAndConfirm(main, 0);
        // main is assigned twice, so the lambda below needs this effectively final copy.
        DrawerMainActivity friendsList = main;
        Phone.waitUntil("share dropped", () -> row(friendsList, 0) == null);
        // The owner's share list for the padlock is empty, so the friend's swipe dropped the
        // share.
        assertEquals(0, server.call("GET", "share/" + gate.getDeviceUuid(), server.signIn(email, PW), null, null).getAsJsonArray().size());
        // The padlock itself stays registered to the owner.
        assertNotNull(server.padlock(gate.getDeviceUuid()));
    }

    @Test
    public void withBluetoothOffTheListAsksForItAndScansOnceItIsOn() throws Exception {
        Padlock gate = padlock("Front gate", "fw-r1.6.20");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DrawerMainActivity main = signIn();
        ShadowActivity.IntentForResult ask;
        // Started-for-result intents are drained oldest first until the Bluetooth enable request
        // is found or none remain; the empty loop body is intended.
        while ((ask = shadowOf(main).getNextStartedActivityForResult()) != null && !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(ask.intent.getAction())) {
        }
        assertNotNull(ask);
        // Eight seconds with Bluetooth off must not connect the padlock.
        later(8_000);
        assertFalse(gate.isConnected());

        // the person allows it: the system switches Bluetooth on, tells the apps, and answers the request
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
    }

    @Test
    public void aPadlockHoldingAnotherKeyIsRefused() throws Exception {
        // An extra random key is registered, so the server's key and the padlock's key differ.
        Padlock gate = padlock("Front gate", "fw-r1.6.20", randomKey());
        DrawerMainActivity main = signIn();
        // the challenge's MIC does not check under the account's key (nor the factory key): not authorized
        Phone.waitUntil("refused", () -> Phone.texts(row(main, 0)).contains("ERROR"));
        Phone.tap(row(main, 0).findViewById(R.id.ivPadlock));
        Phone.dialogSaying(main.getString(R.string.dd_dialog_require_connection));
        // an unlock with the account's key is refused by the padlock (wrong MIC, status 5), retried, then given up
        MiterenViewModel vm = new MiterenViewModel().findByUuid(gate.getAddress());
        vm.unlock();
        // The failure broadcast must name the device status characteristic in its second extra.
        Phone.waitUntil("write failed", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                "com.appscore.miteren.ble.ACTION_GATT_FAIL".equals(i.getAction())
                        && BleUuids.CHARACTERISTICS_DEVICE_STATUS.toString().equals(i.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA2"))));
        // The refused unlock left the padlock locked.
        assertTrue(gate.isLocked());
    }

    @Test
    public void aPadlockThatStopsAnsweringTimesOutAndIsConnectedAgain() throws Exception {
        List<Runnable> timers = new ArrayList<>();          // the app's 30 s operation timers (AsyncTasks)
        // AsyncTasks handed to this executor are only stored, so none runs until thirtySecondsPass
        // runs it.
        ShadowPausedAsyncTask.overrideExecutor(timers::add);
        Padlock gate = padlock("Front gate", "fw-r1.6.20");
        DrawerMainActivity main = signIn();
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
        // From here the padlock takes writes without replying.
        gate.setAnswering(false);
        Phone.tap(row(main, 0).findViewById(R.id.ivPadlock));

        thirtySecondsPass(timers);          // unanswered: the unlock is given up and the padlock connected again
        // "In-Range" in the row marks the unlock as given up.
        Phone.waitUntil("given up", () -> Phone.texts(row(main, 0)).contains("In-Range"));
        assertTrue(gate.isLocked());
        // The padlock answers again before the reconnect's timer is run.
        gate.setAnswering(true);
        thirtySecondsPass(timers);          // the new connection's challenge, asked while it hung
        connected(main, 0, R.drawable.ic_padlock_locked_pink);
    }
}
