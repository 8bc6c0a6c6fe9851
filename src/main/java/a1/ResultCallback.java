/*
 * Single-method callback that hands one APIResult object back to its caller.
 */
package a1;

import com.model.APIResult;

public interface ResultCallback {
    void onResult(APIResult result);
}
