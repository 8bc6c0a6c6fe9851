// Stand-in for com.google.firebase.firestore.Query: filters, orders and limits one collection's documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.android.gms.tasks.Task;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final Predicate<Map<String, Object>> filter;
    private final Comparator<Map<String, Object>> order;
    private final long limit;

    Query(FirebaseFirestore db, String path, Predicate<Map<String, Object>> filter,
          Comparator<Map<String, Object>> order, long limit) {
        this.db = db;
        this.path = path;
        this.filter = filter;
        this.order = order;
        this.limit = limit;
    }

    private Query where(String field, Predicate<Object> test) {
        return new Query(db, path, filter.and(d -> test.test(FirebaseFirestore.get(d, field))), order, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, v -> FirebaseFirestore.same(v, value));
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, v -> v instanceof List && ((List<?>) v).stream().anyMatch(e -> FirebaseFirestore.same(e, value)));
    }

    public Query whereNotEqualTo(String field, Object value) {
        return where(field, v -> v != null && !FirebaseFirestore.same(v, value));
    }

    // Documents lacking the field are left out.
    public Query orderBy(String field, Direction direction) {
        Comparator<Map<String, Object>> by = (a, b) -> FirebaseFirestore.compare(FirebaseFirestore.get(a, field), FirebaseFirestore.get(b, field));
        if (direction == Direction.DESCENDING) by = by.reversed();
        return new Query(db, path, filter.and(d -> FirebaseFirestore.get(d, field) != null),
                order == null ? by : order.thenComparing(by), limit);
    }

    /**
     * Accepts any value; Firestore throws IllegalArgumentException unless the limit is positive.
     */
    public Query limit(long limit) {
        return new Query(db, path, filter, order, limit);
    }

    public Task<QuerySnapshot> get() {
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        // documents of this collection, in id order ('0' follows '/')
        for (Map.Entry<String, Map<String, Object>> e : db.docs.subMap(path + "/", path + "0").entrySet()) {
            if (e.getKey().indexOf('/', path.length() + 1) < 0 && filter.test(e.getValue())) found.add(e);
        }
        // Ties keep ascending id order even after a descending orderBy; Firestore breaks ties by
        // id in the last ordering's direction.
        if (order != null) found.sort((a, b) -> order.compare(a.getValue(), b.getValue()));
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : found.subList(0, (int) Math.min(limit, found.size()))) {
            documents.add(new QueryDocumentSnapshot(e.getKey().substring(path.length() + 1), e.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
