// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public enum Code { ABORTED, NOT_FOUND }

    /**
     * Discards the code, which Firestore's getCode() returns.
     */
    public FirebaseFirestoreException(String message, Code code) {
        super(message);
    }
}
