// Stand-in for Facebook's LoginManager: the app never signs in with Facebook, so logging out only logs.
package com.facebook.login;

import android.util.Log;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager e() {
        return instance;
    }

    public void k() {
        Log.d("LoginManager", "Logged out");
    }
}
