/*
 * Checks the intro screen's extras through the Phone helpers and Robolectric shadows. The play
 * button opens the video screen, which shows the video id from the app's strings. The button's
 * visibility follows the active network, read at launch and read again on resume. The shop text
 * starts a browser view intent.
 */
package com.Miteren.TheMiteRen;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Miteren.TheMiteRen.view.activity.auth.IntroVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro screen's video and shop link. */
@RunWith(RobolectricTestRunner.class)
public class IntroExtrasTest {
    @Test
    public void introVideoIsCuedInThePlayer() throws Exception {
        Activity video = Phone.open(R.id.btnPlay);
        Phone.screenshot(video, new File("target/screens/intro-video.png"));
        assertTrue(video instanceof IntroVideoActivity);
        // The video screen is expected to show the configured video id as text somewhere on it.
        assertTrue(Phone.texts(video).contains(video.getString(R.string.miteren_videoid)));
    }

    @Test
    public void videoButtonHidesWhileOffline() throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network is set before launch, so the intro is created offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Phone.startRequestedServices();
        Activity intro = Phone.launch();
        Phone.screenshot(intro, new File("target/screens/intro-offline.png"));
        assertEquals(View.GONE, intro.findViewById(R.id.btnPlay).getVisibility());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only a pause and resume are run, not a relaunch, so the button must be shown again by
        // the resume alone.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(intro);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(intro);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btnPlay).getVisibility());
    }

    @Test
    public void shopLinkOpensTheBrowser() throws Exception {
        Phone.startRequestedServices();
        Activity intro = Phone.launch();
        Phone.tap(intro.findViewById(R.id.txtClickHere));
        // No browser runs; the shadow records the intent the tap started, and
        // getNextStartedActivity takes the oldest one not yet read.
        Intent browse = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://store.example/shop", browse.getDataString());
    }
}
