/*
 * Wraps the default Bluetooth adapter, which is fetched once when the class loads. On a device
 * without an adapter it is null, and every method then reports false or does nothing.
 */
package com.draritia.juicesaver.toggle;

import android.bluetooth.BluetoothAdapter;

import com.draritia.juicesaver.JuiceLog;

public class BluetoothToggle {

    static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public static Boolean isBluetoothOn() {
        if (adapter != null) {
            // A radio still turning on counts as on, so a toggle flip during start-up turns it off
            // instead of enabling it again.
            return adapter.isEnabled() || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
        }
        return false;
    }

    public static boolean hasBondedDevices() {
        if (adapter != null) {
            boolean deviceExist = !adapter.getBondedDevices().isEmpty();
            JuiceLog.logInfo("I'm " + BluetoothToggle.class.getSimpleName() +
                    ". Does Bluetooth have connected device? " + deviceExist);
            return deviceExist;
        }
        return false;
    }

    public static void setBluetoothEnabled(boolean enabled) {
        if (adapter != null) {
            JuiceLog.logAndWrite("I'm " + BluetoothToggle.class.getSimpleName() +
                    ". Bluetooth will turn " + (enabled ? "ON." : "OFF."));
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }
}
