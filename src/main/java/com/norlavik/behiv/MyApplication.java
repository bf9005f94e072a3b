package com.norlavik.behiv;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that have no Context of their own.
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getAppContext returns null until the application has been created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
