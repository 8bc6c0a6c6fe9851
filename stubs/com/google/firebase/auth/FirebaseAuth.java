// Stand-in for Firebase Auth: keeps the current user for the process; signs in with a Google id token,
// whose payload (Base64 URL-safe of "email\nname") names the account; the uid is fixed by the email.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] account = new String(Base64.getUrlDecoder().decode(credential.idToken), StandardCharsets.UTF_8).split("\n", 2);
        String uid = UUID.nameUUIDFromBytes(account[0].getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, account[1], account[0]);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
