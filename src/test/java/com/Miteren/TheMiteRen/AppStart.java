package com.Miteren.TheMiteRen;

import android.app.Activity;
import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.server.MiterenServer;

/**
 * The app's start (README): the server stand-in starts (the native-lib settings point the app at
 * it), Robolectric creates App from the manifest, MiterenService is started as the App asked, and
 * the launcher activity opens. Prints the texts on the screen and writes a PNG
 * of it to target/screens/start.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + MiterenServer.start().address());
        for (Service service : Phone.startRequestedServices()) {
            System.out.println("Service started: " + service.getClass().getName());
        }
        Activity screen = Phone.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.texts(screen)) {
            System.out.println("  " + text);
        }
        File png = Phone.screenshot(screen, new File("target/screens/start.png"));
        System.out.println("Screen drawn to " + png.getAbsolutePath());
    }
}
