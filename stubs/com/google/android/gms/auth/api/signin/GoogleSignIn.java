// Stand-in for Play services' GoogleSignIn: the device's account picker answers the sign-in intent
// with RESULT_OK and a data Intent carrying EXTRA_EMAIL and EXTRA_NAME.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";
    public static final String EXTRA_NAME = "com.google.android.gms.auth.NAME";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return Tasks.forException(new Exception("Sign-in cancelled: no account chosen"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME)));
    }
}
