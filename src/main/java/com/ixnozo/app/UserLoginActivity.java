/*
 * Signs the user in with Google, exchanges the Google ID token for a Firebase credential, and then
 * makes sure a user document exists before moving on to SplashScreenActivity. Each stage starts
 * the next one only from its success listener. A failure at any stage shows the exception message
 * in a toast.
 */
package com.ixnozo.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gamepoint.app.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.model.UserModel;

import app.api.APIManager;

public class UserLoginActivity extends AppCompatActivity {
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // The ID token requested for the server client ID is what signInToFirebase later exchanges
        // for a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        Button signIn = findViewById(R.id.button_google_sign_in);
        signIn.setOnClickListener(v -> startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored; the sign-in result comes back under
        // RC_SIGN_IN, the code the button launched it with.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(this::signInToFirebase)
                    .addOnFailureListener(this::showError);
        }
    }

    private void signInToFirebase(GoogleSignInAccount account) {
        // Only the ID token goes into the credential; the access-token argument is null.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnSuccessListener(result -> loadUser())
                .addOnFailureListener(this::showError);
    }

    private void loadUser() {
        APIManager apiManager = new APIManager(this);
        apiManager.getUserDocument(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            // An existing document means a returning user. Otherwise a fresh UserModel is created
            // first, and the splash opens only after that write succeeds.
            if (task.getResult().exists()) {
                openSplash();
            } else {
                apiManager.createUser(new UserModel(), v -> openSplash(), this::showError);
            }
        }, this::showError);
    }

    private void openSplash() {
        startActivity(new Intent(this, SplashScreenActivity.class));
        // finish removes the login screen, so Back from the splash does not return here.
        finish();
    }

    private void showError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
