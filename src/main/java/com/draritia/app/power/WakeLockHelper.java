/*
 * Caches wake locks in a static map keyed by tag. Every caller that asks for the same tag gets the
 * same lock object, so one caller can release a lock another acquired.
 */
package com.draritia.app.power;

import android.app.Service;
import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One partial wake lock per tag, so the lock released is the one that was acquired.
 */
public class WakeLockHelper {
    /**
     * The map is keyed by tag only. The first service that asks for a tag creates its lock, and
     * later services asking for that tag reuse it. The map is guarded by forService's class lock.
     */
    static final Map<String, PowerManager.WakeLock> locks = new HashMap<>();

    public static synchronized PowerManager.WakeLock forService(Service service, String tag) {
        PowerManager.WakeLock lock = locks.get(tag);
        if (lock == null) {
            PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            locks.put(tag, lock);
        }
        return lock;
    }
}
