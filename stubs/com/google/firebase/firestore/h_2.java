// Stand-in for com.google.firebase.firestore.DocumentReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Tasks;

import java.util.Map;

import w3.i_2;

public class h_2 {
    private final FirebaseFirestore db;
    private final String path;

    h_2(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String k() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference f(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(k(), db.docs.get(path));
    }

    public i_2<DocumentSnapshot> h() {
        return Tasks.forResult(snapshot());
    }

    public i_2<DocumentSnapshot> get() {
        return h();
    }

    public i_2<Void> r(Object data) {
        db.docs.put(path, FirebaseFirestore.toData(data));
        return Tasks.forResult(null);
    }

    public i_2<Void> u(String field, Object value, Object... more) {
        try {
            check();
            update(field, value, more);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    void check() throws FirebaseFirestoreException {
        if (!db.docs.containsKey(path)) {
            throw new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
        }
    }

    void update(String field, Object value, Object... more) {
        Map<String, Object> data = db.docs.get(path);
        FirebaseFirestore.set(data, field, value);
        for (int i = 0; i < more.length; i += 2) FirebaseFirestore.set(data, (String) more[i], more[i + 1]);
    }
}
