// Stand-in for com.google.firebase.firestore.DocumentSnapshot: a copy of a document's fields (null if missing).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    @SuppressWarnings("unchecked")
    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : (Map<String, Object>) FirebaseFirestore.toValue(data);
    }

    public boolean exists() {
        return data != null;
    }

    public <T> T toObject(Class<T> type) {
        return data == null ? null : FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(data), type);
    }

    public Long getLong(String path) {
        Object value = data == null ? null : FirebaseFirestore.get(data, path);
        // A non-numeric value gives null here, where Firestore's getLong throws.
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
