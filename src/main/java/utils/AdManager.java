// Plain stand-in for the ad network: no ads can be served here, so each call hands on to its callback at once.
package utils;

import android.content.Context;

public class AdManager {
    public AdManager(Context context) {
    }

    public void showAd(AdCallback callback) {
        callback.onAdClosed();
    }

    public void showInterstitial(AdCallback callback) {
        showAd(callback);
    }

    public void runAfterAd(AdCallback callback) {
        showAd(callback);
    }
}
