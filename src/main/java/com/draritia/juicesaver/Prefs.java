/*
 * Gives static access to the app's default SharedPreferences, loaded lazily from the stored
 * application context. Every getter and getEditor go through getPrefs. On each call on a
 * non-legacy platform, getPrefs removes the night airplane toggle key. That preference therefore
 * persists only where AirplaneMode.isLegacyAndroid returns true.
 */
package com.draritia.juicesaver;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draritia.juicesaver.toggle.AirplaneMode;

public class Prefs {
    public static final String KEY_SDK_LATEST = "KEY_SDK_LATEST";

    public static final String PRF_JUICESAVER_TOGGLE = "PRF_JUICESAVER_TOGGLE";

    public static final String PRF_NIGHT_AIRPLANE_TOGGLE = "PRF_NIGHT_AIRPLANE_TOGGLE";

    /**
     * volatile together with the synchronized accessors makes the first load happen once.
     */
    private volatile static SharedPreferences prefs;

    public static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(JuiceApplication
                    .getAppContext());
        }

        if (!AirplaneMode.isLegacyAndroid()) {
            // apply drops the key from the in-memory copy at once and writes to disk
            // asynchronously.
            prefs.edit().remove(PRF_NIGHT_AIRPLANE_TOGGLE).apply();
        }

        return prefs;
    }

    public static synchronized long getLongPref(String key) {
        // -1 marks a missing key.
        return getPrefs().getLong(key, -1);
    }

    public static synchronized int getIntFromStringPref(String key, int def) {
        // Stored as a string. A missing key yields def, and text that is not a decimal integer
        // throws NumberFormatException.
        return Integer.parseInt(getPrefs().getString(key, String.valueOf(def)));
    }

    public static synchronized int getIntPref(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static synchronized boolean getBooleanPref(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static synchronized String getStringPref(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public static synchronized String getStringPrefOrNull(String key) {
        return getStringPref(key, null);
    }

    public static synchronized SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }
}
