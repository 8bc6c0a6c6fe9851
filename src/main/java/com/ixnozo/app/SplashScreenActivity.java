/*
 * Decides where the app starts. It checks the network first and, for a signed-in Firebase user,
 * loads the app config and then the user's profile from Firestore. Both are stored in preferences
 * as encoded JSON before routing, and only an active profile continues. The user then goes to a
 * notification target, the intro on first run, or the main screen. Without a network, or when the
 * profile fails to load, a bottom sheet offers a retry that restarts this activity with its
 * original intent. A missing session or profile sends the user to login, and an inactive profile
 * also clears preferences and signs out first.
 */
package com.ixnozo.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.gamepoint.app.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hbb20.CountryCodePicker;
import com.model.AppData;
import com.model.UserModel;
import com.squareup.picasso.Picasso;
import com.view.CircularProgressView;

import utils.AnalyticsLogger;
import utils.PrefsHelper;

public class SplashScreenActivity extends AppCompatActivity {
    private Context context;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private AnalyticsLogger networkHelper;

    // Progress View
    private CircularProgressView progressView;

    /**
     * Sets context first, since every later step and callback uses it.
     */
    private void checkConnectivity() {
        context = this;
        networkHelper = new AnalyticsLogger(context);
        if (networkHelper.isNetworkAvailable()) {
            // Connected. Proceed
            FirebaseAnalytics.getInstance(this);
            auth = FirebaseAuth.getInstance();
            firestore = FirebaseFirestore.getInstance();
            // Only a signed-in user gets the config and profile loads; others go straight to
            // login.
            if (auth.getCurrentUser() != null) {
                loadAppConfig(auth.getCurrentUser());
            } else {
                startActivity(new Intent(context, UserLoginActivity.class));
                finish();
            }
        } else {
            showNoConnectionDialog(context);
        }
    }

    /**
     * The profile is loaded only after the config is stored, so later screens find app_data in
     * place. On failure, the spinner stops and a toast appears, and no retry is offered.
     */
    private void loadAppConfig(FirebaseUser user) {
        showProgress();
        firestore.collection("appconfig")
                .document("default")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document != null && document.exists()) {
                                Gson gson = new GsonBuilder()
                                        .setDateFormat("MMM d, yyyy HH:mm:ss a")
                                        .create();
                                // The Firestore document goes through AppData and back to JSON
                                // with Gson's date format, then is encoded before storage.
                                String json = gson.toJson(document.toObject(AppData.class));
                                PrefsHelper.setString(SplashScreenActivity.this, "app_data", AnalyticsLogger.encode(json));
                                loadUserProfile(user);
                            } else {
                                hideProgress();
                                AnalyticsLogger.showToast("Error loading App Config", context, 3);
                            }
                        } else {
                            hideProgress();
                            AnalyticsLogger.showToast("Exception getting configuration", context, 3);
                        }
                    }
                });
    }

    /**
     * Reads the profile document keyed by the Firebase uid and stores it as encoded JSON under
     * user_data.
     */
    private void loadUserProfile(FirebaseUser user) {
        String uid = user.getUid();
        firestore.collection("users")
                .document(uid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document != null && document.exists()) {
                                Gson gson = new GsonBuilder()
                                        .setDateFormat("MMM d, yyyy HH:mm:ss a")
                                        .create();
                                UserModel userModel = document.toObject(UserModel.class);
                                String json = gson.toJson(document.toObject(UserModel.class));
                                PrefsHelper.setString(SplashScreenActivity.this, "user_data", AnalyticsLogger.encode(json));
                                // A null model or a false status counts as inactive and leads to
                                // sign-out.
                                if (userModel != null && userModel.isStatus()) {
                                    hideProgress();
                                    // Marks the login as remembered before routing on.
                                    PrefsHelper.setBoolean(context, "isremember", true);
                                    handleNotificationIntent();
                                } else {
                                    hideProgress();
                                    signOutAndLogin();
                                }
                            } else {
                                hideProgress();
                                // Profile does not exists. Login again
                                Intent intent = new Intent(context, UserLoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            hideProgress();
                            Log.d("SPLASH_LOGIN", "Error getting documents: ", task.getException());
                            // the user retries from the sheet
                            showNoConnectionDialog(context);
                        }
                    }
                });
    }

    /**
     * A notification that carries a type extra opens its target; a notification without one, or a
     * plain launch, takes the normal route.
     */
    private void handleNotificationIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (getIntent().getExtras().getString("type") != null) {
                Log.d("FirebaseMessaging", "Smart Notification");
                openNotificationTarget(getIntent().getStringExtra("type"), getIntent().getStringExtra("url"));
            } else {
                Log.d("FirebaseMessaging", "Normal Notification");
                openNextScreen();
            }
        } else {
            openNextScreen();
        }
    }

    /**
     * Preferences are cleared before signing out, so the cached app and user data do not outlive
     * the session.
     */
    private void signOutAndLogin() {
        PrefsHelper.clearAll(this);
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(context, UserLoginActivity.class));
        finish();
    }

    private void openNextScreen() {
        // A missing first_run flag counts as true, so a fresh install sees the intro.
        boolean firstRun = PrefsHelper.getBoolean(this, "first_run", true);
        if (firstRun) {
            startActivity(new Intent(context, IntroActivity.class));
            finish();
        } else {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }
    }

    private void openNotificationTarget(String type, String url) {
        // Passes the notification's type and url on to the main screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    private void showNoConnectionDialog(Context currentContext) {
        BottomSheetDialog dialog = new BottomSheetDialog(currentContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_no_connection);
        // Not cancelable, so the retry button is the only way out.
        dialog.setCancelable(false);

        //Declare the retry button
        CardView buttonLater = dialog.findViewById(R.id.proceed);

        //Set the click responses
        buttonLater.setOnClickListener(v -> {
            dialog.dismiss();
            restartActivity(v);
        });
        dialog.show();
    }

    /**
     * progressView is found in onCreate before checkConnectivity runs, so both helpers can assume
     * it is set.
     */
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    public void showProgress() {
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.startAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling.
        finish();
    }
    /**
     * The same intent is reused, so notification extras survive the restart; the flag and both
     * transition overrides suppress animation.
     */
    private void restartActivity(View v) {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressView = findViewById(R.id.progress_view);
        ImageView logo = findViewById(R.id.app_logo);
        Picasso.get().load(R.drawable.icon_splash).into(logo);

        CountryCodePicker ccp = findViewById(R.id.ccp);
        // Stores the picker's selected country code before the checks begin, so it is saved
        // whether or not the user is signed in.
        PrefsHelper.setString(this, "countrycode", ccp.getSelectedCountryNameCode());

        // Runs once per launch; a retry repeats it by restarting the activity.
        checkConnectivity();
    }

    /**
     * This and the following lifecycle overrides only defer to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
