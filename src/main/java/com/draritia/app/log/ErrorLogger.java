/*
 * Static wrappers over android.util.Log that write every message under one shared tag. Each method
 * picks a level: verbose, debug, info, warning or error. The three error-level entry points all
 * end in logThrowable.
 */
package com.draritia.app.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.draritia.app.base.BaseApplication;

/**
 * Writes the app's messages and errors to the platform log, each at its own level.
 */
public class ErrorLogger {
    static final String TAG = "Draritia";

    /**
     * True when the application is built debuggable.
     */
    public static boolean isDebugBuild() {
        // When getAppContext gives null, this returns false rather than throwing.
        Context context = BaseApplication.getAppContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void log(Throwable error) {
        Log.w(TAG, error);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logThrowable(Throwable error) {
        // String.valueOf turns a null message into the text "null", so Log.e always gets a message
        // string. The stack trace comes from the throwable argument.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void logError(Throwable error) {
        // Both logError and report go through logThrowable, so their errors are logged at error
        // level with a stack trace.
        logThrowable(error);
    }

    public static void report(Exception error) {
        logThrowable(error);
    }
}
