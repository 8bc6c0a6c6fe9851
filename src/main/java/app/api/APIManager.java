package app.api;

import a1.BooleanCallback;
import a1.ResultCallback;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.z_2;
import com.google.firebase.functions.h_2;
import com.google.firebase.functions.m_2;
import com.model.APIResult;
import com.model.DevModel;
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

import q7.AccountInfo;
import utils.AnalyticsLogger;
import utils.NotificationHelper;
import utils.PrefsHelper;
import q7.ReferralCallback;
import q7.SessionStore;
import q7.UniqueIdCallback;

import w3.d_2;
import w3.e_2;
import w3.f_2;

@SuppressWarnings("ALL")
public class APIManager {
    private static String TAG = "APIManager";
    private FirebaseUser user;
    private Context context;
    private h_2 functions;
    private FirebaseFirestore firestore;
    private NotificationHelper notifier;

    public APIManager(Context _context) {
        this.context = _context;
        functions = h_2.i();
        firestore = FirebaseFirestore.g();
        user = FirebaseAuth.getInstance().e();
        notifier = new NotificationHelper(_context);
    }

    public void checkIn(String sdk_name, int points, f_2<String> callback, e_2 error) {
        final Date date = new Date();

        if (user == null) {
            user = FirebaseAuth.getInstance().e();
        }
        final com.google.firebase.firestore.h_2 sfDocRef = firestore.c("users").E(user.C0());

        firestore.m(transaction -> {
            String game_status = "failed";
            DocumentSnapshot snapshot = transaction.b(sfDocRef);
            int coins = points;
            double newPopulation = 0;
            final SessionStore sessionStore = getSessionStore();
            int maxSession = sessionStore.getMaxSessions();


            Long gameTime, oldSession;

            gameTime = snapshot.k("gameCheckin.time") != null ? snapshot.k("gameCheckin.time") : 0;

            newPopulation = snapshot.k("points") + coins;
            oldSession = snapshot.k("gameCheckin.session") != null ? snapshot.k("gameCheckin.session") : 1;
            double session = (oldSession + 1);

            if (isNewDay(gameTime)) {
                transaction.f(sfDocRef, "points", newPopulation, "gameCheckin.time", date.getTime(), "gameCheckin.session", 1);
                game_status = "success";
            } else if (oldSession < maxSession) {
                transaction.f(sfDocRef, "points", newPopulation, "gameCheckin.time", date.getTime(), "gameCheckin.session", session);
                game_status = "success";
            } else {
                game_status = "limit";
            }

            return game_status;
        }).h(result -> {
            //If successful
            if (result.contentEquals("limit")) {
                // session limit reached
                callback.b("limit");
            } else {
                // update success
                saveTransactionAndNotify(1, sdk_name, points, callback, error);
            }
        }).f(e -> {
            Log.w(TAG, "Transaction failure.", e);
            error.onFailure(e);
        });
    }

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

    public void addPoints(int points, String sdk_name, int type, f_2 callback, e_2 error) {

        final com.google.firebase.firestore.h_2 sfDocRef = firestore.c("users").E(user.C0());

        firestore.m(transaction -> {
            double newPopulation = 0;
            DocumentSnapshot snapshot = transaction.b(sfDocRef);
            int coins = points;

            newPopulation = snapshot.k("points") + coins;
            transaction.f(sfDocRef, "points", newPopulation);

            // Success
            return null;
        }).h(result -> {
            //If successful
            saveTransaction(type, sdk_name, points, callback, error);
        }).f(e -> {
            Log.w(TAG, "Transaction failure.", e);
            error.onFailure(e);
        });
    }

    public void deductPoints(int points, f_2<Void> callback, e_2 error) {
        final com.google.firebase.firestore.h_2 sfDocRef = firestore.c("users").E(user.C0());

        firestore.m(transaction -> {
            DocumentSnapshot snapshot = transaction.b(sfDocRef);
            final double POINTS = points;

            if (snapshot.k("points") >= POINTS) {
                double newPopulation = snapshot.k("points") - POINTS;
                transaction.f(sfDocRef, "points", newPopulation);
                return null;
            }

            throw new FirebaseFirestoreException("Population too high",
                    FirebaseFirestoreException.Code.ABORTED);
        }).h(callback).f(error);
    }

    public void saveTransactionAndNotify(int type, String desc, int points, f_2<String> callback, e_2 error) {
        TransactionModel model = new TransactionModel();
        model.setType(type);
        model.setSdk_name(desc);
        model.setCredits(points);
        model.setIp(PrefsHelper.getString(context, "userip", null));
        model.setStatus(1);

        if (user == null) {
            user = FirebaseAuth.getInstance().e();
        }

        firestore.c("users").E(user.C0()).f("transactions")
                .C(model).h(documentReference -> {
            if (points > 1) { //send notification greater than 1 pt only
                if (type != 3 && type != 12) {
                    showNotification("Coins Received", "You have received " + points + " Pirate Coins.");
                }
            }
            callback.b("success");
        }).f(error);
    }

    public void saveTransaction(int type, String desc, int points, f_2<com.google.firebase.firestore.h_2> callback, e_2 error) {
        TransactionModel model = new TransactionModel();
        model.setType(type);
        model.setSdk_name(desc);
        model.setCredits(points);
        model.setIp(PrefsHelper.getString(context, "userip", null));
        model.setStatus(1);

        firestore.c("users").E(user.C0()).f("transactions")
                .C(model).h(documentReference -> {
            if (points > 1) { //send notification greater than 1 pt only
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

            callback.b(documentReference);
        }).f(e -> error.onFailure(e));
    }


    public void createUser(UserModel userModel, f_2<Void> callback, e_2 error) {
        generateUniqueUserId(uniqueUserId -> {
            userModel.setUid(uniqueUserId);
            userModel.setName(user.w0());
            userModel.setEmail(user.x0());
            userModel.setPic(String.valueOf(user.z0()));
            userModel.setStatus(true);
            userModel.setPoints(0);

            firestore.c("users").E(user.C0()).r(userModel).h(callback).f(p -> {
                Log.w(TAG, "Error writing document", p);
                error.onFailure(p);
            });
        });
    }

    public void getUserDocument(d_2<DocumentSnapshot> callback, e_2 error) {
        firestore.c("users").E(user.C0()).h().d(callback).f(error);
    }

    public void fetchReferredUsers(d_2<QuerySnapshot> callback, e_2 error) {
        firestore.c("users").z("parent", user.C0()).m(50L).f().d(callback).f(error);
    }

    public void placeOrder(RedeemModel order, ResultCallback callback, e_2 error) {
        final com.google.firebase.firestore.h_2 pendingOrder = firestore.c("orders").D();
        order.setId(pendingOrder.k());
        firestore.c("orders").E(pendingOrder.k()).r(order).h(c -> {
            //order added
            APIResult result = new APIResult();
            result.setError(false);
            result.setData(pendingOrder.k());
            result.setMessage("success");

            callback.onResult(result);
        }).f(error);
    }

    public void updateUserField(String name, String value, d_2 callback, e_2 error) {
        if (user != null) {
            firestore.c("users").E(user.C0()).u(name, value).d(callback).f(error);
        }
    }

    public void updatePaymentMethod(String method, String address, d_2 callback, e_2 error) {
        if (user != null) {
            firestore.c("users").E(user.C0()).u("payment_method", method, "payment_address", address)
                    .d(callback).f(error);
        }
    }

    public SessionStore getSessionStore() {
        return new SessionStore(context);
    }

    public AccountInfo getAccount() {
        return new AccountInfo(context, user);
    }

    public void registerReferral(String parent_id, f_2<String> callback, e_2 error) {
        verifyDevice(code -> {
            if (code == 1) {                //device is new
                // link the referrer as parent of this user
                linkParentReferrer(parent_id, code1 -> {
                    if (code1 == 1) {  // parent linked
                        creditReferralBonus(parent_id, result -> {
                            Log.d("Link Referral", result);
                            callback.b(result);
                        });
                    } else {
                        Log.d("Link Referral", "duplicate transaction");
                        callback.b("duplicate");
                    }
                }, new e_2() {
                    @Override
                    public void onFailure(Exception p) {
                        p.printStackTrace();
                        error.onFailure(p);
                    }
                });
            } else {
                // device could not be registered
                Log.d("Link Referral", "device already exist");
                callback.b(String.valueOf(code));
            }
        });
    }

    private void creditReferralBonus(String ref, f_2<String> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("ip", PrefsHelper.getString(context, "userip", "NA"));
        data.put("referral", ref);

        functions.h("creditReferralNew")
                .a(data)
                .j(task -> {
                    String result = "failed";
                    if (task.r()) {
                        String res = ((m_2)task.n()).a().toString();
                        Log.d("Function response", res);
                        callback.b("success");
                        result = res;
                    } else {
                        String res = task.m().getMessage();
                        Log.d("Function Error", res);
                        callback.b("failed");
                        result = res;
                    }
                    return result;
                });
    }

    private void linkParentReferrer(String referral, f_2<Integer> callback, e_2 error) {
        updateParent(referral, callback1 -> {
            callback.b(1);
            Log.d("Update Parent", "Success");
        }, p -> {
            p.printStackTrace();
            error.onFailure(p);
            Log.d("Update Parent", "Failed");
        });
    }

    private void verifyDevice(f_2<Integer> callback) {
        checkDeviceExists(AnalyticsLogger.getDeviceId(context), code -> {
            registerDeviceIfNew(callback, code);
        });
    }

    private void registerDeviceIfNew(f_2<Integer> callback, boolean code) {
        if (code) { // device is new
            //save Device
            Log.d(TAG, "Device Details " + AnalyticsLogger.getDeviceId(context));
            DevModel model = new DevModel();
            model.setId(AnalyticsLogger.getDeviceId(context));
            model.setUid(this.user.C0());
            model.setDevice_os(String.valueOf(Build.VERSION.SDK_INT));
            model.setDevice_brand(Build.BRAND);
            model.setDevice_model(Build.MODEL);

            saveDevice(model, p -> {
                Log.d(TAG, "Device registered successfully");
                callback.b(1);
            }, p -> {
                Log.w(TAG, "Error registering device ", p);
                callback.b(3);
            });
        } else { // device already registered, or the lookup failed
            callback.b(2);
        }
    }

    private void showNotification(String title, String message) {
        notifier.show(title, message);
    }

    private void updateParent(String parentId, f_2<String> callback, e_2 error) {
        if (!getAccount().getId().contentEquals(parentId)) {
            firestore.c("users").E(user.C0()).u("parent", parentId)
                    .h(aVoid -> cacheParentId(parentId, callback, aVoid))
                    .f(e -> {
                        Log.w(TAG, "Error updating document", e);
                        error.onFailure(e);
                    });
        } else {
            error.onFailure(new IllegalArgumentException("Its Your Pirate Code"));
        }
    }

    private void cacheParentId(String parentId, f_2<String> callback, Void aVoid) {
        PrefsHelper.putString(context, "parentid", parentId);
        callback.b("ok");
    }

    public void fetchReferrer(String referrer, f_2<String> callback, e_2 error) {
        if (referrer != null)
            firestore.c("users").z("uid", referrer)
                    .f().d(task -> {
                if (task.r() && task.n().size() > 0) {
                    //referrer exists
                    Log.d("Referral", "Exist");
                    String parentID = null;
                    for (final z_2 document : task.n()) {
                        parentID = document.i();
                        Log.d("Referral", document.i() + " => " + document.g());
                    }
                    callback.b(parentID);
                } else {
                    callback.b(null);
                    Log.d("Referral", "doesnot exist");
                }
            }).f(p -> {
                p.printStackTrace();
                error.onFailure(p);
            });
    }

    private void generateUniqueUserId(ReferralCallback callback) {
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

    private String generateUniqueId() {
        SecureRandom random = new SecureRandom();
        String CHAR_LIST = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        final int RANDOM_STRING_LENGTH = 5;
        StringBuilder randStr = new StringBuilder(RANDOM_STRING_LENGTH);
        for (int i = 0; i < RANDOM_STRING_LENGTH; i++)
            randStr.append(CHAR_LIST.charAt(random.nextInt(CHAR_LIST.length())));
        return "gmp" + randStr.toString();
    }

    private void checkUniqueId(String uid, UniqueIdCallback callback) {
        firestore.c("users").z("uid", uid)
                .f().d(task -> {
            if (task.r() && task.n().size() > 0) {
                //there is duplicate
                Log.d("UniqueID", "Exist");
                callback.onResult(true);
            } else {
                callback.onResult(false);
                Log.d("UniqueID", "doesnot exist");
            }
        });
    }

    public void fetchUserData(d_2<DocumentSnapshot> callback) {
        firestore.c("users").E(user.C0()).h().d(snapshot -> {
            if (snapshot.r()) {
                DocumentSnapshot document = snapshot.n();
                if (document != null && document.b()) {
                    String json = new com.google.gson.GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a").create().toJson(document.o(UserModel.class));
                    PrefsHelper.putString(context, "user_data", AnalyticsLogger.encode(json));
                    callback.a(snapshot);
                }
            }
        });
    }

    private void saveDevice(DevModel model, f_2<Void> callback, e_2 error) {
        firestore.c("devices").E(model.getId()).r(model).h(c -> {
            callback.b(c);
        }).f(e -> {
            error.onFailure(e);
        });
    }

    public void checkDeviceExists(String device_id, BooleanCallback callback) {
        firestore.c("devices").E(device_id).h().d(task -> {
            if (task.r()) {
                DocumentSnapshot document = task.n();
                if (document != null && document.b()) {
                    Log.d(TAG, "Existing Device");
                    callback.onResult(false);
                } else {
                    Log.d(TAG, "New Device");
                    callback.onResult(true);
                }
            }
        }).f(e -> {
            e.printStackTrace();
            Log.d(TAG, "Failed to check Device");
            callback.onResult(false);
        });
    }

    public com.model.AppData getConfig() {
        return AccountInfo.readCached(context, "app_data", com.model.AppData.class);
    }

    public java.util.function.Supplier<com.model.GameSessionModel> getGameSessionCache() {
        return () -> AccountInfo.readCached(context, "user_data", UserModel.class).getGameCheckin();
    }
}
