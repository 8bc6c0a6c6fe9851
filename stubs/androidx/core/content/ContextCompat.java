// Stand-in for androidx.core.content.ContextCompat: colour lookup.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int d(Context context, int id) {
        return getColor(context, id);
    }
}
