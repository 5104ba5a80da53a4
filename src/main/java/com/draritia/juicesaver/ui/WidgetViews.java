/*
 * Builds the RemoteViews used by the home-screen widgets and by the app notification, taking every
 * setting from Prefs. createWidgetViews tints the profile and monitor icons, sets the background
 * alpha and theme drawable, and then, per layout, attaches click intents that open JuiceActivity
 * or broadcast toggle actions. The bind helpers tint each toggle by the radio state read at build
 * time, so a widget changes only when its views are rebuilt. buildNotification wraps the
 * notification layout in a NotificationCompat builder whose small icon shows either the battery
 * level or the day of month.
 */
package com.draritia.juicesaver.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.draritia.app.log.ErrorLogger;
import com.draritia.juicesaver.JuiceApplication;
import com.draritia.juicesaver.JuiceColors;
import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.R;
import com.draritia.juicesaver.toggle.AirplaneMode;
import com.draritia.juicesaver.toggle.BluetoothToggle;
import com.draritia.juicesaver.toggle.DataState;
import com.draritia.juicesaver.toggle.SyncToggle;
import com.draritia.juicesaver.toggle.WifiToggle;

import java.util.Calendar;

public class WidgetViews {

    /**
     * Passing this filter with a null receiver to registerReceiver returns the sticky battery
     * intent without registering anything; every buildNotification call shares it.
     */
    static final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * Builds a fresh view set on each call; click handlers are attached only for the four known
     * layouts, and any other id gets just the icons, alpha and background.
     */
    public static RemoteViews createWidgetViews(Context context, int layoutId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // With the saver off, the profile shows the not icon and all five monitor icons are
        // greyed, but their visibility is left as the layout defines it.
        if (Prefs.getBooleanPref("PRF_JUICESAVER_TOGGLE", false)) {
            applyProfileIcon(views);
            applyMonitorState(views);
        } else {
            views.setImageViewResource(R.id.imageProfile, R.drawable.ic_profile_not);

            views.setInt(R.id.imageData, "setColorFilter", JuiceColors.colorToggleOff);
            views.setInt(R.id.imageSync, "setColorFilter", JuiceColors.colorToggleOff);
            views.setInt(R.id.imageWifi, "setColorFilter", JuiceColors.colorToggleOff);
            views.setInt(R.id.imageBluetooth, "setColorFilter", JuiceColors.colorToggleOff);
            views.setInt(R.id.imageAirplane, "setColorFilter", JuiceColors.colorToggleOff);
        }
        // Alpha preference is a percentage; scale it to 0-255
        views.setInt(R.id.imageBackground,
                "setAlpha",
                (int) (Prefs.getIntPref("PRF_WIDGET_ALPHA", 100) * 2.55));

        // The alpha above truncates, so 50 percent gives (int) 127.5 = 127. The background
        // drawable is found by name at runtime: with the theme on it is bg_gradient_white,
        // otherwise bg_gradient.
        views.setInt(R.id.imageBackground, "setImageResource",
                context.getResources().getIdentifier("bg_gradient" + (isThemeEnabled() ? "_white" : ""), "drawable", context.getPackageName()));

        // The notification and 4x1 layouts open JuiceActivity from the icon group and bind all
        // five toggles; the 1x1 and 2x1 layouts make the whole widget the launcher and bind four,
        // leaving airplane unbound.
        switch (layoutId) {
            case R.layout.widget_notification:
            case R.layout.widget_status_4x1:
                // Request code 0 and the same explicit intent mean every such activity intent
                // built here resolves to one shared PendingIntent.
                views.setOnClickPendingIntent(R.id.groupIcon, PendingIntent.getActivity(context, 0,
                        new Intent(context, JuiceActivity.class), 0));
                bindDataToggle(views, context);
                bindWifiToggle(views, context);
                bindSyncToggle(views, context);
                bindBluetoothToggle(views, context);
                bindAirplaneToggle(views, context);
                break;
            case R.layout.widget_status_1x1:
            case R.layout.widget_status_2x1:
                // Only the 2x1 layout hides the airplane group; the 1x1 layout keeps whatever
                // visibility its layout gives it.
                if (layoutId == R.layout.widget_status_2x1) {
                    views.setViewVisibility(R.id.groupAirplane, View.GONE);
                }
                views.setOnClickPendingIntent(R.id.groupWidget, PendingIntent.getActivity(context, 0,
                        new Intent(context, JuiceActivity.class), 0));
                bindDataToggle(views, context);
                bindWifiToggle(views, context);
                bindSyncToggle(views, context);
                bindBluetoothToggle(views, context);
                break;
        }

        return views;
    }

    static boolean isThemeEnabled() {
        return Prefs.getBooleanPref("PRF_THEME_TOGGLE", false);
    }

    /**
     * The profile is stored as a string preference and read as an int, defaulting to 1; values 1
     * to 3 pick fixed icons, and any other value, for example 4, shows the custom icon.
     */
    static void applyProfileIcon(RemoteViews views) {
        int profileId = Prefs.getIntFromStringPref("PRF_JUICESAVER_PROFILE", 1);
        switch (profileId) {
            case 1:
                views.setImageViewResource(R.id.imageProfile, R.drawable.ic_profile_balanced);
                break;
            case 2:
                views.setImageViewResource(R.id.imageProfile, R.drawable.ic_profile_aggresive);
                break;
            case 3:
                views.setImageViewResource(R.id.imageProfile, R.drawable.ic_profile_extreme);
                break;
            default:
                views.setImageViewResource(R.id.imageProfile, R.drawable.ic_profile_custom);
        }
    }

    /**
     * When DataState reports no support, the whole data group is hidden; if reading the state
     * throws, the error is reported and neither the tint nor the click intent is set.
     */
    static void bindDataToggle(RemoteViews views, Context context) {
        if (DataState.isSupported()) {
            try {
                views.setInt(R.id.iconData,
                        "setColorFilter",
                        DataState.isDataOn() ? JuiceColors.colorToggleOn : JuiceColors.colorToggleOff);
                // Each toggle broadcast uses request code 0 but its own action string, so the five
                // PendingIntents stay distinct.
                views.setOnClickPendingIntent(R.id.groupData, PendingIntent.getBroadcast(context, 0,
                        new Intent("juicesaver.ACTION_TOGGLE_DATA"), 0));
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        } else {
            views.setViewVisibility(R.id.groupData, View.GONE);
        }
    }

    static void bindWifiToggle(RemoteViews views, Context context) {
        views.setInt(R.id.iconWifi,
                "setColorFilter",
                WifiToggle.isWifiOn() ? JuiceColors.colorToggleOn : JuiceColors.colorToggleOff);
        views.setOnClickPendingIntent(R.id.groupWifi, PendingIntent.getBroadcast(context, 0,
                new Intent("juicesaver.ACTION_TOGGLE_WIFI"), 0));
    }

    static void bindSyncToggle(RemoteViews views, Context context) {
        views.setInt(R.id.iconSync,
                "setColorFilter",
                SyncToggle.isMasterSyncOn() ? JuiceColors.colorToggleOn : JuiceColors.colorToggleOff);

        views.setOnClickPendingIntent(R.id.groupSync, PendingIntent.getBroadcast(context, 0,
                new Intent("juicesaver.ACTION_TOGGLE_SYNC"), 0));
    }

    static void bindBluetoothToggle(RemoteViews views, Context context) {
        views.setInt(R.id.iconBluetooth,
                "setColorFilter",
                BluetoothToggle.isBluetoothOn() ? JuiceColors.colorToggleOn : JuiceColors.colorToggleOff);

        views.setOnClickPendingIntent(R.id.groupBluetooth, PendingIntent.getBroadcast(context, 0,
                new Intent("juicesaver.ACTION_TOGGLE_BLTO"), 0));
    }

    static void bindAirplaneToggle(RemoteViews views, Context context) {
        views.setInt(R.id.iconAirplane,
                "setColorFilter",
                AirplaneMode.isAirplaneModeOn() ? JuiceColors.colorToggleOn : JuiceColors.colorToggleOff);

        views.setOnClickPendingIntent(R.id.groupAirplane, PendingIntent.getBroadcast(context, 0,
                new Intent("juicesaver.ACTION_TOGGLE_AIRPLANE"), 0));
    }

    /**
     * The monitor icons show only when both the monitor and saver preferences are on. Data, sync
     * and airplane use boolean preferences that default to the power-on colour, while wifi and
     * bluetooth use three-state string preferences through applyScreenToggle.
     */
    static void applyMonitorState(RemoteViews views) {
        boolean monitorEnabled = Prefs.getBooleanPref("PRF_MONITOR_TOGGLE", false)
                && Prefs.getBooleanPref("PRF_JUICESAVER_TOGGLE", false);

        if (monitorEnabled) {
            views.setViewVisibility(R.id.imageData, View.VISIBLE);
            views.setViewVisibility(R.id.imageSync, View.VISIBLE);
            views.setViewVisibility(R.id.imageAirplane, View.VISIBLE);
            views.setViewVisibility(R.id.imageWifi, View.VISIBLE);
            views.setViewVisibility(R.id.imageBluetooth, View.VISIBLE);
            views.setInt(R.id.imageData,
                    "setColorFilter",
                    Prefs.getBooleanPref("PRF_SCREEN_DATA_TOGGLE", true) ? JuiceColors.colorPowerOn : JuiceColors.colorPowerOff);
            views.setInt(R.id.imageSync,
                    "setColorFilter",
                    Prefs.getBooleanPref("PRF_SCREEN_SYNC_TOGGLE", true) ? JuiceColors.colorPowerOn : JuiceColors.colorPowerOff);
            views.setInt(R.id.imageAirplane,
                    "setColorFilter",
                    Prefs.getBooleanPref("PRF_NIGHT_AIRPLANE_TOGGLE", true) ? JuiceColors.colorPowerOn : JuiceColors.colorPowerOff);

            applyScreenToggle(views, R.id.imageWifi, "PRF_SCREEN_WIFI_TOGGLE");
            applyScreenToggle(views, R.id.imageBluetooth, "PRF_SCREEN_BLTO_TOGGLE");
        } else {
            // GONE removes the icons from the layout, leaving no empty slots.
            views.setViewVisibility(R.id.imageData, View.GONE);
            views.setViewVisibility(R.id.imageSync, View.GONE);
            views.setViewVisibility(R.id.imageAirplane, View.GONE);
            views.setViewVisibility(R.id.imageWifi, View.GONE);
            views.setViewVisibility(R.id.imageBluetooth, View.GONE);
        }
    }

    // 0 = off, 1 = keep, 2 = on
    static void applyScreenToggle(RemoteViews views, int iconId, String prefKey) {
        // A missing preference defaults to 1, the keep colour; a value outside 0 to 2, for example
        // 3, matches no case and leaves the icon untinted.
        int screenState = Prefs.getIntFromStringPref(prefKey, 1);
        switch (screenState) {
            case 0:
                views.setInt(iconId, "setColorFilter", JuiceColors.colorPowerOff);
                break;
            case 1:
                views.setInt(iconId, "setColorFilter", JuiceColors.colorPowerKeep);
                break;
            case 2:
                views.setInt(iconId, "setColorFilter", JuiceColors.colorPowerOn);
                break;
        }
    }

    /**
     * Takes its context from JuiceApplication and reuses createWidgetViews with the notification
     * layout, so the notification shows the same toggles and tints as the 4x1 widget.
     */
    public static Notification buildNotification() {
        Context context = JuiceApplication.getAppContext();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, JuiceActivity.class), 0);
        // Reads EXTRA_LEVEL from the sticky battery intent, falling back to -1 when the extra is
        // absent; that value then appears both in the text and as the icon level.
        final int battLevel = context.registerReceiver(null, batteryFilter)
                .getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // The content text is the battery_default string, a colon and the level, so a level of 57
        // gives that string followed by ": 57%".
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
                .setPriority(99)
                .setContentIntent(pendingIntent)
                .setContent(createWidgetViews(context, R.layout.widget_notification))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.battery_default) + ": " + battLevel + "%");
        // Auto-cancel dismisses the notification when its content is tapped.
        notiBuilder.setAutoCancel(true);

        // Icon
        String notificationIcon = Prefs.getStringPrefOrNull("PRF_NOTIFICATION_ICON");
        // Any value other than date, including a missing preference, falls through to the battery
        // icon.
        if ("date".equals(notificationIcon)) {
            Calendar now = Calendar.getInstance();
            // The day of week picks the drawable: _r for Sunday, _b for Saturday and _w for other
            // days. The icon level is the day of month, 1 to 31, for the drawable to select its
            // image.
            switch (now.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    notiBuilder.setSmallIcon(R.drawable.noti_icon_calendar_r, now.get(Calendar.DAY_OF_MONTH));
                    break;
                case Calendar.SATURDAY:
                    notiBuilder.setSmallIcon(R.drawable.noti_icon_calendar_b, now.get(Calendar.DAY_OF_MONTH));
                    break;
                default:
                    notiBuilder.setSmallIcon(R.drawable.noti_icon_calendar_w, now.get(Calendar.DAY_OF_MONTH));
                    break;
            }
        } else {
            // The battery level becomes the icon level, normally 0 to 100, or -1 when unknown.
            notiBuilder.setSmallIcon(R.drawable.noti_icon_battery, battLevel);
        }

        return notiBuilder.build();
    }
}
