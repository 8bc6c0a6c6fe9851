// Stand-in for Facebook's LoginManager: the app never signs in with Facebook, so logging out only logs.
package com.facebook.login;

import android.util.Log;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        Log.d("LoginManager", "Logged out");
    }
}
