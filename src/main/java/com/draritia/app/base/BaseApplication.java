/*
 * Keeps the application context in a static field once the platform calls onCreate, so code that
 * has no Context of its own can reach it and its resources. getAppResources logs a warning and
 * returns null if it is called before onCreate has stored the context.
 */
package com.draritia.app.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.draritia.app.info.AppConfig;

public class BaseApplication extends Application {
    protected static Context appContext = null;
    /**
     * The no-argument Handler binds to the looper of whichever thread first loads this class.
     */
    protected static Handler mainHandler = new Handler();

    private static Boolean wrongUsageFlag = null;

    private static final void logWrongUsage() {
        Log.w(AppConfig.packageName, "com.codelab.library.global.GlobalApplication: Wrong usage.");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        if (appContext == null) {
            logWrongUsage();
            return null;
        }
        return getAppContext().getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.appContext = getApplicationContext();
    }
}
