package com.ixnozo.app;

import u0.b_2;

public class MainApplication extends b_2 {

    @Override
    public void onCreate() {
        super.onCreate();


    }



}
