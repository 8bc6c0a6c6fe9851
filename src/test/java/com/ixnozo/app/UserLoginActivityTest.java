/*
 * Tests UserLoginActivity's Google sign-in under Robolectric. pick builds the screen, taps the
 * sign-in button and answers the picker result itself, either with an account intent or as a
 * cancel. It then idles the main looper so sign-in and store callbacks finish. The tests check
 * Firebase Auth's current user, the users document written on first sign-in, the next started
 * screen and the toast, after setUp has reset the store and signed everyone out.
 */
package com.ixnozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gamepoint.app.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import support.AppFixture;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    @Before
    public void setUp() {
        AppFixture.reset();
    }

    @Test
    public void firstSignInCreatesUserOnceThenRunsSplash() {
        // A first sign-in writes one users document, starts the splash and finishes.
        UserLoginActivity login = pick(new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com").putExtra(GoogleSignIn.EXTRA_NAME, "Ann"));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann@example.com", user.getEmail());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        Map<String, Object> doc = FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().getResult().getData();
        String code = (String) doc.get("uid");
        // The app's own code: gmp followed by five lowercase letters or digits, kept apart from
        // the Firebase uid used as the document id.
        assertTrue(code, code.matches("gmp[0-9a-z]{5}"));
        assertEquals("Ann", doc.get("name"));
        assertEquals("ann@example.com", doc.get("email"));
        assertTrue(doc.containsKey("pic"));
        assertEquals(0, ((Number) doc.get("points")).intValue());
        assertEquals(true, doc.get("status"));

        // Signing in again with the same account keeps the single document and its code, so the
        // profile is not created again.
        FirebaseAuth.getInstance().signOut();
        login = pick(new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com").putExtra(GoogleSignIn.EXTRA_NAME, "Ann"));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, FirebaseFirestore.getInstance().collection("users").get().getResult().size());
        assertEquals(code, FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().getResult().getData().get("uid"));
    }

    @Test
    public void cancelledPickerShowsErrorAndStaysSignedOut() {
        // A null account is sent back as RESULT_CANCELED with no data.
        UserLoginActivity login = pick(null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Sign-in cancelled: no account chosen", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    // Taps "Sign in with Google" and answers the account picker as the device would.
    private UserLoginActivity pick(Intent account) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.button_google_sign_in).performClick();
        ShadowActivity shadow = shadowOf(login);
        // The picker sits both in the for-result queue and in the plain started queue; the line
        // below empties the plain one so the tests' next-screen checks see only what sign-in
        // starts.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadow.getNextStartedActivity().getAction()); // the picker, taken off the queue
        shadow.receiveResult(picker.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
        // Lets the sign-in and store callbacks run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }
}
