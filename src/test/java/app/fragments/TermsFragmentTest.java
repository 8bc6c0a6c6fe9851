/*
 * Checks that the terms and privacy screens, opened from the profile, load text from faq documents
 * into a WebView, or show a message when no entry applies.
 */
package app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gamepoint.app.R;
import com.ixnozo.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import support.AppFixture;

@RunWith(RobolectricTestRunner.class)
public class TermsFragmentTest {
    /**
     * Seeds one faq entry in the Terms & Conditions group with document id "p" plus order, so each
     * call needs a distinct order value.
     */
    private static void page(String body, int type, int order, boolean active) {
        Map<String, Object> f = new HashMap<>();
        f.put("status", active);
        f.put("type", type);
        f.put("group", "Terms & Conditions");
        f.put("description", body);
        f.put("order", order);
        AppFixture.doc("faq", "p" + order, f);
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void termsShowTheFirstEntryAsHtmlAndPrivacyWithoutEntryShowsTheMessage() {
        AppFixture.signedInUser(250);
        page("<p>Old terms</p>", 3, 1, true);
        page("<p style=\"color:#333\">Current terms 100%</p>", 3, 2, true);
        page("<p>Draft</p>", 3, 3, false);
        page("<p>A question</p>", 2, 4, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.button_profile);
        click(main, R.id.layout_terms);
        ShadowWebView.LoadDataWithBaseURL shown =
                shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertEquals("<p style=\"color:#333\">Current terms 100%</p>", shown.data);
        assertEquals("text/html", shown.mimeType);

        click(main, R.id.button_close);
        click(main, R.id.layout_privacy);
        TextView error = main.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Nothing to show here yet", error.getText().toString());
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }
}
