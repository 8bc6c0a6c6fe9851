/*
 * TabLauncher fallback for when no browser offers Custom Tabs: it opens WebviewActivity inside the
 * app, with the URI as the intent data.
 */
package app.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import browser.TabLauncher;

import com.dortara.WebviewActivity;

public class CustomTabsFallback implements TabLauncher.Fallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, WebviewActivity.class).setData(uri));
    }
}
