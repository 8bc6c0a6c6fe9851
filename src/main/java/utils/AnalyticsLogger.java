/*
 * Collection of static helpers plus one network check tied to a context. It provides Base64 text
 * encoding for the preferences cache, the device id, toasts, auto-time and email checks, and
 * logging hooks that only write debug log lines.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

public class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";
    private final Context context;

    public AnalyticsLogger(Context context) {
        this.context = context;
    }

    /**
     * Converts UTF-8 text to single-line Base64; decode is its exact inverse, which
     * AccountInfo.readCached relies on.
     */
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Every message becomes a short toast whatever type is passed; showMessage forwards to this
     * method.
     */
    public static void showToast(String message, Context context, int type) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String message, Context context, int type) {
        showToast(message, context, type);
    }

    public boolean isNetworkAvailable() {
        // Reports a network only when an active network exists and says it is connected; null info
        // means there is none.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isAutoTimeDisabled(Context context) {
        // A missing setting defaults to 1, so only an explicit 0, meaning automatic time is
        // switched off, returns true.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 0;
    }

    public static boolean isValidEmail(String email) {
        return InputValidator.isValidEmail(email);
    }

    public static void initialize(Context context) {
        Log.d(TAG, "initialize");
    }

    public static void startSession(Context context) {
        Log.d(TAG, "start session");
    }

    public static void setUserIdentity(Context context, String email, String name) {
        Log.d(TAG, "user " + name + " <" + email + ">");
    }

    public static void logEvent(Context context, String key, String value) {
        Log.d(TAG, "event " + key + "=" + value);
    }
}
