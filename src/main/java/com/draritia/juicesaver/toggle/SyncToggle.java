/*
 * Reads and sets the system-wide automatic sync switch. Every enable stores the current time.
 * scheduleSyncIfDue uses that time to refuse re-enabling within six hours of the last enable,
 * while disabling always goes through.
 */
package com.draritia.juicesaver.toggle;

import android.content.ContentResolver;

import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.Prefs;

public class SyncToggle {

    public static Boolean isMasterSyncOn() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void setMasterSync(boolean enabled) {
        if (true == enabled) {
            Prefs.getEditor().putLong("KEY_SYNC_LATEST_TIME", System.currentTimeMillis()).commit();
            ContentResolver.setMasterSyncAutomatically(enabled);
        } else {
            ContentResolver.setMasterSyncAutomatically(enabled);
        }
        JuiceLog.logAndWrite("I'm " + SyncToggle.class.getSimpleName() +
                ". MasterSync will turn " + (enabled ? "ON." : "OFF."));
    }

    public static boolean scheduleSyncIfDue(boolean enabled) {
        boolean syncScheduled = false;
            if (true == enabled) {
                long interval = System.currentTimeMillis() - getLastSyncTime();
                // 1000 * 60 * 60 * 6 is 21,600,000 ms. An enable two hours after the last one is
                // refused and returns false, which ToggleCoordinator uses to keep its restore
                // pending.
                if (interval > 1000 * 60 * 60 * 6) {
                    setMasterSync(enabled);
                    syncScheduled = true;
                } else {
                    JuiceLog.logInfo("I'm " + SyncToggle.class.getSimpleName() +
                            ". It is too early for sync.");
                }
            } else {
                setMasterSync(enabled);
                syncScheduled = true;
            }
        return syncScheduled;
    }

    static long getLastSyncTime() {
        return Prefs.getLongPref("KEY_SYNC_LATEST_TIME");
    }

}
