/*
 * Ad callback whose onAdClosed defaults to onComplete, which does nothing unless overridden.
 */
package utils;

public interface AdCallback {
    default void onAdClosed() {
        onComplete();
    }

    default void onComplete() {
    }
}
