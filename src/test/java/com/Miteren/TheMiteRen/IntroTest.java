/*
 * Launches the app to its first screen and checks that it is the intro, with both the sign-in and
 * sign-up buttons showing. Each button must then start its own screen, read from the intro with
 * Phone.follow.
 */
package com.Miteren.TheMiteRen;

import android.app.Activity;

import com.Miteren.TheMiteRen.view.activity.auth.IntroActivity;
import com.Miteren.TheMiteRen.view.activity.auth.SigninActivity;
import com.Miteren.TheMiteRen.view.activity.auth.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void introOpensSigninAndSignup() throws Exception {
        Phone.startRequestedServices();
        Activity intro = Phone.launch();
        // assertEquals on the class demands the intro itself, not a subclass.
        assertEquals(IntroActivity.class, intro.getClass());
        assertTrue(intro.findViewById(R.id.btnLogin).isShown());
        assertTrue(intro.findViewById(R.id.btnSignup).isShown());

        Phone.tap(intro.findViewById(R.id.btnLogin));
        assertEquals(SigninActivity.class, Phone.follow(intro).getClass());
        Phone.tap(intro.findViewById(R.id.btnSignup));
        assertEquals(SignupActivity.class, Phone.follow(intro).getClass());
    }
}
