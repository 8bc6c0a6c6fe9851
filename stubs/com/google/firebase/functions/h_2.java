// Stand-in for com.google.firebase.functions.FirebaseFunctions.
package com.google.firebase.functions;

public class h_2 {
    private static final h_2 INSTANCE = new h_2();

    public static h_2 i() {
        return INSTANCE;
    }

    public HttpsCallableReference h(String name) {
        return new HttpsCallableReference(name);
    }
}
