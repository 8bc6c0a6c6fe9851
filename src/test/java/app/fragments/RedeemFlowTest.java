/*
 * Drives the balance, rewards and coin history screens of MainActivity under Robolectric. Users,
 * orders, gifts and transactions are seeded through AppFixture and later read back from
 * FirebaseFirestore. Each test signs a user in and opens the balance screen, and from its redeem
 * button the rewards screen. It then clicks through views and idles the main looper so queued work
 * runs before the asserts. The helpers share the fields uid and main: uid must be set before tx or
 * transactions is called, and main exists only after openBalance, which top, pickGift and the
 * notification check rely on. List items are flattened to strings so whole lists can be compared
 * at once.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gamepoint.app.R;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.ixnozo.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import support.AppFixture;

@RunWith(RobolectricTestRunner.class)
public class RedeemFlowTest {
    /**
     * Id of the signed-in user of the current test; transactions() and tx() build their paths from
     * it, so it must be assigned before either is used.
     */
    private String uid;
    /**
     * Activity built by openBalance; it stays null until then, so helpers that read it must run
     * after openBalance.
     */
    private MainActivity main;

    @Test
    public void balanceShowsPointsMinimumAndTheUsersOrdersNewestFirstByDay() {
        uid = AppFixture.signedInUser(700);
        order("o1", uid, "Store ($1)", 1, at(9, 12));
        order("o2", uid, "Store ($5)", 2, at(10, 9));
        order("o3", uid, "Game (100)", 3, at(10, 11));
        order("o4", "someone-else", "Other ($9)", 1, at(10, 12));
        View balance = openBalance();
        assertEquals("700", text(balance, R.id.user_points_balance));
        assertEquals("Redeem from 500 Pirate Coins", text(balance, R.id.mini_withdraw_points));
        assertEquals(Arrays.asList("Mar 10, 2026 Game (100) Failed", "- Store ($5) Delivered",
                "Mar 09, 2026 Store ($1) Processing"),
                rows(balance.findViewById(R.id.dynamic_listview), R.id.title, R.id.status));
    }

    @Test
    public void rewardsListTheCountrysAndAllGiftsInTwoColumns() {
        uid = AppFixture.signedInUser(700);
        String here = Locale.getDefault().getCountry();
        gift("g1", 1, "$1", 100, true, here, "XX");
        gift("g2", 1, "$5", 500, true, "ALL", "XX");
        gift("g3", 1, "$2", 200, true, "ALL", here);
        gift("g4", 1, "$3", 300, false, here, "XX");
        gift("g5", 1, "$4", 400, true, "ZZ", "XX");
        gift("g6", 1, "$6", 600, true, "ALL", "XX");
        ViewGroup grid = openRewards().findViewById(R.id.dynamic_listview);
        assertEquals(2, grid.getChildCount());
        List<String> items = rows(grid.getChildAt(0), R.id.title, R.id.coins);
        items.addAll(rows(grid.getChildAt(1), R.id.title, R.id.coins));
        assertEquals(Arrays.asList("$1 100 Pirate Coins", "$5 500 Pirate Coins", "$6 600 Pirate Coins"), items);
    }

    @Test
    public void redeemDeductsRecordsAndPlacesTheOrder() {
        uid = AppFixture.signedInUser(700);
        gift("g1", 1, "$1", 100, true, "ALL", "XX");
        View rewards = openRewards();
        Dialog sheet = pickGift(rewards, 0);
        // The sheet title joins the gift's title and amount: "Title" and "$1" give "Title ($1)".
        assertEquals("Title ($1)", text(sheet.getWindow().getDecorView(), R.id.title));
        ((TextView) sheet.findViewById(R.id.payment_address)).setText("player42");
        sheet.findViewById(R.id.proceed).performClick();
        idle();
        assertFalse(sheet.findViewById(R.id.proceed).isEnabled());

        assertEquals(600, FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getLong("points").intValue());
        Map<String, Object> tx = only(transactions());
        assertEquals(Arrays.asList(2, 100, "Title ($1)", 1),
                Arrays.asList(num(tx, "type"), num(tx, "credits"), tx.get("sdk_name"), num(tx, "status")));
        Map<String, Object> order = only(FirebaseFirestore.getInstance().collection("orders"));
        assertEquals(Arrays.asList(uid, 1, 100, "player42", "g1"), Arrays.asList(order.get("uid"),
                num(order, "status"), num(order, "points"), order.get("payment_address"), order.get("oid")));
        assertFalse(sheet.isShowing());
        // The latest dialog is now the success dialog, recognised by its dismiss button rather
        // than the order sheet's fields.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dismiss));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<String> titles = new ArrayList<>();
        // Collects the title of every notification posted through the activity's
        // NotificationManager, as recorded by Robolectric's shadow.
        for (Notification n : shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.contains("Reward requested"));
        assertEquals(600, main.userSession.getAccount().getPoints());
        assertEquals("600", text(rewards, R.id.user_points));
    }

    @Test
    public void historyListsTheLast50ByDayWithSigns() {
        uid = AppFixture.signedInUser(700);
        tx("g1", 1, 50, 1, at(10, 12));
        tx("g2", 2, 100, 1, at(10, 9));
        tx("g3", 3, 20, 1, at(9, 12));
        tx("g4", 1, 70, 0, at(10, 13));
        for (int i = 0; i < 50; i++) {
            tx("old" + i, 1, 1, 1, at(1, 0) - i);
        }
        openBalance().findViewById(R.id.button_history_points).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof TransactionHistoryFragment);
        List<String> rows = rows(top().findViewById(R.id.dynamic_listview), R.id.sdk_name, R.id.credits);
        assertEquals(50, rows.size());
        assertEquals(Arrays.asList("Mar 10, 2026 g1 +50.0 Pirate Coins", "- g2 -100.0 Pirate Coins",
                "Mar 09, 2026 g3 -20.0 Pirate Coins", "Mar 01, 2026 old0 +1.0 Pirate Coins"), rows.subList(0, 4));
    }

    @Test
    public void emptyScreensSayThereIsNothingYet() {
        uid = AppFixture.signedInUser(700);
        View balance = openBalance();
        assertEquals("No redeem orders yet", error(balance));
        balance.findViewById(R.id.button_history_points).performClick();
        idle();
        assertEquals("No coin history yet", error(top()));
        balance.findViewById(R.id.button_redeem).performClick();
        idle();
        assertEquals("No rewards available right now", error(top()));
    }

    @Test
    public void redeemWithTooFewCoinsWarnsOrFails() {
        uid = AppFixture.signedInUser(700);
        gift("g1", 1, "$1", 100, true, "ALL", "XX");
        gift("g2", 1, "$9", 900, true, "ALL", "XX");
        View rewards = openRewards();
        assertNull(pickGift(rewards, 1));
        assertEquals("Insufficient Coins", ShadowToast.getTextOfLatestToast());

        // the balance drops elsewhere after the screen read it
        FirebaseFirestore.getInstance().collection("users").document(uid).update("points", 50);
        Dialog sheet = pickGift(rewards, 0);
        ((TextView) sheet.findViewById(R.id.payment_address)).setText("player42");
        sheet.findViewById(R.id.proceed).performClick();
        idle();
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        assertEquals(50, FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getLong("points").intValue());
        assertEquals(0, FirebaseFirestore.getInstance().collection("orders").get().getResult().size());
        assertEquals(0, transactions().get().getResult().size());
    }

    @Test
    public void orderSheetChecksTheAddressByGiftType() {
        uid = AppFixture.signedInUser(700);
        gift("g1", 1, "$1", 100, true, "ALL", "XX");
        gift("g2", 2, "$2", 200, true, "ALL", "XX");
        gift("g4", 4, "$4", 400, true, "ALL", "XX");
        View rewards = openRewards();
        assertEquals(Arrays.asList("Enter your player ID", "That player ID is not valid"),
                errors(pickGift(rewards, 0), "", "a"));
        Dialog email = pickGift(rewards, 1);
        assertEquals("gmpann01@example.com", text(email.getWindow().getDecorView(), R.id.payment_address));
        assertEquals(Arrays.asList("Enter a valid email address", "Enter a valid email address"),
                errors(email, "", "ann@"));
        assertEquals(Arrays.asList("Enter your mobile number"), errors(pickGift(rewards, 2), ""));
        assertEquals(0, FirebaseFirestore.getInstance().collection("orders").get().getResult().size());
    }

    /**
     * Runs every task queued on Robolectric's paused main looper, including callbacks posted to
     * it, so the views reflect their results before the next assert.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The device is already registered, so the home screen's referral claim sheet stays away.
    private View openBalance() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev1");
        AppFixture.doc("devices", "dev1", new HashMap<>());
        // Assigns the shared field that top(), pickGift and the notification check depend on.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(new BalanceFragment(), "FragmentBalance");
        idle();
        return top();
    }

    /**
     * Reaches the rewards screen the way a user does, through the balance screen's redeem button,
     * and checks that navigation landed on RewardsFragment.
     */
    private View openRewards() {
        openBalance().findViewById(R.id.button_redeem).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof RewardsFragment);
        return top();
    }

    /**
     * Root view of whichever fragment is currently in nav_host_fragment; it changes after each
     * navigation, so callers read it again after every click that navigates.
     */
    private View top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView();
    }

    /**
     * Grid items sit in rows of two, so index 2 maps to row 1, column 0. Returns the latest
     * dialog: null if no dialog has been shown yet in the test, or an older one if this click
     * opened none.
     */
    private Dialog pickGift(View rewards, int index) {
        ViewGroup grid = rewards.findViewById(R.id.dynamic_listview);
        ((ViewGroup) grid.getChildAt(index / 2)).getChildAt(index % 2).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types each input into the same open sheet, submits it and records the error shown for it, so
     * the returned list has one entry per input in order.
     */
    private List<String> errors(Dialog sheet, String... inputs) {
        List<String> errors = new ArrayList<>();
        for (String input : inputs) {
            ((TextView) sheet.findViewById(R.id.payment_address)).setText(input);
            sheet.findViewById(R.id.proceed).performClick();
            idle();
            errors.add(error(sheet.getWindow().getDecorView()));
        }
        return errors;
    }

    /**
     * Returns null when errorView is not visible, so a hidden leftover message does not count as
     * an error.
     */
    private static String error(View root) {
        TextView error = root.findViewById(R.id.errorView);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Each item of a list: its date ("-" when the date row is hidden) and the texts of the given views.
    private static List<String> rows(View list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View item = ((ViewGroup) list).getChildAt(i);
            View date = item.findViewById(R.id.date_layout);
            StringBuilder row = new StringBuilder(date == null ? ""
                    : date.getVisibility() == View.VISIBLE ? text(item, R.id.created_at) : "-");
            // Texts are joined with single spaces, with no leading space when the date part is
            // empty, as for grid items that have no date_layout.
            for (int id : ids) row.append(row.length() > 0 ? " " : "").append(text(item, id));
            rows.add(row.toString());
        }
        return rows;
    }

    private CollectionReference transactions() {
        return FirebaseFirestore.getInstance().collection("users").document(uid).collection("transactions");
    }

    /**
     * Fails the test unless the collection holds exactly one document, then returns that
     * document's fields.
     */
    private static Map<String, Object> only(CollectionReference collection) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (QueryDocumentSnapshot d : collection.get().getResult()) all.add(d.getData());
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Stored numbers may come back as Long; converting to int lets them equal the Integer values
     * built by Arrays.asList.
     */
    private static Object num(Map<String, Object> doc, String field) {
        return ((Number) doc.get(field)).intValue();
    }

    /**
     * Time in the default time zone at the given day and hour of the fixed month, minutes zero;
     * at(10, 9) is day 10 at 09:00.
     */
    private static long at(int day, int hour) {
        return new GregorianCalendar(2026, Calendar.MARCH, day, hour, 0).getTimeInMillis();
    }

    /**
     * Takes the owner as a parameter so tests can seed orders of other users that the balance list
     * must skip.
     */
    private static void order(String id, String owner, String description, int status, long created) {
        Map<String, Object> f = new HashMap<>();
        f.put("uid", owner);
        f.put("description", description);
        f.put("status", status);
        f.put("created", created);
        AppFixture.doc("orders", id, f);
    }

    /**
     * Seeds one transaction of uid, using the name as both the document id and sdk_name; uid must
     * already be set.
     */
    private void tx(String name, int type, int credits, int status, long created) {
        Map<String, Object> f = new HashMap<>();
        f.put("type", type);
        f.put("credits", credits);
        f.put("sdk_name", name);
        f.put("status", status);
        f.put("created", created);
        transactions().document(name).set(f);
    }

    /**
     * Every gift gets the title "Title", so sheet titles read "Title (amount)". country_in is
     * stored as a one-item list, while country_ex is a single string; status holds the active
     * flag.
     */
    private static void gift(String id, int type, String amount, int points, boolean active, String in, String ex) {
        Map<String, Object> f = new HashMap<>();
        f.put("id", id);
        f.put("type", type);
        f.put("title", "Title");
        f.put("amount", amount);
        f.put("points", points);
        f.put("status", active);
        f.put("country_in", Arrays.asList(in));
        f.put("country_ex", ex);
        AppFixture.doc("gifts", id, f);
    }
}
