/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.ixnozo.app;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();


    }



}
