// Stand-in for androidx.appcompat.app.AlertDialog: the framework AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A bare dialog; the library's builder also applies any title, message and buttons set on
         * it.
         */
        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}
