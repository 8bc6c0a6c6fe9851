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

import w3.i_2;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public i_2<m_2> a(Object data) {
        if (!name.equals("creditReferralNew")) return Tasks.forException(new Exception("NOT_FOUND: no function " + name));
        return creditReferralNew((Map<?, ?>) data);
    }

    // Credits the config's code_bonus to the caller and invite_bonus to the referrer (data: ip, referral = users doc id).
    private static i_2<m_2> creditReferralNew(Map<?, ?> data) {
        FirebaseUser user = FirebaseAuth.getInstance().e();
        if (user == null) return Tasks.forException(new Exception("UNAUTHENTICATED: not signed in"));
        FirebaseFirestore db = FirebaseFirestore.g();
        CollectionReference users = db.c("users");
        com.google.firebase.firestore.h_2 caller = users.E(user.C0());
        com.google.firebase.firestore.h_2 referrer = users.E((String) data.get("referral"));
        i_2<Map<String, Object>> credited = db.m(t -> {
            DocumentSnapshot config = t.b(db.c("appconfig").E("default"));
            DocumentSnapshot parent = t.b(referrer);
            if (!parent.b()) {
                throw new FirebaseFirestoreException("Referrer not found", FirebaseFirestoreException.Code.NOT_FOUND);
            }
            long code = config.k("code_bonus");
            long invite = config.k("invite_bonus");
            t.f(caller, "points", points(t.b(caller)) + code);
            t.f(referrer, "points", points(parent) + invite);
            Map<String, Object> result = new HashMap<>();
            result.put("status", "success");
            result.put("code_bonus", code);
            result.put("invite_bonus", invite);
            return result;
        });
        if (!credited.r()) return Tasks.forException(credited.m());
        record(caller, "Referral Bonus", credited.n().get("code_bonus"), data.get("ip"));
        record(referrer, "Invite Bonus", credited.n().get("invite_bonus"), data.get("ip"));
        return Tasks.forResult(new m_2(credited.n()));
    }

    private static long points(DocumentSnapshot user) {
        Long points = user.k("points");
        return points == null ? 0 : points;
    }

    private static void record(com.google.firebase.firestore.h_2 user, String name, Object credits, Object ip) {
        Map<String, Object> t = new HashMap<>();
        t.put("type", 1);
        t.put("sdk_name", name);
        t.put("credits", credits);
        t.put("ip", ip);
        t.put("status", 1);
        t.put("created", new Date());
        user.f("transactions").C(t);
    }
}
