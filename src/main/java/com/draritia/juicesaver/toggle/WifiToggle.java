/*
 * Reads and sets Wi-Fi state through WifiManager and ConnectivityManager, using the application
 * context. isWifiOn counts a radio still starting as on, and isWifiConnected counts a connection
 * in progress as connected. isHotspotEnabled finds the hotspot state by reflection.
 * ToggleCoordinator combines all three to decide whether Wi-Fi may be turned off.
 */
package com.draritia.juicesaver.toggle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.draritia.app.log.ErrorLogger;
import com.draritia.juicesaver.JuiceApplication;
import com.draritia.juicesaver.JuiceLog;

import java.lang.reflect.Method;

public class WifiToggle {

    public static Boolean isWifiOn() {
        WifiManager wifiManager = (WifiManager) JuiceApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        ErrorLogger.log("I'm " + WifiToggle.class.getSimpleName() +
        ". Is WIFI enabled? " + wifiManager.isWifiEnabled());
        // ENABLING counts as on, so a second flip from the receiver while Wi-Fi is starting turns
        // it off.
        return wifiManager.isWifiEnabled()
        || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * 더 정확한 방법은 WifiManager.NETWORK_STATE_CHANGED_ACTION에 리시버를 등록해서 체크하는 것
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) JuiceApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing Wi-Fi NetworkInfo counts as not connected.
        boolean connected = info != null && info.isConnectedOrConnecting();
        JuiceLog.logInfo("I'm " + WifiToggle.class.getSimpleName() +
                ". Is WIFI connected? " + connected);
        return connected;
    }

    public static void setWifiEnabled(boolean enabled) {
        WifiManager wifiManager = (WifiManager) JuiceApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
        JuiceLog.logAndWrite("I'm " + WifiToggle.class.getSimpleName() +
                ". WIFI will turn " + (enabled ? "ON." : "OFF."));
    }

    public static boolean isHotspotEnabled() {
        WifiManager wifiManager = (WifiManager) JuiceApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        // Searches the runtime class's own declared methods for isWifiApEnabled. When it is absent
        // or the call throws, the method falls through to false, so callers treat the hotspot as
        // off.
        Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    return (Boolean) method.invoke(wifiManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
