// Stand-in for a minified androidx.core.content helper: checkSelfPermission.
package androidx.core.content;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
