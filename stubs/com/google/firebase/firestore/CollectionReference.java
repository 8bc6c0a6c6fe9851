// Stand-in for com.google.firebase.firestore.CollectionReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

import w3.i_2;

public class CollectionReference extends Query {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, d -> true, null, Long.MAX_VALUE);
    }

    public h_2 E(String id) {
        return new h_2(db, path + "/" + id);
    }

    public h_2 document(String id) {
        return E(id);
    }

    public h_2 D() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return E(id.toString());
    }

    public i_2<h_2> C(Object data) {
        h_2 ref = D();
        ref.r(data);
        return Tasks.forResult(ref);
    }
}
