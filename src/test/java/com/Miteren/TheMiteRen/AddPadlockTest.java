/*
 * Walks the add-padlock flow end to end under Robolectric: a signed-in account, the list's add
 * entry, the optional tips, the setup intro, the Bluetooth search, naming and photo setup and
 * finally the button-code screen. A Padlock object acts as the device near the phone and the
 * server object records what the app sends, so each test checks both sides. Covered screens are
 * paused and stopped by hand in next and backTo, as a phone would do, and the stopped set keeps
 * each stop to once.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Miteren.TheMiteRen.binding.ConfirmDialogBinding;
import com.Miteren.TheMiteRen.binding.ListBinding;
import com.Miteren.TheMiteRen.binding.PhotoEditBinding;
import com.Miteren.TheMiteRen.binding.TipsDialogBinding;
import com.Miteren.TheMiteRen.binding.WelcomeBinding;
import com.Miteren.TheMiteRen.connection.HexUtil;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.util.BitmapUtils;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.device.ButtonCodeActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceIntroActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceSetupActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceSetupIntroActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceSetupSearchingActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a padlock: from the list's add button, through searching and setup, to its button code. */
@RunWith(RobolectricTestRunner.class)
public class AddPadlockTest {
    private final MiterenServer server = MiterenServer.start();
    private final Instrumentation phone = InstrumentationRegistry.getInstrumentation();
    /**
     * Each test instance gets its own e-mail, so the account signIn creates is new each time.
     */
    private final String email = Phone.newEmail();
    /**
     * Activities already paused and stopped by stop, so a screen covered twice is not stopped
     * twice; backTo removes the one it brings back.
     */
    private final Set<Activity> stopped = new HashSet<>();
    /** A new padlock, still on its factory key, taken out of its box next to the phone. */
    private Padlock padlock = new Padlock(mac(), "Miteren", Padlock.FACTORY_KEY, 90, "fw-r1.6.20");

    @Test
    public void addButtonOpensTheTipsWhileTheyAreOnThenTheSetupIntro() throws Exception {
        DrawerMainActivity main = signIn("Front gate");
        // With the tips turned on the first add shows DeviceIntroActivity; once they are
        // dismissed, the second add below goes straight to the setup intro.
        AppPreferences.getInstance(main).setShowDeviceIntro(true);      // the preferences outlive a test: as on a new phone
        Phone.tap(list(main).addButton);
        Activity tips = next(main);
        assertTrue(tips instanceof DeviceIntroActivity);
        Phone.tap(((TipsDialogBinding) Phone.binding(tips)).btnDismiss);
        Activity intro = Phone.follow(tips);
        assertTrue(intro instanceof DeviceSetupIntroActivity);
        Phone.screenshot(intro, new File("target/screens/add-setup-intro.png"));

        intro.onBackPressed();
        backTo(main, intro);
        Phone.tap(list(main).addButton);
        assertTrue(next(main) instanceof DeviceSetupIntroActivity);
    }

    @Test
    public void searchingFindsBondsAndChecksTheNewPadlockWithTheFactoryKey() throws Exception {
        // search presses the padlock's left button before Next, and the searching screen opens
        // setup once it has bonded and checked the factory key; the view model then reports
        // AUTHORIZED.
        Activity searching = search(openAdd(signIn()));
        Phone.screenshot(searching, new File("target/screens/add-searching.png"));
        Activity setup = next(searching);
        assertTrue(setup instanceof DeviceSetupActivity);
        assertTrue(padlock.isBonded() && padlock.isConnected());
        // The view model is looked up by the padlock's address, and the device uuid it stores must
        // equal the one the padlock reports.
        MiterenViewModel vm = new MiterenViewModel().findByUuid(padlock.getAddress());
        assertEquals("AUTHORIZED", vm.connectionState.get());
        assertEquals(padlock.getDeviceUuid(), vm.miteren.getDeviceUUID());
    }

    @Test
    public void searchingReturnsWithItsMessageForAPadlockAlreadyOwned() throws Exception {
        // A padlock whose key is no longer the factory key; the search must return to the intro
        // with the already-owned message.
        padlock = new Padlock(mac(), "Miteren", HexUtil.fromHex("0F1E2D3C4B5A69788796A5B4C3D2E1F0"), 90, "fw-r1.6.20");
        Activity intro = openAdd(signIn());
        returnsWith(intro, search(intro), R.string.dsi_connect_owned);
    }

    @Test
    public void searchingReturnsWithItsMessageWhenTheConnectionFails() throws Exception {
        Activity intro = openAdd(signIn());
        // The button press is seen while the padlock is in range; it then leaves range before
        // Next, so the connection attempt fails.
        padlock.pressLeftButton();
        Phone.idle();
        padlock.outOfRange();
        Phone.tap(((WelcomeBinding) Phone.binding(intro)).nextButton);
        returnsWith(intro, next(intro), R.string.dsi_connect_fail);
    }

    @Test
    public void stoppingTheSearchAsksFirst() throws Exception {
        Activity intro = openAdd(signIn());
        Phone.tap(((WelcomeBinding) Phone.binding(intro)).nextButton);
        Activity searching = next(intro);
        searching.onBackPressed();
        // Back does not leave the search directly but asks first; the negative button keeps the
        // screen open.
        AlertDialog ask = Phone.dialogSaying(searching.getString(R.string.dss_dialog_stop_msg));
        Phone.screenshot(searching, ask, new File("target/screens/add-stop-search.png"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertFalse(searching.isFinishing());

        searching.onBackPressed();
        Phone.dialogSaying(searching.getString(R.string.dss_dialog_stop_msg)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(searching.isFinishing());
        // Sixteen seconds of main-looper time pass, so delayed work from the stopped search has
        // run before the bond is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(padlock.isBonded());
    }

    @Test
    public void withoutLocationAccessTheIntroStillOpensTheSearchAndGoesBack() throws Exception {
        DrawerMainActivity main = signIn();
        // Location access is denied before the intro opens, so the intro's permission request is
        // the one read back below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity intro = openAdd(main);
        PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);   // the request was interrupted
        Phone.idle();
        // Without access the scanner must stay off, yet Next still opens the searching screen,
        // Back from it returns to the intro, and Back there finishes the intro.
        assertFalse("no access, no scan", App.getInstance().getAppComponent().getScanner().isScanning());
        Phone.tap(((WelcomeBinding) Phone.binding(intro)).nextButton);
        Activity searching = next(intro);
        assertTrue(searching instanceof DeviceSetupSearchingActivity);
        backTo(intro, searching);
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void setupRefusesAnEmptyName() throws Exception {
        Activity setup = next(search(openAdd(signIn())));
        // Done with the name left empty shows the name error and must neither rekey the padlock
        // nor open another screen.
        Phone.tap(((PhotoEditBinding) Phone.binding(setup)).doneButton);
        Phone.waitUntil("refusal", () -> Phone.texts(setup).contains(setup.getString(R.string.ds_error_name)));
        Phone.screenshot(setup, new File("target/screens/add-setup-empty-name.png"));
        assertEquals(0, padlock.getRekeyCount());
        assertFalse(setup.isFinishing());
        assertNull(shadowOf(setup).peekNextStartedActivity());
    }

    @Test
    public void setupRekeysThePadlockAndAddsItWithAPickedCroppedPhotoAndTheLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-37.8136);
        here.setLongitude(144.9631);
        // A last known GPS location lets setup attach coordinates; the server record must later
        // hold the same latitude and longitude to within 1e-6.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity setup = next(search(openAdd(signIn())));
        PhotoEditBinding form = Phone.binding(setup);
        Phone.type(form.nameEditText, "Bike shed");

        Phone.tap(form.photoImage);                                 // the gallery hands back a 300x200 red photo
        File picked = new File(setup.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request with the picked file, after which setup starts uCrop with
        // the next intent.
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(setup).getNextStartedActivity();
        Activity cropper = Phone.start(crop);                       // uCrop's own screen crops it square
        assertTrue(cropper instanceof UCropActivity);
        shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Phone.waitUntil("cropped", cropper::isFinishing);
        // uCrop's result code and intent are handed back to setup by hand, as the returning screen
        // would deliver them.
        shadowOf(setup).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Phone.idle();

        Phone.tap(form.doneButton);
        // Setup is done once it opens the next screen; by then the server holds the padlock under
        // this user's id, rekeyed once, with the padlock's new key as its passcode.
        Phone.waitUntil("back to the list", () -> shadowOf(setup).peekNextStartedActivity() != null);
        JsonObject added = server.padlock(padlock.getDeviceUuid());
        assertEquals(server.user(email).get("_id").getAsString(), added.get("userId").getAsString());
        assertEquals("Bike shed", added.get("name").getAsString());
        assertEquals(-37.8136, added.get("latitude").getAsDouble(), 1e-6);
        assertEquals(144.9631, added.get("longitude").getAsDouble(), 1e-6);
        assertEquals(1, padlock.getRekeyCount());
        assertEquals(HexUtil.toHex(padlock.getKey()), added.get("passcode").getAsString());
        // The stored picture is decoded back: the crop must have made it square, and its centre
        // pixel must still be close to pure red after compression.
        Bitmap picture = BitmapUtils.stringToBitmap(added.get("devicePicture").getAsString());
        assertEquals(picture.getWidth(), picture.getHeight());
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
    }

    @Test
    public void withoutPlayServicesTheSetupAddsThePadlockWithoutAPlace() throws Exception {
        Activity setup = next(search(openAdd(signIn())));
        ((App) setup.getApplication()).googleConnected = false;
        PhotoEditBinding form = Phone.binding(setup);
        Phone.type(form.nameEditText, "Bike shed");
        Phone.tap(form.doneButton);
        Phone.waitUntil("back to the list", () -> shadowOf(setup).peekNextStartedActivity() != null);
        JsonObject added = server.padlock(padlock.getDeviceUuid());
        assertEquals("Bike shed", added.get("name").getAsString());
        assertEquals(0, added.get("latitude").getAsDouble() + added.get("longitude").getAsDouble(), 0);
        assertEquals(1, padlock.getRekeyCount());
    }

    @Test
    public void theNewPadlockJoinsTheListWithItsOwnKeyAndButtonCode() throws Exception {
        DrawerMainActivity main = signIn();
        Phone.screenshot(main, new File("target/screens/add-empty-list.png"));
        Activity intro = openAdd(main);
        Activity searching = search(intro);
        Activity setup = next(searching);
        PhotoEditBinding form = Phone.binding(setup);
        Phone.type(form.nameEditText, "Bike shed");
        // Picks one of the built-in placeholder pictures instead of a photo; its stored picture is
        // checked to be 200 pixels wide at the end.
        Phone.tap(form.placeholderImage2);
        Phone.screenshot(setup, new File("target/screens/add-setup.png"));
        Phone.tap(form.doneButton);
        Phone.waitUntil("back to the list", () -> shadowOf(setup).peekNextStartedActivity() != null);
        // Setup returns to DrawerMainActivity; the screens above the list are then closed so the
        // list resumes and shows the new name.
        assertEquals(DrawerMainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        backTo(main, setup, searching, intro);
        assertTrue(Phone.texts(main).contains("Bike shed"));

        Activity code = next(main);                                 // the list asks for its button code
        assertTrue(code instanceof ButtonCodeActivity);
        ConfirmDialogBinding pads = Phone.binding(code);
        // Each pad gets a touch down and up; Save shows the sequence for confirmation, and the
        // negative button clears it for another try.
        press(pads.btnLeft, pads.btnLeft, pads.btnRight);
        Phone.tap(pads.btnSave);
        Phone.dialogSaying("Left -> Left -> Right").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // restart
        Phone.idle();
        press(pads.btnRight, pads.btnLeft, pads.btnLeft);
        Phone.tap(pads.btnSave);
        AlertDialog confirm = Phone.dialogSaying("Right -> Left -> Left");
        Phone.screenshot(code, confirm, new File("target/screens/add-button-code.png"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil("code set", code::isFinishing);
        // The padlock holds the second, confirmed sequence as the six bytes shown, and the same
        // first three values must unlock it once its shackle is closed.
        assertArrayEquals(new byte[] {0, 1, 2, 0, 0, 0}, padlock.getButtonCode());
        backTo(main, code);
        Phone.screenshot(main, new File("target/screens/add-list.png"));
        padlock.closeShackle();
        assertTrue(padlock.unlockWithButtonCode((byte) 0, (byte) 1, (byte) 2));
        JsonObject added = server.padlock(padlock.getDeviceUuid());
        assertEquals(HexUtil.toHex(padlock.getKey()), added.get("passcode").getAsString());
        assertEquals(200, BitmapUtils.stringToBitmap(added.get("devicePicture").getAsString()).getWidth());
    }

    // ----- what a person does, and what the phone does around it -----

    /** Signs in to an account holding the named padlocks and looks at the list until its first scan is over. */
    private DrawerMainActivity signIn(String... padlocks) throws Exception {
        // Adds the account and one padlock per name, each with a random address made lowercase and
        // colon-free as its uuid.
        server.addUser("Cy Dee", email, "Secret1");
        for (String name : padlocks) server.addPadlock(email, "Secret1", mac().replace(":", "").toLowerCase(), name, "00112233445566778899AABBCCDDEEFF");
        // Grants location, camera and storage up front, so no test meets a permission prompt
        // unless it denies one itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        // Sixteen seconds of main-looper time pass before the new padlock comes into range, so it
        // first appears after the list's opening scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        padlock.inRange();
        return main;
    }

    private static ListBinding list(DrawerMainActivity main) {
        // findBinding walks up from the RecyclerView to the view that the list's ListBinding is
        // bound to.
        return DataBindingUtil.findBinding(main.findViewById(R.id.rvList));
    }

    /** Taps add (the empty list's text while there is no padlock) and reads the tips when they come. */
    private Activity openAdd(DrawerMainActivity main) throws Exception {
        ListBinding list = list(main);
        // The add button is only visible while the list holds padlocks; on an empty list the
        // empty-view text opens the same flow.
        Phone.tap(list.addButton.getVisibility() == View.VISIBLE ? list.addButton : list.tvEmptyView);
        Activity screen = next(main);
        if (screen instanceof DeviceIntroActivity) {
            Phone.screenshot(screen, new File("target/screens/add-tips.png"));
            Phone.tap(((TipsDialogBinding) Phone.binding(screen)).btnDismiss);
            screen = Phone.follow(screen);
        }
        return screen;
    }

    /** Presses the padlock's button as the screen asks, then Next. */
    private Activity search(Activity intro) throws Exception {
        // The intro asks for the button press before Next, and idle lets the press be handled
        // before the tap.
        padlock.pressLeftButton();
        Phone.idle();
        Phone.tap(((WelcomeBinding) Phone.binding(intro)).nextButton);
        return next(intro);
    }

    /** The searching screen closes with its message, which the setup intro shows. */
    private void returnsWith(Activity intro, Activity searching, int message) throws Exception {
        FindTest.passTime("search over", searching::isFinishing);     // a failed bond ends after a while
        // The searching screen's result code and intent are handed to the intro by hand, under the
        // intent that started the search, before the intro resumes and shows the message.
        shadowOf(intro).receiveResult(searching.getIntent(), shadowOf(searching).getResultCode(), shadowOf(searching).getResultIntent());
        backTo(intro, searching);
        Phone.waitUntil("message", () -> Phone.texts(intro).contains(intro.getString(message)));
        // The screenshot is named after the message's resource entry, so each failure case gets
        // its own file.
        Phone.screenshot(intro, new File("target/screens/add-" + intro.getResources().getResourceEntryName(message) + ".png"));
    }

    /** Presses the screen's pads one after another. */
    private static void press(View... pads) {
        for (View pad : pads) {
            // Each pad receives a down then an up event, as a tap delivers them, and idle
            // afterwards runs what the presses posted.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        Phone.idle();
    }

    /** Waits for the screen the given one opens; the given one is covered and stops, as on a phone. */
    private Activity next(Activity from) throws Exception {
        // Polls until the screen has started something; follow then creates that activity, and the
        // source is stopped unless it is finishing, as a phone does when a screen is covered.
        Phone.waitUntil("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Activity to = Phone.follow(from);
        if (!from.isFinishing()) stop(from);
        return to;
    }

    /** The screens above closed (or were cleared); the one below comes to the front again. */
    private void backTo(Activity below, Activity... above) {
        for (Activity a : above) {
            // Each screen above is finished if it is not already, and stopped once; the one below
            // then gets restart, start and resume as on coming back to the front, and leaves the
            // stopped set so it can be stopped again.
            if (!a.isFinishing()) a.finish();
            stop(a);
        }
        phone.callActivityOnRestart(below);
        phone.callActivityOnStart(below);
        phone.callActivityOnResume(below);
        stopped.remove(below);
        Phone.idle();
    }

    private void stop(Activity a) {
        // Set.add returns false for an activity already stopped, so pause and stop run once per
        // covering.
        if (stopped.add(a)) {
            phone.callActivityOnPause(a);
            phone.callActivityOnStop(a);
        }
    }

    private static String mac() {
        byte[] b = new byte[3];
        new Random().nextBytes(b);
        // Three random bytes as hex get a colon after every pair but the last, because the
        // lookahead skips the final pair: "xxyyzz" becomes "xx:yy:zz", giving C0:FF:EE:xx:yy:zz.
        return "C0:FF:EE:" + HexUtil.toHex(b).replaceAll("(..)(?!$)", "$1:");
    }
}
