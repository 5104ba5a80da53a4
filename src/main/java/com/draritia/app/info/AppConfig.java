/*
 * Holds static configuration computed when the class first loads, so BaseApplication.onCreate must
 * already have stored the context. isFlagSet reads its source once and caches the answer.
 */
package com.draritia.app.info;

import com.draritia.app.base.BaseApplication;

public class AppConfig {
    public final static String packageName = BaseApplication.getAppContext().getPackageName();

    public final static int startupDelayMs = FlagSource.getValue() < 0 ? 500 : 0;

    /* Cached result of isFlagSet() */
    public static Boolean cachedFlag = null;

    public static boolean isFlagSet() {
        if (cachedFlag == null) {
            cachedFlag = FlagSource.getValue() < 0;
        }
        return cachedFlag;
    }
}
