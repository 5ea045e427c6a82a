/*
 * Drives the main screen's settings and support tabs end to end through Phone: each test adds a
 * new account to the stub server, signs in and taps through PIN setup, change and removal, the
 * fingerprint switch, password reset, history and the support web page. The app only asks for a
 * PIN screen, so enterPin takes the intent the main screen started, starts it, types digits as
 * touch events and hands a finished screen's result back to the main screen. The passcode and the
 * preference flags live in process-wide stores, so after() clears them once each test ends.
 */
package com.Miteren.TheMiteRen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.Miteren.TheMiteRen.binding.SettingsBinding;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.PincodeActivity;
import com.Miteren.TheMiteRen.view.fragment.MiterenFragment;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import stub.server.MiterenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's settings tab (account, app PIN, fingerprint switch, reset password, history) and support tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * Built with the test object, before signIn adds the account the test signs in with.
     */
    private final MiterenServer server = MiterenServer.start();

    /** The PIN and the security level are kept in process-wide stores: later tests start without them. */
    @After
    public void after() {
        forgetPin();
    }

    /**
     * Resets the three things the PIN tests change: the security level, the fingerprint flag and
     * lollipin's passcode. It is package-level and static, so other tests in the package can call
     * it too.
     */
    static void forgetPin() {
        prefs().setHighSecurityLevel(false);
        prefs().setUseFingerprint(false);
        lock().setPasscode(null);
    }

    /**
     * Fetched on each call rather than kept in a field, so it follows the application Robolectric
     * provides for the running test.
     */
    static AppPreferences prefs() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    static AppLock lock() {
        // lollipin's lock; the tests check the passcode and fingerprint state on it directly
        // rather than through the screens.
        return LockManager.getInstance().getAppLock();
    }

    /** Types a PIN on lollipin's keyboard as a finger does: down and up on each key. */
    static void typePin(Activity pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            // The key is found by a resource name built from the digit, e.g. '7' gives
            // pin_code_button_7, resolved at run time with getIdentifier.
            View key = pinScreen.findViewById(pinScreen.getResources().getIdentifier("pin_code_button_" + digit, "id", pinScreen.getPackageName()));
            long now = SystemClock.uptimeMillis();
            // A down at (5,5), inside the key, then an up 60 ms later, so the key gets a whole
            // press as from a finger rather than a performClick.
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 5, 5, 0));
            // The main thread runs after each digit so the screen handles it before the next one;
            // after the last digit of a full PIN the screen may check it and finish.
            Phone.idle();
        }
    }

    /** Opens the PIN screen `from` asked for and types the PINs in turn; a closed PIN screen's result goes back to `from`. */
    static Activity enterPin(Activity from, String... pins) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each enterPin needs a new tap
        // that asks for a PIN screen.
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(PincodeActivity.class.getName(), asked.getComponent().getClassName());
        Activity pinScreen = Phone.start(asked);
        for (String pin : pins) {
            typePin(pinScreen, pin);
        }
        // Only a finished screen has a result to give; a refused or half-typed PIN leaves it open
        // and from gets nothing.
        if (pinScreen.isFinishing()) {
            Phone.returnResult(pinScreen, from);
        }
        return pinScreen;
    }

    /** The PIN screen started since the last look, passing the other screens started meanwhile (the Bluetooth request); null when none. */
    static Intent askedPin(Activity from) {
        Intent next;
        // The empty loop drops every started intent that is not the PIN screen, including ones
        // with no component, until it reaches a PIN intent or the queue is empty; a PIN intent is
        // taken off the queue and returned.
        while ((next = shadowOf(from).getNextStartedActivity()) != null
                && (next.getComponent() == null || !PincodeActivity.class.getName().equals(next.getComponent().getClassName()))) {
        }
        return next;
    }

    static SettingsBinding openSettings(DrawerMainActivity main) {
        Phone.tap(main.findViewById(R.id.navigation_settings));
        // The fragment's binding is found from a view inside its layout;
        // DataBindingUtil.findBinding looks upward from that view to the bound root.
        return DataBindingUtil.findBinding(main.findViewById(R.id.tvLogOut));
    }

    static SettingsBinding setUpPin(DrawerMainActivity main, String pin) throws Exception {
        SettingsBinding settings = openSettings(main);
        Phone.tap(settings.setupPinButton);
        // The same PIN twice, entry and then confirmation; the screen finishing shows they matched
        // and its result reached main.
        assertTrue(enterPin(main, pin, pin).isFinishing());
        return settings;
    }

    private DrawerMainActivity signIn(String name) throws Exception {
        // A new address per call, so the account never clashes with one made by another test.
        String email = Phone.newEmail();
        server.addUser(name, email, "Secret1");
        return Phone.signIn(email, "Secret1");
    }

    @Test
    public void settingsShowTheAccountAndTheVersion() throws Exception {
        DrawerMainActivity main = signIn("Kim Park");
        SettingsBinding settings = openSettings(main);
        Phone.screenshot(main, new File("target/screens/settings.png"));
        assertEquals("Kim Park", settings.nameText.getText().toString());
        assertEquals(prefs().getUserEmail(), settings.emailText.getText().toString());
        assertEquals("Version 2.0", settings.versionText.getText().toString());
        // No PIN is set yet, so the block for changing it is hidden.
        assertEquals(View.GONE, settings.pinChangeLayout.getVisibility());
    }

    @Test
    public void pinIsSetUpChangedAndRemoved() throws Exception {
        DrawerMainActivity main = signIn("Lee");
        SettingsBinding settings = setUpPin(main, "1234");
        // Setting up a PIN both stores the passcode in lollipin and raises the security level in
        // the preferences; both are checked.
        assertTrue(lock().checkPasscode("1234") && prefs().isHighSecurityLevel());
        assertEquals(View.GONE, settings.pinSetupLayout.getVisibility());
        // Hidden here because this test leaves fingerprint hardware undetected; the fingerprint
        // test turns detection on and sees the row.
        assertEquals(View.GONE, settings.fingerprintLayout.getVisibility());
        Phone.screenshot(main, new File("target/screens/settings-pin.png"));

        // "Change PIN" asks the PIN, then a new one twice (lollipin's change)
        assertEquals("Change PIN", settings.verifyPinButton.getText().toString());
        Phone.tap(settings.verifyPinButton);
        assertTrue(enterPin(main, "1234", "5678", "5678").isFinishing());
        assertTrue(lock().checkPasscode("5678") && prefs().isHighSecurityLevel());

        // "Turn off PIN" removes the PIN once it is entered (lollipin's disable); the setup comes back
        assertEquals("Turn off PIN", settings.changePinButton.getText().toString());
        // changePinButton carries the "Turn off PIN" label, as asserted above, so this tap starts
        // the disable flow.
        Phone.tap(settings.changePinButton);
        assertTrue(enterPin(main, "5678").isFinishing());
        // Turning it off clears both the passcode and the security level.
        assertFalse(lock().isPasscodeSet() || prefs().isHighSecurityLevel());
        assertEquals(View.VISIBLE, settings.pinSetupLayout.getVisibility());
    }

    @Test
    public void wrongPinsAreRefused() throws Exception {
        DrawerMainActivity main = signIn("Max");
        Phone.tap(openSettings(main).setupPinButton);
        // An entry and a different confirmation leave the screen open and asking again, so no
        // result reaches main and nothing is stored.
        assertFalse("a confirmation that differs starts over", enterPin(main, "1234", "4321").isFinishing());
        assertFalse(lock().isPasscodeSet());

        // The refused screen above stays open; the new tap asks for a fresh PIN screen, which
        // setUpPin then takes from the queue.
        SettingsBinding settings = setUpPin(main, "1111");
        Phone.tap(settings.verifyPinButton);
        // A wrong current PIN in the change flow keeps that PIN screen open.
        assertFalse(enterPin(main, "2222").isFinishing());
        Phone.tap(settings.changePinButton);
        Activity refused = enterPin(main, "2222");
        Phone.screenshot(refused, new File("target/screens/pin-refused.png"));
        assertFalse(refused.isFinishing());
        // The forgot-PIN link is hidden on this screen.
        assertEquals("no PIN recovery", View.GONE, refused.findViewById(R.id.pin_code_forgot_textview).getVisibility());
        // Neither refusal touches the first PIN or the security level.
        assertTrue(lock().checkPasscode("1111") && prefs().isHighSecurityLevel());
    }

    @Test
    public void pinGuardsTheAppWhenItComesBackAfterTenSeconds() throws Exception {
        DrawerMainActivity main = signIn("Rae");
        setUpPin(main, "2468");
        // Background and straight back to the front passes through pause, stop, restart and
        // resume, the path on which the lock's request shows up.
        Phone.front(main, false);
        Phone.front(main, true);
        assertEquals("back at once: no PIN", null, askedPin(main));

        Phone.front(main, false);
        Thread.sleep(AppLock.DEFAULT_TIMEOUT + 500); // the lock's wait runs on the wall clock
        Phone.front(main, true);
        Intent asked = askedPin(main);
        // The type extra picks which PIN flow the screen runs; here it is UNLOCK_PIN, and -1 would
        // mean the extra is absent.
        assertEquals(AppLock.UNLOCK_PIN, asked.getIntExtra(AppLock.EXTRA_TYPE, -1));
        Activity pinScreen = Phone.start(asked);
        // A wrong PIN first keeps the lock screen up; the right one below closes it.
        typePin(pinScreen, "1111");
        Phone.screenshot(pinScreen, new File("target/screens/pin-lock.png"));
        assertFalse(pinScreen.isFinishing());
        typePin(pinScreen, "2468");
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void fingerprintSwitchShowsWhereThePhoneHasTheHardwareAndSetsThePinScreens() throws Exception {
        // Robolectric's shadow of the fingerprint service; hardware is marked detected before
        // sign-in and PIN setup, ahead of the settings tab being built.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        SettingsBinding settings = setUpPin(signIn("Ned"), "1357");
        assertEquals(View.VISIBLE, settings.fingerprintLayout.getVisibility());
        assertFalse(lock().isFingerprintAuthEnabled());
        // Each tap flips the switch and keeps the preference and lollipin's fingerprint flag in
        // step: on, then back off.
        Phone.tap(settings.securitySwitch);
        assertTrue(prefs().isUseFingerprint() && lock().isFingerprintAuthEnabled());
        Phone.tap(settings.securitySwitch);
        assertFalse(prefs().isUseFingerprint() || lock().isFingerprintAuthEnabled());
    }

    @Test
    public void resetPasswordSendsTheRequestForTheStoredEmail() throws Exception {
        DrawerMainActivity main = signIn("Olga");
        // The address the app stored at sign-in, from which both the dialog text and the server's
        // count below are built.
        String email = prefs().getUserEmail();
        Phone.tap(openSettings(main).forgotPasswordButton);
        // The dialog is found by its whole formatted message, address included, so a different
        // address would time out rather than match.
        Phone.tap(Phone.dialogSaying(main.getString(R.string.signin_dialog_forgot_msg, email)).getButton(DialogInterface.BUTTON_POSITIVE));
        String sent = main.getString(R.string.signin_forgot_success);
        // The reset goes to the server, so the success text appears later on the main thread;
        // waitUntil runs it until the text is on screen.
        Phone.waitUntil("snackbar", () -> Phone.texts(main).contains(sent));
        // The stub server recorded exactly one reset request for this address.
        assertEquals(1, server.resetRequests(email));
    }

    @Test
    public void historyButtonGoesBackToThePadlockList() throws Exception {
        DrawerMainActivity main = signIn("Pia");
        // The history button swaps back to the padlock list fragment and selects its bottom tab;
        // both are checked below.
        Phone.tap(openSettings(main).historyButton);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MiterenFragment);
        assertEquals(R.id.navigation_miteren, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void supportTabShowsTheSupportPageWithItsProgress() throws Exception {
        DrawerMainActivity main = signIn("Quinn");
        Phone.tap(main.findViewById(R.id.navigation_support));
        WebView web = main.findViewById(R.id.webView);
        ProgressBar progress = main.findViewById(R.id.progressBar);
        ShadowWebView page = shadowOf(web);
        String url = main.getString(R.string.miteren_website);
        // Opening the tab loads the site from the string resource; the shadow records the last URL
        // loaded.
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Page events are fired by hand through the clients the app set on the web view: start and
        // 40 % progress show the bar, finishing hides it.
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebChromeClient().onProgressChanged(web, 40);
        Phone.screenshot(main, new File("target/screens/support-loading.png"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        page.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
