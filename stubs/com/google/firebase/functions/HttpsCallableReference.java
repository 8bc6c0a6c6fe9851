// Stand-in for com.google.firebase.functions.HttpsCallableReference: the server functions run here, on the
// Firestore stand-in, as the signed-in user.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        // Failures are plain Exceptions with the code in the message; the real client fails with
        // FirebaseFunctionsException carrying a code.
        if (!name.equals("creditReferralNew")) return Tasks.forException(new Exception("NOT_FOUND: no function " + name));
        return creditReferralNew((Map<?, ?>) data);
    }

    // Credits the config's code_bonus to the caller and invite_bonus to the referrer (data: ip, referral = users doc id).
    private static Task<HttpsCallableResult> creditReferralNew(Map<?, ?> data) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return Tasks.forException(new Exception("UNAUTHENTICATED: not signed in"));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference users = db.collection("users");
        com.google.firebase.firestore.DocumentReference caller = users.document(user.getUid());
        com.google.firebase.firestore.DocumentReference referrer = users.document((String) data.get("referral"));
        Task<Map<String, Object>> credited = db.runTransaction(t -> {
            DocumentSnapshot config = t.get(db.collection("appconfig").document("default"));
            DocumentSnapshot parent = t.get(referrer);
            if (!parent.exists()) {
                throw new FirebaseFirestoreException("Referrer not found", FirebaseFirestoreException.Code.NOT_FOUND);
            }
            long code = config.getLong("code_bonus");
            long invite = config.getLong("invite_bonus");
            t.update(caller, "points", points(t.get(caller)) + code);
            t.update(referrer, "points", points(parent) + invite);
            Map<String, Object> result = new HashMap<>();
            result.put("status", "success");
            result.put("code_bonus", code);
            result.put("invite_bonus", invite);
            return result;
        });
        if (!credited.isSuccessful()) return Tasks.forException(credited.getException());
        record(caller, "Referral Bonus", credited.getResult().get("code_bonus"), data.get("ip"));
        record(referrer, "Invite Bonus", credited.getResult().get("invite_bonus"), data.get("ip"));
        return Tasks.forResult(new HttpsCallableResult(credited.getResult()));
    }

    private static long points(DocumentSnapshot user) {
        Long points = user.getLong("points");
        return points == null ? 0 : points;
    }

    private static void record(com.google.firebase.firestore.DocumentReference user, String name, Object credits, Object ip) {
        Map<String, Object> t = new HashMap<>();
        t.put("type", 1);
        t.put("sdk_name", name);
        t.put("credits", credits);
        t.put("ip", ip);
        t.put("status", 1);
        t.put("created", new Date());
        user.collection("transactions").add(t);
    }
}
