/*
 * Read-only view of the signed-in account. getId comes from the FirebaseUser, while every other
 * getter reads a UserModel that is decoded once, at construction, from the cached "user_data"
 * preference. Cache writes made later are therefore not seen by an existing instance. Several
 * getters are aliases that return the same value.
 */
package q7;

import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.google.gson.GsonBuilder;
import com.model.UserModel;

import utils.AnalyticsLogger;
import utils.PrefsHelper;

public class AccountInfo {
    private final FirebaseUser user;
    private final UserModel model;

    public AccountInfo(Context context, FirebaseUser user) {
        this.user = user;
        this.model = readCached(context, "user_data", UserModel.class);
    }

    /**
     * Reverses the cache format: the stored preference string is Base64-decoded and then parsed by
     * Gson with the given date pattern. SessionStore reuses this method for its own keys.
     */
    public static <T> T readCached(Context context, String key, Class<T> type) {
        String json = AnalyticsLogger.decode(PrefsHelper.getString(context, key, null));
        return new GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a").create().fromJson(json, type);
    }

    /**
     * Turns null into an empty string for the name and referrer getters.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getId() {
        return user.getUid();
    }

    public String getUserId() {
        return model.getUid();
    }

    public String getUserCode() {
        return getUserId();
    }

    public String getPirateCode() {
        return getUserId();
    }

    public String getProfilePic() {
        return model.getPic();
    }

    public String getPhotoUrl() {
        return getProfilePic();
    }

    public String getImage() {
        return getProfilePic();
    }

    public String getReferredBy() {
        return text(model.getParent());
    }

    public String getPaymentMethod() {
        return model.getPayment_method();
    }

    public String getPaymentAddress() {
        return model.getPayment_address();
    }

    public String getName() {
        return text(model.getName());
    }

    public String getEmail() {
        return model.getEmail();
    }

    public int getPoints() {
        return model.getPoints();
    }
}
