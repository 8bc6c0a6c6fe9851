/*
 * Drives FAQActivity against fixture documents in the faq collection. The first list shows type 1
 * documents under their group headers, and clicking a row shows the active type 2 entries of that
 * group, with HTML descriptions rendered as text. Each test resets the fixture store and seeds it
 * through faq(). It then opens the activity and idles the main looper so the loaded list is drawn.
 */
package com.ixnozo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gamepoint.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import support.AppFixture;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    @Before
    public void setUp() {
        AppFixture.reset();
    }

    /**
     * status false marks an inactive document, which the tests expect to be left out. The
     * description wraps the title in bold tags so a test can check that markup is rendered rather
     * than shown.
     */
    private static void faq(String title, int type, String group, int order, boolean active) {
        Map<String, Object> f = new HashMap<>();
        f.put("status", active);
        f.put("type", type);
        f.put("group", group);
        f.put("title", title);
        f.put("description", "<b>" + title + "</b> answer");
        f.put("order", order);
        AppFixture.doc("faq", title, f);
    }

    private static FAQActivity open() {
        FAQActivity faqs = Robolectric.buildActivity(FAQActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return faqs;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String message(FAQActivity faqs) {
        TextView error = faqs.findViewById(R.id.errorView);
        // Returns null when the error view is hidden, so an assertion can tell a shown message
        // from leftover text in a hidden view.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click lets work posted by the click finish before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupOpensItsEntriesAndBackReturnsThenCloses() {
        faq("g1", 1, "Coins", 1, true);
        faq("g2", 1, "Rewards", 2, true);
        faq("g3", 1, "Old", 3, false);
        faq("g4", 1, "Coins", 0, true);
        faq("Earn", 2, "Coins", 1, true);
        faq("Redeem", 2, "Rewards", 1, true);
        faq("Retired", 2, "Coins", 2, false);
        FAQActivity faqs = open();
        ViewGroup list = faqs.findViewById(R.id.dynamic_listview);
        // Of the four group documents, the inactive Old one is dropped. The rest, with orders 2, 1
        // and 0, come out as Rewards, Coins, Coins, and the third row, a second Coins, has its
        // header hidden.
        assertEquals(3, list.getChildCount());
        assertEquals("Rewards", text(list.getChildAt(0), R.id.header));
        assertEquals("Coins", text(list.getChildAt(1), R.id.header));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.header_layout).getVisibility());

        click(list.getChildAt(1));
        // Looked up again so the assertions read the entries screen rather than the groups view
        // held before the click.
        ViewGroup entries = faqs.findViewById(R.id.dynamic_listview);
        assertEquals("Coins", text(faqs.getWindow().getDecorView(), R.id.title));
        // Only Earn remains, because Redeem belongs to Rewards and Retired is inactive. Its bold
        // markup is rendered, leaving the text Earn answer.
        assertEquals(1, entries.getChildCount());
        assertEquals("Earn", text(entries.getChildAt(0), R.id.title));
        assertEquals("Earn answer", text(entries.getChildAt(0), R.id.description));

        click(faqs.findViewById(R.id.button_close));
        list = faqs.findViewById(R.id.dynamic_listview);
        assertEquals("Rewards", text(list.getChildAt(0), R.id.header));
        // Closing the entries returns to the groups without finishing; only a back press from the
        // groups finishes.
        assertFalse(faqs.isFinishing());
        faqs.onBackPressed();
        assertTrue(faqs.isFinishing());
    }

    @Test
    public void rotationKeepsOneList() {
        faq("g1", 1, "Coins", 1, true);
        ActivityController<FAQActivity> faqs = Robolectric.buildActivity(FAQActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child in the host after recreate shows that the restored screen is not
        // stacked with a second copy.
        assertEquals(1, ((ViewGroup) faqs.get().findViewById(R.id.nav_host_fragment)).getChildCount());
        ViewGroup list = faqs.get().findViewById(R.id.dynamic_listview);
        assertEquals("Coins", text(list.getChildAt(0), R.id.header));
    }

    @Test
    public void noFaqsShowsTheMessage() {
        assertEquals("Nothing to show here yet", message(open()));
        faq("g1", 1, "Coins", 1, true);
        FAQActivity faqs = open();
        click(((ViewGroup) faqs.findViewById(R.id.dynamic_listview)).getChildAt(0));
        // A group with no type 2 entries shows the same message as an empty collection.
        assertEquals("Nothing to show here yet", message(faqs));
    }
}
