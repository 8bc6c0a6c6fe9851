/*
 * Tests PreGameActivity under Robolectric by moving the main looper's clock forward with idle. In
 * each test, open signs in a 100-point user through AppFixture and can cache a check-in. openGame
 * then starts the screen with a Gson-built game and waits the 5 s until the game launches. back
 * leaves the screen for some seconds and returns, and the test reads the dialog that appears: bar
 * width, cost text and buttons. Results are checked in the Firestore user document, the
 * transactions, toasts and notifications. setUp pins the default time zone so that counting
 * sessions by day does not depend on when the test runs, and tearDown undoes that.
 */
package com.ixnozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.gamepoint.app.R;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.model.GameModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import support.AppFixture;

@RunWith(RobolectricTestRunner.class)
public class PreGameActivityTest {
    /**
     * The game address given to the screen, expected back as the data of each launch intent it
     * starts.
     */
    static final String URL = "https://games.example.com/chess";
    /**
     * Firebase uid of the user signed in by open, read back by the claim assertions.
     */
    private String uid;
    /**
     * Wall-clock milliseconds taken in setUp; cached check-in times and the claimed check-in time
     * are measured against it.
     */
    private long now;

    /** Pins the local day: now is 12:00, so 5 minutes ago is today and 2 days ago is not. */
    @Before
    public void setUp() {
        now = System.currentTimeMillis();
        // offset = 43200000 − now mod 86400000, so local time at now is exactly 12:00; for
        // example, now at 09:00 UTC gives +3 h. The offset lies in (−12 h, +12 h], so the int cast
        // cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000 - now % 86400000), "noon"));
    }

    @After
    public void tearDown() {
        // Null makes the JVM fall back to its original default zone, so the pinned zone does not
        // carry over into later tests.
        TimeZone.setDefault(null);
    }

    /** Opens PreGameActivity with a game as the games list does; the game opens 5 s later, not before. */
    static ActivityController<PreGameActivity> openGame() {
        // Only title and url are set; every other GameModel field keeps its Gson default.
        GameModel game = new Gson().fromJson("{\"title\":\"Chess\",\"url\":\"" + URL + "\"}", GameModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreGameActivity.class).putExtra("intentData", game);
        ActivityController<PreGameActivity> pre = Robolectric.buildActivity(PreGameActivity.class, intent).setup();
        // Discards anything started during setup, so the null check below sees only the timed
        // launch.
        shadowOf(pre.get()).clearNextStartedActivities();
        // Nothing may start within 4 s; one more second reaches 5 s and leaves the launch intent
        // queued for the caller.
        idle(4);
        assertNull(shadowOf(pre.get()).getNextStartedActivity());
        idle(1);
        return pre;
    }

    /** The same for a user of 100 points whose cached check-in, if sessions > 0, was 5 min + daysAgo back. */
    private ActivityController<PreGameActivity> open(int sessions, long daysAgo) {
        // Resets the store, signs in and runs the splash once, so the user and config are cached
        // before the check-in is changed.
        uid = AppFixture.signedInUser(100);
        if (sessions > 0) {
            // daysAgo 0 gives 11:55 on the pinned day; daysAgo 2 lands two local days earlier.
            long time = now - 300000 - daysAgo * 86400000;
            FirebaseFirestore.getInstance().collection("users").document(uid).update("gameCheckin.time", time, "gameCheckin.session", sessions);
            // The splash runs again so the updated check-in reaches the cached user as well as
            // Firestore.
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            idle(0);
        }
        return openGame();
    }

    static void idle(long seconds) {
        // Moves the main looper's clock forward and runs every task due by then; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The game stays open for the given seconds, then the player comes back to this screen. */
    private static Dialog back(ActivityController<PreGameActivity> pre, long seconds) {
        // Stopping the activity plays the player switching to the game; the seconds pass while it
        // is in the background.
        pre.pause().stop();
        idle(seconds);
        pre.restart().start().resume();
        // Lets work posted on resume, such as showing a dialog, run before the dialog is read.
        idle(0);
        // This is the last dialog shown in the test, which can be an earlier one if this return
        // showed none; null only if no dialog has appeared.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        // Idles after the click so posted work and store callbacks finish before the test asserts.
        dialog.findViewById(id).performClick();
        idle(0);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static DocumentSnapshot user(String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
    }

    /** The user's only transaction as "type title credits", or null. */
    static String onlyTransaction(String uid) {
        String found = null;
        // A second document fails with "one transaction"; no transactions gives null.
        for (QueryDocumentSnapshot t : FirebaseFirestore.getInstance().collection("users").document(uid).collection("transactions").get().getResult()) {
            assertNull("one transaction", found);
            // For example, type 1, sdk_name Chess and credits 4 give "1 Chess 4".
            found = t.getData().get("type") + " " + t.getData().get("sdk_name") + " " + ((Number) t.getData().get("credits")).intValue();
        }
        return found;
    }

    private static String startedGame(PreGameActivity pre) {
        Intent started = shadowOf(pre).getNextStartedActivity();
        // Fails unless the launch targets GameActivity; the data string returned is the game URL.
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        return started.getDataString();
    }

    /** The bar's filled part at 60 px wide: one px per second of the 60 s minimum. */
    private static float filled(Dialog noPoints) {
        RoundCornerProgressBar bar = noPoints.findViewById(R.id.progressBarRound);
        // A 60 px layout makes one pixel one second. Drawing into a plain Canvas lets
        // Robolectric's canvas shadow record the round rects, and the right edge of the last one
        // is read as the filled width.
        bar.layout(0, 0, 60, 4);
        Canvas canvas = new Canvas();
        bar.draw(canvas);
        return shadowOf(canvas).getLastDrawnRoundRect().rect.right;
    }

    @Test
    public void opensTheGameInGameActivityFiveSecondsAfterOpening() {
        // With no cached check-in, the first launch goes straight to GameActivity.
        assertEquals(URL, startedGame(open(0, 0).get()));
    }

    @Test
    public void leavingBeforeTheGameOpensOpensItOnceOnReturn() {
        AppFixture.signedInUser(100);
        // Only the intent of this first screen is reused, so the second screen gets the same game.
        Intent intent = openGame().getIntent();
        ActivityController<PreGameActivity> pre = Robolectric.buildActivity(PreGameActivity.class, intent).setup();
        shadowOf(pre.get()).clearNextStartedActivities();
        // Leaves at 3 s, before the 5 s launch, returns at 4 s, then waits 10 s: exactly one
        // launch must follow.
        idle(3);
        pre.pause().stop();
        idle(1);
        pre.restart().start().resume();
        idle(10);
        startedGame(pre.get());
        assertNull(shadowOf(pre.get()).getNextStartedActivity());
    }

    @Test
    public void opensACustomTabWhereABrowserSupportsThem() {
        // A browser package that handles VIEW for the URL and also answers the custom tabs service
        // action gets the launch instead of GameActivity.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String pkg = "org.browser";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = pkg;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = pkg;
        pm.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage(pkg), tabs);
        Intent started = shadowOf(open(0, 0).get()).getNextStartedActivity();
        assertEquals(pkg, started.getPackage());
        assertEquals(URL, started.getDataString());
    }

    @Test
    public void backTooEarlyShowsProgressKeepPlayingReopensAndExitFinishes() {
        ActivityController<PreGameActivity> pre = open(0, 0);
        startedGame(pre.get());
        // 30 s away fills 31 of 60 px; after keep and 10 s more the bar shows 42, so time adds up
        // across returns instead of starting over.
        Dialog noPoints = back(pre, 30);
        assertEquals(31f, filled(noPoints), 0);
        click(noPoints, R.id.button_keep);
        // Keep closes the dialog and launches the same game again.
        assertFalse(noPoints.isShowing());
        assertEquals(URL, startedGame(pre.get()));
        noPoints = back(pre, 10);
        assertEquals(42f, filled(noPoints), 0);
        click(noPoints, R.id.button_exit);
        assertTrue(pre.get().isFinishing());
    }

    @Test
    public void closeAfterTooShortAGameFinishes() {
        ActivityController<PreGameActivity> pre = open(0, 0);
        // Close on the too-short dialog finishes the screen, as exit does.
        click(back(pre, 30), R.id.button_close);
        assertTrue(pre.get().isFinishing());
    }

    @Test
    public void claimCreditsTheMinutesPlayedAndRecordsTheCheckIn() {
        ActivityController<PreGameActivity> pre = open(0, 0);
        Dialog morePoints = back(pre, 125);
        // 125 s is two whole minutes; at the fixture's game_point of 2 that gives 4.0 coins, so
        // points go from 100 to 104.
        assertEquals("4.0", text(morePoints, R.id.cost));
        // A second return 1 s later shows no new dialog, so the claim dialog is still the latest.
        assertEquals(morePoints, back(pre, 1));
        click(morePoints, R.id.button_claim);
        DocumentSnapshot user = user(uid);
        assertEquals(104L, (long) user.getLong("points"));
        assertEquals(1L, (long) user.getLong("gameCheckin.session"));
        // The check-in time is set at claim time, so it cannot be earlier than setUp's now.
        assertTrue(user.getLong("gameCheckin.time") >= now);
        assertEquals("1 Chess 4", onlyTransaction(uid));
        // The claim posts a notification on the app's default channel.
        NotificationManager nm = pre.get().getSystemService(NotificationManager.class);
        assertEquals(pre.get().getString(R.string.default_notification_channel_id),
                shadowOf(nm).getAllNotifications().get(0).getChannelId());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Well Played!", text(result, R.id.title));
        click(result, R.id.dismiss);
        assertTrue(pre.get().isFinishing());
    }

    @Test
    public void claimThatFailsCanBeTriedAgain() {
        ActivityController<PreGameActivity> pre = open(0, 0);
        Dialog morePoints = back(pre, 125);
        // Emptying the store deletes the user document, so the first claim fails with a toast
        // while the dialog stays open.
        FirebaseFirestore.reset();
        click(morePoints, R.id.button_claim);
        assertEquals("Error Claiming Coins, Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(morePoints.isShowing() && !pre.get().isFinishing());
        // Only the user document is written back, with 100 points; the retry then credits the same
        // 4 coins.
        AppFixture.doc("users", uid, AppFixture.user("gmpann01", "Ann", 100));
        click(morePoints, R.id.button_claim);
        assertEquals(104L, (long) user(uid).getLong("points"));
    }

    @Test
    public void minutesAreCappedAtTheMaximum() {
        Dialog morePoints = back(open(0, 0), 15 * 60);
        // 20.0 equals the fixture's max_session 10 times game_point 2, not 15 minutes times 2.
        assertEquals("20.0", text(morePoints, R.id.cost));
        assertEquals("You reached the top level. Claim your coins!", text(morePoints, R.id.info));
        click(morePoints, R.id.button_claim);
        assertEquals(120L, (long) user(uid).getLong("points"));
    }

    @Test
    public void sessionsCountWithinADayAndRestartOnANewOne() {
        // Two sessions earlier today become three after a claim.
        click(back(open(2, 0), 125), R.id.button_claim);
        assertEquals(3L, (long) user(uid).getLong("gameCheckin.session"));
        // Five sessions two days back do not block: a new local day starts the count again at one.
        click(back(open(5, 2), 125), R.id.button_claim);
        assertEquals(1L, (long) user(uid).getLong("gameCheckin.session"));
    }

    @Test
    public void claimPastTheDailyLimitIsRefused() {
        ActivityController<PreGameActivity> pre = open(4, 0);
        // The cache keeps session 4 from the splash run, so the screen opens and offers the claim;
        // only the store holds 5, and the refusal follows from that stored value.
        FirebaseFirestore.getInstance().collection("users").document(uid).update("gameCheckin.session", 5);
        click(back(pre, 125), R.id.button_claim);
        assertEquals("Daily Game Play Limit Reached", ShadowToast.getTextOfLatestToast());
        assertTrue(pre.get().isFinishing());
        assertEquals(100L, (long) user(uid).getLong("points"));
        // Nothing is credited and no transaction is written.
        assertNull(onlyTransaction(uid));
    }

    @Test
    public void claimWithAutomaticTimeOffIsRefused() {
        ActivityController<PreGameActivity> pre = open(0, 0);
        // Automatic time is turned off before the player returns; the claim is then refused and
        // the dialog stays open.
        Settings.Global.putInt(pre.get().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Dialog morePoints = back(pre, 125);
        click(morePoints, R.id.button_claim);
        assertEquals("Set Time to Auto Update in Phone Settings", ShadowToast.getTextOfLatestToast());
        assertTrue(morePoints.isShowing());
        assertEquals(100L, (long) user(uid).getLong("points"));
    }

    @Test
    public void comingBackWithTodaysSessionsUsedUpCloses() {
        ActivityController<PreGameActivity> pre = open(5, 0);
        // With five sessions already cached for today, the return shows no dialog at all and the
        // screen closes.
        assertNull(back(pre, 125));
        assertEquals("Today's Game Play Limit Reached, Try Again Tomorrow", ShadowToast.getTextOfLatestToast());
        assertTrue(pre.get().isFinishing());
    }
}
