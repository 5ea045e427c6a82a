/*
 * Robolectric tests that sign in to a new account, wait for its padlock to connect, and open the
 * padlock's details screen by tapping its list row. They then check what that screen shows and
 * what its controls do. The static helpers are shared: `padlock` creates the account and its
 * padlock on the server, and `details` signs in and opens the screen. `touch`, `ok` and `signal`
 * stand in for a finger, a dialog's positive button and a look at the signal gauge. Each test
 * reads the padlock's state (locked, alert level, battery) and the app's view model to confirm the
 * effect of a tap.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Miteren.TheMiteRen.binding.DeviceDetailBinding;
import com.Miteren.TheMiteRen.connection.HexUtil;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.util.BitmapUtils;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.PincodeActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceSettingActivity;
import com.Miteren.TheMiteRen.view.activity.device.FindDeviceActivity;
import com.Miteren.TheMiteRen.view.activity.history.HistoryActivity;
import com.Miteren.TheMiteRen.view.activity.sharing.SharingActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The padlock's details (DeviceActivity), opened from the list as a person taps, against the padlock and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest {
    /**
     * The same password is used for every account these tests create.
     */
    static final String PW = "Secret1";
    final MiterenServer server = MiterenServer.start();
    final String email = Phone.newEmail();

    /** A new account owning one padlock, "Bike lock", in range and paired earlier. */
    static Padlock padlock(MiterenServer server, String email, String firmware) {
        server.addUser("Kim", email, PW);
        // A random UUID without dashes gives 32 hex digits, so the key is 16 random bytes.
        byte[] key = HexUtil.fromHex(UUID.randomUUID().toString().replace("-", ""));
        // The address is "C7", 8 random characters and "07"; the battery is 77, which the screen
        // shows as "77%".
        Padlock p = new Padlock("C7" + UUID.randomUUID().toString().substring(0, 8) + "07", "Miteren", key, 77, firmware).inRange().bonded();
        server.addPadlock(email, PW, p.getDeviceUuid(), "Bike lock", HexUtil.toHex(key));
        return p;
    }

    /** Signs in, lets the padlock connect and report its lock, and taps its row. */
    static DeviceActivity details(String email, Padlock p) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DrawerMainActivity main = Phone.signIn(email, PW);
        // Clears high security, since a PIN left by an earlier test would otherwise stop the
        // unlock taps.
        AppPreferences.getInstance(main).setHighSecurityLevel(false);          // no app PIN yet (the preferences outlive a test)
        // An out-of-range padlock is not waited on; otherwise the wait lasts until the list says
        // "Connected" and the app has a lock status of 0 or more.
        Phone.waitUntil("connected", () -> !p.isInRange() || Phone.texts(main).contains("Connected") && vm(p).lockStatus >= 0);
        Phone.tap(((RecyclerView) main.findViewById(R.id.rvList)).getChildAt(0).findViewById(R.id.flSwipeTopView));
        DeviceActivity details = (DeviceActivity) Phone.follow(main);
        // Puts the list in the background, so the details screen is the only one in front.
        Phone.front(main, false);
        return details;
    }

    /** What the app knows of the padlock (to wait on). */
    static MiterenViewModel vm(Padlock p) {
        // Looked up by the padlock's address each time it is called, so a wait sees fresh values.
        return new MiterenViewModel().findByUuid(p.getAddress());
    }

    static int icon(ImageView view) {
        // The drawable resource the image was created from, compared to `R.drawable` ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A finger's tap: down and up at the view's centre. */
    static void touch(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events use time 0, the view's centre as x and y, and no meta state.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        Phone.idle();
    }

    /** Waits for the dialog with this message and taps its positive button. */
    static AlertDialog ok(Activity activity, int message) throws Exception {
        AlertDialog dialog = Phone.dialogSaying(activity.getString(message));
        // Clicks the button directly and then idles, so the dialog's action runs before the caller
        // goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        return dialog;
    }

    /** Blue (progress) pixels of the signal gauge as drawn. */
    static int signal(View gauge) {
        // The gauge must already be laid out, because a zero width or height makes `createBitmap`
        // throw.
        Bitmap b = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(b));
        int n = 0;
        // Counts exact `Color.BLUE` pixels only; any other shade of the bar is not counted.
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == Color.BLUE) n++;
        return n;
    }

    @Test
    public void aRowOpensNamePhotoStateBatteryAndSignal() throws Exception {
        Padlock p = padlock(server, email, "fw-r1.6.20");
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        JsonObject edit = server.padlock(p.getDeviceUuid());
        // A 40×40 all-red photo is stored on the server before sign-in, so its centre pixel (20,
        // 20) must come back red.
        edit.addProperty("devicePicture", BitmapUtils.bitmapToString(photo));
        server.call("POST", "device/update", server.signIn(email, PW), null, edit);

        DeviceActivity details = details(email, p);
        DeviceDetailBinding screen = Phone.binding(details);
        assertEquals("Bike lock", screen.tvDeviceName.getText().toString());
        assertEquals("Connected", screen.tvAddress.getText().toString());
        assertEquals("77%", screen.tvName.getText().toString());
        assertEquals(Color.RED, ((RoundedDrawable) screen.rivImage.getDrawable()).getSourceBitmap().getPixel(20, 20));
        assertEquals(R.drawable.ic_padlock_locked_pink, icon(screen.ivPadlock));
        // The gauge is read before any signal reading, and must then grow more than fourfold after
        // the first one.
        int weak = signal(screen.dcpSignal);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the first signal reading: -60 dBm
        assertTrue(signal(screen.dcpSignal) > 4 * weak && weak > 0);
        p.setBattery(35);
        Phone.waitUntil("battery", () -> "35%".equals(screen.tvName.getText().toString()));
        Phone.screenshot(details, new File("target/screens/details.png"));
    }

    @Test
    public void tappingThePadlockOpensItAndClosingTheShackleLocksIt() throws Exception {
        Padlock p = padlock(server, email, "fw-r1.6.20");
        DeviceActivity details = details(email, p);
        ImageView padlock = ((DeviceDetailBinding) Phone.binding(details)).ivPadlock;
        Phone.tap(padlock);
        Phone.waitUntil("open", () -> !p.isLocked() && icon(padlock) == R.drawable.ic_padlock_unlocked_green);
        // Tapping the open padlock asks for a manual lock, and confirming it does not close the
        // shackle.
        Phone.tap(padlock);
        ok(details, R.string.dd_dialog_manual_lock);
        assertFalse(p.isLocked());
        // Closing the shackle is what turns the icon back to locked.
        p.closeShackle();
        Phone.waitUntil("locked", () -> icon(padlock) == R.drawable.ic_padlock_locked_pink);
    }

    @Test
    public void underHighSecurityThePinComesFirst() throws Exception {
        Padlock p = padlock(server, email, "fw-r1.6.20");
        DeviceActivity details = details(email, p);
        AppPreferences.getInstance(details).setHighSecurityLevel(true);      // the PIN set up earlier in the settings tab
        // The app PIN is set straight through the PIN library's lock.
        LockManager.getInstance().getAppLock().setPasscode("1357");
        Phone.tap(details.findViewById(R.id.ivPadlock));
        Activity pin = Phone.follow(details);
        assertTrue(pin instanceof PincodeActivity);
        for (String code : new String[] {"0246", "1357"}) {                 // a wrong PIN, then the right one
            assertFalse(pin.isFinishing());
            // `split("")` yields one digit per string, so "0246" taps `pin_code_button_0`, `_2`,
            // `_4` and `_6`.
            for (String pad : code.split("")) {
                touch(pin.findViewById(pin.getResources().getIdentifier("pin_code_button_" + pad, "id", pin.getPackageName())));
            }
        }
        // The right PIN finishes the PIN screen, but the padlock stays locked until its result
        // reaches the details screen.
        assertTrue(pin.isFinishing() && p.isLocked());
        Phone.returnResult(pin, details);
        Phone.waitUntil("open", () -> !p.isLocked());
        AppPreferences.getInstance(details).setHighSecurityLevel(false);
    }

    @Test
    public void theSoundButtonRingsThePadlockAndStopsIt() throws Exception {
        Padlock p = padlock(server, email, "fw-r1.6.20");
        DeviceDetailBinding screen = Phone.binding(details(email, p));
        Phone.tap(screen.rbSound);
        // The first tap sets the padlock's alert level to 1 and starts the ripple; the second tap
        // returns both to rest.
        Phone.waitUntil("ringing", () -> p.getAlertLevel() == 1 && screen.rbSound.isRippleAnimationRunning());
        Phone.tap(screen.rbSound);
        Phone.waitUntil("quiet", () -> p.getAlertLevel() == 0 && !screen.rbSound.isRippleAnimationRunning());
    }

    @Test
    public void theLinksOpenFindHistorySharingAndSettings() throws Exception {
        Padlock p = padlock(server, email, "fw-r1.6.20");
        DeviceActivity details = details(email, p);
        int[] links = {R.id.tvFind, R.id.tvHistory, R.id.tvSharing, R.id.tvLockSettings};
        // Parallel to `links`: the link at each index must start the screen class at the same
        // index.
        Class<?>[] screens = {FindDeviceActivity.class, HistoryActivity.class, SharingActivity.class, DeviceSettingActivity.class};
        for (int i = 0; i < links.length; i++) {
            Phone.tap(details.findViewById(links[i]));
            Intent next = shadowOf(details).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen is given the padlock's address under the "deviceUuid" extra.
            assertEquals(p.getAddress(), next.getStringExtra("deviceUuid"));
        }
    }

    @Test
    public void aSharedUserWithoutOwnerRightsGetsThePrivilegesDialog() throws Exception {
        String owner = Phone.newEmail();
        Padlock p = padlock(server, owner, "fw-r1.6.20");
        server.addUser("Lou", email, PW);
        JsonObject share = new JsonObject();
        share.addProperty("deviceUUID", p.getDeviceUuid());
        share.addProperty("sharedUserWithEmail", email);
        // Shared at security level 1 by a separate owner account, so the signed-in user has no
        // owner rights.
        share.addProperty("securityLevel", 1);
        server.call("POST", "share", server.signIn(owner, PW), null, share);

        DeviceActivity details = details(email, p);
        Phone.tap(details.findViewById(R.id.tvSharing));
        Phone.screenshot(details, ok(details, R.string.dd_dialog_privileges), new File("target/screens/details-privileges.png"));
        Phone.tap(details.findViewById(R.id.tvLockSettings));
        Activity settings = Phone.follow(details);
        // Both reset and rekey must be refused with the privileges dialog, and no screen may
        // start.
        for (int label : new int[] {R.id.tvResetMiteren, R.id.tvRekey}) {
            Phone.tap(settings.findViewById(label));
            ok(settings, R.string.dd_dialog_privileges);
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.finish();
        // Removing the active network makes the online-only unlock fail.
        shadowOf(details.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Phone.tap(details.findViewById(R.id.ivPadlock));                   // security level 1: a shared user unlocks online only
        ok(details, R.string.lock_security_message);
        assertTrue(p.isLocked());
        // The refusals send nothing to the padlock: it stays locked and was never rekeyed.
        assertEquals(0, p.getRekeyCount());
    }

    @Test
    public void awayFromThePadlockItsButtonSoundAndSettingsSaySoUntilItComesInRange() throws Exception {
        // Out of range from the start, so `details` returns without waiting for a connection.
        Padlock p = padlock(server, email, "fw-r1.6.20").outOfRange();
        DeviceActivity details = details(email, p);
        DeviceDetailBinding screen = Phone.binding(details);
        assertEquals("Not Connected", screen.tvAddress.getText().toString());
        assertEquals(View.GONE, screen.dcpSignal.getVisibility());
        assertEquals(R.drawable.ic_padlock_unlocked_navy, icon(screen.ivPadlock));
        // Each of these three controls must answer with the "requires connection" dialog instead
        // of acting.
        for (View v : new View[] {screen.ivPadlock, screen.rbSound, screen.tvLockSettings}) {
            Phone.tap(v);
            ok(details, R.string.dd_dialog_require_connection);
        }
        Phone.screenshot(details, new File("target/screens/details-offline.png"));
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(0, p.getAlertLevel());
        // Back in range, the status text, the gauge and the locked icon must all update without
        // reopening the screen.
        p.inRange();
        Phone.waitUntil("connected", () -> "Connected".equals(screen.tvAddress.getText().toString())
                && screen.dcpSignal.getVisibility() == View.VISIBLE && icon(screen.ivPadlock) == R.drawable.ic_padlock_locked_pink);
    }
}
