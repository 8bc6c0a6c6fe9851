/*
 * Wraps the signed-in user's Firestore data and a few cloud function calls: point balance changes,
 * transaction history entries, profile creation, orders, payment details and referral linking.
 * Every operation is asynchronous and reports back through the listener or callback passed in,
 * often chaining one request into the next. For example, checkIn's transaction leads to a
 * transaction record and a notification, and registerReferral runs a device check, then a parent
 * link, then a bonus credit. Most methods address users/<auth uid> through the user field captured
 * at construction, so a user must be signed in before they are called. The Firestore, Functions
 * and notifier instances are shared by all methods.
 */
package app.api;

import a1.BooleanCallback;
import a1.ResultCallback;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.gson.GsonBuilder;
import com.model.AppData;
import com.model.APIResult;
import com.model.DevModel;
import com.model.GameSessionModel;
import com.model.RedeemModel;
import com.model.TransactionModel;
import com.model.UserModel;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;

import q7.AccountInfo;
import utils.AnalyticsLogger;
import utils.NotificationHelper;
import utils.PrefsHelper;
import q7.ReferralCallback;
import q7.SessionStore;
import q7.UniqueIdCallback;

@SuppressWarnings("ALL")
public class APIManager {
    private static String TAG = "APIManager";
    /**
     * Auth user read once in the constructor. Only checkIn and saveTransactionAndNotify re-read it
     * when it is null; updateUserField and updatePaymentMethod skip their work when it is null,
     * and every other use dereferences it directly.
     */
    private FirebaseUser user;
    private Context context;
    private FirebaseFunctions functions;
    private FirebaseFirestore firestore;
    private NotificationHelper notifier;

    public APIManager(Context _context) {
        this.context = _context;
        functions = FirebaseFunctions.getInstance();
        firestore = FirebaseFirestore.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        notifier = new NotificationHelper(_context);
    }

    /**
     * Credits points for a game check-in inside a Firestore transaction, capped at
     * getMaxSessions() check-ins per local calendar day. The transaction yields "success" or
     * "limit". On "limit" the callback gets "limit" and nothing is written. Otherwise a type 1
     * transaction record is saved and the callback receives "success" from
     * saveTransactionAndNotify. Failures of the transaction or of that record go to error.
     */
    public void checkIn(String sdk_name, int points, OnSuccessListener<String> callback, OnFailureListener error) {
        // Taken once before the transaction, so a retried transaction body writes the same
        // timestamp.
        final Date date = new Date();

        if (user == null) {
            user = FirebaseAuth.getInstance().getCurrentUser();
        }
        final DocumentReference userRef = firestore.collection("users").document(user.getUid());

        firestore.runTransaction(transaction -> {
            String game_status = "failed";
            DocumentSnapshot snapshot = transaction.get(userRef);
            double newPoints = 0;
            // A new SessionStore is built on each run, and its limit is compared with the stored
            // session counter below.
            final SessionStore sessionStore = getSessionStore();
            int maxSession = sessionStore.getMaxSessions();


            Long gameTime, oldSession;

            // A missing time falls back to 0, which formats to a date around 1970 and so counts as
            // a new day on the first check-in.
            gameTime = snapshot.getLong("gameCheckin.time") != null ? snapshot.getLong("gameCheckin.time") : 0;

            newPoints = snapshot.getLong("points") + points;
            // A missing counter is read as 1, so a same-day check-in with no stored counter writes
            // 2.
            oldSession = snapshot.getLong("gameCheckin.session") != null ? snapshot.getLong("gameCheckin.session") : 1;
            double session = (oldSession + 1);

            // The first check-in of a day resets the counter to 1 rather than incrementing it.
            if (isNewDay(gameTime)) {
                transaction.update(userRef, "points", newPoints, "gameCheckin.time", date.getTime(), "gameCheckin.session", 1);
                game_status = "success";
            } else if (oldSession < maxSession) {
                transaction.update(userRef, "points", newPoints, "gameCheckin.time", date.getTime(), "gameCheckin.session", session);
                game_status = "success";
            } else {
                game_status = "limit";
            }

            return game_status;
        }).addOnSuccessListener(result -> {
            //If successful
            if (result.contentEquals("limit")) {
                // session limit reached
                callback.onSuccess("limit");
            } else {
                // update success
                saveTransactionAndNotify(1, sdk_name, points, callback, error);
            }
        }).addOnFailureListener(e -> {
            Log.w(TAG, "Transaction failure.", e);
            error.onFailure(e);
        });
    }

    /**
     * Compares calendar days, not elapsed time, by formatting both instants as day-month-year
     * strings in the device's default time zone. 23:59 and 00:01 the next day give different
     * strings and count as a new day after two minutes, while two times 20 hours apart on the same
     * date do not.
     */
    public boolean isNewDay(long last_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        TimeZone curTimeZone = TimeZone.getDefault();// get current time zone

        sdf.setTimeZone(curTimeZone);
        Date today = new Date();
        Date last = new Date(last_time);

        String today_str = sdf.format(today);
        String last_time_str = sdf.format(last);

        boolean diff = true;
        if (today_str.contentEquals(last_time_str)) {
            //is same day
            diff = false;
        }

        return diff;
    }

    /**
     * Adds points to the stored balance in a transaction. Only after the transaction commits does
     * it record an entry of the given type through saveTransaction, which may show a notification
     * and then hands the new entry's DocumentReference to callback.
     */
    public void addPoints(int points, String sdk_name, int type, OnSuccessListener callback, OnFailureListener error) {

        final DocumentReference userRef = firestore.collection("users").document(user.getUid());

        firestore.runTransaction(transaction -> {
            double newPoints = 0;
            DocumentSnapshot snapshot = transaction.get(userRef);

            newPoints = snapshot.getLong("points") + points;
            transaction.update(userRef, "points", newPoints);

            // Success
            return null;
        }).addOnSuccessListener(result -> {
            //If successful
            saveTransaction(type, sdk_name, points, callback, error);
        }).addOnFailureListener(e -> {
            Log.w(TAG, "Transaction failure.", e);
            error.onFailure(e);
        });
    }

    /**
     * Subtracts points only when the stored balance covers them; no transaction record is written
     * here.
     */
    public void deductPoints(int points, OnSuccessListener<Void> callback, OnFailureListener error) {
        final DocumentReference userRef = firestore.collection("users").document(user.getUid());

        firestore.runTransaction(transaction -> {
            DocumentSnapshot snapshot = transaction.get(userRef);

            // An equal balance is allowed: 50 points minus 50 leaves 0.
            if (snapshot.getLong("points") >= points) {
                double newPoints = snapshot.getLong("points") - points;
                transaction.update(userRef, "points", newPoints);
                return null;
            }

            // Throwing inside the transaction function aborts it without writing, and the
            // exception reaches error through the failure listener; on success callback receives
            // null.
            throw new FirebaseFirestoreException("Population too high",
                    FirebaseFirestoreException.Code.ABORTED);
        }).addOnSuccessListener(callback).addOnFailureListener(error);
    }

    /**
     * Appends a TransactionModel with status 1 and the cached "userip" preference (null if never
     * stored) to the user's transactions subcollection. Once the write succeeds, a "Coins
     * Received" notification is shown for more than 1 point unless the type is 3 or 12, and then
     * callback gets "success". A failed write reaches error and shows nothing.
     */
    public void saveTransactionAndNotify(int type, String desc, int points, OnSuccessListener<String> callback, OnFailureListener error) {
        TransactionModel model = new TransactionModel();
        model.setType(type);
        model.setSdk_name(desc);
        model.setCredits(points);
        model.setIp(PrefsHelper.getString(context, "userip", null));
        model.setStatus(1);

        if (user == null) {
            user = FirebaseAuth.getInstance().getCurrentUser();
        }

        firestore.collection("users").document(user.getUid()).collection("transactions")
                .add(model).addOnSuccessListener(documentReference -> {
            if (points > 1) { //send notification greater than 1 pt only
                if (type != 3 && type != 12) {
                    showNotification("Coins Received", "You have received " + points + " Pirate Coins.");
                }
            }
            callback.onSuccess("success");
        }).addOnFailureListener(error);
    }

    /**
     * Writes the same kind of record as saveTransactionAndNotify but words the notification by
     * type. Types below 4 refer to Pirate Coins and types 4 and up to Power Coins. Types 1, 3, 5
     * and 7 read as received, every other type as used.
     */
    public void saveTransaction(int type, String desc, int points, OnSuccessListener<DocumentReference> callback, OnFailureListener error) {
        TransactionModel model = new TransactionModel();
        model.setType(type);
        model.setSdk_name(desc);
        model.setCredits(points);
        model.setIp(PrefsHelper.getString(context, "userip", null));
        model.setStatus(1);

        firestore.collection("users").document(user.getUid()).collection("transactions")
                .add(model).addOnSuccessListener(documentReference -> {
            if (points > 1) { //send notification greater than 1 pt only
                // For example, type 2 with 10 points shows "10 Pirate Coins have been used.",
                // while type 6 shows the Power Coins used text.
                if (type < 4) {
                    if (type == 1 || type == 3) {
                        showNotification("Coins Update", "You have received " + points + " Pirate Coins");
                    } else {
                        showNotification("Coins Update", points + " Pirate Coins have been used.");
                    }

                } else {
                    if (type == 5 || type == 7) {
                        showNotification("Coins Update", "You have received " + points + " Power Coins");
                    } else {
                        showNotification("Coins Update", points + " Power Coins have been used.");
                    }
                }
            }

            callback.onSuccess(documentReference);
        }).addOnFailureListener(e -> error.onFailure(e));
    }


    /**
     * Fills userModel from the auth profile, puts a freshly generated referral id in its uid
     * field, sets points to zero, then writes it at users/<auth uid>. The write waits for
     * generateUniqueUserId, which may run several lookups before settling on an unused id.
     */
    public void createUser(UserModel userModel, OnSuccessListener<Void> callback, OnFailureListener error) {
        generateUniqueUserId(uniqueUserId -> {
            userModel.setUid(uniqueUserId);
            userModel.setName(user.getDisplayName());
            userModel.setEmail(user.getEmail());
            userModel.setPic(String.valueOf(user.getPhotoUrl()));
            userModel.setStatus(true);
            userModel.setPoints(0);

            // set without merge options replaces any document already at this path.
            firestore.collection("users").document(user.getUid()).set(userModel).addOnSuccessListener(callback).addOnFailureListener(p -> {
                Log.w(TAG, "Error writing document", p);
                error.onFailure(p);
            });
        });
    }

    public void getUserDocument(OnCompleteListener<DocumentSnapshot> callback, OnFailureListener error) {
        firestore.collection("users").document(user.getUid()).get().addOnCompleteListener(callback).addOnFailureListener(error);
    }

    /**
     * Lists up to 50 users whose parent field holds this user's document id, which is the value
     * updateParent writes when another user links to this one.
     */
    public void fetchReferredUsers(OnCompleteListener<QuerySnapshot> callback, OnFailureListener error) {
        firestore.collection("users").whereEqualTo("parent", user.getUid()).limit(50L).get().addOnCompleteListener(callback).addOnFailureListener(error);
    }

    public void placeOrder(RedeemModel order, ResultCallback callback, OnFailureListener error) {
        final DocumentReference pendingOrder = firestore.collection("orders").document();
        order.setId(pendingOrder.getId());
        firestore.collection("orders").document(pendingOrder.getId()).set(order).addOnSuccessListener(c -> {
            //order added
            APIResult result = new APIResult();
            result.setError(false);
            result.setData(pendingOrder.getId());
            result.setMessage("success");

            callback.onResult(result);
        }).addOnFailureListener(error);
    }

    /**
     * Does nothing, and calls neither listener, when no user was signed in at construction.
     */
    public void updateUserField(String name, String value, OnCompleteListener callback, OnFailureListener error) {
        if (user != null) {
            firestore.collection("users").document(user.getUid()).update(name, value).addOnCompleteListener(callback).addOnFailureListener(error);
        }
    }

    /**
     * Same null-user rule as updateUserField; both fields are written in one update.
     */
    public void updatePaymentMethod(String method, String address, OnCompleteListener callback, OnFailureListener error) {
        if (user != null) {
            firestore.collection("users").document(user.getUid()).update("payment_method", method, "payment_address", address)
                    .addOnCompleteListener(callback).addOnFailureListener(error);
        }
    }

    /**
     * Builds a fresh SessionStore on every call; nothing is kept between calls.
     */
    public SessionStore getSessionStore() {
        return new SessionStore(context);
    }

    public AccountInfo getAccount() {
        return new AccountInfo(context, user);
    }

    /**
     * Links the current user to a referrer, but only from a device not yet in the devices
     * collection. verifyDevice yields 1 when the device was new and saved, 2 when it was already
     * known or the lookup failed, and 3 when saving it failed. Only 1 goes on to write the parent
     * and call the bonus function; the other codes reach callback as "2" or "3". The device is
     * recorded before the parent is linked, so if linking fails, a retry from that device gets
     * "2".
     */
    public void registerReferral(String parent_id, OnSuccessListener<String> callback, OnFailureListener error) {
        verifyDevice(code -> {
            if (code == 1) {                //device is new
                // link the referrer as parent of this user
                linkParentReferrer(parent_id, code1 -> {
                    if (code1 == 1) {  // parent linked
                        // The callback receives "success" or "failed" from creditReferralBonus,
                        // not the function's payload.
                        creditReferralBonus(parent_id, result -> {
                            Log.d("Link Referral", result);
                            callback.onSuccess(result);
                        });
                    } else {
                        Log.d("Link Referral", "duplicate transaction");
                        callback.onSuccess("duplicate");
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception p) {
                        p.printStackTrace();
                        error.onFailure(p);
                    }
                });
            } else {
                // device could not be registered
                Log.d("Link Referral", "device already exist");
                callback.onSuccess(String.valueOf(code));
            }
        });
    }

    /**
     * Calls the "creditReferralNew" callable function with the cached IP ("NA" when none) and the
     * referrer id. callback always gets a fixed "success" or "failed"; the response text or error
     * message is only logged and returned from continueWith, where no caller reads it.
     */
    private void creditReferralBonus(String ref, OnSuccessListener<String> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("ip", PrefsHelper.getString(context, "userip", "NA"));
        data.put("referral", ref);

        functions.getHttpsCallable("creditReferralNew")
                .call(data)
                .continueWith(task -> {
                    String result = "failed";
                    if (task.isSuccessful()) {
                        String res = task.getResult().getData().toString();
                        Log.d("Function response", res);
                        callback.onSuccess("success");
                        result = res;
                    } else {
                        String res = task.getException().getMessage();
                        Log.d("Function Error", res);
                        callback.onSuccess("failed");
                        result = res;
                    }
                    return result;
                });
    }

    /**
     * Adapts updateParent's string result to the integer 1 that registerReferral checks; failures
     * pass straight to error.
     */
    private void linkParentReferrer(String referral, OnSuccessListener<Integer> callback, OnFailureListener error) {
        updateParent(referral, callback1 -> {
            callback.onSuccess(1);
            Log.d("Update Parent", "Success");
        }, p -> {
            p.printStackTrace();
            error.onFailure(p);
            Log.d("Update Parent", "Failed");
        });
    }

    /**
     * Looks up the device id from AnalyticsLogger and turns the boolean from checkDeviceExists
     * into the 1/2/3 code described at registerReferral.
     */
    private void verifyDevice(OnSuccessListener<Integer> callback) {
        checkDeviceExists(AnalyticsLogger.getDeviceId(context), code -> {
            registerDeviceIfNew(callback, code);
        });
    }

    /**
     * code true means no device document was found. The saved DevModel stores the device id, the
     * user's auth uid, and the build's SDK level, brand and model.
     */
    private void registerDeviceIfNew(OnSuccessListener<Integer> callback, boolean code) {
        if (code) { // device is new
            //save Device
            Log.d(TAG, "Device Details " + AnalyticsLogger.getDeviceId(context));
            DevModel model = new DevModel();
            model.setId(AnalyticsLogger.getDeviceId(context));
            model.setUid(this.user.getUid());
            model.setDevice_os(String.valueOf(Build.VERSION.SDK_INT));
            model.setDevice_brand(Build.BRAND);
            model.setDevice_model(Build.MODEL);

            saveDevice(model, p -> {
                Log.d(TAG, "Device registered successfully");
                callback.onSuccess(1);
            }, p -> {
                Log.w(TAG, "Error registering device ", p);
                callback.onSuccess(3);
            });
        } else { // device already registered, or the lookup failed
            callback.onSuccess(2);
        }
    }

    private void showNotification(String title, String message) {
        notifier.show(title, message);
    }

    /**
     * Rejects a parentId equal to getAccount().getId() with an IllegalArgumentException sent to
     * error. Otherwise it writes parent on the user document and caches it before callback gets
     * "ok".
     */
    private void updateParent(String parentId, OnSuccessListener<String> callback, OnFailureListener error) {
        if (!getAccount().getId().contentEquals(parentId)) {
            firestore.collection("users").document(user.getUid()).update("parent", parentId)
                    .addOnSuccessListener(aVoid -> cacheParentId(parentId, callback, aVoid))
                    .addOnFailureListener(e -> {
                        Log.w(TAG, "Error updating document", e);
                        error.onFailure(e);
                    });
        } else {
            error.onFailure(new IllegalArgumentException("Its Your Pirate Code"));
        }
    }

    /**
     * Runs only after the Firestore update succeeds, so the "parentid" preference is written only
     * once Firestore has accepted the parent.
     */
    private void cacheParentId(String parentId, OnSuccessListener<String> callback, Void aVoid) {
        PrefsHelper.putString(context, "parentid", parentId);
        callback.onSuccess("ok");
    }

    /**
     * Resolves a referral code, matched against the uid field, to the id of the user document
     * holding it. With several matches the loop keeps the last. No match gives callback null, and
     * an unsuccessful query gives callback null and also calls error. A null referrer calls
     * neither listener.
     */
    public void fetchReferrer(String referrer, OnSuccessListener<String> callback, OnFailureListener error) {
        if (referrer != null)
            firestore.collection("users").whereEqualTo("uid", referrer)
                    .get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().size() > 0) {
                    //referrer exists
                    Log.d("Referral", "Exist");
                    String parentID = null;
                    for (final QueryDocumentSnapshot document : task.getResult()) {
                        parentID = document.getId();
                        Log.d("Referral", document.getId() + " => " + document.getData());
                    }
                    callback.onSuccess(parentID);
                } else {
                    callback.onSuccess(null);
                    Log.d("Referral", "doesnot exist");
                }
            }).addOnFailureListener(p -> {
                p.printStackTrace();
                error.onFailure(p);
            });
    }

    /**
     * Retries recursively with a new random id until checkUniqueId reports no match. A failed
     * lookup also reports no match, so that id is accepted without a confirmed check.
     */
    private void generateUniqueUserId(ReferralCallback callback) {
        // Lowercasing folds letter cases together, leaving 36 distinct characters in the random
        // part; "gmpQ3zK8" becomes "gmpq3zk8".
        String id = generateUniqueId().toLowerCase();
        checkUniqueId(id, exists -> {
            if (exists) {
                // id already taken, try another one
                generateUniqueUserId(callback);
            } else {
                callback.onResult(id);
            }
        });
    }

    /**
     * Returns "gmp" followed by five characters drawn uniformly from the 62 digits and letters by
     * SecureRandom.
     */
    private String generateUniqueId() {
        SecureRandom random = new SecureRandom();
        String CHAR_LIST = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        final int RANDOM_STRING_LENGTH = 5;
        StringBuilder randStr = new StringBuilder(RANDOM_STRING_LENGTH);
        for (int i = 0; i < RANDOM_STRING_LENGTH; i++)
            randStr.append(CHAR_LIST.charAt(random.nextInt(CHAR_LIST.length())));
        return "gmp" + randStr.toString();
    }

    /**
     * callback true means some user document already has this value in its uid field.
     */
    private void checkUniqueId(String uid, UniqueIdCallback callback) {
        firestore.collection("users").whereEqualTo("uid", uid)
                .get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().size() > 0) {
                //there is duplicate
                Log.d("UniqueID", "Exist");
                callback.onResult(true);
            } else {
                callback.onResult(false);
                Log.d("UniqueID", "doesnot exist");
            }
        });
    }

    /**
     * Reads the user document, maps it to UserModel, serializes that to JSON with Gson and stores
     * it under "user_data" after AnalyticsLogger.encode, then calls callback. When the read fails
     * or the document is missing, callback is not called.
     */
    public void fetchUserData(OnCompleteListener<DocumentSnapshot> callback) {
        firestore.collection("users").document(user.getUid()).get().addOnCompleteListener(snapshot -> {
            if (snapshot.isSuccessful()) {
                DocumentSnapshot document = snapshot.getResult();
                if (document != null && document.exists()) {
                    // Converting through UserModel keeps only the fields that class maps, not the
                    // raw document.
                    String json = new GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a").create().toJson(document.toObject(UserModel.class));
                    PrefsHelper.putString(context, "user_data", AnalyticsLogger.encode(json));
                    callback.onComplete(snapshot);
                }
            }
        });
    }

    /**
     * The device id doubles as the document id, so checkDeviceExists can look it up directly.
     */
    private void saveDevice(DevModel model, OnSuccessListener<Void> callback, OnFailureListener error) {
        firestore.collection("devices").document(model.getId()).set(model).addOnSuccessListener(c -> {
            callback.onSuccess(c);
        }).addOnFailureListener(e -> {
            error.onFailure(e);
        });
    }

    /**
     * Reports true when no document exists for the id (the device is new) and false when one
     * exists. A thrown lookup failure also reports false, which registerDeviceIfNew treats like a
     * known device.
     */
    public void checkDeviceExists(String device_id, BooleanCallback callback) {
        firestore.collection("devices").document(device_id).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document != null && document.exists()) {
                    Log.d(TAG, "Existing Device");
                    callback.onResult(false);
                } else {
                    Log.d(TAG, "New Device");
                    callback.onResult(true);
                }
            }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            Log.d(TAG, "Failed to check Device");
            callback.onResult(false);
        });
    }

    /**
     * Reads the "app_data" entry through AccountInfo.readCached as an AppData object; no network
     * request is made here.
     */
    public AppData getConfig() {
        return AccountInfo.readCached(context, "app_data", AppData.class);
    }

    /**
     * The returned Supplier reads the cached "user_data" entry, written by fetchUserData, on each
     * get() call, so it reflects the cache at that moment rather than when this method ran.
     */
    public Supplier<GameSessionModel> getGameSessionCache() {
        return () -> AccountInfo.readCached(context, "user_data", UserModel.class).getGameCheckin();
    }
}
