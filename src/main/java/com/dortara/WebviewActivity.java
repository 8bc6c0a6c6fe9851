package com.dortara;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gamepoint.app.R;
import com.view.ProgressWebView;

import utils.AnalyticsLogger;

public class WebviewActivity extends AppCompatActivity {

    /**
     * Both fields are refreshed on each hasNetworkConnection call and read nowhere else.
     */
    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;
    protected ProgressWebView webView;
    private Toolbar toolbar;

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when it
     * is not both connected and available.
     */
    private boolean hasNetworkConnection() {
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * Used as the OK handler of the offline dialog; it closes the activity whichever button was
     * pressed.
     */
    private void onDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Tries first with flags that open the target as a separate document and task and keep it out
     * of history. If no activity accepts that intent, it retries with a plain ACTION_VIEW intent,
     * but only after resolveActivity finds a handler. When nothing resolves, a message is shown
     * instead, so the method does not throw for unhandled links.
     */
    private void openUrlExternally(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(webpage);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                AnalyticsLogger.showMessage("No App to handle this request", this, 2);
            }
        }
    }

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout and
     * getSupportActionBar is only non-null after setSupportActionBar. The fixed title is replaced
     * by the page title in onPageFinished.
     */
    private void setupToolbar() {
        // setup toolbar
        toolbar = findViewById(R.id.toolbarInner);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        toolbar.setTitle("Granny Rewards");
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Relaunches with the same intent, so the data URI survives and onCreate loads the page again,
     * now with the location permission granted. The overridePendingTransition(0, 0) calls around
     * finish and startActivity, plus FLAG_ACTIVITY_NO_ANIMATION, make the swap happen without a
     * visible transition.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * On API 21 and above, the window must draw system bar backgrounds and must not be translucent
     * for setStatusBarColor to take effect. Older versions keep the default status bar.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.md_black_1000));
        }
    }

    /**
     * Back first returns to earlier pages in the WebView, and closes the activity only when there
     * is no history left.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setupStatusBar();
        setContentView(R.layout.fallback_webview);
        setupToolbar();

        // The view is looked up before the connectivity check, so onBackPressed and onDestroy
        // still have a non-null webView on the offline path.
        webView = findViewById(R.id.baseweb_webview);

        // verify if the user has internet
        if (hasNetworkConnection()) {
            // These settings and both clients are applied only when online; the offline path
            // leaves the WebView unconfigured and empty.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.requestFocus(View.FOCUS_DOWN);
            // Gives the WebView a writable app-private directory for its geolocation data.
            webView.getSettings().setGeolocationDatabasePath(getApplication().getFilesDir().getPath());

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // ask for the location permission if it is not granted yet
                    if (ContextCompat.checkSelfPermission(WebviewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Both branches send the same request. Code 101 is the value
                        // onRequestPermissionsResult matches on.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(WebviewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                            // request location permission
                            ActivityCompat.requestPermissions(WebviewActivity.this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION}, 101);

                        } else {
                            // Directly request for required permission
                            ActivityCompat.requestPermissions(WebviewActivity.this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                        }
                        // the page gets no location until the user grants the permission
                        callback.invoke(origin, false, false);
                    } else {
                        // callback.invoke takes origin, allow and retain. With retain false, the
                        // WebView asks again on the page's next location request instead of
                        // remembering the answer.
                        callback.invoke(origin, true, false);
                    }
                }

            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Replaces the fixed toolbar title with the loaded page's title.
                    toolbar.setTitle(view.getTitle());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // Returning true tells the WebView the app handled the link; returning false lets
                // the WebView load it itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // check if link is missing
                    if (url == null)
                        return false;
                    // links that start with http/https are opened outside the WebView
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        // An http or https link therefore never loads inside this WebView after
                        // the first page. Only the URL passed to loadUrl in onCreate is shown
                        // here.
                        openUrlExternally(url);
                        return true;
                    }

                    return false;
                }

            });

            // Intent data without a scheme, or with no data at all, yields a null scheme. Calling
            // equalsIgnoreCase on the literal handles that null, so such intents simply finish
            // without loading anything.
            Uri url = getIntent().getData();
            String scheme = url != null ? url.getScheme() : null;
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                webView.loadUrl(url.toString());
            } else {
                finish();
            }

        } else {
            // Any failure while building or showing the dialog is swallowed. The activity then
            // stays open with an empty WebView.
            try {
                AlertDialog dialog = new AlertDialog.Builder(WebviewActivity.this).create();

                dialog.setTitle("Info");
                dialog.setMessage("Please check your internet connection");
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", this::onDialogClick);
                dialog.show();
            } catch (Exception e) {
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    /**
     * The WebView is destroyed after super.onDestroy, when the activity has no further use for it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity directly, unlike Back, which first walks the
        // WebView history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 101 is handled. An empty grantResults array, which happens when the request is
        // interrupted, counts as a denial and closes the screen.
        if (requestCode == 101) {
            // check if permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // reload the activity
                restartActivity();
            } else {
                finish();
            }
        }
    }
}
