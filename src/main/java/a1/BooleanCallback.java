/*
 * Single-method callback interface through which a caller receives one boolean result.
 */
package a1;

public interface BooleanCallback {
    void onResult(boolean result);
}
