/*
 * Runs WebviewActivity under Robolectric with the link as the intent's data. The tests check that
 * web links load and that the toolbar takes the page title. They check that clicked web links are
 * sent out as ACTION_VIEW, and that other schemes or a missing network close the screen. They also
 * check that geolocation prompts go through the runtime location permission.
 */
package com.dortara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toolbar;

import com.gamepoint.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WebviewActivity open(String link) {
        Intent intent = new Intent(app, WebviewActivity.class).setData(Uri.parse(link));
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // Idling the main looper after setup lets work the activity posted while starting run
        // before a test inspects the page.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void webLinkLoadsUnderTheToolbarAndPageLinksOpenOutside() {
        WebviewActivity page = open("https://example.com/news");
        WebView web = page.findViewById(R.id.baseweb_webview);
        Toolbar bar = page.findViewById(R.id.toolbarInner);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The test fires the page-finished callback itself, after which the toolbar shows the
        // WebView's title.
        client.onPageFinished(web, "https://example.com/news");
        assertEquals(web.getTitle(), bar.getTitle().toString());

        // Returning true keeps the WebView from navigating; the link is instead handed out as an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/offer"));
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/offer", out.getDataString());
        // about:blank is left to the WebView and does not finish the screen.
        assertFalse(client.shouldOverrideUrlLoading(web, "about:blank") || page.isFinishing());
    }

    @Test
    public void otherSchemeCloses() {
        // A market: link makes the activity finish during start.
        assertTrue(open("market://details?id=x").isFinishing());
    }

    @Test
    public void noNetworkShowsInfoAndOkCloses() {
        // With no active network, the activity shows an information alert, and its neutral button
        // closes the screen once the looper idles.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebviewActivity page = open("https://example.com/news");
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your internet connection", shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void locationPromptAsksPermissionAndGrantReloads() {
        WebviewActivity page = open("https://example.com/map");
        WebView web = page.findViewById(R.id.baseweb_webview);
        // Starts as true so the test can see the callback being told false.
        boolean[] allowed = {true};
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> allowed[0] = allow);
        // Before the permission is granted, the prompt is refused and the activity asks for fine
        // location.
        assertFalse(allowed[0]);
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(app).grantPermissions(asked);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);

        // Request code 101 with result 0, which is PERMISSION_GRANTED, finishes this page and
        // starts a new one for the same link, so the page reloads with the permission in place.
        page.onRequestPermissionsResult(101, asked, new int[]{0});
        assertTrue(page.isFinishing());
        assertEquals("https://example.com/map", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
