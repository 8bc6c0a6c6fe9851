/*
 * Single-method callback that receives one boolean saying whether something exists.
 */
package q7;

public interface UniqueIdCallback {
    void onResult(boolean exists);
}
