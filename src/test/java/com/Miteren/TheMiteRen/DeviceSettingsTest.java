/*
 * Drives a padlock's settings screen through Robolectric as a person would tap it, then checks
 * what reached the server's record and the simulated padlock. Each test first calls open, which
 * fills p, details, settings and form in that order; save and saved depend on those fields. save
 * follows the confirmation screen through its 1.5 s delay and returns its result, and that
 * returned result is what finishes the settings screen. The helpers padlock, details, vm, touch,
 * ok and PW are used unqualified and come in through the static import of DeviceDetailsTest.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.Miteren.TheMiteRen.binding.AlertSettingsBinding;
import com.Miteren.TheMiteRen.binding.ConfirmDialogBinding;
import com.Miteren.TheMiteRen.connection.HexUtil;
import com.Miteren.TheMiteRen.util.BitmapUtils;
import com.Miteren.TheMiteRen.view.activity.device.ActionConfirmActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceSettingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static com.Miteren.TheMiteRen.DeviceDetailsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A padlock's settings (DeviceSettingActivity), opened from its details as a person taps, against the padlock and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts its own server and
     * uses a fresh account address.
     */
    final MiterenServer server = MiterenServer.start();
    final String email = Phone.newEmail();
    /**
     * The four fields below stay null until open has run.
     */
    Padlock p;
    DeviceActivity details;
    DeviceSettingActivity settings;
    AlertSettingsBinding form;

    /** Signs in with a padlock of this firmware, opens its details and taps Settings. */
    void open(String firmware) throws Exception {
        // Registers the padlock under this test's account, so the details screen shows it after
        // sign-in.
        p = padlock(server, email, firmware);
        details = details(email, p);
        Phone.tap(details.findViewById(R.id.tvLockSettings));
        // The cast holds only if the Settings tap started DeviceSettingActivity; Phone.follow
        // returns the activity the details screen started.
        settings = (DeviceSettingActivity) Phone.follow(details);
        // details leaves the front while settings shows; the first test brings it back with true
        // to see the saved name.
        Phone.front(details, false);
        form = Phone.binding(settings);
    }

    /** Taps Save: the confirmation screen says "Saved", closes after 1.5 s, and the settings close with it. */
    void save() throws Exception {
        Phone.tap(form.saveButton);
        // Peeking does not consume the started intent, so Phone.follow on the next line can still
        // take it.
        Phone.waitUntil("saved", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Activity confirm = Phone.follow(settings);
        assertTrue(confirm instanceof ActionConfirmActivity && Phone.texts(confirm).contains(confirm.getString(R.string.ac_field_save)));
        // Running 1.5 s of simulated time on the main looper lets the confirmation screen's
        // delayed close fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The confirmation's result is what makes settings finish, which the next assertion
        // checks.
        Phone.returnResult(confirm, settings);
        assertTrue(settings.isFinishing());
    }

    /**
     * Fetches the server's stored record afresh on every call, so it reflects only what the app
     * sent before the call.
     */
    JsonObject saved() {
        return server.padlock(p.getDeviceUuid());
    }

    @Test
    public void nameAndPhotoToneAndSensitivityAreSavedAndTheToneRingsOnThePadlock() throws Exception {
        open("fw-r1.6.20");
        assertEquals(View.GONE, form.tsaGroup.getVisibility());            // TSA access needs newer firmware
        Phone.type(form.nameEditText, "Shed door");
        // Permissions are granted first, so the photo tap is expected to start an activity for a
        // result, which the picker answer below takes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.tap(form.changePhotoLabel);
        File picked = new File(settings.getCacheDir(), "picked.png");      // the gallery hands back a square picture
        // A solid 64×64 green square: any pixel, such as (32, 32) checked after saving, must still
        // be Color.GREEN after the trip through the server.
        Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG at quality 100 is lossless, so the colour survives exactly.
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first pending request is the gallery; its answer carries the picked file's URI.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // uCrop's screen keeps the square as it is and answers
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Phone.tap(form.tone2Label);
        Phone.tap(form.highSensitivityLabel);
        // The check marks appear only when tone 2 and high sensitivity are selected.
        assertTrue(form.tone2Check.getVisibility() == View.VISIBLE && form.highSensitivityCheck.getVisibility() == View.VISIBLE);
        Phone.screenshot(settings, new File("target/screens/settings.png"));
        save();

        assertEquals("Shed door", saved().get("name").getAsString());
        // Tone 2 is stored as 2 and high sensitivity as alertLevel 2; the alert-switch test shows
        // low sensitivity stored as 1.
        assertEquals(2, saved().get("tone").getAsInt());
        assertEquals(2, saved().get("alertLevel").getAsInt());
        // The stored picture is a string, decoded back into a bitmap to compare a pixel.
        assertEquals(Color.GREEN, BitmapUtils.stringToBitmap(saved().get("devicePicture").getAsString()).getPixel(32, 32));
        // Bringing details back to the front lets it show the new name.
        Phone.front(details, true);
        assertTrue(Phone.texts(details).contains("Shed door"));
        Phone.tap(details.findViewById(R.id.rbSound));
        // The padlock reports the saved alert level once the sound button has reached it.
        Phone.waitUntil("rings with tone 2", () -> p.getAlertLevel() == 2);
        Phone.screenshot(details, new File("target/screens/settings-saved-details.png"));
    }

    @Test
    public void aTypedNameTakesTheBrandCasingAndAnEmptyNameAndTheServersRefusalAreShown() throws Exception {
        open("fw-r1.6.20");
        Phone.type(form.nameEditText, "miteren");
        // Lower-case input is rewritten as it is typed, e.g. "miteren" becomes "MiteRen".
        assertEquals("the brand's casing", "MiteRen", form.nameEditText.getText().toString());
        // Spaces alone count as an empty name.
        Phone.type(form.nameEditText, "  ");
        Phone.tap(form.saveButton);
        Phone.waitUntil("refusal", () -> Phone.texts(settings).contains(settings.getString(R.string.lsa_error_name)));
        Phone.screenshot(settings, new File("target/screens/settings-empty-name.png"));
        // No confirmation screen starts for a refused name.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // "Bike lock" is the name the padlock was registered with, so the server record is
        // unchanged.
        assertEquals("Bike lock", saved().get("name").getAsString());

        Phone.type(form.nameEditText, "Gate");
        // Expiring the session makes the server refuse the next save, and the app shows that
        // refusal as a dialog.
        server.expireSessions(email);
        Phone.tap(form.saveButton);
        Phone.screenshot(settings, Phone.dialogSaying("Your session has expired, please sign in again"), new File("target/screens/settings-refused.png"));
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The view model keeps the old name when the server refuses.
        assertEquals("Bike lock", vm(p).name.get());
    }

    @Test
    public void theAlertSwitchesDecideWhatHappensWhenThePadlockIsLeftBehind() throws Exception {
        open("fw-r1.6.20");
        Phone.tap(form.offLabel);
        // With the alert off, the phone-alert switch is hidden.
        assertEquals(View.GONE, form.phoneAlertSwitch.getVisibility());
        Phone.tap(form.lowSensitivityLabel);
        // Choosing low sensitivity shows the switch, and both alert switches start switched on.
        assertTrue(form.phoneAlertSwitch.isShown() && form.phoneAlertSwitch.isChecked() && form.miterenAlertSwitch.isChecked());
        Phone.tap(form.phoneAlertSwitch);                                   // no alert on the phone, the padlock still sounds
        save();
        // Low sensitivity is stored as alertLevel 1.
        assertEquals(1, saved().get("alertLevel").getAsInt());
        p.setRssi(-110);                                                    // the owner walks away
        // Twenty simulated seconds give the app time to notice the weak signal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Phone.waitUntil("padlock sounds", () -> p.getAlertLevel() == 1);
        // With the phone alert switched off, no notification is posted even though the padlock
        // sounds.
        assertEquals(0, shadowOf(settings.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void tsaAccessIsSwitchedOnThePadlockAfterTheWarning() throws Exception {
        // Firmware fw-r2.0.0 shows the TSA group that fw-r1.6.20 hides.
        open("fw-r2.0.0");
        assertTrue(form.tsaSwitch.isShown() && form.tsaSwitch.isChecked());
        Phone.tap(form.tsaSwitch);
        AlertDialog warning = Phone.dialogSaying(settings.getString(R.string.tsa_warning_message));
        // Nothing is written to the padlock before the warning is confirmed.
        assertEquals(0, p.getSettings());
        ok(settings, R.string.tsa_warning_message);
        // Settings value 1 is the padlock's TSA-off state; the warning closes once it is written.
        Phone.waitUntil("TSA off", () -> p.getSettings() == 1 && !warning.isShowing());
        Phone.tap(form.tsaSwitch);
        // Switching back on shows no warning and writes 0 directly.
        Phone.waitUntil("TSA on", () -> p.getSettings() == 0);
    }

    @Test
    public void aeroplaneModeSendsTheChosenTimeAfterTheConfirmation() throws Exception {
        open("fw-r1.6.20");
        Phone.tap(form.airModeLabel);
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = times.getListView();
        // Four durations are offered; the item at position 2 is the 12-hour one.
        assertEquals(4, list.getCount());
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));      // 12 hours
        Phone.screenshot(settings, times, new File("target/screens/settings-aeroplane.png"));
        times.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The time is sent only after the second confirmation.
        assertEquals(0, p.getShutdownTime());
        ok(settings, R.string.lsa_aeroplane_confirm_msg);
        // 720 minutes is 12 hours; the padlock then drops its connection and leaves range.
        Phone.waitUntil("radio off", () -> p.getShutdownTime() == 720 && !p.isConnected() && !p.isInRange());
    }

    @Test
    public void theButtonCodeIsWrittenToThePadlock() throws Exception {
        open("fw-r1.6.20");
        Phone.tap(form.rekeyLabel);                                         // "Change button code"
        Activity code = Phone.follow(settings);
        // settings leaves the front while the button-code screen shows.
        Phone.front(settings, false);
        ConfirmDialogBinding pads = Phone.binding(code);
        // Enters left, left, right on the code screen's pads.
        for (View pad : new View[] {pads.btnLeft, pads.btnLeft, pads.btnRight}) touch(pad);
        Phone.tap(pads.btnSave);
        // The confirmation spells out the entered sequence before anything is written.
        AlertDialog confirm = Phone.dialogSaying("Left -> Left -> Right");
        Phone.screenshot(code, confirm, new File("target/screens/button-code.png"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitUntil("written", code::isFinishing);
        // The padlock's own check refuses the pair (1, 2) and accepts (2, 1) after the write.
        assertFalse(p.unlockWithButtonCode((byte) 1, (byte) 2));
        assertTrue(p.unlockWithButtonCode((byte) 2, (byte) 1));
    }

    @Test
    public void resettingThePadlockGivesItANewKeyVerifiesItAndUnlinksItsShares() throws Exception {
        open("fw-r1.6.20");
        // A share to another account is made first, so unlinking shares can be checked after the
        // reset.
        JsonObject share = new JsonObject();
        share.addProperty("deviceUUID", p.getDeviceUuid());
        share.addProperty("sharedUserWithEmail", Phone.newEmail());
        server.call("POST", "share", server.signIn(email, PW), null, share);
        // The key before the reset, as hex, to compare after.
        String oldKey = HexUtil.toHex(p.getKey());
        Phone.tap(form.resetMiterenLabel);
        ok(settings, R.string.lsa_rekey_msg);
        // One rekey on the padlock means the new key was written.
        Phone.waitUntil("new key", () -> p.getRekeyCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the verify read follows 2 s later
        Phone.waitUntil("reset", () -> Phone.texts(settings).contains(settings.getString(R.string.lsa_rekey_success)));
        Phone.screenshot(settings, new File("target/screens/settings-reset.png"));
        String newKey = HexUtil.toHex(p.getKey());
        assertFalse(newKey.equalsIgnoreCase(oldKey));
        // Hex comparison ignores case, as the two sides may format hex differently.
        assertTrue(newKey.equalsIgnoreCase(saved().get("passcode").getAsString()));
        // The reset leaves no shares for the padlock on the server.
        assertEquals(0, server.call("GET", "share/" + p.getDeviceUuid(), server.signIn(email, PW), null, null).getAsJsonArray().size());
    }
}
