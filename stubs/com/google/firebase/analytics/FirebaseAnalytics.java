// Stand-in for Firebase Analytics: nothing is sent; the start of collection is logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            Log.d("FirebaseAnalytics", "Analytics started for " + context.getPackageName());
        }
        return instance;
    }
}
