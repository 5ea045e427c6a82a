/*
 * Tests the firmware update screen end to end against a connected, bonded padlock. open signs in,
 * walks list, details, settings and firmware, and hooks recorders to the status and progress
 * texts. shown collects the status texts in order, and progress collects percentages only while
 * the status reads "Uploading…". startUpdate taps Update, waits for "Initialising…" and a
 * requested service, then starts it; until runs the main looper and real time together. The tests
 * then assert on these sequences and on the padlock's firmware and image.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.Miteren.TheMiteRen.binding.AlertSettingsBinding;
import com.Miteren.TheMiteRen.binding.FirmwareUpdateBinding;
import com.Miteren.TheMiteRen.connection.HexUtil;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware update from the start: the versions, the update through Nordic's DFU library to the padlock's bootloader, abort, failure. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private final MiterenServer server = MiterenServer.start();
    /**
     * Filled by the listeners that record attaches; a text equal to the previous entry is not
     * added again.
     */
    private final List<String> shown = new ArrayList<>(), progress = new ArrayList<>();
    /**
     * Both are set by open.
     */
    private Padlock padlock;
    private FirmwareUpdateBinding screen;

    @Test
    public void showsUpToDateWhenThePadlockHasTheLatest() throws Exception {
        Activity firmware = open("fw-r1.6.22");
        // With the latest equal to the current version, the latest field reads "Up to date".
        assertEquals(Arrays.asList("fw-r1.6.22", "Up to date"), versions());
        Phone.screenshot(firmware, new File("target/screens/firmware-uptodate.png"));
    }

    @Test
    public void updateSendsTheServersFirmwareToThePadlock() throws Exception {
        Activity firmware = open("fw-r1.6.20");
        assertEquals(Arrays.asList("fw-r1.6.20", "fw-r1.6.22"), versions());
        startUpdate();
        until("completed", () -> shown.contains("Update completed"));
        // Compared from the first "Initialising…" on, so status texts shown before it are left
        // out.
        assertEquals(Arrays.asList("Initialising…", "Starting…", "Uploading…", "Disconnecting…", "Update completed"),
                shown.subList(shown.indexOf("Initialising…"), shown.size()));
        // The recorded list is the failure message, to show which percentages arrived.
        assertTrue(progress.toString(), progress.containsAll(Arrays.asList("0%", "50%", "100%")));
        assertEquals("fw-r1.6.22", padlock.getFirmware());
        // The image on the padlock must match, byte for byte, the file served under the version's
        // folder and name.
        try (InputStream served = new URL(AppConfig.firmwareBaseUrl + "fw-r1.6.22/miteren_fw-r1.6.22.bin").openStream()) {
            assertArrayEquals(served.readAllBytes(), padlock.getImage());
        }
        // After the update the app reads the new version back from the padlock.
        Phone.waitUntil("new version read", () -> versions().equals(Arrays.asList("fw-r1.6.22", "Up to date")));
        Phone.screenshot(firmware, new File("target/screens/firmware-updated.png"));
    }

    @Test
    public void abortAsksFirstAndKeepsTheOldFirmware() throws Exception {
        Activity firmware = open("fw-r1.6.20");
        startUpdate();
        // Waits for 20% so the abort lands mid-upload.
        until("uploading", () -> progress.contains("20%"));
        // Tapping the button during an update asks before aborting.
        Phone.tap(screen.btnUpdate);
        Phone.screenshot(firmware, Phone.dialogSaying("Abort the firmware update?"), new File("target/screens/firmware-abort.png"));
        Phone.dialogSaying("Abort the firmware update?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("aborted", () -> shown.contains("Update aborted"));
        assertTrue(shown + " " + progress, shown.contains("Aborting…") && !progress.contains("100%"));
        assertEquals("Update aborted", shown.get(shown.size() - 1));
        assertEquals("Update", screen.btnUpdate.getText().toString());
        assertEquals("fw-r1.6.20", padlock.getFirmware());
        // No image means nothing was written to the padlock.
        assertNull(padlock.getImage());
    }

    @Test
    public void abortWhileDownloadingOrInitialisingStopsBeforeThePadlockIsUpdated() throws Exception {
        open("fw-r1.6.20");
        ShadowPausedAsyncTask.overrideExecutor(task -> { });   // the download (an AsyncTask) is held: still to come
        Phone.tap(screen.btnUpdate);
        // With the download held, the status stays at downloading.
        assertEquals("Downloading firmware…", screen.tvStatus.getText().toString());
        Phone.tap(screen.btnUpdate);
        Phone.dialogSaying("Abort the firmware update?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // contentEquals compares against the CharSequence without converting it first.
        until("download aborted", () -> "Update aborted".contentEquals(screen.tvStatus.getText()));
        assertEquals("Update", screen.btnUpdate.getText().toString());

        ShadowPausedAsyncTask.overrideExecutor(null);           // tapped again, it downloads
        Phone.tap(screen.btnUpdate);
        until("downloaded", () -> shown.contains("Initialising…"));
        Phone.tap(screen.btnUpdate);
        Phone.dialogSaying("Abort the firmware update?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("aborted before the update", () -> "Update aborted".equals(shown.get(shown.size() - 1)));
        // No service request means the update never reached the padlock.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals("fw-r1.6.20", padlock.getFirmware());
        Phone.tap(screen.btnUpdate);                            // and it can be started again
        assertEquals("Initialising…", shown.get(shown.size() - 1));
    }

    @Test
    public void padlockLostDuringTheUpdateFailsIt() throws Exception {
        open("fw-r1.6.20");
        startUpdate();
        until("uploading", () -> progress.contains("20%"));
        // Losing the padlock during the upload fails the update.
        padlock.outOfRange();
        until("failed", () -> shown.contains("Update failed"));
        assertEquals("fw-r1.6.20", padlock.getFirmware());
    }

    @Test
    public void padlockNotConnectedGetsItsMessage() throws Exception {
        Activity firmware = open("fw-r1.6.20");
        // Out of range before the tap: the file still downloads, then the app refuses to start.
        padlock.outOfRange();
        Phone.tap(screen.btnUpdate);
        until("downloaded", () -> shown.contains("Initialising…"));
        Phone.screenshot(firmware, Phone.dialogSaying("The padlock must be connected first."), new File("target/screens/firmware-notconnected.png"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals("fw-r1.6.20", padlock.getFirmware());
    }

    /** Signs in owning a connected padlock with this firmware and opens its firmware screen: list, details, settings, firmware. */
    private Activity open(String firmware) throws Exception {
        String email = Phone.newEmail();
        server.addUser("Kim", email, "Secret1");
        // A UUID without dashes is 32 hex digits, so the key is 16 random bytes.
        byte[] key = HexUtil.fromHex(UUID.randomUUID().toString().replace("-", ""));
        // In range and bonded, so the app connects right after sign-in.
        padlock = new Padlock("C5" + UUID.randomUUID().toString().substring(0, 8) + "10", "Miteren", key, 90, firmware).inRange().bonded();
        server.addPadlock(email, "Secret1", padlock.getDeviceUuid(), "Shed", HexUtil.toHex(key));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        Phone.waitUntil("connected", () -> Phone.texts(main).contains("Connected")
                && new MiterenViewModel().findByUuid(padlock.getAddress()).lockStatus >= 0);
        // Finds the row's swipe view by searching the whole list, which takes the first match.
        Phone.tap(main.findViewById(R.id.rvList).findViewById(R.id.flSwipeTopView));
        Activity details = Phone.follow(main);
        Phone.front(main, false);
        Phone.tap(details.findViewById(R.id.tvLockSettings));
        Activity settings = Phone.follow(details);
        Phone.front(details, false);
        Phone.tap(((AlertSettingsBinding) Phone.binding(settings)).updateFirmwareLabel);
        Activity update = Phone.follow(settings);
        Phone.front(settings, false);
        screen = Phone.binding(update);
        // Status is always recorded; progress only during the upload.
        record(screen.tvStatus, shown, () -> true);
        record(screen.tvProgress, progress, () -> "Uploading…".contentEquals(screen.tvStatus.getText()));
        // Both versions are shown once both progress bars are gone.
        Phone.waitUntil("versions", () -> screen.pbCurrent.getVisibility() == View.GONE && screen.pbLatest.getVisibility() == View.GONE);
        return update;
    }

    private List<String> versions() {
        return Arrays.asList(screen.tvCurrent.getText().toString(), screen.tvLatest.getText().toString());
    }

    /** Taps Update; the app downloads the file, switches the padlock to its bootloader and, after 2 s, finds it and starts Nordic's DFU service. */
    private void startUpdate() throws Exception {
        Phone.tap(screen.btnUpdate);
        until("downloaded", () -> shown.contains("Initialising…"));
        // Peeking leaves the request in place for Phone.startRequestedServices to start.
        until("update service", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Phone.startRequestedServices();
    }

    /**
     * Lets the main thread and the clock run until the condition holds: the DFU service waits in real time, and the
     * download (an AsyncTask) may wait behind the app's GATT timeout tasks, 30 s each, on the serial executor.
     */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 6000 steps of 50 ms allow 300 simulated seconds and about 60 real seconds of sleep
        // before failing.
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Keeps every text the view shows while the condition holds, in order. */
    private static void record(TextView view, List<String> into, BooleanSupplier when) {
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Skips empty texts, texts while the condition is false, and a repeat of the last
                // entry: "Uploading…" twice in a row is kept once, but it can appear again after
                // another text.
                if (s.length() > 0 && when.getAsBoolean() && (into.isEmpty() || !into.get(into.size() - 1).equals(s.toString()))) into.add(s.toString());
            }
        });
    }
}
