// Stand-in for com.squareup.picasso.Picasso: loads resource ids; web addresses cannot be fetched here (no network).
package com.squareup.picasso;

public class Picasso {
    private static final Picasso INSTANCE = new Picasso();

    public static Picasso get() {
        return INSTANCE;
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(resourceId);
    }

    public RequestCreator load(String path) {
        return new RequestCreator(0);
    }
}
