package com.Miteren.TheMiteRen;

import android.Manifest;
import android.app.Activity;
import android.app.Service;

import com.Miteren.TheMiteRen.binding.SigninBinding;
import com.Miteren.TheMiteRen.connection.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.SecureRandom;

import stub.padlock.Padlock;
import stub.server.MiterenServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the server stand-in starts (the native-lib settings point the app at
 * it) with an account that owns one padlock, and that padlock's stand-in is switched on in range of
 * the phone. Robolectric creates App from the manifest, MiterenService is started as the App asked,
 * and the launcher activity opens: the start prints the texts on the screen and writes a PNG of it
 * to target/screens/start.png. Then it signs in with that account as a person does (the phone's
 * owner allows location for Bluetooth scans) and prints and draws the padlock list once the padlock
 * has connected (target/screens/padlocks.png). Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MiterenServer server = MiterenServer.start();
        System.out.println("Server stand-in: " + server.address());
        String email = "owner@example.com", password = "Secret1";
        // A fresh random key each run. The same bytes go to the padlock and, as hex, to the
        // server, so the two agree.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        server.addUser("Alex Owner", email, password);
        Padlock padlock = new Padlock("C0:FF:EE:00:00:01", "Miteren", key, 80, "fw-r1.6.20").inRange();
        server.addPadlock(email, password, padlock.getDeviceUuid(), "Front gate", HexUtil.toHex(key));
        System.out.println("Account: " + email + " / " + password + ", owns padlock \"Front gate\" ("
                + padlock.getAddress() + ", " + padlock.getBattery() + "% battery), which is in range");

        // The services the App asked for are started before the launcher opens, as on a phone.
        for (Service service : Phone.startRequestedServices()) {
            System.out.println("Service started: " + service.getClass().getName());
        }
        Activity screen = Phone.launch();
        show(screen, "start");

        // Location is granted before sign-in, so the list can scan for the padlock without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Phone.tap(screen.findViewById(R.id.btnLogin));
        Activity signin = Phone.follow(screen);
        SigninBinding form = Phone.binding(signin);
        Phone.type(form.etEmail, email);
        Phone.type(form.etPassword, password);
        Phone.tap(form.btnLogin);
        Phone.waitUntil("the padlock list", () -> shadowOf(signin).peekNextStartedActivity() != null);
        Activity list = Phone.follow(signin);
        // The list shows AUTHORIZED once the padlock has connected with the key the server holds.
        Phone.waitUntil("the padlock connected", () -> Phone.texts(list).contains("AUTHORIZED"));
        show(list, "padlocks");
    }

    private static void show(Activity screen, String name) throws Exception {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.texts(screen)) {
            System.out.println("  " + text);
        }
        // The screenshot call returns the file it wrote.
        File png = Phone.screenshot(screen, new File("target/screens/" + name + ".png"));
        System.out.println("Screen drawn to " + png.getAbsolutePath());
    }
}
