/*
 * Builds error and warning toasts with the same plain Toast.makeText call. Neither method shows
 * the toast, so callers must call show().
 */
package ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static Toast error(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
