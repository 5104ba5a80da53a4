/*
 * Helpers that reach into app and platform state by reflection. Statics that outlive an
 * application are reset before each test. A service's worker looper is drained on demand. SDK_INT
 * is swapped around a block of code and always put back.
 */
package com.draritia.juicesaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Handler;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.Supplier;

/**
 * The app keeps some platform objects in statics, which outlive one test's application; a test
 * drops them so its own application's are used.
 */
public class TestStatics {
    public static void reset() throws Exception {
        Field prefs = Prefs.class.getDeclaredField("prefs");
        // setAccessible is needed because the field is not public. Setting the static to null
        // drops the preferences held for an earlier application.
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The class is loaded by name. If the class or field is renamed, setup fails here with
        // ClassNotFoundException or NoSuchFieldException.
        Field adapter = Class.forName("com.draritia.juicesaver.toggle.BluetoothToggle")
                .getDeclaredField("adapter");
        adapter.setAccessible(true);
        // Points the toggle at the current default adapter, the same one the service tests enable
        // and check.
        adapter.set(null, BluetoothAdapter.getDefaultAdapter());
    }

    /** Waits until the service's worker thread has run every command queued so far. */
    public static <T extends Service> T idleWorker(T service) {
        // workerHandler is read by reflection, so renaming that field breaks every test that calls
        // this.
        Handler worker = ReflectionHelpers.getField(service, "workerHandler");
        // Returns only after the worker's looper has run every message already queued, so a
        // command's effects are visible when this returns.
        shadowOf(worker.getLooper()).idle();
        return service;
    }

    /** Runs the code as Android 4.1, the last version the app counts as legacy. */
    public static <T> T asLegacyAndroid(Supplier<T> code) {
        int sdk = Build.VERSION.SDK_INT;
        // ReflectionHelpers writes the static final field. Only reads made while the supplier runs
        // see JELLY_BEAN (16).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            return code.get();
        } finally {
            // The real value is restored in finally, so a failing assertion inside the block still
            // leaves later code on the real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
