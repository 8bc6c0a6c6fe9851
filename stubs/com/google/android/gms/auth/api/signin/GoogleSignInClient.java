// Stand-in for Play services' GoogleSignInClient: makes the sign-in intent the account picker answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("server_client_id", options.serverClientId)
                .putExtra("request_email", options.requestEmail);
    }

    /**
     * Finishes at once and clears nothing, while the library signs the account out.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
