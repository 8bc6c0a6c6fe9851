/*
 * Exercises MainActivity under Robolectric with a signed-in fixture user holding 250 points. The
 * type extra of a notification intent picks the opening screen or an outside link, and the
 * display-message broadcast refreshes the account or shows a toast. Back pops screens before an
 * exit dialog, a missing network shows a sheet, and restored screens bind their views. Messaging
 * topics, the notification channel and coin notifications are also checked. Each start() idles the
 * looper so loading and posted work finish before assertions.
 */
package com.ixnozo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gamepoint.app.R;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import app.fragments.BalanceFragment;
import app.fragments.GamesFragment;
import app.fragments.HomeFragment;
import app.fragments.InviteFriendsFragment;
import app.fragments.TransactionHistoryFragment;
import support.AppFixture;
import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    @Before
    public void setUp() {
        // Drains the intent queued during signedInUser, so later getNextStartedActivity calls see
        // only what these tests start.
        uid = AppFixture.signedInUser(250);
        shadowOf(app).getNextStartedActivity();
        // Fixes the device id to dev1 and stores a devices document under that id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        AppFixture.doc("devices", "dev1", new HashMap<>());
    }

    private MainActivity start(String type) {
        Intent intent = new Intent(app, MainActivity.class);
        // A type makes the intent look like a notification tap, and the url extra goes with it.
        if (type != null) intent.putExtra("type", type).putExtra("url", "https://example.com/news");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationTypesOpenTheirScreens() {
        // Type 1 opens the invite screen in the host; type 2 opens its url in WebviewActivity.
        assertTrue(start("1").getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof InviteFriendsFragment);
        start("2");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dortara.WebviewActivity", link.getComponent().getClassName());
        assertEquals("https://example.com/news", link.getDataString());
        Intent noLink = new Intent(app, MainActivity.class).putExtra("type", "2");
        // Type 2 without a url starts nothing.
        Robolectric.buildActivity(MainActivity.class, noLink).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void broadcastRefreshesUserAndWithdrawalToasts() {
        MainActivity main = start(null);
        AppFixture.doc("users", uid, AppFixture.user("gmpann01", "Ann", 400));
        Intent message = new Intent("com.gamepoint.app.DISPLAY_MESSAGE").putExtra("userpoints", "400");
        // Type 6 only shows a withdrawal toast. The account keeps 250 although the stored user and
        // the extra both say 400.
        app.sendBroadcast(new Intent(message).putExtra("type", "6"));
        idle();
        assertEquals("Withdrawal Request Received", ShadowToast.getTextOfLatestToast());
        assertEquals(250, main.userSession.getAccount().getPoints());
        // The same broadcast without a type refreshes the account to 400.
        app.sendBroadcast(message);
        idle();
        assertEquals(400, main.userSession.getAccount().getPoints());
    }

    @Test
    public void backPopsAScreenThenAsksBeforeExit() {
        MainActivity main = start("3");
        // Type 3 opens the balance screen, and the first back returns to home without a dialog.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof BalanceFragment);
        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof HomeFragment);
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        // Back on home asks first: cancel dismisses the dialog and keeps the activity, ok finishes
        // it.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing() || main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNetworkShowsTheNoConnectionSheet() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = start(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // An offline start shows a sheet with a proceed button and puts no screen in the host.
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.proceed) != null);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment));
    }

    @Test
    public void screensRestoredAfterARotationOfflineAreSetUp() {
        Bundle action = new Bundle();
        action.putString("category", "action");
        GamesFragment games = new GamesFragment();
        games.setArguments(action);
        Fragment[] screens = {new BalanceFragment(), new TransactionHistoryFragment(), new InviteFriendsFragment(), games};
        // For each screen, the view to read and the text it should show. Balance and invite show
        // the user name, history shows its title, and games shows its category argument as ACTION.
        int[] views = {R.id.user_name, R.id.layout_title, R.id.user_name, R.id.title};
        String[] texts = {"Ann", "Coins History", "Ann", "ACTION"};
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so connectivity can be restored after each offline recreate and the next round
        // starts online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        for (int i = 0; i < screens.length; i++) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().showFragment(screens[i], "screen");
            idle();
            // The network goes away only for the recreate, so the restored fragment is set up
            // while offline; the check is that its views are still filled in.
            network.setActiveNetworkInfo(null);
            main.recreate();
            idle();
            network.setActiveNetworkInfo(online);
            Fragment restored = main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            assertEquals(texts[i], ((TextView) restored.getView().findViewById(views[i])).getText().toString());
        }
    }

    @Test
    public void messagingTokenTopicsAndChannel() {
        MainActivity main = start(null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseMessaging");
        // Logged in order: the token, the Alerts topic, then the topic named by the stored country
        // code.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), logs.get(0).msg);
        assertTrue(logs.get(1).msg.startsWith("Subscribed to topic Alerts "));
        // XX is only the fallback for this read when no country code is stored.
        String country = PrefsHelper.getString(app, "countrycode", "XX");
        assertTrue(logs.get(2).msg.startsWith("Subscribed to topic " + country + " "));
        String channel = main.getString(R.string.default_notification_channel_id);
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel(channel));

        ShadowLog.clear();
        // With app_alert off, a fresh start logs one line instead of three.
        PrefsHelper.setBoolean(app, "app_alert", false);
        start(null);
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseMessaging").size());
    }

    @Test
    public void coinNotificationIsPostedOnTheChannel() {
        MainActivity main = start(null);
        // Saving a 50-coin transaction posts the first notification, on the same channel the
        // messaging test checks, with the amount in its text.
        main.saveTransaction(1, "Daily bonus", 50);
        idle();
        Notification coins = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.default_notification_channel_id), coins.getChannelId());
        assertEquals("You have received 50 Pirate Coins", coins.extras.getString(Notification.EXTRA_TEXT));
    }
}
