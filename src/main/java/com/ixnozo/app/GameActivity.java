/*
 * Shows a game page from the launching intent's data URI in a web view and, when the user backs
 * out, offers to credit the coins the session earned. onCreate builds the APIManager and starts a
 * repeating keep-alive timer. It loads the page only if a network is connected; otherwise an alert
 * closes the activity. Back first walks the web view history; once none is left, the exit dialog
 * reads earned coins from the session store and the claim button calls addPoints, whose success
 * closes the activity and whose failure shows a toast. A nested chrome client lays full-screen
 * video over the window and restores prior UI afterwards.
 */
package com.ixnozo.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gamepoint.app.R;
import com.view.CircularProgressView;
import com.view.ProgressWebView;

import app.api.APIManager;

public class GameActivity extends AppCompatActivity {

    /**
     * Both are overwritten on every isNetworkAvailable call and hold only the latest lookup.
     */
    ConnectivityManager connectivityManager;
    protected ProgressWebView webView;
    NetworkInfo networkInfo;

    /**
     * Created in onCreate; the exit dialog, the claim and the keep-alive timer all read its
     * session store, so none of them can run before onCreate.
     */
    private APIManager gameSdk;
    private Handler handler;


    // The override configuration is not applied on API 21 to 25
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion >= 21 && androidVersion <= 25) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private void showExitDialog() {


        final Dialog exitDialog = new Dialog(GameActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setContentView(R.layout.dialog_exit_game);
        LinearLayout claim,continueplay;
        continueplay = exitDialog.findViewById(R.id.continue_play);
        claim = exitDialog.findViewById(R.id.claim);
        TextView ixnoZo = exitDialog.findViewById(R.id.pirate_coins);
        TextView errorSession = exitDialog.findViewById(R.id.error_session);
        CircularProgressView progressView = exitDialog.findViewById(R.id.progress_view);


        // The listener below captures this same value, so a claim sends the figure shown when the
        // dialog opened, not one read later.
        long earnedCoins = gameSdk.getSessionStore().getEarnedCoins(GameActivity.this);
        //Did the session earn any coins
        if (earnedCoins > 0) {
            ixnoZo.setText(earnedCoins + " Pirate Coins");
            //Hide error text
            errorSession.setVisibility(View.GONE);
        } else {
            // With 0 earned, the label shows 0, the notice line appears and claim stays clickable;
            // claimCoins then closes the dialog and the activity without any transfer.
            ixnoZo.setText(earnedCoins + " Pirate Coins");
            errorSession.setText("You didn't play enough to earn coins");
            errorSession.setVisibility(View.VISIBLE);
            claim.setVisibility(View.VISIBLE);
        }
        continueplay.setOnClickListener(v -> {
            //  Dismiss Dialog

            dismissDialog(exitDialog, v);
        });

        // Disabling the view before the request keeps a second tap from sending a second transfer
        // while the first is pending.
        claim.setOnClickListener(v -> {
            //Claim Coins once
            v.setEnabled(false);
            claimCoins(earnedCoins, progressView,exitDialog, v);
        });
        exitDialog.show();


    }


    private boolean isNetworkAvailable() {
        // Looked up from the application context on each call; the result is true only when an
        // active network exists and reports both connected and available.
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
    }

    /**
     * The view argument is not read; it only matches the click listener's shape.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
    /**
     * Handles web content's full-screen requests by laying the supplied view over the whole decor
     * view, saving the prior UI visibility flags, requested orientation and callback so
     * onHideCustomView can put them back.
     */
    private class FullscreenVideoClient extends WebChromeClient {

        private View customView;
        private int originalSystemUiVisibility;
        private int originalOrientation;
        private WebChromeClient.CustomViewCallback customViewCallback;

        FullscreenVideoClient() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster is returned unless a custom view is up; otherwise a fixed resource id is
            // decoded from the application resources.
            if (customView == null) {
                return null;
            }

            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show while one is already up hides the current view instead of stacking a
            // new one, and the new view is not shown.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Applies a fixed set of system UI visibility flags while the custom view covers the
            // window.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
    private void claimCoins(long earnedCoins, CircularProgressView progressView,Dialog dialog, View v) {
        // Only positive counts request a transfer; the cast to int keeps the low 32 bits of the
        // long.
        if (earnedCoins > 0) {
            // The title sent with the points is the session store's current game title.
            requestCoinTransfer(progressView,dialog,gameSdk.getSessionStore().getCurrentGame(this).getTitle(), (int) earnedCoins);
        } else {
            dialog.dismiss();
            finish();
        }
    }
    private void closeOnAlertClick(DialogInterface dialogInterface, int which) {
        finish();
    }

    private void onClaimSuccess (CircularProgressView progressView,Dialog dialog, Object unused){

            // Success path: stop the spinner, close the dialog, finish the activity, whose
            // onDestroy then stops the keep-alive.
            Log.d("GAMECOINS","Transaction OK");
            hideProgress(progressView);
            //Close Window
            dialog.dismiss();

            finish();

    }

    /**
     * On failure the dialog closes but the activity stays, so the user is back in the game and can
     * open the exit dialog again.
     */
    private void onClaimError (CircularProgressView progressView,Dialog dialog, Exception e){
        e.printStackTrace();
        //Stop Loading Icon
        hideProgress(progressView);

        //Dismiss Dialog
        dialog.dismiss();

        //Show Error Message
        Toast.makeText(GameActivity.this, "Error Closing Session", Toast.LENGTH_SHORT).show();


    }


    /**
     * Reschedules itself after each run and rereads the interval each time; with 5 minutes the
     * delay is 5 * 60 * 1000 = 300000 ms. It keeps firing until onDestroy removes it.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Runnning Task","Active");
            handler.postDelayed(this, gameSdk.getSessionStore().getKeepAliveMinutes() * 60 * 1000);
        }
    };



    /**
     * Called in onCreate before the network check, so the handler exists in both branches when
     * onDestroy dereferences it.
     */
    private void startKeepAlive(){


            handler = new Handler();
            handler.postDelayed(keepAliveRunnable, gameSdk.getSessionStore().getKeepAliveMinutes() * 60 * 1000);

    }


    public void  hideProgress(CircularProgressView progressView){
        progressView.setVisibility(View.GONE);
    }

    /**
     * When the view is already visible only the animation is restarted; when gone it is made
     * visible first.
     */
    public void  showProgress(CircularProgressView progressView){
        if (progressView.getVisibility() == View.GONE){
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }else{
            progressView.startAnimation();
        }
    }

    /**
     * The points and title go to addPoints with a fixed type argument of 3, and the outcome
     * returns through the two lambdas.
     */
    public void requestCoinTransfer(CircularProgressView progressView,Dialog dialog, String title, int points){
        //Show Loading Icon
        showProgress(progressView);

        //Add Coin to User Wallet
        gameSdk.addPoints(points, title
                , 3, unused -> onClaimSuccess(progressView,dialog,unused), e -> onClaimError(progressView,dialog,e));

    }


    @Override
    public void onBackPressed() {
        // The exit dialog appears only when the web view has no history left to go back to.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            showExitDialog();
        }
    }


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView (R.layout.browser_layout);
        gameSdk = new APIManager(GameActivity.this);

        this.webView = this.findViewById(R.id.baseweb_webview);

        startKeepAlive();



        // Settings, clients and the page load only happen when connected; the offline branch
        // leaves the web view empty and offers only closing.
        if (isNetworkAvailable()) {

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadsImagesAutomatically(true);

            webView.setHapticFeedbackEnabled(false);

            // The page address comes solely from the intent's data URI.
            Uri rawUri = getIntent().getData();

            webView.getSettings().setSaveFormData(true);
            // Setting a plain WebViewClient keeps link navigation inside this web view instead of
            // handing it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new FullscreenVideoClient());
            this.webView.loadUrl(rawUri.toString());

            Log.d("Gamezop", rawUri.toString());
        } else {

            try {
                // Any exception while building or showing the alert is swallowed, leaving the
                // activity open with no page.
                final AlertDialog alertDialog = new AlertDialog.Builder(GameActivity
                        .this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Please check your internet connection");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        (dialogInterface, i) -> closeOnAlertClick(dialogInterface, i));
                alertDialog.show();


            } catch (Exception e) {
            }
        }


    }

    @Override
    protected void onDestroy() {
        // The keep-alive is removed before teardown, and the web view is destroyed after the
        // superclass call.
        handler.removeCallbacks(keepAliveRunnable);
        super.onDestroy();
        this.webView.destroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view is paused and resumed in step with the activity.
        this.webView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();

    }

}
