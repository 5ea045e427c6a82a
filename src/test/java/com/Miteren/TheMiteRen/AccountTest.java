/*
 * Drives the account screens under Robolectric against a server object, using the Phone helpers to
 * open screens, type, tap and wait for dialogs. Each test starts from a new e-mail so tests do not
 * share an account, then checks both what the screen shows and what the server or AppPreferences
 * hold afterwards. Preferences and the Realm store are read through the application, so they show
 * what the activities wrote.
 */
package com.Miteren.TheMiteRen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Miteren.TheMiteRen.binding.SigninBinding;
import com.Miteren.TheMiteRen.binding.RegisterBinding;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.model.businessModel.mHistory;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.auth.IntroActivity;
import com.Miteren.TheMiteRen.view.activity.auth.SigninActivity;
import com.Miteren.TheMiteRen.view.activity.auth.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.realm.Realm;

import stub.server.MiterenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: sign up, sign in, forgot password, log out and the expired session, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A field initialiser, so JUnit's new instance per test method starts a new server for every
     * test.
     */
    private final MiterenServer server = MiterenServer.start();

    @Test
    public void signUpCreatesTheAccount() throws Exception {
        String email = Phone.newEmail();
        SignupActivity signup = (SignupActivity) Phone.open(R.id.btnSignup);
        RegisterBinding form = Phone.binding(signup);
        Phone.type(form.etName, "Ann Lee");
        Phone.type(form.etEmail, email);
        Phone.type(form.etPassword, "Secret1");
        Phone.tap(form.btnSubmit);

        // Waits for the dialog with the success text; by then the server already holds the user,
        // whose stored name and password the two assertions below read back.
        AlertDialog done = Phone.dialogSaying(signup.getString(R.string.signup_success_msg));
        Phone.screenshot(signup, done, new File("target/screens/signup-success.png"));
        assertEquals("Ann Lee", server.user(email).get("name").getAsString());
        assertEquals("Secret1", server.user(email).get("password").getAsString());

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // Confirming the success dialog is what finishes the sign-up screen; idle lets the work
        // the click posted run first.
        assertTrue(signup.isFinishing());
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInOpensThePadlockList() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Bo Chan", email, "Secret1");
        // Part of the new e-mail goes into the padlock's uuid, so each run registers a distinct
        // device.
        server.addPadlock(email, "Secret1", "C0FFEE" + email.substring(1, 7), "Front gate", "00112233445566778899aabbccddeeff");

        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        Phone.screenshot(main, new File("target/screens/signin-main.png"));
        assertTrue(Phone.texts(main).contains("Front gate"));
        // Signing in also stores the e-mail as the current user.
        assertEquals(email, prefs().getUserEmail());
    }

    @Test
    public void signingInAsAnotherAccountClearsTheLocalStore() throws Exception {
        String first = Phone.newEmail();
        String second = Phone.newEmail();
        server.addUser("Cy", first, "Secret1");
        server.addUser("Di", second, "Secret1");
        mHistory row = new mHistory();
        row.setDeviceUUID("AB" + first.substring(1, 9));
        // Seeds one history row in the local store as if the first account had left it, with
        // lastEmail recorded for that account.
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealm(row));
        prefs().setLastEmail(first);

        Phone.signIn(first, "Secret1");
        // Signing in with the same e-mail as lastEmail keeps the row; signing in as a different
        // account, next, must remove it.
        assertEquals(1, Realm.getDefaultInstance().where(mHistory.class).equalTo("deviceUUID", row.getDeviceUUID()).findAll().size());
        Phone.signIn(second, "Secret1");
        assertEquals(0, Realm.getDefaultInstance().where(mHistory.class).equalTo("deviceUUID", row.getDeviceUUID()).findAll().size());
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Ed", email, "Secret1");
        SigninActivity signin = (SigninActivity) Phone.open(R.id.btnLogin);
        Phone.type(((SigninBinding) Phone.binding(signin)).etEmail, email);
        Phone.tap(signin.findViewById(R.id.tvForgotPassword));

        // The confirmation names the typed e-mail; the reset is requested only after the positive
        // button, and the server count below must be exactly one.
        AlertDialog confirm = Phone.dialogSaying(signin.getString(R.string.signin_dialog_forgot_msg, email));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = signin.getString(R.string.signin_forgot_success);
        // The success message comes as a snackbar once the server replies, so the test polls the
        // view texts instead of asserting at once.
        Phone.waitUntil("snackbar", () -> Phone.texts(signin).contains(sent));
        assertEquals(1, server.resetRequests(email));
    }

    @Test
    public void logOutFromSettingsReturnsToTheIntro() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Flo", email, "Secret1");
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        Phone.tap(main.findViewById(R.id.navigation_settings));
        Phone.tap(main.findViewById(R.id.tvLogOut));

        // Log out starts the intro in a cleared task; the user id and auth header become empty
        // while lastEmail stays, which the local-store test above depends on.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", prefs().getUserId());
        assertEquals("", prefs().getAuthHeader());
        assertEquals(email, prefs().getLastEmail());
    }

    @Test
    public void expiredSessionShowsTheDialogAndLogsOut() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Gus", email, "Secret1");
        DrawerMainActivity main = Phone.signIn(email, "Secret1");
        // Sessions expire on the server only; switching tabs away and back builds a new padlock
        // list, whose request meets the expired session.
        server.expireSessions(email);
        Phone.tap(main.findViewById(R.id.navigation_settings));
        Phone.tap(main.findViewById(R.id.navigation_miteren));

        AlertDialog expired = Phone.dialogSaying(main.getString(R.string.sing_in_expired));
        Phone.screenshot(main, expired, new File("target/screens/session-expired.png"));
        // Confirming the expired dialog logs out the same way: the intro opens next and the auth
        // header is cleared.
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getAuthHeader());
    }

    @Test
    public void signUpChecksNameEmailAndPasswordAndShowsTheServersRefusal() throws Exception {
        String email = Phone.newEmail();
        SignupActivity signup = (SignupActivity) Phone.open(R.id.btnSignup);
        RegisterBinding form = Phone.binding(signup);
        String weak = signup.getString(R.string.signup_error_password);
        // Each password lacks one of uppercase, lowercase, digit or length, and each must show the
        // same error as soon as it is typed; the password is the assertion's message, so a failure
        // names it.
        for (String password : new String[]{"secret1", "SECRET1", "Secret", "Sec1"}) {
            Phone.type(form.etPassword, password);
            assertEquals(password, weak, String.valueOf(form.tilPassword.getError()));
        }
        // With no name and an e-mail lacking a domain suffix, submit shows both field errors and
        // nothing reaches the server.
        Phone.type(form.etEmail, "ann@example");
        Phone.tap(form.btnSubmit);
        assertEquals(signup.getString(R.string.signup_error_name), String.valueOf(form.tilName.getError()));
        assertEquals(signup.getString(R.string.signup_error_email), String.valueOf(form.tilEmail.getError()));
        assertNull(server.user("ann@example"));

        server.addUser("Taken", email, "Secret1");
        Phone.type(form.etName, "Hal");
        Phone.type(form.etEmail, email);
        Phone.type(form.etPassword, "Secret1");
        assertNull(form.tilPassword.getError());
        Phone.tap(form.btnSubmit);
        // A valid form for an e-mail already in use reaches the server, whose refusal text is
        // shown as it is, and the existing account keeps its name.
        Phone.dialogSaying("An account with this e-mail address already exists");
        assertEquals("Taken", server.user(email).get("name").getAsString());
    }

    @Test
    public void signInNeedsAPasswordAndShowsTheServersMessage() throws Exception {
        String email = Phone.newEmail();
        server.addUser("Ivy", email, "Secret1");
        SigninActivity signin = (SigninActivity) Phone.open(R.id.btnLogin);
        SigninBinding form = Phone.binding(signin);
        Phone.type(form.etEmail, email);
        Phone.tap(form.btnLogin);
        // An empty password is caught on the screen before any request, so no dialog exists yet.
        assertEquals(signin.getString(R.string.signin_error_password), String.valueOf(form.tilPassword.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        Phone.type(form.etPassword, "Secret2");
        Phone.tap(form.btnLogin);
        // A wrong password shows the server's message, opens no screen and stores no auth header.
        Phone.dialogSaying("The password is incorrect");
        assertNull(shadowOf(signin).getNextStartedActivity());
        assertEquals("", prefs().getAuthHeader());
    }
}
