// Stand-in for androidx.browser.customtabs.CustomTabsIntent: an ACTION_VIEW intent with the custom tab extras.
package androidx.browser.customtabs;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CustomTabsIntent {
    private static final String X = "android.support.customtabs.extra.";
    public final Intent intent;
    private final Bundle start;

    CustomTabsIntent(Intent intent, Bundle start) {
        this.intent = intent;
        this.start = start;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent, start);
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);
        private Bundle start;

        public Builder setToolbarColor(int color) {
            intent.putExtra(X + "TOOLBAR_COLOR", color);
            return this;
        }

        public Builder setSecondaryToolbarColor(int color) {
            intent.putExtra(X + "SECONDARY_TOOLBAR_COLOR", color);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            intent.putExtra(X + "TITLE_VISIBILITY", showTitle ? 1 : 0);
            return this;
        }

        public Builder enableUrlBarHiding() {
            intent.putExtra(X + "ENABLE_URLBAR_HIDING", true);
            return this;
        }

        public Builder setStartAnimations(Context context, int enterRes, int exitRes) {
            start = ActivityOptions.makeCustomAnimation(context, enterRes, exitRes).toBundle();
            return this;
        }

        public Builder setExitAnimations(Context context, int enterRes, int exitRes) {
            intent.putExtra(X + "EXIT_ANIMATION_BUNDLE", ActivityOptions.makeCustomAnimation(context, enterRes, exitRes).toBundle());
            return this;
        }

        /**
         * Unlike the library's build(), no instant-apps extra is added here.
         */
        public CustomTabsIntent build() {
            Bundle session = new Bundle();
            session.putBinder(X + "SESSION", null);
            intent.putExtras(session);
            return new CustomTabsIntent(intent, start);
        }
    }
}
