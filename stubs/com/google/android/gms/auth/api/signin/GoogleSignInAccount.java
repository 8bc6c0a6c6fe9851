// Stand-in for Play services' GoogleSignInAccount: the account the picker chose; its id token carries the
// email and name (Base64 URL-safe of "email\nname") for FirebaseAuth to read.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GoogleSignInAccount {
    private final String email;
    private final String name;

    GoogleSignInAccount(String email, String name) {
        this.email = email;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return name;
    }

    public String getIdToken() {
        return Base64.getUrlEncoder().encodeToString((email + "\n" + name).getBytes(StandardCharsets.UTF_8));
    }
}
