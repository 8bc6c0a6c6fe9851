/*
 * Tests how SplashScreenActivity routes under Robolectric, with every test starting from
 * AppFixture.reset: only the app config in the store and nobody signed in. launch builds the
 * screen and idles the main looper so store and sign-in callbacks finish. Each test then reads the
 * next started intent, toasts, the dialog and the prefs caches. It goes to sign-in when nobody is
 * signed in or the profile is inactive or absent, and shows a retry sheet without a network. It
 * shows an error toast without config, and goes to Intro or Main for a valid user.
 */
package com.ixnozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.gamepoint.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import support.AppFixture;
import utils.AnalyticsLogger;
import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * App context used for the connectivity service, intents and prefs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppFixture.reset();
    }

    @Test
    public void nobodySignedInOpensSignIn() {
        // Built with setup alone, without idling the looper, the sign-in screen is already
        // started.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noConnectionSheetRetryRestartsSplash() {
        // With no active network the splash shows a bottom sheet and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreenActivity splash = launch(new Intent(app, SplashScreenActivity.class));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.design_bottom_sheet));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Proceed finishes this splash and starts a fresh one.
        sheet.findViewById(R.id.proceed).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void signedInCachesConfigAndUserThenOpensIntro() {
        String uid = AppFixture.signIn("ann@example.com", "Ann");
        AppFixture.doc("users", uid, AppFixture.user("gmpann01", "Ann", 40));
        SplashScreenActivity splash = launch(new Intent(app, SplashScreenActivity.class));

        assertEquals(IntroActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Both caches hold encoded JSON, so cached runs AnalyticsLogger.decode before parsing.
        JsonObject config = cached("app_data");
        assertEquals("gmp00001", config.get("pirate_code").getAsString());
        assertEquals(2, config.get("game_point").getAsInt());
        JsonObject user = cached("user_data");
        assertEquals("gmpann01", user.get("uid").getAsString());
        assertEquals(40, user.get("points").getAsInt());
        // The progress view is hidden once routing is done.
        assertEquals(View.GONE, splash.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void inactiveOrMissingProfileReturnsToSignIn() {
        String uid = AppFixture.signIn("ann@example.com", "Ann");
        Map<String, Object> inactive = AppFixture.user("gmpann01", "Ann", 40);
        // Status false marks the profile inactive.
        inactive.put("status", false);
        AppFixture.doc("users", uid, inactive);
        SplashScreenActivity splash = launch(new Intent(app, SplashScreenActivity.class));
        assertEquals(UserLoginActivity.class.getName(), next(splash).getComponent().getClassName());
        // An inactive profile signs the user out and clears the cached user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(PrefsHelper.getString(app, "user_data", null));

        // Bob has no users document at all, which also routes back to sign-in.
        AppFixture.signIn("bob@example.com", "Bob");
        splash = launch(new Intent(app, SplashScreenActivity.class));
        assertEquals(UserLoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingAppConfigShowsToast() {
        // Emptying the store removes the config that setUp wrote.
        FirebaseFirestore.reset();
        AppFixture.signIn("ann@example.com", "Ann");
        SplashScreenActivity splash = launch(new Intent(app, SplashScreenActivity.class));
        assertEquals("Error loading App Config", ShadowToast.getTextOfLatestToast());
        // A config error stops routing: nothing is started and the progress view is hidden.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.GONE, splash.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void notificationExtrasReachMainOthersOpenNextScreen() {
        String uid = AppFixture.signIn("ann@example.com", "Ann");
        AppFixture.doc("users", uid, AppFixture.user("gmpann01", "Ann", 40));
        // Type and url together route to MainActivity with both extras copied; url alone goes to
        // Intro.
        SplashScreenActivity splash = launch(new Intent(app, SplashScreenActivity.class)
                .putExtra("type", "offer").putExtra("url", "https://example.com/offer"));
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("offer", main.getStringExtra("type"));
        assertEquals("https://example.com/offer", main.getStringExtra("url"));

        splash = launch(new Intent(app, SplashScreenActivity.class).putExtra("url", "https://example.com/offer"));
        assertEquals(IntroActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    private SplashScreenActivity launch(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Runs the callbacks posted during setup, such as store reads, before the test inspects
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static Intent next(SplashScreenActivity splash) {
        // Takes the oldest started intent off the queue, so each call returns the next one.
        return shadowOf(splash).getNextStartedActivity();
    }

    private JsonObject cached(String key) {
        return JsonParser.parseString(AnalyticsLogger.decode(PrefsHelper.getString(app, key, null))).getAsJsonObject();
    }
}
