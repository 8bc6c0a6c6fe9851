/*
 * Robolectric tests of MainActivity's home screen, driven by fixture documents. game() queues
 * games, and launch writes them together with a signed-in user, registers the device, starts the
 * activity and discards the activities it started. The tests check the header's name and points
 * count-up, the category rows, the category grid opened by a more button, tapping a game to reach
 * PreGameActivity, and where the header buttons lead. idle advances the clock in steps so
 * animations progress.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamepoint.app.R;
import com.ixnozo.app.FAQActivity;
import com.ixnozo.app.MainActivity;
import com.ixnozo.app.PreGameActivity;
import com.model.GameModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.api.APIManager;
import support.AppFixture;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Kept so a test can pause and resume the activity to trigger a refresh.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Uid of the signed-in fixture user; launch sets it, and tests reuse it to rewrite that user's
     * document.
     */
    private String uid;
    /**
     * Game documents keyed by id. game() must fill this map before launch, which writes them to
     * the store.
     */
    private final Map<String, Map<String, Object>> games = new HashMap<>();

    /** Signs Ann in (cached by the splash, then re-cached with the given name and a picture), stores the games, opens home. */
    private void launch(String name, int points) {
        // Returns the signed-in user's uid, which keys the users document written below.
        uid = AppFixture.signedInUser(points);
        games.forEach((id, g) -> AppFixture.doc("games_v2", id, g));
        Map<String, Object> user = AppFixture.user("gmpann01", name, points);
        user.put("pic", "https://example.com/ann.png");
        AppFixture.doc("users", uid, user);
        Context app = RuntimeEnvironment.getApplication();
        // Fetches the freshly written user document before MainActivity starts; the completion
        // callback ignores the result.
        new APIManager(app).fetchUserData(task -> { });
        // A device already known keeps the referral claim sheet away.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-ann");
        AppFixture.doc("devices", "dev-ann", Map.of("id", "dev-ann"));
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs whatever is already due on the main looper without advancing time.
        idle(0);
        // Empties the started-activity queue, so later checks see only activities started by the
        // test's own taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the splash's start
        }
    }

    private void game(String id, String category, long date, boolean active) {
        Map<String, Object> g = new HashMap<>();
        // The title equals the id so rows and grid cells can be checked by id. The tests rely on
        // date ordering games newest first and on status false leaving a game out.
        g.put("title", id);
        g.put("image", "https://example.com/" + id + ".png");
        g.put("url", "https://example.com/play/" + id);
        g.put("category", category);
        g.put("status", active);
        g.put("date", date);
        games.put(id, g);
    }

    /** Runs the main looper for the given time in 50 ms steps, one animation frame each. */
    private void idle(long millis) {
        // For idle(120) this runs steps of 50, 50 and 20 ms and then a final idle; idle(0) skips
        // the loop and only runs tasks already due.
        for (long t = millis; t > 0; t -= 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(t, 50)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String title(ViewGroup item) {
        return ((TextView) item.findViewById(R.id.title)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Runs the tasks the click posted before the caller makes its assertions.
        idle(0);
    }

    private Object screen() {
        // The fragment currently shown in the navigation host, used to tell which screen a click
        // opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void headerShowsUserAndCountsPointsUpAndRefreshesOnResume() {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the count-up can be seen midway
        launch("Ann", 250);
        assertEquals("Ann", text(R.id.user_name));
        ImageView pic = main.findViewById(R.id.profile_pic);
        // The header image shows the avtar placeholder drawable even though a picture URL was
        // stored.
        assertEquals(R.drawable.avtar, shadowOf(pic.getDrawable()).getCreatedFromResId());
        // Midway check: after 700 ms the count-up shows a value strictly between 0 and 250, and
        // 1000 ms later it has reached 250.
        idle(700);
        int shown = Integer.parseInt(text(R.id.user_points));
        assertTrue(shown > 0 && shown < 250);
        idle(1000);
        assertEquals("250", text(R.id.user_points));

        // Rewriting the document with 400 points and cycling pause and resume must reload the user
        // and count up to the new total.
        AppFixture.doc("users", uid, AppFixture.user("gmpann01", "Ann", 400));
        controller.pause().resume();
        idle(2000);
        assertEquals("400", text(R.id.user_points));
    }

    @Test
    public void emptyNameShowsGuest() {
        launch("", 0);
        assertEquals("Guest", text(R.id.user_name));
    }

    @Test
    public void rowsShowUpToFiveNewestActiveGamesOfTheirCategory() {
        String[] categories = {"strategy", "action", "adventure", "arcade", "puzzle & logic"};
        int[] lists = {R.id.games_list_strategy, R.id.games_list_action, R.id.games_list_adventure,
                R.id.games_list_arcade, R.id.games_list_puzzle};
        // One game per row category, dated 100 to 104, so every row has content and g4 is the only
        // puzzle & logic game.
        for (int i = 0; i < categories.length; i++) game("g" + i, categories[i], 100 + i, true);
        // Six more strategy games, dated 201 to 206, outrank g0. The inactive game dated 900 would
        // top them all if status were ignored.
        for (int d = 1; d <= 6; d++) game("s" + d, "strategy", 200 + d, true);
        game("old", "strategy", 900, false);
        launch("Ann", 0);

        for (int i = 0; i < lists.length; i++) {
            assertEquals(View.VISIBLE, ((View) main.findViewById(lists[i]).getParent()).getVisibility());
        }
        ViewGroup strategy = main.findViewById(R.id.games_list_strategy);
        assertEquals(5, strategy.getChildCount());
        // Newest first and capped at five: s6, s5, s4, s3, s2, leaving out s1 and g0.
        for (int k = 0; k < 5; k++) assertEquals("s" + (6 - k), title((ViewGroup) strategy.getChildAt(k)));
        ImageView image = strategy.getChildAt(0).findViewById(R.id.image);
        assertEquals(R.drawable.placeholder_square, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("g4", title((ViewGroup) ((ViewGroup) main.findViewById(R.id.games_list_puzzle)).getChildAt(0)));
        // No sports & racing game exists, so that row's layout is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_games_sports).getVisibility());
    }

    @Test
    public void moreOpensTheCategoryGridAndCloseReturnsHome() {
        // 52 sports games dated 1 to 52, more than the grid shows.
        for (int d = 1; d <= 52; d++) game("r" + d, "sports & racing", d, true);
        launch("Ann", 0);
        click(R.id.more_games_sports);

        assertTrue(screen() instanceof GamesFragment);
        assertEquals("SPORTS & RACING", text(R.id.title));
        // The grid caps at 50 games in rows of three: 50 / 3 rounded up gives 17 rows, and the
        // first row starts with r52, the newest.
        assertEquals("50", text(R.id.game_count));
        ViewGroup grid = main.findViewById(R.id.dynamic_listview);
        assertEquals(17, grid.getChildCount());
        ViewGroup firstRow = (ViewGroup) grid.getChildAt(0);
        assertEquals(3, firstRow.getChildCount());
        assertEquals("r52", title((ViewGroup) firstRow.getChildAt(0)));
        assertEquals(View.GONE, main.findViewById(R.id.progress_view).getVisibility());

        click(R.id.button_close);
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_games_sports).getVisibility());
    }

    @Test
    public void categoryWithoutGamesShowsNoGames() {
        launch("Ann", 0);
        // No games are stored, so the arcade grid shows the no_games text in its error view
        // instead of items.
        click(R.id.more_games_arcade);
        assertEquals("ARCADE", text(R.id.title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.errorView).getVisibility());
        assertEquals(main.getString(R.string.no_games), text(R.id.errorView));
    }

    /** Taps the item: the overlay shows, and 2 s later it closes and PreGameActivity opens with the game. */
    private void assertOpensPreGame(View item, String title) {
        item.performClick();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // Checking at 1999 ms and again 1 ms later pins the delay exactly; no activity may start
        // before it ends.
        idle(1999);
        assertTrue(overlay.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        idle(1);
        assertFalse(overlay.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreGameActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the tapped game as a GameModel under intentData.
        assertEquals(title, ((GameModel) next.getSerializableExtra("intentData")).getTitle());
    }

    @Test
    public void tappingAGameInARowOrTheGridOpensPreGameAfterTheOverlay() {
        // Dates 1 and 2 put second before first, so child 1 of the row, and child 1 of the grid's
        // first row, is the game titled first.
        game("first", "action", 1, true);
        game("second", "action", 2, true);
        launch("Ann", 0);
        assertOpensPreGame(((ViewGroup) main.findViewById(R.id.games_list_action)).getChildAt(1), "first");

        click(R.id.more_games_action);
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.dynamic_listview)).getChildAt(0);
        assertOpensPreGame(row.getChildAt(1), "first");
    }

    @Test
    public void headerButtonsOpenTheirScreens() {
        launch("Ann", 0);
        // Each header button is paired with the fragment class it must show; popBackStackSafely
        // then returns to home before the next button is tried.
        int[] buttons = {R.id.layout_profile, R.id.button_profile, R.id.layout_balance, R.id.button_withdraw,
                R.id.button_invite};
        Class<?>[] screens = {ProfileFragment.class, ProfileFragment.class, BalanceFragment.class,
                BalanceFragment.class, InviteFriendsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(screens[i], screen().getClass());
            main.popBackStackSafely();
            idle(0);
            assertTrue(screen() instanceof HomeFragment);
        }
        // The tutorial button starts FAQActivity as a separate activity instead of swapping
        // fragments.
        click(R.id.button_tutorial);
        assertEquals(FAQActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
