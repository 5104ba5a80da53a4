/*
 * Runs the screen-driven power saving cycle as a foreground service. Screen broadcasts and delayed
 * JobScheduler jobs all arrive as intents in processIntent, which moves the cycle along and
 * switches radios through applyScreenState or applyNightState and ToggleCoordinator. The first
 * command registers the screen receiver, shows the notification and swaps its intent for one
 * matching the real screen state. The static traffic snapshot links a screen-off event to its
 * delayed job, and ToggleCoordinator's stored flags let a later enable undo what an earlier
 * disable changed.
 */
package com.draritia.juicesaver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.draritia.app.log.ErrorLogger;
import com.draritia.app.service.JobScheduler;
import com.draritia.app.service.LockingService;
import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.receiver.SystemEventReceiver;
import com.draritia.juicesaver.toggle.AirplaneMode;
import com.draritia.juicesaver.toggle.DataState;
import com.draritia.juicesaver.ui.WidgetViews;
import com.draritia.juicesaver.widget.WidgetService;

import java.util.Calendar;

/**
 * Screen off waits 5 minutes, then turns radios off (SCREEN_OFF_DELAY). After 15 more minutes,
 * VIVID_DREAM turns them back on, or enters night mode. FAINT_DREAM turns them off again 1 minute
 * later and schedules the next VIVID_DREAM 15 minutes on. Screen on cancels the whole chain and
 * restores everything.
 */
public class JuiceService extends LockingService {

    /**
     * Received plus sent bytes at the last screen-off or postponement; the delayed job compares
     * against it to see whether the device stayed busy meanwhile.
     */
    static long lastTrafficBytes = ToggleCoordinator.getTrafficBytes();
    BroadcastReceiver screenReceiver;

    @Override
    public String getThreadName() {
        return JuiceService.class.getSimpleName();
    }

    @Override
    public void handleCommand(Intent i, int startId) {
        // With the master switch off (it defaults to on), the service stops before registering
        // anything, so onDestroy finds no receiver to remove.
        if (false == Prefs.getBooleanPref("PRF_JUICESAVER_TOGGLE", true)) {
            stopSelf();
            return;
        }
        try {
            if (screenReceiver == null) {
                initService();
                // On the first command the starting intent is discarded, and the screen intent
                // built here drives processIntent instead.
                boolean isOn = ((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn();
                if (isOn) {
                    i = new Intent(Intent.ACTION_SCREEN_ON);
                } else {
                    i = new Intent(Intent.ACTION_SCREEN_OFF);
                }
            }
            if (i != null) {
                processIntent(i);
            }
        } catch(ClassCastException e) {
            ErrorLogger.logError(e);
            Prefs.getEditor().clear().commit();
            stopSelf();
        } catch(Exception e) {
            ErrorLogger.logError(e);
            stopSelf();
        }
    }

    /**
     * Screen on and off broadcasts reach the app only through this runtime registration, which
     * lives as long as the service; onDestroy removes it.
     */
    void initService() {
        ErrorLogger.logDebug(JuiceService.class.getSimpleName() + ".initService()");

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new SystemEventReceiver();
        registerReceiver(screenReceiver, filter);

        // 최초 진입 시 노티 표시
        refreshNotification();
    }

    void refreshNotification() {
        // Starts WidgetService, then puts this service in the foreground under id 153. onDestroy
        // releases the same id, and the hiding step below posts and cancels it too.
        startService(new Intent(getApplicationContext(), WidgetService.class));

        Notification notification = WidgetViews.buildNotification();
        startForeground(153, notification);
        if (!Prefs.getBooleanPref("PRF_NOTIFICATION_TOGGLE", false)) {
            // Post and cancel a notification with the same id to hide the foreground notification.
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification(0, "hello", System.currentTimeMillis());
            notification.setLatestEventInfo(this, "title", "text", null);
            nm.notify(153, notification);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            nm.cancel(153);
        }
    }

    @Override
	public void onDestroy() {
        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
        }

        JobScheduler.cancel(this, "juicesaver.ACTION_SCREEN_OFF_DELAY");
        JobScheduler.cancel(this, "juicesaver.ACTION_VIVID_DREAM");
        JobScheduler.cancel(this, "juicesaver.ACTION_FAINT_DREAM");
        JobScheduler.cancel(this, "juicesaver.ACTION_DEEP_SLEEP_ON");
        JobScheduler.cancel(this, "juicesaver.ACTION_DEEP_SLEEP_OFF");

        stopForegroundCompat(153);
        super.onDestroy();
    }

    void processIntent(Intent intent) throws Exception {
        String action = intent.getAction();
        if (null != action) {
            ErrorLogger.logInfo(JuiceService.class.getSimpleName() + ".processingJob() " + "Action: " + action);
        }
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            JuiceLog.logAndWrite("Screen is On");

            // Pending deep sleep jobs are dropped as well. Radios turned off by night mode still
            // come back, because applyScreenState(true) restores from the same flags that
            // applyNightState set.
            JobScheduler.cancel(this, "juicesaver.ACTION_SCREEN_OFF_DELAY");
            JobScheduler.cancel(this, "juicesaver.ACTION_VIVID_DREAM");
            JobScheduler.cancel(this, "juicesaver.ACTION_FAINT_DREAM");
            JobScheduler.cancel(this, "juicesaver.ACTION_DEEP_SLEEP_ON");
            JobScheduler.cancel(this, "juicesaver.ACTION_DEEP_SLEEP_OFF");
            applyScreenState(true);
            // Widget updates resume two minutes out while the screen is on; the screen-off branch
            // cancels that job.
            JobScheduler.reschedule(this, "juicesaver.ACTION_UPDATE_WIDGETS", 1000 * 60 * 2);
            refreshNotification();
        } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
            JuiceLog.logAndWrite("Screen is Off");
            JobScheduler.cancel(this, "juicesaver.ACTION_UPDATE_WIDGETS");
            JobScheduler.schedule(this, "juicesaver.ACTION_SCREEN_OFF_DELAY", 1000 * 60 * 5);
            lastTrafficBytes = ToggleCoordinator.getTrafficBytes();
        } else if ("juicesaver.ACTION_SCREEN_OFF_DELAY".equals(action)) {
            // More than 1 KB since the snapshot postpones the job by one minute and retakes the
            // snapshot, so each retry judges only the last minute. For example, 5,000 bytes logs
            // 4kb, since the division truncates.
            if (ToggleCoordinator.getTrafficBytes() - lastTrafficBytes > 1024) { // If large amount data be traveling
                ErrorLogger.logDebug("Because of huge network traffic, toggling job is postponed. " +
                        (ToggleCoordinator.getTrafficBytes() - lastTrafficBytes) / 1024 + "kb.");
                lastTrafficBytes = ToggleCoordinator.getTrafficBytes();
                JobScheduler.schedule(this, "juicesaver.ACTION_SCREEN_OFF_DELAY", 1000 * 60 * 1);
            } else {
                applyScreenState(false);
                JobScheduler.reschedule(this, "juicesaver.ACTION_VIVID_DREAM", 1000 * 60 * 15);
            }
        } else if ("juicesaver.ACTION_VIVID_DREAM".equals(action)) {

            boolean shouldGoNight = false;
            if (true == Prefs.getBooleanPref("PRF_NIGHT_TOGGLE", false)) {
                Calendar nowCal = Calendar.getInstance();
                Calendar endCal = Calendar.getInstance();
                int now, start, end;

                // Time of day as HHMM, in the same form as the stored start and stop times; for
                // example 23:30 becomes 2330.
                now = nowCal.get(Calendar.HOUR_OF_DAY) * 100 + Calendar.getInstance().get(Calendar.MINUTE);
                // With the defaults 2400 and 0, now is never above 2400, so night mode never
                // starts until both times are set. Times from 00:00 to 01:00 are valid too.
                start = Prefs.getIntPref("PRF_NIGHT_START_TIME", 2400);
                end = Prefs.getIntPref("PRF_NIGHT_STOP_TIME", 0);
                if (start >= 0 && end >= 0) {
                    // endCal becomes today at the stop time, moved to tomorrow when now is already
                    // past it, so the deep sleep off delay stays positive. At 2330 with stop 0700
                    // it lands at 07:00 tomorrow, 7.5 hours ahead.
                    endCal.set(Calendar.HOUR_OF_DAY, end/100);
                    endCal.set(Calendar.MINUTE, end % 100);
                    endCal.set(Calendar.SECOND, 0);
                    if (now > end) {
                        endCal.add(Calendar.DATE, 1);
                    }
                    // A window crossing midnight is unrolled on the side now is on. For example,
                    // 2300 to 0700 becomes 2300 to 3100 at 2330, and -100 to 700 at 0230.
                    if (end < start) {
                        if (now > start) {
                            end = end + 2400;
                        } else {
                            start = start - 2400;
                        }
                    }
                }
                // Both bounds are exclusive, so the exact start minute does not count. With 2300
                // to 0700 at 2330, end becomes 3100 and 2300 < 2330 < 3100 enters night mode.
                if (now > start && now < end) {
                    shouldGoNight = true;
                    // Night mode starts through a job 100 ms later, and the stop job fires at the
                    // time held in endCal.
                    JobScheduler.schedule(this, "juicesaver.ACTION_DEEP_SLEEP_ON", 100);
                    JobScheduler.schedule(this, "juicesaver.ACTION_DEEP_SLEEP_OFF", endCal.getTimeInMillis() - nowCal.getTimeInMillis());
                }
            }
            // Outside the window, radios come back for one minute and a stray deep sleep start is
            // dropped; FAINT_DREAM then switches the radios off again.
            if (false == shouldGoNight) {
                applyScreenState(true);
                JobScheduler.cancel(this, "juicesaver.ACTION_DEEP_SLEEP_ON");
                JobScheduler.schedule(this, "juicesaver.ACTION_FAINT_DREAM", 1000 * 60 * 1);
            }
        } else if ("juicesaver.ACTION_FAINT_DREAM".equals(action)) {
            applyScreenState(false);
            JobScheduler.reschedule(this, "juicesaver.ACTION_VIVID_DREAM", 1000 * 60 * 15);
        } else if ("juicesaver.ACTION_DEEP_SLEEP_ON".equals(action)) {
            // Now, sleep wit me for a while. I'll manage the disturbance.
            JobScheduler.cancel(this, "juicesaver.ACTION_VIVID_DREAM");
            JobScheduler.cancel(this, "juicesaver.ACTION_FAINT_DREAM");

            applyNightState(true);
        } else if ("juicesaver.ACTION_DEEP_SLEEP_OFF".equals(action)) {
            // Once the night changes are undone, the daytime cycle restarts through
            // SCREEN_OFF_DELAY one minute later, which still runs the traffic check.
            applyNightState(false);
            JobScheduler.cancel(this, "juicesaver.ACTION_DEEP_SLEEP_ON");
            JobScheduler.schedule(this, "juicesaver.ACTION_SCREEN_OFF_DELAY", 1000 * 60 * 1);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Only logs the network change; the notification is refreshed even when the extra is
            // missing.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(networkInfo.getTypeName() + "[" + networkInfo.getSubtypeName() + "] " + "is " + networkInfo.getState().toString());
                sb.append(networkInfo.getReason() == null ? '.' : ". The reason is " + networkInfo.getReason() + ".");
                sb.append(" Is Available? " + networkInfo.isAvailable());
                ErrorLogger.logDebug(sb.toString());
            }
            refreshNotification();
        } else {
            refreshNotification();
        }
    }

    /**
     *
     * @param enabled true일 경우에는 이전에 설정된 상태로 만드는 것, 즉 Turn on
     */
    void applyScreenState(boolean enabled) throws Exception {
        // Turning on always releases airplane mode first, which changes it only if
        // ToggleCoordinator turned it on. Turning off is skipped entirely while charging when the
        // charging preference is set, and this path never touches airplane mode.
        if (true == enabled) {
            ToggleCoordinator.syncAirplane(false); // On이면 이전상태로 컨트롤 할 때에도 걍 꺼버려?
        } else if (true == Prefs.getBooleanPref("PRF_CHARGING_TOGGLE", false)) {
            if (true == ToggleCoordinator.isCharging()) {
                return;
            }
        }
        if (true == Prefs.getBooleanPref("PRF_SCREEN_DATA_TOGGLE", false)) {
            // Mobile data is shut down only while a data connection exists. The restore needs
            // none, as data that this class turned off has no connection.
            if (true == enabled || true == DataState.isDataConnected()) {
                ToggleCoordinator.syncMobileData(enabled);
            }
        }
        // A value of 0 leaves Wi-Fi alone. Other values pass on, and ToggleCoordinator reads the
        // same preference to choose how strict turning off is. Bluetooth below follows the same
        // rule.
        if (0 != Prefs.getIntFromStringPref("PRF_SCREEN_WIFI_TOGGLE", 1)) {
            ToggleCoordinator.syncWifi(enabled, false);
        }
        if (0 != Prefs.getIntFromStringPref("PRF_SCREEN_BLTO_TOGGLE", 1)) {
            ToggleCoordinator.syncBluetooth(enabled, false);
        }
        if (true == Prefs.getBooleanPref("PRF_SCREEN_SYNC_TOGGLE", true)) {
            ToggleCoordinator.syncMasterSync(enabled);
        }
    }

    /**
     * nightTime true turns things off. Airplane mode is used only on Android up to API 16, where
     * it can be set directly, and there it replaces the per-radio settings. Otherwise each chosen
     * radio goes through the night plan, which skips the connection and pairing checks.
     */
    void applyNightState(boolean nightTime) throws Exception {
        if (true == Prefs.getBooleanPref("PRF_NIGHT_AIRPLANE_TOGGLE", false) && AirplaneMode.isLegacyAndroid()) {
            ToggleCoordinator.syncAirplane(nightTime);
        } else {
            if (true == Prefs.getBooleanPref("PRF_NIGHT_DATA_TOGGLE", false)) {
                ToggleCoordinator.syncMobileData(!nightTime);
            }
            if (true == Prefs.getBooleanPref("PRF_NIGHT_BLTO_TOGGLE", false)) {
                ToggleCoordinator.syncBluetooth(!nightTime, true);
            }
            if (true == Prefs.getBooleanPref("PRF_NIGHT_WIFI_TOGGLE", false)) {
                ToggleCoordinator.syncWifi(!nightTime, true);
            }
        }
    }

}
