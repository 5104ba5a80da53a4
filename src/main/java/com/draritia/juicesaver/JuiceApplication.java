/*
 * Application subclass that runs after the base class stores the context. It wipes stale
 * preferences when the platform SDK level has changed, starts the vendor SDK, and appends the
 * app's version name and code to the device description. Any failure in the last two steps is
 * printed and startup continues.
 */
package com.draritia.juicesaver;

import android.os.Build;

import com.vendor.sdk.SdkAgent;
import com.draritia.app.base.BaseApplication;

public class JuiceApplication extends BaseApplication {
    /**
     * The opening bracket is only closed when onCreate appends the version details.
     */
    static String deviceInfo = "[ Device: " + Build.MODEL + ", Manufacturer: " +
                               Build.MANUFACTURER + ", Brand: " + Build.BRAND + ", SDK Version: " +
                               Build.VERSION.RELEASE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come after super.onCreate, because Prefs loads from the stored application context.
        resetPrefsOnSdkChange();

        try {
            SdkAgent.init(this);
            deviceInfo += ", Version Name: " + getAppContext().getPackageManager()
                    .getPackageInfo(getAppContext().getPackageName(), 0).versionName + ",  " +
                            "Version Code: " + getAppContext().getPackageManager().getPackageInfo
                    (getAppContext().getPackageName(), 0).versionCode + "]";
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *  Clears all preferences except the toggle state when the SDK version has changed.
     */
    void resetPrefsOnSdkChange() {
        // The default of 1 makes a first run with nothing stored count as a change. For example, a
        // device on SDK 30 clears everything, keeps only the toggle, and stores 30.
        if (Prefs.getIntPref(Prefs.KEY_SDK_LATEST, 1) != Build.VERSION.SDK_INT) {
            boolean usingApp = Prefs.getBooleanPref(Prefs.PRF_JUICESAVER_TOGGLE, false);
            Prefs.getEditor().clear().commit();

            Prefs.getEditor().putInt(Prefs.KEY_SDK_LATEST, Build.VERSION.SDK_INT).putBoolean
                    (Prefs.PRF_JUICESAVER_TOGGLE, usingApp).commit();
        }
    }

}
