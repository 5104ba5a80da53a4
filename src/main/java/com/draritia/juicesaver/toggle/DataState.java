/*
 * Reads and switches mobile data through system services taken from JuiceApplication's context. On
 * API 26 and later it uses the public TelephonyManager calls. Below that it uses hidden
 * ConnectivityManager methods reached by reflection. Failures on either path, such as a missing
 * hidden method, are thrown to the caller.
 */
package com.draritia.juicesaver.toggle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.draritia.juicesaver.JuiceApplication;
import com.draritia.juicesaver.JuiceLog;

import java.lang.reflect.Method;

/**
 * Mobile data: the TelephonyManager calls from Android 8.0 on, the hidden ConnectivityManager
 * ones before.
 */
public class DataState {

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) JuiceApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static TelephonyManager telephony() {
        return (TelephonyManager) JuiceApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Whether the device has a mobile data network at all.
     */
    public static boolean isSupported() {
        // getNetworkInfo gives null when the device has no mobile network type.
        return connectivity().getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }

    public static boolean isDataOn() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephony().isDataEnabled();
        }
        // getDeclaredMethod throws NoSuchMethodException when the hidden method is absent.
        // setAccessible lets a non-public method be invoked.
        Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
        method.setAccessible(true);
        // invoke returns an Object; the cast to Boolean lets it unbox to the boolean result.
        return (Boolean) method.invoke(connectivity());
    }

    public static void setDataEnabled(boolean enabled) throws Exception {
        // The line is logged before the switch, so it is written even when the switch then throws.
        JuiceLog.logAndWrite("I'm " + DataState.class.getSimpleName() +
                ". Data will turn " + (enabled ? "ON." : "OFF."));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telephony().setDataEnabled(enabled);
            // Returning here means the reflective path never runs on API 26 and above.
            return;
        }
        Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
                boolean.class);
        method.setAccessible(true);
        method.invoke(connectivity(), enabled);
    }

    public static boolean isDataConnected() {
        NetworkInfo info = connectivity().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A connecting network counts as connected. A device with no mobile network gives false.
        return info != null && info.isConnectedOrConnecting();
    }
}
