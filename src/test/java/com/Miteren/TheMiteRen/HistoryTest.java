/*
 * Drives the app end to end against the stub server and a simulated padlock to check its history.
 * In each test a padlock is connected, opened from its row and closed by hand. The two entries
 * this makes are then looked up on the server through history and entry, or in the local Realm
 * store through unsent while the server is unreachable. JUnit builds a new instance for each test,
 * so each test gets its own MiterenServer.start() result and signs up its own account.
 */
package com.Miteren.TheMiteRen;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.Miteren.TheMiteRen.model.businessModel.mHistory;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import stub.padlock.Padlock;
import stub.places.Places;
import stub.server.MiterenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** History: the padlock's event log read over Bluetooth and uploaded with place and address; the list; entries made offline kept over a refresh and sent later. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final MiterenServer server = MiterenServer.start();

    /** Signs in with a padlock in range and waits until it is connected. */
    private DrawerMainActivity connected(String email, Padlock p) throws Exception {
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        // Both the padlock's own state and the screen's "Connected" text must agree before the
        // activity is handed back.
        FindTest.passTime("connected", () -> p.isConnected() && Phone.texts(main).contains("Connected"));
        return main;
    }

    /** Opens the padlock with its row's button, then closes its shackle by hand: two entries. */
    private static void unlockAndClose(DrawerMainActivity main, Padlock p) throws Exception {
        // Row 0 is the padlock's row because each test here registers only one padlock to the
        // account.
        Phone.tap(((RecyclerView) main.findViewById(R.id.rvList)).getChildAt(0).findViewById(R.id.ivPadlock));
        // The shackle is closed only after the padlock is seen open, so the unlock entry comes
        // before the lock entry.
        Phone.waitUntil("open", () -> !p.isLocked());
        p.closeShackle();
    }

    private JsonArray history(String email, String uuid) {
        // Signs in on the server side on every call and reads the reply as a JSON array; Gson's
        // getAsJsonArray throws if the reply is anything else.
        return server.call("GET", "history/" + uuid, server.signIn(email, "Secret1"), null, null).getAsJsonArray();
    }

    /** The uploaded entry of this kind (0 unlocked in the app, 3 locked). */
    private JsonObject entry(String email, String uuid, int unlockType) {
        // Returns the first entry of the wanted type in the server's order, so a second entry of
        // that type is never checked. No match at all fails the test with an AssertionError.
        for (JsonElement e : history(email, uuid)) {
            if (e.getAsJsonObject().get("unlockType").getAsInt() == unlockType) return e.getAsJsonObject();
        }
        throw new AssertionError("no entry of type " + unlockType);
    }

    private static List<mHistory> unsent(String uuid) {
        // The tests take a non-null offline_updated as the mark of an entry kept on the phone and
        // not yet sent.
        return Realm.getDefaultInstance().where(mHistory.class).equalTo("deviceUUID", uuid).isNotNull("offline_updated").findAll();
    }

    @Test
    public void theEventLogIsUploadedWithPlaceAndAddressAndListed() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Jo", email, "Secret1");
        Padlock p = FindTest.padlock(server, email, "Shed").inRange();
        FindTest.phoneAt(-37.8136, 144.9631);
        // The place sits one ten-thousandth of a degree from the phone, so the checks below can
        // tell that the coordinates come from the phone while the address comes from the place.
        Places.add(-37.8137, 144.9632, "1 Swanston St", "Melbourne VIC 3000");
        DrawerMainActivity main = connected(email, p);
        unlockAndClose(main, p);

        // Waits for both the unlock and the lock entry before reading either.
        FindTest.passTime("two uploads", () -> history(email, p.getDeviceUuid()).size() == 2);
        JsonObject locked = entry(email, p.getDeviceUuid(), 3);
        assertTrue(locked.get("isLocked").getAsBoolean());
        // A delta of 0 demands the exact phone coordinates, not the nearby place's.
        assertEquals(-37.8136, locked.get("latitude").getAsDouble(), 0);
        assertEquals(144.9631, locked.get("longitude").getAsDouble(), 0);
        // The place's two address lines are expected joined by the platform line separator.
        assertEquals("1 Swanston St" + System.lineSeparator() + "Melbourne VIC 3000", locked.get("address").getAsString());
        assertEquals(server.user(email).get("_id").getAsString(), locked.get("userId").getAsString());
        assertEquals("Jo", locked.get("username").getAsString());
        assertEquals("Jo", entry(email, p.getDeviceUuid(), 0).get("username").getAsString());

        // An entry from another user name is posted straight to the server, so the list must mix
        // the app's own entries with one it never made.
        JsonObject other = new JsonObject();
        other.addProperty("deviceUUID", p.getDeviceUuid());
        other.addProperty("username", "Sam");
        other.addProperty("unlockType", 1);
        other.addProperty("address", "Back lane");
        server.call("POST", "history", server.signIn(email, "Secret1"), null, other);
        Activity list = FindTest.open(main, R.id.tvHistory);
        Phone.waitUntil("list", () -> Phone.texts(list).containsAll(Arrays.asList("Auto Locked", "Jo", "Button Code", "Back lane")));
        Phone.screenshot(list, new File("target/screens/history.png"));

        server.expireSessions(email);                           // a refused reload says why and stops its spinner
        PadlockListTest.pullDown(list, R.id.srlList);
        Phone.dialogSaying("Your session has expired, please sign in again");
    }

    @Test
    public void offlineEntriesAreKeptListedFromTheStoreAndSentLater() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Lu", email, "Secret1");
        Padlock p = FindTest.padlock(server, email, "Gate").inRange();
        FindTest.phoneAt(-12.4634, 130.8456);
        DrawerMainActivity main = connected(email, p);
        // Declared before the try so it can be used after it; Java sees it as assigned because the
        // try either completes or throws past the finally.
        Activity list;
        // The server stays unreachable until the finally block, which restores it even if a wait
        // or assertion fails.
        server.setReachable(false);
        try {
            unlockAndClose(main, p);
            // With no server, both entries must end up in the local store still marked unsent.
            FindTest.passTime("kept on the phone", () -> unsent(p.getDeviceUuid()).size() == 2);
            list = FindTest.open(main, R.id.tvHistory);
            Phone.waitUntil("list from the store", () -> Phone.texts(list).contains("Auto Locked") && Phone.texts(list).contains("Lu"));
            Phone.screenshot(list, new File("target/screens/history-offline.png"));
            // Nothing reached the server while it was unreachable.
            assertEquals(0, history(email, p.getDeviceUuid()).size());
        } finally {
            server.setReachable(true);
        }

        PadlockListTest.pullDown(list, R.id.srlList);          // the server's list is loaded; the entries still to send stay
        // The refresh loads the server's list, but the kept entries must still be marked unsent.
        assertEquals(2, unsent(p.getDeviceUuid()).size());
        list.finish();
        // Reopening the history screen is when the kept entries are expected to go out: both
        // arrive and none stay marked.
        Activity again = FindTest.open(main, R.id.tvHistory);
        FindTest.passTime("sent", () -> history(email, p.getDeviceUuid()).size() == 2 && unsent(p.getDeviceUuid()).isEmpty());
        Phone.waitUntil("list from the server", () -> Phone.texts(again).contains("Auto Locked") && Phone.texts(again).contains("Lu"));
        // No place was added near this phone position, so the locked entry's address comes out as
        // N/A.
        assertEquals("N/A", entry(email, p.getDeviceUuid(), 3).get("address").getAsString());
    }
}
