package com.draritia.juicesaver;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Field;

/**
 * The app keeps some platform objects in statics, which outlive one test's application; a test
 * drops them so its own application's are used.
 */
public class TestStatics {
    public static void reset() throws Exception {
        Field prefs = Prefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field adapter = Class.forName("com.draritia.juicesaver.toggle.BluetoothToggle")
                .getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, BluetoothAdapter.getDefaultAdapter());
    }
}
