/*
 * Single-method callback that receives one String id result.
 */
package q7;

public interface ReferralCallback {
    void onResult(String id);
}
