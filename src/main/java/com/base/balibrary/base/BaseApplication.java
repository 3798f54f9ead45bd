/*
 * Application subclass that keeps the first created instance for static access and holds the
 * version code and name that BaseActivity fills in once.
 */
package com.base.balibrary.base;

import android.app.Application;
import android.util.Log;

public class BaseApplication extends Application {
    public static final boolean BA_DEBUG = true;
    public static final String LOGTAG = "+BAndroid+\t";
    private static BaseApplication instance = null;
    public short currVerCode = 0;
    public String currVerName = null;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static void logMessage(String msg) {
        // The one-argument form always logs at verbose level under LOGTAG.
        logMessage(true, msg);
    }

    public static void logMessage(boolean debug, String msg) {
        if (debug) {
            Log.v(LOGTAG, msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }
    }
}
