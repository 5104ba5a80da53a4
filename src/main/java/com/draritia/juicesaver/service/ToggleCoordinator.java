/*
 * Switches each radio, master sync and airplane mode for JuiceService, and stores flags recording
 * what it changed itself. A disable call acts only when its conditions hold and then sets a KEY_
 * flag. An enable call acts only when that flag is set and then clears it, so a radio it did not
 * turn off is left as it is. Airplane mode works the other way round, flagging that it was turned
 * on. Every sync method is static synchronized, so calls from different threads run one at a time.
 */
package com.draritia.juicesaver.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;

import com.draritia.juicesaver.JuiceApplication;
import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.toggle.AirplaneMode;
import com.draritia.juicesaver.toggle.BluetoothToggle;
import com.draritia.juicesaver.toggle.DataState;
import com.draritia.juicesaver.toggle.SyncToggle;
import com.draritia.juicesaver.toggle.WifiToggle;

public class ToggleCoordinator {

    static synchronized void syncAirplane(boolean enable) {
        if (true == enable && false == AirplaneMode.isAirplaneModeOn()) {
            AirplaneMode.setAirplaneMode(true);
            Prefs.getEditor().putBoolean("KEY_AIRPLANE_ENABLED", true).commit();
        } else if (false == enable && true == Prefs.getBooleanPref("KEY_AIRPLANE_ENABLED", false)) {
            AirplaneMode.setAirplaneMode(false);
            Prefs.getEditor().putBoolean("KEY_AIRPLANE_ENABLED", false).commit();
        }
    }

    static synchronized void syncMasterSync(boolean enable) {
        if (enable) {
            if (true == Prefs.getBooleanPref("KEY_SYNC_DISABLED", false)) {
                // Restoring goes through scheduleSyncIfDue, which enables sync only when more than
                // six hours have passed since the last enable. Otherwise the flag stays set and a
                // later restore tries again.
                boolean scheduled = SyncToggle.scheduleSyncIfDue(true);
                if (scheduled) {
                    Prefs.getEditor().putBoolean("KEY_SYNC_DISABLED", false).commit();
                }
            }
        } else {
            if (true == SyncToggle.isMasterSyncOn()) {
                SyncToggle.setMasterSync(false);
                Prefs.getEditor().putBoolean("KEY_SYNC_DISABLED", true).commit();
            }
        }
    }

    static synchronized void syncMobileData(boolean enable) throws Exception {
        if (enable) {
            if (true == Prefs.getBooleanPref("KEY_DATA_DISABLED", false)) {
                DataState.setDataEnabled(true);
                Prefs.getEditor().putBoolean("KEY_DATA_DISABLED", false).commit();
            }
        } else {
            // Data stays on while the hotspot is active.
            if (true == DataState.isDataOn() &&
                    WifiToggle.isHotspotEnabled() == false) {
                DataState.setDataEnabled(false);
                Prefs.getEditor().putBoolean("KEY_DATA_DISABLED", true).commit();
            }
        }
    }

    static synchronized void syncWifi(boolean enable, boolean isNightPlan) {
        if (enable) {
            if (true == Prefs.getBooleanPref("KEY_WIFI_DISABLED", false)) {
                WifiToggle.setWifiEnabled(true);
                Prefs.getEditor().putBoolean("KEY_WIFI_DISABLED", false).commit();
            }
        } else {
            // The night plan turns Wi-Fi off whenever it is on, even when it is connected or
            // sharing a hotspot.
            if (isNightPlan == true) {
                if (WifiToggle.isWifiOn()) {
                    WifiToggle.setWifiEnabled(false);
                    Prefs.getEditor().putBoolean("KEY_WIFI_DISABLED", true).commit();
                }
            } else {
                // Screen plan modes: 1 turns off only an idle Wi-Fi (not connected or connecting,
                // no hotspot), and 2 turns it off whenever no hotspot is up. Any other value does
                // nothing.
                switch (Prefs.getIntFromStringPref("PRF_SCREEN_WIFI_TOGGLE", 1)) {
                case 1:
                    if (true == WifiToggle.isWifiOn() &&
                            WifiToggle.isWifiConnected() == false &&
                            WifiToggle.isHotspotEnabled() == false) {
                        WifiToggle.setWifiEnabled(false);
                        Prefs.getEditor().putBoolean("KEY_WIFI_DISABLED", true).commit();
                    }
                    break;
                case 2:
                    if (true == WifiToggle.isWifiOn() &&
                            WifiToggle.isHotspotEnabled() == false) {
                        WifiToggle.setWifiEnabled(false);
                        Prefs.getEditor().putBoolean("KEY_WIFI_DISABLED", true).commit();
                    }
                    break;
                }
            }
        }
    }

    static synchronized void syncBluetooth(boolean enable, boolean isNightPlan) {
        if (enable) {
            if (true == Prefs.getBooleanPref("KEY_BLTO_DISABLED", false)) {
                BluetoothToggle.setBluetoothEnabled(true);
                Prefs.getEditor().putBoolean("KEY_BLTO_DISABLED", false).commit();
            }
        } else {
            if (isNightPlan == true) {
                if (BluetoothToggle.isBluetoothOn()) {
                    BluetoothToggle.setBluetoothEnabled(false);
                    Prefs.getEditor().putBoolean("KEY_BLTO_DISABLED", true).commit();
                }
            } else {
                // Mode 1 spares Bluetooth when any device is paired, even if none is connected at
                // the moment. Mode 2 turns it off whenever it is on, and other values do nothing.
                switch (Prefs.getIntFromStringPref("PRF_SCREEN_BLTO_TOGGLE", 1)) {
                case 1:
                    if (true == BluetoothToggle.isBluetoothOn() &&
                            BluetoothToggle.hasBondedDevices() == false) {
                        BluetoothToggle.setBluetoothEnabled(false);
                        Prefs.getEditor().putBoolean("KEY_BLTO_DISABLED", true).commit();
                    }
                    break;
                case 2:
                    if (true == BluetoothToggle.isBluetoothOn()) {
                        BluetoothToggle.setBluetoothEnabled(false);
                        Prefs.getEditor().putBoolean("KEY_BLTO_DISABLED", true).commit();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reads the sticky battery broadcast: registerReceiver with a null receiver returns the last
     * ACTION_BATTERY_CHANGED intent without registering anything. A full battery counts as
     * charging too, so it also skips the screen-off shutdown.
     */
    static boolean isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = JuiceApplication.getAppContext().registerReceiver(null, ifilter);

// Are we charging / charged?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        JuiceLog.logInfo("I'm " + ToggleCoordinator.class.getSimpleName() +
                ". Is Charge connected? " + isCharging);
        return isCharging;
    }

     /**
      * Total bytes received and sent on all interfaces as reported by TrafficStats; JuiceService
      * uses only the difference between two readings.
      */
     static synchronized long getTrafficBytes() {
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }
}
