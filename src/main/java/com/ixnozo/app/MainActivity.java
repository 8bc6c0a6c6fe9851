/*
 * Hosts the app's main screen in nav_host_fragment and ties in sign-in, push messaging and in-app
 * broadcasts. onCreate builds APIManager, AdManager and an AnalyticsLogger used as a connectivity
 * check. When connected it sets up messaging, analytics identity, a broadcast receiver and the
 * home fragment, then acts on notification extras; offline, a non-cancelable sheet offers a
 * restart. Other fragments appear through showFragment only after AdManager's callback and go on
 * the back stack. User data reloads on each connected resume, after a saved transaction and on a
 * points broadcast.
 */
package com.ixnozo.app;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.login.LoginManager;
import com.gamepoint.app.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.browser.customtabs.CustomTabsIntent;

import utils.AdCallback;
import utils.AdManager;
import utils.AnalyticsLogger;
import utils.PrefsHelper;

import browser.TabLauncher;
import app.customtabs.CustomTabsFallback;

import app.fragments.BalanceFragment;
import app.fragments.HomeFragment;
import app.fragments.InviteFriendsFragment;

import app.api.APIManager;

public class MainActivity extends AppCompatActivity  {


    private Context appContext;

    private AdManager adManager;


    /**
     * This instance is used only for isConnected checks in onCreate and onResume.
     */
    private AnalyticsLogger connectionChecker;
    /**
     * Rebuilt on every onStart; signOut relies on it, so sign-out needs onStart to have run.
     */
    private GoogleSignInClient googleSignInClient;



    /**
     * Signs out of Firebase auth, Facebook login and the Google client in turn; only the Google
     * call takes a listener, and its handler does nothing.
     */
    private void signOutEverywhere(){
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        signOut();
    }

    private void initializeApp(){
        initMessaging();
        setupSdks();

        // Registered only in the connected branch; onDestroy unregisters inside a try, which
        // absorbs the case where it was never registered.
        registerReceiver(displayMessageReceiver,
                new IntentFilter("com.gamepoint.app.DISPLAY_MESSAGE"));

        // The home fragment goes in first so a notification target replaces it and sits on the
        // back stack above it.
        showHomeFragment();
        //Get Intent Extras

        handleIntentExtras();


    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }
    //Exit dialog For App
    private void showExitDialog() {
        final Dialog exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setContentView(R.layout.dialog_exit);
        LinearLayout positiveButton,negativeButton;
        positiveButton = exitDialog.findViewById(R.id.ok);
        negativeButton = exitDialog.findViewById(R.id.cancel);
        // OK dismisses and finishes the activity; cancel only dismisses.
        positiveButton.setOnClickListener(v -> exitApp(exitDialog, v));
        negativeButton.setOnClickListener(v -> {
            //Dismiss Dialog and Return
            dismissDialog(exitDialog, v);
        });
        exitDialog.show();
    }
    private void exitApp(Dialog exitDialog, View v) {
        exitDialog.dismiss();
        finish();
    }
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
    /**
     * Failure is logged and returns early; on success the token is only logged, not stored.
     */
    private static void logTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("FirebaseMessaging", "getInstanceId failed", task.getException());
            return;
        }

        // Get new Instance ID token
        String token = task.getResult();

        Log.d("FirebaseMessaging", token);



    }



    private void handleIntentExtras(){
        Intent intent = getIntent();
        // Acts only when extras exist and include a "type" string; the "url" extra may be null.
        if (intent.getExtras() != null) {
            String type = intent.getStringExtra("type");
            String link = intent.getStringExtra("url");
            if (type != null) {
                handleNotificationType(type, link);
            }
        }
    }

    private void handleNotificationType(String type, String link) {
        // "1" opens the invite screen, "2" opens the link in a custom tab only when one was given,
        // "3" opens the balance screen, and any other value is ignored.
        switch (type) {
            case "1":
                showFragment(new InviteFriendsFragment(),"FragmentInvite");
                break;
            case "2":
                if (link != null) {
                    Uri webpage = Uri.parse(link);
                    openCustomTab(webpage);
                }

                break;
            case "3":
                showFragment(new BalanceFragment(),"FragmentBalance");
                break;
            default:
                break;
        }
    }
    /**
     * Reuses the launching intent so its extras are handled again by the new instance; zero
     * transitions and the no-animation flag keep the swap from animating.
     */
    private void restartActivity(View view) {

        //Restart Activity
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    private void showHomeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // No back stack entry is added, so a back stack count of 0 means the home fragment is the
        // root on screen.
        fragmentManager.beginTransaction()
                .replace(R.id.nav_host_fragment, new HomeFragment())
                .commitAllowingStateLoss();
    }

    public APIManager userSession;

    /**
     * The exit dialog shows only when no fragment transaction is on the back stack.
     */
    private void showExitDialogIfRoot() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            showExitDialog();
        }

    }

    private void showNoConnectionDialog(Context context) {
        BottomSheetDialog noConnectionDialog = new BottomSheetDialog(context);
        noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noConnectionDialog.setContentView(R.layout.dialog_no_connection);
        // Non-cancelable, so the only way out is the proceed button, which restarts the activity.
        noConnectionDialog.setCancelable(false);
        //Retry by restarting the activity
        noConnectionDialog.findViewById(R.id.proceed).setOnClickListener(view -> restartActivity(view));
        noConnectionDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Both run on every back press: at the root the dialog opens and the pop finds nothing;
        // deeper, only the top entry is popped.
        showExitDialogIfRoot();
        popBackStackSafely();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        appContext = MainActivity.this;
        userSession = new APIManager(appContext);

        adManager = new AdManager(appContext);
        connectionChecker = new AnalyticsLogger(appContext);

        // The whole setup rests on this one check; offline, neither the receiver nor the home
        // fragment is set up.
        if (connectionChecker.isConnected()) {
            initializeApp();
        } else {
            showNoConnectionDialog(appContext);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            unregisterReceiver(displayMessageReceiver);
        }catch (Exception ignore){}

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while connected, including the first one right after onCreate.
        if (connectionChecker.isConnected()){
            refreshUserData();
        }
    }

    @Override
    protected void onStart() {

        // Asks Google sign-in for an ID token for the server client id and for the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
        super.onStart();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Clears all preferences, signs out everywhere and relaunches the app's launch activity with
     * CLEAR_TOP before finishing.
     */
    public void restartApp(){

        PrefsHelper.clear(appContext);

        signOutEverywhere();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }




    public void openCustomTab(Uri url){

        // Builds a custom tab with a black toolbar and opens the link in it
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(appContext, R.color.md_black_1000));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(appContext, R.color.md_black_1000));
        builder.setShowTitle(true);

        builder.enableUrlBarHiding();
        builder.setStartAnimations(appContext, R.anim.push_right_in, R.anim.push_right_out);
        builder.setExitAnimations(appContext, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();

        // Opening itself is delegated to TabLauncher, which also receives a CustomTabsFallback
        // instance.
        TabLauncher.openTab(MainActivity.this, customTabsIntent,url,new CustomTabsFallback());
    }


    /**
     * Both branches pop once when the count is 1 or more; a count of 0 does nothing, and any
     * exception is ignored.
     */
    public void popBackStackSafely() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        try{
            if (fragmentManager.getBackStackEntryCount() == 1) {
                // There is only one Fragment in the back stack, so pop it
                fragmentManager.popBackStack();
            } else if (fragmentManager.getBackStackEntryCount() > 1) {
                // There are multiple Fragments in the back stack, so pop the top one
                fragmentManager.popBackStack();
            }
        }catch (Exception e){
        }

    }

    private static void onSignOutComplete(Task task) {
    }


    private static void onUserDataLoaded(Task task) {

    }
    /**
     * The analytics identity uses the account's email and name, so the account is read here during
     * setup.
     */
    private void setupSdks(){
        AnalyticsLogger.initialize(this);
        AnalyticsLogger.startSession(this);
        AnalyticsLogger.setUserIdentity(appContext, userSession.getAccount().getEmail(),
                userSession.getAccount().getName());

    }
    private void signOut(){

        googleSignInClient.signOut()
                .addOnCompleteListener(this, task -> onSignOutComplete(task));
    }

    /**
     * Built from the runtime class name and used as the log tag for save errors.
     */
    private final String tag = this.getClass().getName();

    /**
     * Subscribes to a fixed topic and to one named by the stored country code, which falls back to
     * "XX" when none is stored.
     */
    private void subscribeToAlerts(){
        FirebaseMessaging.getInstance().subscribeToTopic("Alerts");
        FirebaseMessaging.getInstance().subscribeToTopic(PrefsHelper.getString(this,"countrycode","XX"));
    }

    private void initMessaging(){
        fetchPushToken();
        createNotificationChannel();
        //Do We Need to subscribe
        if (PrefsHelper.getBoolean(appContext,"app_alert",true)){
            subscribeToAlerts();
        }
    }



    private void refreshUserData() {

        userSession.fetchUserData(task -> onUserDataLoaded(task));

    }



    /**
     * On success the user data is reloaded so balances reflect the new record; failures are only
     * logged.
     */
    public void saveTransaction(int type, String details, int points) {

        userSession.saveTransaction(type, details, points, unused -> onDataSaved(unused),e -> logAddDocumentError(e));


    }

    private void onDataSaved(DocumentReference unused) {
        refreshUserData();
    }


    private void logAddDocumentError(Exception e) {
        Log.w(tag, "Error adding document", e);
    }


    // Receives point updates broadcast within the app
    private final BroadcastReceiver displayMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-empty "userpoints" extra is the trigger. With "120" and type "6" only a toast
            // shows; with "120" and type "2" user data is reloaded. A null or empty value does
            // nothing.
            String newPoints = intent.getExtras().getString("userpoints");
            String transactionId = intent.getExtras().getString("coins");
            String type = intent.getExtras().getString("type");

            //Update User Points
            if (newPoints != null) {
                if (!newPoints.isEmpty()) {
                    if ("6".equals(type)){
                        //Withdrawal notice
                        AnalyticsLogger.showToast("Withdrawal Request Received", appContext,1);
                    }else{

                        refreshUserData();
                    }


                }
            }

        }
    };
    public void fetchPushToken() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> logTokenResult(task));
    }
    public void showFragment(Fragment fragment, String tag){
        // The transaction runs only when AdManager calls onComplete, so the screen changes after
        // the ad step rather than at once.
        adManager.runAfterAd(new AdCallback() {
            @Override
            public void onComplete(){

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.nav_host_fragment, fragment)
                        .addToBackStack(tag)
                        .commit();
            }
        });
    }


}
