/*
 * Sets and cancels one-shot wall-clock alarms that start an action in this package. schedule,
 * reschedule and cancel each rebuild the same PendingIntent for the action. Because of that, the
 * platform treats all three as acting on one alarm.
 */
package com.draritia.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * One-shot alarms that deliver an action to the app's own service that declares it.
 */
public class JobScheduler {

    static PendingIntent operation(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // The request code is 0 and no flags are set. Two calls with the same action therefore
        // give matching PendingIntents, which is how cancel finds the alarm that schedule set.
        return PendingIntent.getService(context, 0, intent, 0);
    }

    static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * An alarm already set for the same action is replaced by the platform.
     */
    public static void schedule(Context context, String action, long delayMs) {
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due. A
        // delayMs of 0 makes the alarm due at once.
        alarms(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
                operation(context, action));
    }

    public static void reschedule(Context context, String action, long delayMs) {
        // The cancel runs first, so only the newly scheduled alarm is left for this action.
        cancel(context, action);
        schedule(context, action, delayMs);
    }

    public static void cancel(Context context, String action) {
        alarms(context).cancel(operation(context, action));
    }
}
