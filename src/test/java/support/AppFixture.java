package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixnozo.app.SplashScreenActivity;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Test data on the stand-ins: the app config, a signed-in user and the splash's caches, as the app itself makes them. */
public final class AppFixture {
    private AppFixture() {
    }

    /** An empty store holding only the app config, and nobody signed in. */
    public static void reset() {
        FirebaseFirestore.reset();
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> config = new HashMap<>();
        config.put("code_bonus", 50);
        config.put("invite_bonus", 100);
        config.put("game_point", 2);
        config.put("game_session", 1);
        config.put("max_session", 10);
        config.put("total_session", 5);
        config.put("mini_bonus", 500);
        config.put("pirate_code", "gmp00001");
        doc("appconfig", "default", config);
    }

    /** Signs in through the Google sign-in stand-in, as the account picker would answer; returns the uid. */
    public static String signIn(String email, String name) {
        Intent picked = new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_NAME, name);
        String token = GoogleSignIn.getSignedInAccountFromIntent(picked).getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Writes a document. */
    public static void doc(String collection, String id, Map<String, Object> fields) {
        FirebaseFirestore.getInstance().collection(collection).document(id).set(fields);
    }

    /** Fields of an active user with the given code and points. */
    public static Map<String, Object> user(String code, String name, int points) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", code);
        user.put("name", name);
        user.put("email", code + "@example.com");
        user.put("points", points);
        user.put("status", true);
        return user;
    }

    /**
     * Resets, signs in a user holding the given points and runs the splash, which caches the app config and the user
     * (prefs app_data and user_data) as the app does before its other screens. Returns the uid.
     */
    public static String signedInUser(int points) {
        reset();
        String uid = signIn("ann@example.com", "Ann");
        doc("users", uid, user("gmpann01", "Ann", points));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return uid;
    }
}
