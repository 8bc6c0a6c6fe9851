/*
 * Plays through GameActivity as started from PreGameActivity, using PreGameActivityTest's helpers
 * and the fixture store. Back first walks the WebView history, then opens an exit dialog offering
 * coins for the minutes played. Claiming credits the user and records one transaction before the
 * game closes. Time passes by idling the looper, which the instrumented session clock follows.
 * Other tests cover the configured minimum, a failing claim and the offline alert.
 */
package com.ixnozo.app;

import static com.ixnozo.app.PreGameActivityTest.URL;
import static com.ixnozo.app.PreGameActivityTest.idle;
import static com.ixnozo.app.PreGameActivityTest.onlyTransaction;
import static com.ixnozo.app.PreGameActivityTest.text;
import static com.ixnozo.app.PreGameActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.gamepoint.app.R;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppFixture;

/** SessionStore (q7) is instrumented so that its clock is the looper clock: minutes of play pass with idle(). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "q7")
public class GameActivityTest {
    private String uid;

    /** Opens the game as PreGameActivity does, then GameActivity from the intent it started, online or not. */
    private GameActivity openGame(boolean online) {
        // Signs in with 100 points; uid is kept for the later balance and transaction checks.
        uid = AppFixture.signedInUser(100);
        PreGameActivity pre = PreGameActivityTest.openGame().get();
        // The network is removed after PreGameActivity has started the game, so only GameActivity
        // starts offline.
        if (!online) shadowOf(pre.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(GameActivity.class, shadowOf(pre).getNextStartedActivity()).setup().get();
    }

    private static Dialog back(GameActivity game, long minutes) {
        // Moves the looper clock forward by minutes * 60 so the session counts that much play.
        // idle(0) then runs what back posted, and the newest dialog, if any, is returned.
        idle(minutes * 60);
        game.onBackPressed();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadsTheGameAndClaimsTheCoinsEarnedOnExit() {
        GameActivity game = openGame(true);
        WebView web = game.findViewById(R.id.baseweb_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/level2");
        // With two history entries, the first back only steps the WebView back and shows no
        // dialog.
        assertNull(back(game, 0));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        Dialog exit = back(game, 3);
        // Three minutes of play give 6 coins and no session error.
        assertEquals("6 Pirate Coins", text(exit, R.id.pirate_coins));
        assertEquals(View.GONE, exit.findViewById(R.id.error_session).getVisibility());
        exit.findViewById(R.id.continue_play).performClick();
        assertFalse(exit.isShowing());
        exit = back(game, 12);
        // After twelve more minutes, 15 since the game opened, the offer is 20 coins.
        assertEquals("20 Pirate Coins", text(exit, R.id.pirate_coins));
        exit.findViewById(R.id.claim).performClick();
        // Claim disables itself, the 20 coins are added to the starting 100, and the game
        // finishes.
        assertFalse(exit.findViewById(R.id.claim).isEnabled());
        assertTrue(game.isFinishing());
        assertEquals(120L, (long) user(uid).getLong("points"));
        assertEquals("3 Chess 20", onlyTransaction(uid));
    }

    @Test
    public void belowTheMinimumMinutesNothingIsEarnedAndClaimJustCloses() {
        GameActivity game = openGame(true);
        // Raises the configured minimum session to 2. The splash is started again so the app picks
        // up the new config before the exit dialog is built.
        FirebaseFirestore.getInstance().collection("appconfig").document("default").update("game_session", 2);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Dialog exit = back(game, 1);
        assertEquals("0 Pirate Coins", text(exit, R.id.pirate_coins));
        assertEquals("You didn't play enough to earn coins", text(exit, R.id.error_session));
        assertEquals(View.VISIBLE, exit.findViewById(R.id.error_session).getVisibility());
        exit.findViewById(R.id.claim).performClick();
        assertTrue(game.isFinishing());
        // Points stay at the starting 100 and no transaction is written.
        assertEquals(100L, (long) user(uid).getLong("points"));
        assertNull(onlyTransaction(uid));
    }

    @Test
    public void claimThatFailsSaysSoAndKeepsTheGameOpen() {
        GameActivity game = openGame(true);
        // Resetting the store after the game opened makes the claim fail.
        FirebaseFirestore.reset();
        Dialog exit = back(game, 3);
        exit.findViewById(R.id.claim).performClick();
        assertEquals("Error Closing Session", ShadowToast.getTextOfLatestToast());
        assertFalse(exit.isShowing() || game.isFinishing());
    }

    @Test
    public void withoutNetworkTheInfoAlertShowsAndOkCloses() {
        GameActivity game = openGame(false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection", shadowOf(alert).getMessage().toString());
        // Without a network the game URL is never loaded.
        assertNull(shadowOf((WebView) game.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertTrue(game.isFinishing());
    }
}
