/*
 * Opens a URI in a Custom Tab when some installed browser supports them, and otherwise hands the
 * URI to the Fallback the caller passes in. The caller also supplies the prepared
 * CustomTabsIntent.
 */
package browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class TabLauncher {
    public interface Fallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void openTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, Fallback fallback) {
        PackageManager pm = activity.getPackageManager();
        // Browsers are tried in the order the package manager lists VIEW handlers for this URI;
        // the first one that also exposes the Custom Tabs service wins.
        for (ResolveInfo browser : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0)) {
            String pkg = browser.activityInfo.packageName;
            Intent service = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(pkg);
            if (!pm.queryIntentServices(service, 0).isEmpty()) {
                // Pinning the package makes the tab open in the browser just checked, not in
                // whatever default the system would pick.
                customTabsIntent.intent.setPackage(pkg);
                customTabsIntent.launchUrl(activity, uri);
                return;
            }
        }
        // Reached when no handler, or no handler with the service, exists; an empty query result
        // comes straight here.
        fallback.openUri(activity, uri);
    }
}
