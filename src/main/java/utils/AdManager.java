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
