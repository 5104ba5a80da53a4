/*
 * Robolectric tests for the home-screen widgets and the status notification. Each test writes
 * preferences first. It then either creates a widget through the shadow AppWidgetManager and runs
 * its WidgetService at once, or builds and starts JuiceService, and checks the resulting views'
 * drawable ids, tints, alpha and visibility. Clicks are performed on the inflated views and the
 * main looper is idled, so the pending intents they fire show up as started activities or services
 * on the shadow application. Every test starts from setUp's reset and a sticky battery broadcast
 * at level 42, and preferences written by set stay in effect for the rest of that test.
 */
package com.draritia.juicesaver.widget;

import static com.draritia.juicesaver.TestStatics.idleWorker;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draritia.juicesaver.JuiceColors;
import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.R;
import com.draritia.juicesaver.TestStatics;
import com.draritia.juicesaver.receiver.JuiceEventReceiver;
import com.draritia.juicesaver.service.JuiceService;
import com.draritia.juicesaver.ui.JuiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    Application app;
    AppWidgetManager awm;
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        TestStatics.reset();
        app = RuntimeEnvironment.getApplication();
        awm = AppWidgetManager.getInstance(app);
        nm = app.getSystemService(NotificationManager.class);
        // The broadcast is sticky, so any later registerReceiver for ACTION_BATTERY_CHANGED gets
        // this intent back at once. Level 42 is what the notification test expects to see as
        // "battery: 42%" and as the icon level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42));
    }

    /**
     * Takes alternating keys and values: Boolean values go in with putBoolean, Integer with
     * putInt, and anything else is cast to String. Another type therefore throws
     * ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException on the missing
     * value. Each pair is committed on its own and only adds or overwrites keys, so earlier calls
     * in the same test stay in effect.
     */
    void set(Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Boolean) Prefs.getEditor().putBoolean((String) kv[i], (Boolean) v).commit();
            else if (v instanceof Integer) Prefs.getEditor().putInt((String) kv[i], (Integer) v).commit();
            else Prefs.getEditor().putString((String) kv[i], (String) v).commit();
        }
    }

    /** Places a widget as the host does; the provider's update starts WidgetService, run here. */
    View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget runs the provider's update, which is expected to start a service; the next
        // started service intent is taken from the shadow application.
        int id = shadowOf(awm).createWidget(provider, layout);
        Intent started = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly on the built service, on the test thread, so the
        // widget's views are pushed before place returns.
        Robolectric.buildService(WidgetService.class, started).create().get().onHandleIntent(started);
        // The view is the shadow's view for this widget id; the toggle test relies on later
        // updates to the same id showing in it.
        return shadowOf(awm).getViewFor(id);
    }

    static int res(View v, int id) {
        // Reads the resource id the ImageView's drawable was created from, through Robolectric's
        // drawable shadow; throws if the id is absent or the view is not an ImageView.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static ColorFilter tint(View v, int id) {
        // Null when no color filter was set, which one check in the last test expects.
        return ((ImageView) v.findViewById(id)).getColorFilter();
    }

    static ColorFilter pd(int color) {
        // The expected tint: the given color with SRC_ATOP, compared by assertEquals through
        // PorterDuffColorFilter equality.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    void tap(View v, int id) {
        v.findViewById(id).performClick();
        // Idling the main looper lets work posted by the click run before the caller checks what
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetsOfEachSizeShowStateAndOpenTheMainScreen() {
        set("PRF_JUICESAVER_TOGGLE", true, "PRF_JUICESAVER_PROFILE", "3", "PRF_MONITOR_TOGGLE", true,
                "PRF_SCREEN_WIFI_TOGGLE", "2", "PRF_WIDGET_ALPHA", 40, "PRF_THEME_TOGGLE", true);
        // Turns Bluetooth on through the shadow adapter so its icon shows the on color. Wi-Fi is
        // expected on without being set, and sync and data are expected off.
        BluetoothAdapter.getDefaultAdapter().enable();
        View[] views = {place(WidgetProvider1x1.class, R.layout.widget_status_1x1),
                place(WidgetProvider2x1.class, R.layout.widget_status_2x1),
                place(WidgetProvider4x1.class, R.layout.widget_status_4x1)};
        // The 1x1 and 2x1 widgets open the main screen from the whole widget, the 4x1 from its
        // icon group.
        int[] taps = {R.id.groupWidget, R.id.groupWidget, R.id.groupIcon};
        for (int i = 0; i < 3; i++) {
            View v = views[i];
            assertEquals(R.drawable.ic_profile_extreme, res(v, R.id.imageProfile));
            assertEquals(R.drawable.bg_gradient_white, res(v, R.id.imageBackground));
            // The expected 102 equals 40 × 255 / 100, matching PRF_WIDGET_ALPHA set to 40 as a
            // percentage of full alpha.
            assertEquals(102, ((ImageView) v.findViewById(R.id.imageBackground)).getImageAlpha());
            assertEquals(pd(JuiceColors.colorToggleOn), tint(v, R.id.iconWifi));
            assertEquals(pd(JuiceColors.colorToggleOn), tint(v, R.id.iconBluetooth));
            assertEquals(pd(JuiceColors.colorToggleOff), tint(v, R.id.iconSync));
            assertEquals(pd(JuiceColors.colorToggleOff), tint(v, R.id.iconData));
            // imageWifi follows PRF_SCREEN_WIFI_TOGGLE "2" to the power-on tint, while
            // imageBluetooth, with no screen setting written, gets the keep tint.
            assertEquals(pd(JuiceColors.colorPowerOn), tint(v, R.id.imageWifi));
            assertEquals(pd(JuiceColors.colorPowerKeep), tint(v, R.id.imageBluetooth));
            tap(v, taps[i]);
            // Each tap must queue one activity start, consumed here so the next pass sees only its
            // own.
            assertEquals(JuiceActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The 1x1 layout has no airplane group at all, the 2x1 has it hidden, and only the 4x1
        // shows it.
        assertNull(views[0].findViewById(R.id.groupAirplane));
        assertEquals(View.GONE, views[1].findViewById(R.id.groupAirplane).getVisibility());
        assertEquals(View.VISIBLE, views[2].findViewById(R.id.groupAirplane).getVisibility());
    }

    @Test
    public void notificationShowsBatteryLevelAndToggles() {
        set("PRF_JUICESAVER_TOGGLE", true, "PRF_NOTIFICATION_TOGGLE", true,
                "PRF_NOTIFICATION_ICON", "Date");
        // Builds JuiceService, starts it with flags 0 and start id 1, and passes it to idleWorker
        // before the notification is read. The icon setting is "Date" with a capital D, yet the
        // battery icon is expected, while the weekday test uses "date" and gets calendar icons, so
        // the setting is matched case-sensitively.
        idleWorker(Robolectric.buildService(JuiceService.class, new Intent(app, JuiceService.class))
                .create().startCommand(0, 1).get());
        // 153 is the id the service is expected to post this notification under.
        Notification n = shadowOf(nm).getNotification(153);
        assertEquals(R.layout.widget_notification, n.contentView.getLayoutId());
        assertEquals("battery: 42%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.noti_icon_battery, n.getSmallIcon().getResId());
        // The icon level carries the battery percentage from the sticky broadcast.
        assertEquals(42, n.iconLevel);
        // Applying the RemoteViews into a throwaway parent gives real views whose drawables, tints
        // and click handlers can be checked like a widget's.
        View v = n.contentView.apply(app, new FrameLayout(app));
        // No profile was written, so the balanced icon is the expected default.
        assertEquals(R.drawable.ic_profile_balanced, res(v, R.id.imageProfile));
        assertEquals(pd(JuiceColors.colorToggleOn), tint(v, R.id.iconWifi));
        assertEquals(pd(JuiceColors.colorToggleOff), tint(v, R.id.iconAirplane));
        tap(v, R.id.groupIcon);
        assertEquals(JuiceActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleButtonsFlipRadiosAndRefreshTheWidgets() throws Exception {
        set("PRF_JUICESAVER_TOGGLE", true);
        View v = place(WidgetProvider4x1.class, R.layout.widget_status_4x1);
        // Each group is tapped once, starting from Wi-Fi on and the other radios off.
        for (int id : new int[] {R.id.groupWifi, R.id.groupBluetooth, R.id.groupData,
                R.id.groupSync, R.id.groupAirplane}) {
            tap(v, id);
        }
        // Wi-Fi, Bluetooth, data and sync end up flipped, while airplane mode is not switched but
        // opens the system settings screen.
        assertFalse(app.getSystemService(WifiManager.class).isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(app.getSystemService(TelephonyManager.class).isDataEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());

        Intent update = null;
        int seen = 0;
        // Polls up to 50 times, pausing 100 ms on each empty read (about 5 seconds in all), for
        // the two JuiceService starts the taps cause, which may arrive after the taps return.
        for (int i = 0; i < 50 && seen < 2; i++) {
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(100);
            } else {
                // Resolved through the package manager because these intents need not name their
                // component.
                assertEquals(JuiceService.class.getName(),
                        app.getPackageManager().resolveService(next, 0).serviceInfo.name);
                // Only the last start is kept; it is run below to drive the refresh.
                update = next;
                seen++;
            }
        }
        assertEquals(2, seen);
        // Running that start is expected to start WidgetService, whose update is then run
        // synchronously against the same widget view placed above.
        idleWorker(Robolectric.buildService(JuiceService.class, update).create().startCommand(0, 1).get());
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), refresh.getComponent().getClassName());
        Robolectric.buildService(WidgetService.class, refresh).create().get().onHandleIntent(refresh);
        assertEquals(pd(JuiceColors.colorToggleOn), tint(v, R.id.iconSync));
        assertEquals(pd(JuiceColors.colorToggleOn), tint(v, R.id.iconData));
        assertEquals(pd(JuiceColors.colorToggleOff), tint(v, R.id.iconWifi));

        // A bare broadcast to JuiceEventReceiver, with no action, must leave Wi-Fi off rather than
        // undo the toggle.
        app.sendBroadcast(new Intent(app, JuiceEventReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSystemService(WifiManager.class).isWifiEnabled());
    }

    @Test
    public void notificationIsHiddenUnlessItsToggleAndShowsTheDateByWeekday() {
        set("PRF_JUICESAVER_TOGGLE", true, "PRF_NOTIFICATION_ICON", "date");
        // Times are taken on both sides of the start, so the check still passes if midnight falls
        // during it.
        Calendar before = Calendar.getInstance();
        JuiceService s = idleWorker(Robolectric.buildService(JuiceService.class,
                new Intent(app, JuiceService.class)).create().startCommand(0, 1).get());
        Calendar after = Calendar.getInstance();
        // PRF_NOTIFICATION_TOGGLE is not set, so nothing is posted to the manager, yet the service
        // still runs in the foreground with a notification of its own.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(s).getLastForegroundNotification();
        int w = R.drawable.noti_icon_calendar_w;
        // Indexed by DAY_OF_WEEK minus 1, with Sunday as 1: Sunday gets the r icon, Saturday the b
        // icon and the other days the w icon.
        int[] icons = {R.drawable.noti_icon_calendar_r, w, w, w, w, w, R.drawable.noti_icon_calendar_b};
        boolean ok = false;
        for (Calendar c : new Calendar[] {before, after}) {
            // For a Sunday the 14th, index 0 gives noti_icon_calendar_r and the level must be 14;
            // a match with either calendar is enough.
            ok |= n.getSmallIcon().getResId() == icons[c.get(Calendar.DAY_OF_WEEK) - 1]
                    && n.iconLevel == c.get(Calendar.DAY_OF_MONTH);
        }
        assertTrue(ok);
    }

    @Test
    public void widgetRulesForSaverProfileMonitorAndMobileData() {
        set("PRF_JUICESAVER_TOGGLE", false);
        // Removing the mobile network info is what makes the widget hide the data group.
        shadowOf(app.getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        View v = place(WidgetProvider1x1.class, R.layout.widget_status_1x1);
        // With the saver off, the profile shows the not icon and imageWifi stays visible in the
        // off tint; with the theme unset, the background is the plain gradient.
        assertEquals(R.drawable.ic_profile_not, res(v, R.id.imageProfile));
        assertEquals(pd(JuiceColors.colorToggleOff), tint(v, R.id.imageWifi));
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageWifi).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.groupData).getVisibility());
        assertEquals(R.drawable.bg_gradient, res(v, R.id.imageBackground));

        set("PRF_JUICESAVER_TOGGLE", true, "PRF_JUICESAVER_PROFILE", "0");
        v = place(WidgetProvider2x1.class, R.layout.widget_status_2x1);
        assertEquals(R.drawable.ic_profile_custom, res(v, R.id.imageProfile));
        assertEquals(View.GONE, v.findViewById(R.id.imageWifi).getVisibility());

        set("PRF_MONITOR_TOGGLE", true, "PRF_SCREEN_BLTO_TOGGLE", "7", "PRF_SCREEN_WIFI_TOGGLE", "0",
                "PRF_SCREEN_SYNC_TOGGLE", false);
        // With the monitor on, Bluetooth screen setting "7" leaves imageBluetooth untinted, and
        // Wi-Fi "0" and sync false give the power-off tint. Data, never written, gets power-on.
        v = place(WidgetProvider4x1.class, R.layout.widget_status_4x1);
        assertNull(tint(v, R.id.imageBluetooth));
        assertEquals(pd(JuiceColors.colorPowerOff), tint(v, R.id.imageWifi));
        assertEquals(pd(JuiceColors.colorPowerOff), tint(v, R.id.imageSync));
        assertEquals(pd(JuiceColors.colorPowerOn), tint(v, R.id.imageData));
    }
}
