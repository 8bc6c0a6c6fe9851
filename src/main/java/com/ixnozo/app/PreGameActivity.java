/*
 * Runs one timed play of a web game and turns the time played into a coin claim. On a resume with
 * no time played, the game URL opens in a Custom Tab after five seconds, and a one-second
 * CountDownTimer adds to currentSession. When the user comes back, onResume checks the daily limit
 * and then shows either a dialog to claim points or one saying too little was played. A claim goes
 * through APIManager.checkIn, and its response or error leads to finishClaim and a result dialog.
 * The isDialogOpen and isClaiming flags keep onResume from stacking dialogs.
 */
package com.ixnozo.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.gamepoint.app.R;
import com.google.android.gms.tasks.Task;
import com.model.GameModel;
import com.model.GameSessionModel;
import com.view.CircularProgressView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.api.APIManager;

import browser.TabLauncher;
import browser.WebViewFallback;

import utils.AdCallback;
import utils.AdManager;
import utils.AnalyticsLogger;

public class PreGameActivity extends AppCompatActivity {


    public AdManager adManager;
    private APIManager dataManager;
    private GameModel gameModel;
    /**
     * Points per minute from config, read again each time the more-points dialog is built.
     */
    private float coinRate;
    /**
     * STARTED from startSession until stopSession or the timer's onFinish; onDestroy reads it to
     * decide whether a running timer must be cancelled.
     */
    private TimerState timerState;
    /**
     * Null until the first startSession; stopSession is only reached once currentSession is above
     * zero or timerState is STARTED, and both require a timer to have been created.
     */
    private CountDownTimer sessionTimer;
    private Dialog currentDialog;
    /**
     * Seconds played so far, one added per timer tick; stopSession leaves it as is, so a restarted
     * timer continues from it.
     */
    private long currentSession = 0;
    private CircularProgressView progressView;
    /**
     * Minimum play time in seconds, set in onCreate from the config's minutes.
     */
    private long sessionLimit;
    /**
     * True while either claim-related dialog is shown; their dismiss listeners clear it, and
     * onResume does nothing while it is set.
     */
    private boolean isDialogOpen = false;
    /**
     * Set when a claim request starts and cleared again on error, so onResume stays quiet during
     * the request.
     */
    private boolean isClaiming = false;
    /**
     * Caps the level that calculatePoints multiplies; times 60, it is also the timer's full length
     * in seconds.
     */
    private long maxLevel;
    /**
     * Holds the delayed game start; onPause removes anything pending on it.
     */
    private final Handler handler = new Handler();

    public PreGameActivity() {
        timerState = TimerState.STOPPED;
    }

    //*** OpenURL Game
    private void openGameUrl() {
        startSession();
        openUrl(Uri.parse(gameModel.getUrl()));
    }

    // *** Count session seconds
    private void startSessionTimer() {
        Log.d("New CurrentSession", String.valueOf(currentSession));
        // Full run in milliseconds: a maxLevel of 5 gives 5 * 60 * 1000 = 300000.
        long totalTime = (maxLevel * 60) * 1000;
        final long newSeconds = currentSession * 1000;
        // A partly played session only runs the remaining time: with maxLevel 5 and currentSession
        // 120, the timer runs 300000 - 120000 = 180000 ms, ticking once per second.
        if (currentSession > 0 && currentSession< maxLevel * 60) {
            sessionTimer = new CountDownTimer(totalTime-newSeconds, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Each tick adds one second; onFinish adds the last one and marks the timer
                    // stopped.
                    currentSession++;
                }
                public void onFinish() {
                    currentSession++;
                    timerState = TimerState.STOPPED;
                }
            };
            sessionTimer.start();
        } else if (currentSession> maxLevel * 60) {
            sessionTimer = new CountDownTimer(totalTime-newSeconds, 1000) {
                public void onTick(long millisUntilFinished) {
                    currentSession++;
                    Log.d("CurrentSession", String.valueOf(currentSession));
                }
                public void onFinish() {
                    currentSession++;
                    timerState = TimerState.STOPPED;
                }
            };
            sessionTimer.start();
        } else {
            sessionTimer = new CountDownTimer(totalTime, 1000) {
                public void onTick(long millisUntilFinished) {
                    currentSession++;
                    Log.d("CurrentSession", String.valueOf(currentSession));
                }
                public void onFinish() {
                    currentSession++;
                    timerState = TimerState.STOPPED;
                }
            };
            sessionTimer.start();
        }
    }

    private void scheduleGameStart() {
        // Five seconds before launch; onPause cancels this, and onResume posts it again while
        // currentSession is still zero.
        handler.postDelayed(this::openGameUrl, 5000);
    }

    // ***Session Functions
    private void startSession() {
        timerState = TimerState.STARTED;
        startSessionTimer();
    }
    /**
     * Black toolbars with the page title shown, and a URL bar that hides on scroll; TabLauncher is
     * also handed a WebViewFallback.
     */
    public void openUrl(Uri uri) {
        CustomTabsIntent.Builder custbuilder = new CustomTabsIntent.Builder();
        custbuilder.setToolbarColor(ContextCompat.getColor(this, R.color.md_black_1000));
        custbuilder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.md_black_1000));
        custbuilder.setShowTitle(true);
        custbuilder.enableUrlBarHiding();
        CustomTabsIntent customTabsIntent = custbuilder.build();
        TabLauncher.openTab(this, customTabsIntent, uri, new WebViewFallback());
    }
    private void cancelSessionTimer() {
        sessionTimer.cancel();
    }
    private void stopSession() {
        timerState = TimerState.STOPPED;
        cancelSessionTimer();
    }

    /**
     * The completion ignores the task's result and always ends in finishClaim(0).
     */
    private void requestUserData() {
        dataManager.fetchUserData(this::onUserDataLoaded);
    }
    private void onUserDataLoaded(Task<?> task) {
        finishClaim(0);
    }

    /**
     * Result of computeSessionStatus: the minutes to use as the claim level, and whether play is
     * still allowed today.
     */
    public static class SessionStatus {
        int minutes;
        boolean allowed;
        public SessionStatus(int minutes, boolean allowed) {
            this.minutes = minutes;
            this.allowed = allowed;
        }
    }
    /**
     * allowed is false only when a cached last session exists, falls on today's local date and its
     * count has reached the config's daily limit. minutes is whole minutes of currentSession once
     * it reaches sessionLimit, else 0: with sessionLimit 300 and currentSession 430 it is 430 / 60
     * = 7.
     */
    private SessionStatus computeSessionStatus() {
        boolean status = false;
        int minutes = 0;
        long maxSession = sessionLimit;
        if (dataManager.getGameSessionCache().get() != null) {
            GameSessionModel lastSession = dataManager.getGameSessionCache().get();
            int totalSession = dataManager.getConfig().getDailySessionLimit();
            long lastTime = lastSession.getTime();
            int lastSessionCount = lastSession.getSession();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
            // Dates compare as ddMMyyyy strings in the device time zone, so a session from
            // yesterday counts as a new day.
            String currentDate = formatDate(new Date().getTime());
            String lastSessionDate = formatDate(new Date(lastTime).getTime());

            Log.d("Session gmtDate", "" + dataManager.getGameSessionCache().get().getTime());
            Log.d("last session", "" + lastSessionCount);
            Log.d("totalSession", "" + totalSession);
            if (currentDate.contentEquals(lastSessionDate)) {
                if (lastSessionCount < totalSession) {
                    if (currentSession >= maxSession) {
                        minutes = (int) (currentSession / 60);
                        status = true;
                        Log.d("SessionD", String.valueOf(currentSession / 60));
                    } else {
                        minutes = 0;
                        status = true;
                    }
                } else {
                    minutes = 0;
                    status = false;
                }
            } else {
                if (currentSession >= maxSession) {
                    minutes = (int) (currentSession / 60);
                    status = true;
                    Log.d("SessionD", String.valueOf(currentSession / 60));
                } else {
                    minutes = 0;
                    status = true;
                }
            }
        } else {
            if (currentSession >= maxSession) {
                minutes = (int) (currentSession / 60);
                status = true;
                Log.d("SessionD", String.valueOf(currentSession / 60));
            } else {
                minutes = 0;
                status = true;
            }
        }
        return new SessionStatus(minutes, status);
    }

    /**
     * Shows the spinner on the claim dialog, then picks a path from the cached last session, the
     * current time and the points earned.
     */
    private void submitClaim(String gameTitle, int level, Dialog dialog) {
        showProgress(dialog);
        GameSessionModel lastSession = dataManager.getGameSessionCache().get();
        int totalSession = dataManager.getConfig().getDailySessionLimit();
        // With no cached session, count and time are both 0; time 0 formats to the epoch date, so
        // the last branch runs and diff is large.
        int lastSessionCount = lastSession != null ? lastSession.getSession() : 0;
        long lastTime = lastSession != null ? lastSession.getTime() : 0;
        long cTime = new Date().getTime();
        // The level is capped at maxLevel, multiplied by points per minute and rounded up: rate
        // 1.5, level 7 and maxLevel 5 give 7.5, so 8 points.
        int points = (int) Math.ceil(calculatePoints(level));
        // Seconds since the cached session; under 60, the claim ends as finishClaim(0) without any
        // request.
        long diff = (cTime - lastTime) / 1000;
        if (points > 0) {
            String currentDate = formatDate(cTime);
            String lastSessionDate = formatDate(lastTime);
            // On the same day under the daily count, the daily callbacks run, and they handle a
            // limit reply by refreshing user data and leaving. On the same day at the limit, it
            // ends without a request. On any other day, the plain claim callbacks run.
            if (currentDate.contentEquals(lastSessionDate) && lastSessionCount < totalSession) {
                if (diff >= 60) {
                    dataManager.checkIn(gameTitle, points, this::onDailyClaimResponse, this::onDailyClaimError);
                } else {
                    finishClaim(0);
                }
            } else if (currentDate.contentEquals(lastSessionDate) && lastSessionCount >= totalSession) {
                finishClaim(0);
            } else {
                if (diff >= 60) {
                    dataManager.checkIn(gameTitle, points, this::onClaimResponse, this::onClaimError);
                } else {
                    finishClaim(0);
                }
            }
        }
    }

    /**
     * progressView must already be set by showProgress, which submitClaim calls first. Status 0
     * and 1 close the claim dialog and show the matching result dialog; any other value closes it
     * and finishes.
     */
    private void finishClaim(int status) {
        progressView.setVisibility(View.GONE);
        if (status == 0) {
            if (!isFinishing()) {
                currentDialog.dismiss();
            }
            showResultDialog(0);
        } else if (status == 1) {
            if (!isFinishing()) {
                currentDialog.dismiss();
            }
            showResultDialog(1);
        } else {
            if (!isFinishing()) {
                currentDialog.dismiss();
            }
            finish();
        }
    }

    private void onDailyClaimResponse(String response) {
        // A limit reply refreshes user data, tells the user and leaves at once; the refresh then
        // routes through finishClaim(0) while the activity is finishing, so no result dialog is
        // shown.
        if (response.contentEquals("limit")) {
            requestUserData();
            AnalyticsLogger.showToast("Daily Game Play Limit Reached", this, 4);
            currentDialog.dismiss();
            finish();
        } else {
            finishClaim(1);
        }
    }

    private void onDailyClaimError(Exception ex) {
        onClaimError(ex);
    }

    private void onClaimResponse(String response) {
        // Here a limit reply shows the "Game Over" result, and anything else counts as credited.
        if (response.contentEquals("limit")) {
            finishClaim(0);
        } else {
            finishClaim(1);
        }
    }

    // The coins stay unclaimed: the user is told and can claim again.
    private void onClaimError(Exception e) {
        Log.w("PreGame", "Claim failed", e);
        progressView.setVisibility(View.GONE);
        // Clearing the flag lets onResume run its checks again after a pause and resume.
        isClaiming = false;
        currentDialog.findViewById(R.id.button_claim).setEnabled(true);
        currentDialog.findViewById(R.id.button_keep).setEnabled(true);
        AnalyticsLogger.showToast("Error Claiming Coins, Try Again", this, 2);
    }

    // UI Code

    private void onCloseClick(View view) {
        finish();
    }

    private void onClaimClick(LinearLayout buttonClaim, LinearLayout buttonKeep, int level, View view) {
        // Claims are refused while automatic time is off, because submitClaim judges day
        // boundaries and the 60-second gap from the device clock.
        if (AnalyticsLogger.isAutoTimeDisabled(this)) {
            AnalyticsLogger.showToast("Set Time to Auto Update in Phone Settings", this, 4);
        } else {
            isClaiming = true;
            // Both buttons stay disabled during the request; onClaimError enables them again.
            buttonClaim.setEnabled(false);
            buttonKeep.setEnabled(false);
            submitClaim(gameModel.getTitle(), level, currentDialog);
        }
    }

    private void onExitClick(View view) {
        finish();
    }

    private void onKeepClick(LinearLayout buttonClaim, LinearLayout buttonKeep, View view) {
        buttonClaim.setEnabled(false);
        buttonKeep.setEnabled(false);
        // After the interstitial, dismissing the dialog also clears isDialogOpen; the timer then
        // restarts from the current currentSession, so play time keeps adding up.
        adManager.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                currentDialog.dismiss();
                startSession();
                openUrl(Uri.parse(gameModel.getUrl()));
            }
        });
    }

    private void onMorePointsDismiss(DialogInterface dialog) {
        isDialogOpen = false;
    }

    private void showMorePointsDialog(int level) {
        isDialogOpen = true;
        // Pauses counting while the dialog is up; currentSession keeps its value for a later
        // keep-playing.
        stopSession();
        currentDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        currentDialog.setContentView(R.layout.dialog_games_more_points);
        TextView textCost = currentDialog.findViewById(R.id.cost);
        TextView textInfo = currentDialog.findViewById(R.id.info);
        Log.d("Level", "" + level);
        coinRate = dataManager.getConfig().getPointsPerMinute();
        // Below maxLevel, it shows the current payout and the next level's: rate 2 and level 3
        // give 6.0 now and 8.0 next. At or above maxLevel, the cost is capped at maxLevel * rate.
        if (level < maxLevel) {
            textCost.setText(String.valueOf(level * coinRate));
            textInfo.setText(String.format(getResources().getString(R.string.inf_next_level), String.valueOf((level + 1) * coinRate)));
        } else {
            textCost.setText(String.valueOf(maxLevel * coinRate));
            textInfo.setText(getResources().getString(R.string.inf_last_level));
        }
        LinearLayout buttonClose = currentDialog.findViewById(R.id.button_close);
        LinearLayout buttonExit = currentDialog.findViewById(R.id.button_exit);
        LinearLayout buttonClaim = currentDialog.findViewById(R.id.button_claim);
        LinearLayout buttonKeep = currentDialog.findViewById(R.id.button_keep);

        buttonClose.setOnClickListener(this::onCloseClick);
        buttonClaim.setOnClickListener(v -> onClaimClick(buttonClaim, buttonKeep, level, v));
        buttonExit.setOnClickListener(this::onExitClick);
        buttonKeep.setOnClickListener(v -> onKeepClick(buttonClaim, buttonKeep, v));
        currentDialog.setOnDismissListener(this::onMorePointsDismiss);

        // Not cancelable, so only its buttons close it.
        currentDialog.setCancelable(false);
        // Not shown while the activity is finishing.
        if (!isFinishing()) {
            currentDialog.show();
        }
    }

    private void onNoPointsCloseClick(View view) {
        adManager.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    private void onNoPointsKeepClick(Dialog dialog, View view) {
        adManager.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                dialog.dismiss();
                startSession();
                openUrl(Uri.parse(gameModel.getUrl()));
            }
        });
    }

    private void onNoPointsExitClick(Dialog dialog, View view) {
        adManager.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void onNoPointsDismiss(DialogInterface dialog) {
        isDialogOpen = false;
    }

    private void showNoPointsDialog() {
        isDialogOpen = true;
        // Counting stops while the user decides; keep-playing starts it again from the same second
        // count.
        stopSession();
        Dialog d = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_games_no_points);

        LinearLayout buttonClose = d.findViewById(R.id.button_close);
        RoundCornerProgressBar progressBar = d.findViewById(R.id.progressBarRound);
        // Shows seconds played against the seconds required, e.g. 140 of 300.
        progressBar.setMax(sessionLimit);
        progressBar.setProgress(currentSession);
        LinearLayout buttonKeep = d.findViewById(R.id.button_keep);
        LinearLayout buttonExit = d.findViewById(R.id.button_exit);

        buttonClose.setOnClickListener(this::onNoPointsCloseClick);
        buttonKeep.setOnClickListener(view -> onNoPointsKeepClick(d, view));
        buttonExit.setOnClickListener(view -> onNoPointsExitClick(d, view));

        d.setCancelable(false);
        d.setOnDismissListener(this::onNoPointsDismiss);
        if (!isFinishing()) {
            d.show();
        }
    }

    /**
     * Any dismissal of the result dialog, by its button or otherwise, shows an interstitial and
     * then finishes the activity.
     */
    private void onResultDismiss(DialogInterface dialog) {
        adManager.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    private static void onDismissClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void showResultDialog(int status) {
        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_dismiss);

        TextView textTitle = d.findViewById(R.id.title);
        TextView textDescription = d.findViewById(R.id.description);
        LinearLayout buttonDismiss = d.findViewById(R.id.dismiss);
        if (status == 1) {
            textTitle.setText("Well Played!");
            textDescription.setText("Coins credited to your wallet");
        } else {
            textTitle.setText("Game Over!");
            textDescription.setText("Daily game play limit reached");
        }

        buttonDismiss.setOnClickListener(view -> onDismissClick(d, view));
        d.setOnDismissListener(this::onResultDismiss);
        if (!isFinishing()) {
            d.show();
        }
    }

    private void showProgress(Dialog dialog) {
        // Reuses the spinner inside the claim dialog and keeps it in progressView so finishClaim
        // and onClaimError can hide it.
        progressView = dialog.findViewById(R.id.progress_view);
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.startAnimation();
        }
    }

    public String formatDate(long timestamp) {
        Date dateFormatted = new Date(timestamp);
        // Day-level format in the device time zone, so two timestamps match only on the same local
        // calendar day.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(dateFormatted);
    }

    public float calculatePoints(int seconds) {
        float r = dataManager.getConfig().getPointsPerMinute();
        // Points per minute times the argument, capped at maxLevel: rate 2, maxLevel 5 and an
        // argument of 9 give 10.0.
        return r * (seconds <= maxLevel ? seconds : maxLevel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregame_activity);

        dataManager = new APIManager(PreGameActivity.this);
        adManager = new AdManager(this);

        // The launching intent must carry the GameModel under intentData; its URL and title are
        // used later.
        gameModel = (GameModel) getIntent().getSerializableExtra("intentData");
        coinRate = dataManager.getConfig().getPointsPerMinute();
        // Minutes become seconds so they compare with currentSession: 3 minutes gives 180.
        sessionLimit = dataManager.getConfig().getMinPlayMinutes() * 60;
        maxLevel = dataManager.getConfig().getMaxLevel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a started timer is cancelled here.
        if (timerState == TimerState.STARTED) {
            stopSession();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // a game start still pending is scheduled again on resume
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a dialog is up or a claim is in flight, so coming back from an ad does not
        // stack a second dialog.
        if (!isDialogOpen && !isClaiming) {
            // Time already played means the user is back from the game tab; otherwise the game
            // launch is scheduled again.
            if (currentSession > 0) {
                boolean allowed = computeSessionStatus().allowed;
                // Check for Daily Limit
                if (allowed) {
                    // Strictly more than sessionLimit earns the claim dialog; equal or less shows
                    // the too-little-time dialog.
                    if (currentSession > sessionLimit ) {
                        // The minutes become the claim level: 430 seconds gives level 7.
                        showMorePointsDialog(computeSessionStatus().minutes);
                    } else {
                        showNoPointsDialog();
                    }
                } else {
                    AnalyticsLogger.showToast("Today's Game Play Limit Reached, Try Again Tomorrow", this, 2);
                    finish();
                }
            } else {
                scheduleGameStart();
            }
        }
    }

    private enum TimerState {STARTED, STOPPED}

}
