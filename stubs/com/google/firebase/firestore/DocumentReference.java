// Stand-in for com.google.firebase.firestore.DocumentReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Tasks;

import java.util.Map;

import com.google.android.gms.tasks.Task;

/**
 * No equals or hashCode, so two references to one path are unequal; Firestore's compare by path.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(getId(), db.docs.get(path));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public Task<Void> set(Object data) {
        db.docs.put(path, FirebaseFirestore.toData(data));
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... more) {
        try {
            check();
            write(field, value, more);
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

    void write(String field, Object value, Object... more) {
        Map<String, Object> data = db.docs.get(path);
        FirebaseFirestore.set(data, field, value);
        for (int i = 0; i < more.length; i += 2) FirebaseFirestore.set(data, (String) more[i], more[i + 1]);
    }
}
