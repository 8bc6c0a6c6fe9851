// Stand-in for com.google.firebase.firestore.Transaction: reads at once; updates apply when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    public interface Function<T> {
        T apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final List<Runnable> writes = new ArrayList<>();

    Transaction() {
    }

    /**
     * Reads may follow writes here; Firestore requires all reads before any write.
     */
    public DocumentSnapshot get(DocumentReference ref) {
        return ref.snapshot();
    }

    public Transaction update(DocumentReference ref, String field, Object value, Object... more) throws FirebaseFirestoreException {
        ref.check();
        writes.add(() -> ref.write(field, value, more));
        return this;
    }

    void commit() {
        for (Runnable write : writes) write.run();
    }
}
