/*
 * Tests the Find screen and lost-padlock reporting, with a map whose fields are read by
 * reflection. phoneAt gives the app location access and a last known GPS fix; padlock registers an
 * out-of-range padlock; open walks from the list to a device screen and one of its links. passTime
 * and map wait for work that finishes on the clock or later, and read pulls a private field by
 * name. The tests share only the server field; inDarwin changes the JVM-wide default time zone,
 * which its caller restores in a finally block.
 */
package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.Miteren.TheMiteRen.connection.HexUtil;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find: the padlock's last seen place on the map, mark as lost and found; a lost padlock seen by another account's phone. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * A new server for each test, as JUnit makes a new instance per test method.
     */
    private final MiterenServer server = MiterenServer.start();

    /** The phone may use its location and has a GPS fix here. */
    static void phoneAt(double latitude, double longitude) {
        // The permission and the fix both go on the application, so every activity opened later
        // sees them.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A padlock (out of range) registered to the account. */
    static Padlock padlock(MiterenServer server, String email, String name) {
        // The random middle part gives each call its own address; the padlock keeps the factory
        // key, which is the same key the server is given just below.
        Padlock p = new Padlock("C0" + UUID.randomUUID().toString().substring(0, 8) + "08", "Miteren", Padlock.FACTORY_KEY, 80, "fw-r1.6.20");
        // The password must match the one given to addUser and signIn in the tests.
        server.addPadlock(email, "Secret1", p.getDeviceUuid(), name, HexUtil.toHex(Padlock.FACTORY_KEY));
        return p;
    }

    /** Opens the first padlock of the list, then the given link of its screen (Find, History). */
    static Activity open(DrawerMainActivity main, int link) throws Exception {
        // getChildAt(0) needs the list laid out with at least one row; an empty list gives null
        // and the tap fails.
        RecyclerView list = main.findViewById(R.id.rvList);
        Phone.tap(list.getChildAt(0).findViewById(R.id.flSwipeTopView));
        Activity device = Phone.follow(main);
        Phone.tap(device.findViewById(link));
        return Phone.follow(device);
    }

    /** Lets simulated time pass, a second a step (scans and connections run on the clock), until the condition holds. */
    static void passTime(String what, BooleanSupplier done) throws InterruptedException {
        // At most 60 steps, so at most 60 simulated seconds; the 20 ms real sleep lets background
        // threads catch up between steps.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // The last check goes through Phone.waitUntil, which decides success or failure.
        Phone.waitUntil(what, done);
    }

    /** A field of the map stand-in (it draws nothing; it keeps markers, camera target and zoom, the my-location layer). */
    static Object map(Activity find, String field) throws Exception {
        // A one-element array, since a lambda cannot assign a local variable.
        Object[] map = new Object[1];
        ((SupportMapFragment) ((FragmentActivity) find).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync may answer later, so this waits for the callback.
        Phone.waitUntil("map", () -> map[0] != null);
        return read(map[0], field);
    }

    static Object read(Object object, String field) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field f = object.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(object);
    }

    @Test
    public void findShowsTheLastSeenPlaceAndMarksLostAndFound() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Jo", email, "Secret1");
        String uuid = padlock(server, email, "Bike lock").getDeviceUuid();
        JsonObject seen = new JsonObject();
        seen.addProperty("deviceUUID", uuid);
        seen.addProperty("latitude", -33.8688);
        seen.addProperty("longitude", 151.2093);
        seen.addProperty("lastSeenTime", "2024-05-01T12:00:00.000Z");
        // Posts a last seen place for the padlock, which Find should show.
        server.call("POST", "device/transfer", server.signIn(email, "Secret1"), null, seen);
        // The phone is placed close to that place.
        phoneAt(-33.87, 151.21);

        Activity find = open(Phone.signIn(email, "Secret1"), R.id.tvFind);
        Object marker = ((List<?>) map(find, "markers")).get(0);
        // The marker sits exactly at the posted coordinates.
        assertEquals("lat/lng: (-33.8688,151.2093)", read(marker, "position").toString());
        // Only the date part of the title is checked, given day first and the year in two digits;
        // the time part depends on the time zone.
        assertTrue(read(marker, "title").toString().startsWith("Last Seen: 01/05/24 "));
        assertEquals("lat/lng: (-33.8688,151.2093)", map(find, "target").toString());
        // 16f as a Float, because assertEquals compares the boxed field by equals.
        assertEquals(16f, map(find, "zoom"));
        // The my-location layer is on because phoneAt granted fine location.
        assertEquals(true, map(find, "myLocationEnabled"));

        TextView mark = find.findViewById(R.id.btnMark);
        Phone.tap(mark);
        // Marking goes through the server, so the label changes only after simulated time passes.
        passTime("marked as lost", () -> "Marked as lost".equals(mark.getText().toString()));
        assertEquals(1, server.padlock(uuid).get("markAsLost").getAsInt());
        // The server records which account marked the padlock.
        assertEquals(email, server.padlock(uuid).get("markedByEmail").getAsString());
        Phone.screenshot(find, new File("target/screens/find-marked-lost.png"));
        Phone.tap(mark);
        // A second tap clears the mark.
        passTime("mark as lost again", () -> "Mark as lost".equals(mark.getText().toString()));
        assertEquals(0, server.padlock(uuid).get("markAsLost").getAsInt());
    }

    @Test
    public void aLostPadlockSeenByAnotherPhoneIsReportedAndItsOwnerSeesWhere() throws Exception {
        String owner = Phone.newEmail();
        String finder = Phone.newEmail();
        server.addUser("Al", owner, "Secret1");
        server.addUser("Bea", finder, "Secret1");
        Padlock garage = padlock(server, finder, "Garage");     // the finder's own padlock, away for now
        // The owner's padlock is the one in range when the finder signs in.
        Padlock p = padlock(server, owner, "Bike lock").inRange();
        JsonObject lost = new JsonObject();
        lost.addProperty("deviceUUID", p.getDeviceUuid());
        lost.addProperty("markAsLost", 1);
        // The owner marks the padlock lost on the server before the finder's phone runs.
        server.call("POST", "device/claim", server.signIn(owner, "Secret1"), null, lost);
        phoneAt(-27.4698, 153.0251);

        // The finder's phone uses the fix set just above for any report it sends.
        Phone.signIn(finder, "Secret1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        garage.inRange();                                                   // back home: heard first, as it was made first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the service's background scan
        // Reports are filtered by the owner's padlock, so a report about the finder's garage
        // padlock does not satisfy the wait.
        passTime("location report", () -> server.locationReports().stream().anyMatch(r -> r.get("deviceUUID").getAsString().equals(p.getDeviceUuid())));
        JsonObject report = server.locationReports().stream().filter(r -> r.get("deviceUUID").getAsString().equals(p.getDeviceUuid())).findFirst().get();
        // A delta of 0 requires the phone's fix to be sent unchanged.
        assertEquals(-27.4698, report.get("latitude").getAsDouble(), 0);
        assertEquals(153.0251, report.get("longitude").getAsDouble(), 0);
        // The report names the finder by their server id.
        assertEquals(server.user(finder).get("_id").getAsString(), report.get("reportedBy").getAsString());

        // Out of range, the owner's app can show only the reported place.
        p.outOfRange();
        Activity find = open(Phone.signIn(owner, "Secret1"), R.id.tvFind);
        assertEquals("lat/lng: (-27.4698,153.0251)", read(((List<?>) map(find, "markers")).get(0), "position").toString());
        assertEquals("Marked as lost", ((TextView) find.findViewById(R.id.btnMark)).getText().toString());
    }

    /** The phone's clock shows Darwin's time, UTC+9:30 all year, until it is set back to the given zone. */
    static TimeZone inDarwin() {
        // Returns the previous zone so the caller can restore it.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Darwin"));
        return zone;
    }

    @Test
    public void aPadlockThatConnectedAndWentAwayOpensNotConnectedWithWhereItWasLastSeen() throws Exception {
        TimeZone zone = inDarwin();
        try {
            wentAway();
        } finally {
            // Restored even when the test fails, so later tests in the same JVM keep the usual
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    private void wentAway() throws Exception {
        String email = Phone.newEmail();
        Padlock p = DeviceDetailsTest.padlock(server, email, "fw-r1.6.20");
        ShadowPausedAsyncTask.overrideExecutor(timer -> { });   // the bond queue's 40 s timers (on the wall clock) are held: none outlives the test
        phoneAt(-35.2809, 149.13);
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        // Waits for both the text and a read lock status, so the connection has exchanged data.
        Phone.waitUntil("connected", () -> Phone.texts(main).contains("Connected") && DeviceDetailsTest.vm(p).lockStatus >= 0);
        p.outOfRange();
        // The row changes to Not Connected only after simulated seconds pass.
        passTime("gone", () -> Phone.texts(main).contains("Not Connected"));
        Phone.tap(((RecyclerView) main.findViewById(R.id.rvList)).getChildAt(0).findViewById(R.id.flSwipeTopView));
        Activity details = Phone.follow(main);      // the app bonds again with the away padlock; the phone gives that up after a while
        assertTrue(Phone.texts(details).contains("Not Connected"));
        Phone.tap(details.findViewById(R.id.tvFind));
        Activity find = Phone.follow(details);
        // The marker is where the phone was while connected, set by phoneAt above.
        assertEquals("lat/lng: (-35.2809,149.13)", read(((List<?>) map(find, "markers")).get(0), "position").toString());
        Phone.screenshot(find, new File("target/screens/find-away.png"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The server's lastSeenTime is parsed as UTC.
        long seen = utc.parse(server.padlock(p.getDeviceUuid()).get("lastSeenTime").getAsString()).getTime();
        // 600 000 ms is 10 minutes; at UTC+9:30, a local time written as if UTC would be 9.5 hours
        // off and fail.
        assertTrue("last seen in UTC, just now", Math.abs(System.currentTimeMillis() - seen) < 600_000);
    }

    @Test
    public void markingWithoutTheServerSaysWhyAndTheMapAsksForLocationAccess() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Kim", email, "Secret1");
        String uuid = padlock(server, email, "Shed").getDeviceUuid();
        phoneAt(-31.95, 115.86);
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        // Location is denied after sign-in, so Find opens without it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Activity find = open(main, R.id.tvFind);
        assertEquals(false, map(find, "myLocationEnabled"));
        // Find asks for fine location when it lacks it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(find).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is delivered straight to the activity; the layer then switches on.
        find.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, map(find, "myLocationEnabled"));

        TextView mark = find.findViewById(R.id.btnMark);
        // The dialog showing before the tap, so the wait can tell a new one by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        server.setReachable(false);
        try {
            Phone.tap(mark);
            Phone.waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.setReachable(true);
        }
        // The label stays unmarked and the server record gains no markAsLost field.
        assertEquals("Mark as lost", mark.getText().toString());
        assertFalse(server.padlock(uuid).has("markAsLost"));
    }
}
