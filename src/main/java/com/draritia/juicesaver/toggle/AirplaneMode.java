/*
 * Reads and sets airplane mode. On Android up to API 16 the setting is written and the airplane
 * mode broadcast is sent. On newer versions, setting is replaced by opening the system airplane
 * settings screen and collapsing the status bar, so enable and disable both end at that screen.
 */
package com.draritia.juicesaver.toggle;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.draritia.juicesaver.JuiceApplication;
import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.ui.StatusBarCollapser;

public class AirplaneMode {

    /**
     * Any value other than 1 counts as off, and so does a missing value, which is read as 0.
     */
    public static boolean isAirplaneModeOn() {
        return Settings.System.getInt(JuiceApplication.getAppContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * This method is not working on Android 4.2 and up.
     */
    public static void setAirplaneMode(boolean enabled) {
        if (true == isLegacyAndroid()) {
            int state = enabled ? 1 : 0;
            Context context = JuiceApplication.getAppContext();
            Settings.System.putInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, state);
            // Post an intent to reload.
            Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
            // Receivers read the extra as a boolean.
            intent.putExtra("state", enabled);
            context.sendBroadcast(intent);
            JuiceLog.logAndWrite("I'm " + AirplaneMode.class.getSimpleName() +
                    ". AirplaneMode will turn " + (enabled ? "ON." : "OFF."));
        } else {
            openAirplaneSettings();
        }
    }

    /**
     * True for API 16 and lower; JuiceService also checks it before using airplane mode at night.
     */
    public static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void openAirplaneSettings() {
        Intent view = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JuiceApplication.getAppContext().startActivity(view);
        StatusBarCollapser.collapseStatusBar();
    }
}
