// Stand-in for a document snapshot of a query result (see QueryDocumentSnapshot).
package com.google.firebase.firestore;

import java.util.Map;

public class z_2 extends DocumentSnapshot {
    z_2(String id, Map<String, Object> data) {
        super(id, data);
    }
}
