/*
 * Robolectric tests that drive JuiceService the way a device would. Broadcasts go through the
 * manifest's receiver, which starts the service with the broadcast's action. Alarms are found by
 * action and fired by hand. Each resulting command goes to the one instance that start built, and
 * that instance's worker looper is then drained. The helpers share app, ctl and id, so start must
 * run before send, fire, screen or dream. Tests check radio states, the KEY_*_DISABLED marks,
 * alarm delays and the day's log file.
 */
package com.draritia.juicesaver.service;

import static com.draritia.juicesaver.TestStatics.asLegacyAndroid;
import static com.draritia.juicesaver.TestStatics.idleWorker;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.TestStatics;
import com.draritia.juicesaver.toggle.AirplaneMode;
import com.draritia.juicesaver.widget.WidgetService;
import com.draritia.app.power.WakeLockHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JuiceServiceTest {
    Application app;
    AlarmManager am;
    WifiManager wifi;
    BluetoothAdapter bt;
    /**
     * Controller of the instance that start built; every later command goes to this same instance.
     */
    ServiceController<JuiceService> ctl;
    /**
     * The start id is raised by one for every command, so each command carries a new id.
     */
    int id;

    @Before
    public void setUp() throws Exception {
        // Reset runs first, so the preferences written below reach this test's application.
        TestStatics.reset();
        app = RuntimeEnvironment.getApplication();
        // The battery reports discharging, so the charging rule, which keeps every radio on, stays
        // out of the way until a test switches to charging.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        am = app.getSystemService(AlarmManager.class);
        wifi = app.getSystemService(WifiManager.class);
        bt = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth and master sync start on, so a test can see the service turn them off.
        bt.enable();
        ContentResolver.setMasterSyncAutomatically(true);
        Prefs.getEditor().putBoolean("PRF_JUICESAVER_TOGGLE", true).commit();
    }

    void battery(int status) {
        // The broadcast is sticky, so the service finds it whenever it registers for battery
        // changes. It reports level 40 and the given status.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 40).putExtra("status", status));
    }

    void start() {
        // create then startCommand, as the platform does for a first start.
        ctl = Robolectric.buildService(JuiceService.class, new Intent(app, JuiceService.class))
                .create().startCommand(0, ++id);
        // Commands run on the service's worker thread, so the worker is drained before the test
        // looks at their effects.
        idleWorker(ctl.get());
    }

    void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        deliver();
    }

    void deliver() {
        // Runs the receiver for the queued broadcast. The receiver calls startService, which
        // Robolectric records without starting anything.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        // Drops recorded starts of other services until one resolves through the manifest to
        // JuiceService.
        do {
            i = shadowOf(app).getNextStartedService();
        } while (!JuiceService.class.getName().equals(
                app.getPackageManager().resolveService(i, 0).serviceInfo.name));
        // The intent is handed straight to the running instance, with a fresh start id, as the
        // platform does for a started service.
        ctl.get().onStartCommand(i, 0, ++id);
        idleWorker(ctl.get());
    }

    void screen(boolean on) {
        // The interactive state is set before the broadcast, so what the service can query from
        // PowerManager agrees with the screen event it handles.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
        send(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
    }

    ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Alarm actions carry a prefix, so tests pass only the suffix: "SCREEN_OFF_DELAY"
            // matches juicesaver.ACTION_SCREEN_OFF_DELAY.
            if (("juicesaver.ACTION_" + action).equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        // Returns null when no such alarm is set; tests use this to check that an alarm was
        // cancelled.
        return null;
    }

    long due(String action) {
        // Milliseconds until the alarm is due. Calling this when the alarm is not set throws a
        // NullPointerException.
        return alarm(action).triggerAtTime - System.currentTimeMillis();
    }

    void fire(String action) {
        // Firing sends the alarm's PendingIntent. That send is recorded as a service start, which
        // deliver then routes to the service.
        shadowOf(am).fireAlarm(alarm(action));
        deliver();
    }

    void put(String key, Object value) {
        // Values are stored as text, the form list preferences keep; put(key, 2) writes "2".
        Prefs.getEditor().putString(key, "" + value).commit();
    }

    void night(int start, int end) {
        // Times are hours times 100 plus minutes, so 2230 is 22:30 and 30 is 00:30.
        Prefs.getEditor().putBoolean("PRF_NIGHT_TOGGLE", true).putInt("PRF_NIGHT_START_TIME", start)
                .putInt("PRF_NIGHT_STOP_TIME", end).commit();
    }

    void dream() {
        // Screen off, then the off-delay alarm, then the first dream alarm. This reaches the state
        // in which the night alarms or FAINT_DREAM are set.
        screen(false);
        fire("SCREEN_OFF_DELAY");
        fire("VIVID_DREAM");
    }

    boolean flag(String radio) {
        // The service sets this mark when it turns a radio off and clears it when it turns the
        // radio back on, as the tests below assert.
        return Prefs.getBooleanPref("KEY_" + radio + "_DISABLED", false);
    }

    @Test
    public void screenOffTurnsRadiosOffAndScreenOnRestoresThem() throws Exception {
        // Screen-off data switching is on, so mobile data is among the radios turned off.
        Prefs.getEditor().putBoolean("PRF_SCREEN_DATA_TOGGLE", true).commit();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        tm.setDataEnabled(true);
        start();
        screen(false);
        // The screen-off step comes five minutes after the screen goes off, with 1 s allowed for
        // time that passes in the test.
        assertEquals(300000, due("SCREEN_OFF_DELAY"), 1000);
        fire("SCREEN_OFF_DELAY");
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(tm.isDataEnabled());
        // Every radio the service switched off is marked, so each one can be restored later.
        assertTrue(flag("WIFI") && flag("BLTO") && flag("SYNC") && flag("DATA"));
        // Once the radios are off, the next dream is set 15 minutes ahead.
        assertEquals(900000, due("VIVID_DREAM"), 1000);
        // With data off, the mobile network has no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(0,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, true, false));
        // Screen on restores every marked radio and clears the marks. It also cancels the dream
        // alarm and leaves the wake lock under this tag unheld.
        screen(true);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bt.isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(tm.isDataEnabled());
        assertFalse(flag("WIFI") || flag("BLTO") || flag("SYNC") || flag("DATA"));
        assertNull(alarm("VIVID_DREAM"));
        assertFalse(WakeLockHelper.forService(ctl.get(), "JuiceService").isHeld());
        // First a connectivity change with no networkInfo, then one for a connected network of
        // type 1, which is Wi-Fi.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(null, 1, 0, true, NetworkInfo.State.CONNECTED)));
        // The day log gets a line naming the network state as CONNECTED.
        assertTrue(ShadowLog.getLogsForTag("Draritia").stream()
                .anyMatch(l -> l.msg.contains("] is CONNECTED.")));
        // A WidgetService start is still recorded; deliver only removes starts up to the
        // JuiceService one.
        assertEquals(WidgetService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The file is written off the test thread, so it is polled until the Off and On lines add
        // up to three.
        String log = awaitLog(": Screen is O", 3);
        // Some line starting with a digit ends in "Screen is Off", and exactly two lines end in
        // "Screen is On": splitting on that text gives three parts.
        assertTrue(log, log.matches("(?s)(.*\n)?\\d[^\n]*: Screen is Off\n.*")
                && log.split(": Screen is On\n", -1).length == 3);
    }

    @Test
    public void linesLoggedInARowStandInTheDayFileInThatOrder() throws Exception {
        StringBuilder expected = new StringBuilder();
        // 500 lines are written back to back. Each expected line keeps only the part from ": line
        // " on.
        for (int i = 0; i < 500; i++) {
            JuiceLog.logAndWrite("line " + i);
            expected.append(": line ").append(i).append('\n');
        }
        String log = awaitLog(": line ", 500);
        // The regex cuts each line's leading stamp up to its first ": line ". The rest must then
        // match in order, with nothing lost or interleaved.
        assertEquals(expected.toString(), log.replaceAll("(?m)^[^\n]*?(: line )", "$1"));
    }

    /** Reads the day's log file, waiting up to 2 s for it to hold part the given number of times. */
    static String awaitLog(String part, int times) throws Exception {
        String log = "";
        // split with limit -1 gives one part more than there are matches. The loop therefore stops
        // once part occurs times times, or after 100 tries 20 ms apart.
        for (int i = 0; i < 100 && log.split(part, -1).length <= times; i++) {
            Thread.sleep(20);
            File f = JuiceLog.getTodayLogFile();
            // A missing file reads as empty. The last read is returned even when the count falls
            // short, so the failing assertion shows what the file held.
            log = f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
        }
        return log;
    }

    @Test
    public void nightWindowTurnsNightRadiosOffAndBackOn() {
        Calendar c = getInstance();
        // The current time as hours times 100 plus minutes, the form night takes; 14:35 gives
        // 1435.
        int h = c.get(HOUR_OF_DAY), now = h * 100 + c.get(MINUTE);
        boolean day = h > 2 && h < 22;
        // From 03:00 to 21:59 the window runs from an hour before now to an hour after (1335 to
        // 1535 at 14:35). Otherwise a 21:00 to 04:00 window spans midnight and holds now.
        night(day ? now - 100 : 2100, day ? now + 100 : 400);
        // Screen modes of 0 for Wi-Fi and Bluetooth mean screen-off leaves them on, so only the
        // night rules switch them.
        put("PRF_SCREEN_WIFI_TOGGLE", 0);
        put("PRF_SCREEN_BLTO_TOGGLE", 0);
        for (String r : new String[] {"WIFI", "BLTO", "DATA"}) {
            Prefs.getEditor().putBoolean("PRF_NIGHT_" + r + "_TOGGLE", true).commit();
        }
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        tm.setDataEnabled(true);
        start();
        dream();
        // Screen-off changed none of the three radios, since screen data switching was never
        // turned on.
        assertTrue(wifi.isWifiEnabled() && bt.isEnabled() && tm.isDataEnabled());
        // Inside the window, the start of deep sleep is due within about a second and its end
        // later. FAINT_DREAM is not set.
        assertEquals(100, due("DEEP_SLEEP_ON"), 1000);
        assertTrue(due("DEEP_SLEEP_OFF") > 0);
        assertNull(alarm("FAINT_DREAM"));
        fire("DEEP_SLEEP_ON");
        // Deep sleep turns all three radios off and marks them.
        assertFalse(wifi.isWifiEnabled() || bt.isEnabled() || tm.isDataEnabled());
        assertTrue(flag("WIFI") && flag("BLTO") && flag("DATA"));
        fire("DEEP_SLEEP_OFF");
        // The end of deep sleep turns the three back on, but master sync stays off.
        assertTrue(wifi.isWifiEnabled() && bt.isEnabled() && tm.isDataEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // After deep sleep the screen-off step runs again a minute later, and the next dream comes
        // 15 minutes after that.
        assertEquals(60000, due("SCREEN_OFF_DELAY"), 1000);
        fire("SCREEN_OFF_DELAY");
        assertEquals(900000, due("VIVID_DREAM"), 1000);
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    static void localHour(int hour) {
        // Current UTC hour, taken from epoch milliseconds.
        int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
        // The offset is whole hours within -12..+11; adding 36 keeps the remainder non-negative.
        // At UTC 15 for hour 2: (2 - 15 + 36) % 24 - 12 = 11, and 15 + 11 wraps to 2.
        TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600000, "T"));
    }

    void nightEndsAt(int start, int end, int days) {
        night(start, end);
        dream();
        // c is now, and e becomes the window's end on the same local day, moved forward by days.
        Calendar c = getInstance(), e = getInstance();
        e.set(HOUR_OF_DAY, end / 100);
        e.set(MINUTE, end % 100);
        e.set(SECOND, 0);
        e.add(DATE, days);
        // DEEP_SLEEP_OFF must be due at that end, give or take 2 s.
        assertEquals(e.getTimeInMillis() - c.getTimeInMillis(), due("DEEP_SLEEP_OFF"), 2000);
        // Screen on ends this night, so the next call starts from the screen being on.
        screen(true);
    }

    @Test
    public void nightWindowAcrossMidnightEarlyTimesAndUnsetTimes() {
        TimeZone zone = TimeZone.getDefault();
        try {
            start();
            localHour(22);
            // At 22:00 local time, a 21:00 to 00:30 window ends tomorrow.
            nightEndsAt(2100, 30, 1);
            localHour(2);
            // At 02:00, a 23:00 to 04:00 window ends later today, and so does a 01:00 to 05:00
            // window.
            nightEndsAt(2300, 400, 0);
            nightEndsAt(100, 500, 0);
            // With no times stored, no deep sleep is set and FAINT_DREAM is set instead.
            Prefs.getEditor().remove("PRF_NIGHT_START_TIME").remove("PRF_NIGHT_STOP_TIME").commit();
            dream();
            assertNull(alarm("DEEP_SLEEP_ON"));
            assertNotNull(alarm("FAINT_DREAM"));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored for the tests that
            // follow.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void legacyAirplaneModeTurnsOnOnceAndOffOnRestore() {
        asLegacyAndroid(() -> {
            // Turning airplane mode on twice, run as Android 4.1, leaves it on, and the last
            // broadcast sent says on.
            ToggleCoordinator.syncAirplane(true);
            ToggleCoordinator.syncAirplane(true);
            assertTrue(AirplaneMode.isAirplaneModeOn());
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The state extra is read with the opposite default, so a broadcast without the extra
            // fails the check.
            assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));
            ToggleCoordinator.syncAirplane(false);
            assertFalse(AirplaneMode.isAirplaneModeOn());
            sent = shadowOf(app).getBroadcastIntents();
            assertFalse(sent.get(sent.size() - 1).getBooleanExtra("state", true));
            return null;
        });
    }

    /**
     * Records the name of the thread its commands run on.
     */
    static class Probe extends JuiceService {
        String thread;

        @Override
        public void handleCommand(Intent i, int startId) {
            thread = Thread.currentThread().getName();
            super.handleCommand(i, startId);
        }
    }

    @Test
    public void startCommandsRunOnTheServiceWorkerThread() {
        // idleWorker lets the queued command run before thread is read.
        Probe p = idleWorker(Robolectric.buildService(Probe.class).create().startCommand(0, 1).get());
        assertEquals("JuiceService", p.thread);
    }

    @Test
    public void modesKeepConnectedOrBondedRadiosAndTheUsersOffRadios() {
        // A connected Wi-Fi network of type 1, a bonded Bluetooth device, and master sync already
        // turned off by the user.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(1,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true));
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
        ContentResolver.setMasterSyncAutomatically(false);
        start();
        screen(false);
        fire("SCREEN_OFF_DELAY");
        // Default modes keep a connected Wi-Fi and a Bluetooth with a bonded device on.
        assertTrue(wifi.isWifiEnabled() && bt.isEnabled());
        // Mode 2 switches both off even while connected or bonded.
        put("PRF_SCREEN_WIFI_TOGGLE", 2);
        put("PRF_SCREEN_BLTO_TOGGLE", 2);
        screen(true);
        screen(false);
        fire("SCREEN_OFF_DELAY");
        assertFalse(wifi.isWifiEnabled() || bt.isEnabled());
        screen(true);
        assertTrue(wifi.isWifiEnabled() && bt.isEnabled());
        // Sync was off before the service acted, so it is neither marked nor turned on.
        assertFalse(ContentResolver.getMasterSyncAutomatically() || flag("SYNC"));
    }

    @Test
    public void trafficPostponesAndChargingKeepsAllOn() {
        start();
        screen(false);
        // Received bytes rose to 5000 before the delay fired. The service therefore postpones the
        // step by a minute and sets no dream.
        ShadowTrafficStats.setTotalRxBytes(5000);
        fire("SCREEN_OFF_DELAY");
        assertTrue(wifi.isWifiEnabled());
        assertNull(alarm("VIVID_DREAM"));
        assertEquals(60000, due("SCREEN_OFF_DELAY"), 1000);
        // A further 1024 bytes no longer postpones the step.
        ShadowTrafficStats.setTotalRxBytes(6024);
        fire("SCREEN_OFF_DELAY");
        assertFalse(wifi.isWifiEnabled());
        screen(true);
        // Charging with the charging rule on: radios and sync stay on through screen-off, yet the
        // dream is still set.
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        Prefs.getEditor().putBoolean("PRF_CHARGING_TOGGLE", true).commit();
        screen(false);
        fire("SCREEN_OFF_DELAY");
        assertTrue(wifi.isWifiEnabled() && bt.isEnabled() && ContentResolver.getMasterSyncAutomatically());
        assertNotNull(alarm("VIVID_DREAM"));
    }

    @Test
    public void mainToggleOffStopsAndWrongTypedPrefWipesPrefs() {
        start();
        screen(false);
        // The main toggle is turned off while the service runs, and the next command makes the
        // service stop itself.
        Prefs.getEditor().putBoolean("PRF_JUICESAVER_TOGGLE", false).commit();
        screen(true);
        assertTrue(shadowOf(ctl.get()).isStoppedBySelf());
        ctl.destroy();
        // Destroying the service leaves no alarm set.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // An int is stored under a key the service reads as a string. On start the service stops
        // and wipes every preference.
        Prefs.getEditor().clear().putBoolean("PRF_JUICESAVER_TOGGLE", true)
                .putInt("PRF_SCREEN_WIFI_TOGGLE", 1).commit();
        start();
        assertTrue(shadowOf(ctl.get()).isStoppedBySelf());
        assertTrue(Prefs.getPrefs().getAll().isEmpty());
    }

    @Test
    public void syncComesBackOnlySixHoursAfterItsLastStart() {
        start();
        dream();
        // The first dream turns sync and Wi-Fi on. FAINT_DREAM then turns them off and sets the
        // next dream 15 minutes ahead.
        assertTrue(ContentResolver.getMasterSyncAutomatically() && wifi.isWifiEnabled());
        fire("FAINT_DREAM");
        assertFalse(ContentResolver.getMasterSyncAutomatically() || wifi.isWifiEnabled());
        assertEquals(900000, due("VIVID_DREAM"), 1000);
        screen(true);
        // Screen on brings Wi-Fi back but not sync, whose mark stays: sync last started less than
        // six hours ago.
        assertTrue(wifi.isWifiEnabled() && flag("SYNC"));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // Moving the last sync start back by 21600001 ms, which is six hours and 1 ms, lets the
        // next screen-on restore sync.
        Prefs.getEditor().putLong("KEY_SYNC_LATEST_TIME",
                Prefs.getLongPref("KEY_SYNC_LATEST_TIME") - 21600001).commit();
        screen(false);
        screen(true);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }
}
