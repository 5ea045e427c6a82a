/*
 * Covers sharing a padlock end to end against the stub server: before each test there is an owner
 * account, a second account and one padlock on the owner. Tests seed or change shares directly
 * through the server's REST calls, then sign in and move from the padlock list to the device
 * details, the sharing list, a share's detail and the confirmation, following each step with
 * Phone.follow. After a UI action the test asks the server for the padlock's shares with the
 * owner's sign-in, so assertions check what was really sent. Results going back down the screen
 * stack are handed over by hand in backTo.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Miteren.TheMiteRen.binding.ShareBinding;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.device.ActionConfirmActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceActivity;
import com.Miteren.TheMiteRen.view.activity.sharing.SharingActivity;
import com.Miteren.TheMiteRen.view.activity.sharing.SharingDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a padlock: its sharers, revoking, adding and editing a share, and what the shared account sees. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * Built with the test object, before the setup adds accounts and the padlock to it.
     */
    private final MiterenServer server = MiterenServer.start();
    /**
     * New addresses for each test object: owner holds the padlock, pat is the account it gets
     * shared with.
     */
    private final String owner = Phone.newEmail();
    private final String pat = Phone.newEmail();
    /**
     * Set in the setup; share() and sharers() both key on it.
     */
    private String uuid;

    /** Olga's padlock "Shed" (out of range; the phone's Bluetooth is on) and Pat's account. */
    @Before
    public void ownerWithPadlock() {
        // Granted on the application's shadow before any screen starts, so the screens find it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        uuid = new Padlock("C0FFEE" + owner.substring(1, 7), "Miteren", Padlock.FACTORY_KEY, 80, "fw-r1.6.20").getDeviceUuid();
        server.addUser("Olga", owner, "Secret1");
        server.addUser("Pat", pat, "Secret1");
        // Registered under the name Shed, which the list checks below look for.
        server.addPadlock(owner, "Secret1", uuid, "Shed", "00112233445566778899aabbccddeeff");
    }

    @Test
    public void revokingASharerAfterConfirmingRefreshesTheList() throws Exception {
        String sam = Phone.newEmail();
        // Rights 1 for pat, 0 for the second address; share() turns rights 0 into an owner flag of
        // 1.
        share(pat, 1, "");
        share(sam, 0, "");
        SharingActivity sharing = (SharingActivity) openSharing(owner);
        Phone.waitUntil("sharers", () -> Phone.texts(sharing).containsAll(java.util.Arrays.asList(pat, sam)));
        Phone.screenshot(sharing, new File("target/screens/sharers.png"));

        String ask = sharing.getString(R.string.sa_dialog_revoke_confirmation);
        // Row 0 is pat's share, the one the confirmed revoke below removes.
        Phone.tap(row(sharing, 0).findViewById(R.id.btnRevoke));
        // The negative button cancels, so the server still holds both shares.
        Phone.dialogSaying(ask).getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(2, sharers().size());
        Phone.tap(row(sharing, 0).findViewById(R.id.btnRevoke));
        // The positive button revokes; the list refreshes after the server answers, hence the wait
        // for pat's row to go.
        Phone.dialogSaying(ask).getButton(BUTTON_POSITIVE).performClick();
        Phone.waitUntil("row gone", () -> !Phone.texts(sharing).contains(pat));
        assertTrue(Phone.texts(sharing).contains(sam));
        assertEquals(1, sharers().size());
    }

    @Test
    public void addingASharerWithPickedExpirySendsItAndEndsOnTheConfirmation() throws Exception {
        // Runs in the zone FindTest sets and puts the earlier default back in finally, so the
        // formats and calendar share one zone and later tests keep theirs.
        TimeZone zone = FindTest.inDarwin();
        try {
            addWithPickedExpiry();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void addWithPickedExpiry() throws Exception {
        SharingActivity sharing = (SharingActivity) openSharing(owner);
        // The add button is tapped only after the list has loaded.
        Phone.waitUntil("list", () -> sharing.findViewById(R.id.pb).getVisibility() == View.GONE);
        Phone.tap(sharing.findViewById(R.id.flAction));
        SharingDetailActivity detail = (SharingDetailActivity) Phone.follow(sharing);
        ShareBinding form = Phone.binding(detail);
        Phone.type(form.etName, "Pat");
        Phone.type(form.etEmail, pat);
        // High security and limited rights reach the server as securityLevel 1 and
        // accessRightsFlag 2, checked below.
        Phone.tap(form.tvSecurityHigh);
        Phone.tap(form.tvPrivilegesLimited);
        // The expiry field shows local time as dd/MM/yy HH:mm; it is parsed back in the same
        // default zone.
        long shown = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).parse(form.etExpiry.getText().toString()).getTime();
        // Limited rights fill the expiry with now plus 1,800,000 ms, 30 minutes; the 120,000 ms
        // slack covers the seconds the field drops and the test's own run time.
        assertTrue("limited starts at half an hour from now", Math.abs(System.currentTimeMillis() + 1_800_000 - shown) < 120_000);
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, 3);
        // Three days ahead at 18:30:00 local, with milliseconds zeroed too, since the pickers
        // choose only down to the minute and the sent instant must match exactly.
        until.set(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH), 18, 30, 0);
        until.set(Calendar.MILLISECOND, 0);
        Phone.tap(form.etExpiry);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based and the picker takes them that way, so the values pass
        // straight through.
        date.updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker; the idle lets it show before it is read as
        // the latest dialog.
        Phone.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(BUTTON_POSITIVE).performClick();
        Phone.screenshot(detail, new File("target/screens/sharing-detail.png"));

        Phone.tap(form.btnShare);
        // The confirmation opens only after the server answers, so the test waits for the started
        // intent.
        Phone.waitUntil("confirmation", () -> shadowOf(detail).peekNextStartedActivity() != null);
        ActionConfirmActivity confirm = (ActionConfirmActivity) Phone.follow(detail);
        Phone.screenshot(confirm, new File("target/screens/sharing-sent.png"));
        assertTrue(Phone.texts(confirm).contains(confirm.getString(R.string.ac_field_sent)));
        // This is the padlock's only share, so index 0 is the one just added.
        JsonObject sent = sharers().get(0).getAsJsonObject();
        // The expected expiry is the same instant written in ISO form in UTC, as the server gives
        // it back.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Six fields joined with spaces and compared at once, so a failure shows all of them;
        // masterKey is the key the setup registered with the padlock.
        assertEquals("Pat " + pat + " 2 1 00112233445566778899aabbccddeeff " + utc.format(until.getTime()),
                String.join(" ", text(sent, "sharerName"), text(sent, "sharedUserWithEmail"), text(sent, "accessRightsFlag"),
                        text(sent, "securityLevel"), text(sent, "masterKey"), text(sent, "expiryDate")));
        // The start date is set at send time, so only its presence is checked.
        assertFalse(text(sent, "startDate").isEmpty());

        backTo(sharing, detail, confirm);
        Phone.waitUntil("new row", () -> Phone.texts(sharing).contains(pat));
    }

    @Test
    public void editingASharerChangesItsRightsAndTheInfoDialogsOpen() throws Exception {
        // Seeded with rights 2 and a far-future expiry, ready to be edited.
        share(pat, 2, "2099-01-01T00:00:00.000Z");
        SharingActivity sharing = (SharingActivity) openSharing(owner);
        Phone.waitUntil("sharers", () -> Phone.texts(sharing).contains(pat));
        Phone.tap(row(sharing, 0));
        SharingDetailActivity detail = (SharingDetailActivity) Phone.follow(sharing);
        ShareBinding form = Phone.binding(detail);
        assertEquals("Pat", form.etName.getText().toString());
        // A null key listener means the address cannot be typed over when editing an existing
        // share.
        assertNull(form.etEmail.getKeyListener());
        Phone.tap(form.ivPrivilegesInfo);
        Dialog privileges = ShadowDialog.getLatestDialog();
        assertTrue(privileges.isShowing());
        Phone.screenshot(detail, privileges, new File("target/screens/sharing-privileges-info.png"));
        privileges.dismiss();
        Phone.tap(form.ivSecurityInfo);
        // The second info icon opens a different dialog from the first.
        assertNotSame(privileges, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        Phone.tap(form.tvPrivilegesOwner);
        // Owner rights hide the expiry field.
        assertEquals(View.GONE, form.tilExpiresIn.getVisibility());
        Phone.tap(form.btnShare);
        Phone.waitUntil("confirmation", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertTrue(Phone.follow(detail) instanceof ActionConfirmActivity);
        JsonObject edited = sharers().get(0).getAsJsonObject();
        // Owner rights go out as accessRightsFlag 0 with isOwnerFlag 1, the same pair share()
        // builds for rights 0.
        assertEquals("0 1", text(edited, "accessRightsFlag") + " " + text(edited, "isOwnerFlag"));
    }

    @Test
    public void anEmptyNameABadEmailAndTheServersRefusalAreShown() throws Exception {
        SharingActivity sharing = (SharingActivity) openSharing(owner);
        Phone.tap(sharing.findViewById(R.id.flAction));
        SharingDetailActivity detail = (SharingDetailActivity) Phone.follow(sharing);
        ShareBinding form = Phone.binding(detail);
        // The name stays empty and the address is one the form refuses, so both errors should
        // show.
        Phone.type(form.etEmail, "pat@example");
        Phone.tap(form.btnShare);
        // Both errors share one text view: the name error, a line break, then the e-mail error.
        assertTrue(Phone.texts(detail).contains(detail.getString(R.string.sd_error_name) + "\n" + detail.getString(R.string.sd_error_email)));
        Phone.screenshot(detail, new File("target/screens/sharing-refused.png"));

        Phone.type(form.etName, "Me");
        // The owner's own address passes the form checks; the refusal then comes back from the
        // server as a dialog naming that address.
        Phone.type(form.etEmail, owner);
        Phone.tap(form.btnShare);
        Phone.dialogSaying("This padlock already belongs to " + owner);
        // No confirmation was started and the server stored no share.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(0, sharers().size());
    }

    @Test
    public void theSharedAccountSeesThePadlockWithItsRightsUntilRevoked() throws Exception {
        // The share's server id is kept so the owner can revoke it later straight through the
        // server.
        String id = text(share(pat, 1, ""), "_id");
        DrawerMainActivity main = Phone.signIn(pat, "Secret1");
        assertTrue(Phone.texts(main).contains("Shed"));
        DeviceActivity device = openDetails(main);
        Phone.tap(device.findViewById(R.id.tvSharing));
        // With rights 1, tapping sharing shows the privileges dialog instead of opening the list;
        // the screenshot captures it over the device screen.
        Phone.screenshot(device, Phone.dialogSaying(device.getString(R.string.dd_dialog_privileges)), new File("target/screens/shared-no-rights.png"));

        // Revoked as the owner with a DELETE on the share's id; reload then fetches the list
        // again.
        server.call("DELETE", "share/" + id, server.signIn(owner, "Secret1"), null, null);
        assertFalse(Phone.texts(reload(main)).contains("Shed"));
    }

    @Test
    public void anOwnerRightsShareOpensSharingAndAnExpiredOneLeavesTheList() throws Exception {
        // Rights 0 are owner rights, so pat can open the sharing list.
        share(pat, 0, "");
        assertTrue(openSharing(pat) instanceof SharingActivity);
        String kim = Phone.newEmail();
        server.addUser("Kim", kim, "Secret1");
        JsonObject ended = share(kim, 2, "2099-01-01T00:00:00.000Z");
        DrawerMainActivity main = Phone.signIn(kim, "Secret1");
        assertTrue(Phone.texts(main).contains("Shed"));
        // The share object the server returned, _id included, is posted back with an expiry in the
        // past.
        ended.addProperty("expiryDate", "2020-01-01T00:00:00.000Z");
        server.call("POST", "share/update", server.signIn(owner, "Secret1"), null, ended);
        assertFalse(Phone.texts(reload(main)).contains("Shed"));
    }

    /** Signs in, opens the first padlock's details and taps sharing; the screen that opens. */
    private Activity openSharing(String email) throws Exception {
        DeviceActivity device = openDetails(Phone.signIn(email, "Secret1"));
        Phone.tap(device.findViewById(R.id.tvSharing));
        return Phone.follow(device);
    }

    private static DeviceActivity openDetails(DrawerMainActivity main) throws Exception {
        // The tap goes to the row's flSwipeTopView, the part that opens the device details.
        Phone.tap(row(main, 0).findViewById(R.id.flSwipeTopView));
        return (DeviceActivity) Phone.follow(main);
    }

    private static View row(Activity activity, int position) {
        // Only rows already laid out have a view holder, so callers wait for the list before
        // asking for a position.
        return ((RecyclerView) activity.findViewById(R.id.rvList)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Leaves the padlock list for settings and comes back, which loads it again. */
    private static DrawerMainActivity reload(DrawerMainActivity main) throws Exception {
        Phone.tap(main.findViewById(R.id.navigation_settings));
        Phone.tap(main.findViewById(R.id.navigation_miteren));
        Phone.waitUntil("padlock list", () -> main.findViewById(R.id.pb).getVisibility() == View.GONE);
        return main;
    }

    /** The confirmation's time passes; it and then the detail screen hand their results back, as Android does. */
    private static void backTo(SharingActivity sharing, SharingDetailActivity detail, Activity confirm) {
        // Moves the main looper's clock on by 1500 ms without real waiting, so steps the
        // confirmation posted with a delay run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Phone.returnResult(confirm, detail);
        // The detail screen closes once it gets the confirmation's result, and its own result then
        // goes to the list.
        assertTrue(detail.isFinishing());
        Phone.returnResult(detail, sharing);
    }

    /**
     * Posts a share as the owner straight to the server; rights 0 also sets isOwnerFlag 1, any
     * other value 0, and an empty expiry is sent as an empty string.
     */
    private JsonObject share(String email, int rights, String expiry) {
        JsonObject share = new JsonObject();
        share.addProperty("deviceUUID", uuid);
        share.addProperty("sharedUserWithEmail", email);
        share.addProperty("sharerName", "Pat");
        share.addProperty("accessRightsFlag", rights);
        share.addProperty("isOwnerFlag", rights == 0 ? 1 : 0);
        share.addProperty("expiryDate", expiry);
        // Returns the share as the server stored it, including its _id.
        return server.call("POST", "share", server.signIn(owner, "Secret1"), null, share).getAsJsonObject();
    }

    private JsonArray sharers() {
        // Signs the owner in again on every call.
        return server.call("GET", "share/" + uuid, server.signIn(owner, "Secret1"), null, null).getAsJsonArray();
    }

    private static String text(JsonObject object, String field) {
        // Any JSON value is read as text, so numbers like 2 compare as "2".
        return object.get(field).getAsString();
    }
}
