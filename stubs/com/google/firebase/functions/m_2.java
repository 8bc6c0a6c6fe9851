// Stand-in for com.google.firebase.functions.HttpsCallableResult.
package com.google.firebase.functions;

public class m_2 {
    private final Object data;

    m_2(Object data) {
        this.data = data;
    }

    public Object a() {
        return data;
    }
}
