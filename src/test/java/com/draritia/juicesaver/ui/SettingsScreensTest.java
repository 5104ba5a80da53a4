/*
 * Robolectric tests of the main, advanced and widget settings screens and their dialogs. Helpers
 * click list rows, dialog buttons and dialog list items, and idle the main looper after each click
 * so handlers and dialogs settle before the next check. Preferences are read back through Prefs to
 * show what each screen stored. Lifecycle steps on the main screen show the service start they
 * trigger.
 */
package com.draritia.juicesaver.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.*;

import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.R;
import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.TestStatics;
import com.draritia.juicesaver.service.JuiceService;
import com.draritia.preference.PreferenceResources.Layout;
import com.draritia.preference.PreferenceScreenStyler;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    Application app;
    /**
     * Controller of the last main screen opened. It is kept for lifecycle steps and for reading
     * what that screen started.
     */
    ActivityController<JuiceActivity> main;

    @Before
    public void setUp() throws Exception {
        TestStatics.reset();
        app = RuntimeEnvironment.getApplication();
        Prefs.getEditor().putBoolean("PRF_JUICESAVER_TOGGLE", true).commit();
        // A touch screen: dialogs give no focus to the time picker's header fields.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    JuiceActivity openMain() {
        // Opened with the package's launch intent, as from the home screen.
        main = Robolectric.buildActivity(JuiceActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return main.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(PreferenceActivity a, Object row) {
        // Idling first means any rebuild of the screen from an earlier click is done before the
        // adapter is read.
        idle();
        ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object p = rows.getItem(i);
            // A row matches if it is the same object, if it is the preference whose key is
            // String.valueOf(row), or if its class equals row when row is a Class.
            if (p == row || p == a.findPreference(String.valueOf(row))
                    || p.getClass() == row) {
                // The click is made by position in the flattened root list.
                a.getListView().performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // When nothing matches, the test fails naming the row it looked for.
        fail("no row " + row);
    }

    static AlertDialog dialog() {
        // The newest dialog shown. Tests tap a row first, so this is the dialog that row opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void pick(int item) {
        // Clicks an item of the newest dialog's list, which picks that choice.
        dialog().getListView().performItemClick(null, item, 0);
        idle();
    }

    static String str(String key) {
        // Returns null when the key is unset.
        return Prefs.getStringPref(key, null);
    }

    <T extends Activity> T openFromMain(String key, Class<T> screen) {
        // Marks sharing as done, so tapping an advanced row skips the share gate and opens its
        // screen directly.
        Prefs.getEditor().putBoolean("KEY_SHARE_ONCE", true).commit();
        tap(openMain(), key);
        // The next activity the main screen started must be the expected screen. That screen is
        // then built from the very same intent.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void mainScreenTogglesCategoriesAppliesProfilesAndMenu() {
        // Stop time 30 is 00:30. The start time is left unset, so its default is shown.
        Prefs.getEditor().putInt("PRF_NIGHT_STOP_TIME", 30).commit();
        JuiceActivity a = openMain();
        PreferenceScreen s = a.getPreferenceScreen();
        // Turning the main toggle off removes the three categories. Turning it on again brings
        // back four top rows, with the widget category last.
        tap(a, "PRF_JUICESAVER_TOGGLE");
        assertFalse(Prefs.getBooleanPref("PRF_JUICESAVER_TOGGLE", true));
        assertNull(s.findPreference("PRF_NIGHT"));
        assertNull(s.findPreference("PRF_GENERAL"));
        assertNull(s.findPreference("PRF_WIDGET"));
        tap(a, "PRF_JUICESAVER_TOGGLE");
        assertEquals(4, s.getPreferenceCount());
        assertEquals("PRF_WIDGET", s.getPreference(3).getKey());

        // Profile 3 turns the night rule on and stores Bluetooth mode 2.
        tap(a, "PRF_JUICESAVER_PROFILE");
        pick(3);
        assertEquals("3", str("PRF_JUICESAVER_PROFILE"));
        CheckBoxPreference night = (CheckBoxPreference) a.findPreference("PRF_NIGHT_TOGGLE");
        assertTrue(night.isChecked());
        assertEquals("2", str("PRF_SCREEN_BLTO_TOGGLE"));

        // Changing a profile setting by hand switches the profile to 0, shown as Custom.
        tap(a, night);
        assertFalse(Prefs.getBooleanPref("PRF_NIGHT_TOGGLE", true));
        assertEquals("0", str("PRF_JUICESAVER_PROFILE"));
        assertEquals("Custom", a.findPreference("PRF_JUICESAVER_PROFILE").getSummary());
        // Picking Custom writes nothing, so the night rule stays off and Bluetooth stays at 2.
        tap(a, "PRF_JUICESAVER_PROFILE");
        pick(0);
        assertFalse(night.isChecked());
        assertEquals("2", str("PRF_SCREEN_BLTO_TOGGLE"));

        // This row is found by its class.
        tap(a, ProfileDialog.class);
        assertEquals(a.getString(R.string.profile_about_text), shadowOf(dialog()).getMessage());
        press(BUTTON_POSITIVE);

        Preference start = a.findPreference("PRF_NIGHT_START_TIME");
        // The unset start time shows as 1:00 in the locale's format.
        assertEquals(time(1, 0), start.getSummary());
        assertEquals(time(0, 30), a.findPreference("PRF_NIGHT_STOP_TIME").getSummary());
        tap(a, "PRF_NIGHT_STOP_TIME");
        // The picker opens on the stored time.
        TimePicker picker = dialog().findViewById(R.id.prefTimePicker);
        assertEquals(0, picker.getHour());
        assertEquals(30, picker.getMinute());
        press(BUTTON_NEGATIVE);
        tap(a, start);
        picker = dialog().findViewById(R.id.prefTimePicker);
        assertEquals(1, picker.getHour());
        picker.setHour(22);
        picker.setMinute(30);
        // Cancel keeps the stored 100 even though the picker was moved.
        press(BUTTON_NEGATIVE);
        assertEquals(100, Prefs.getIntPref("PRF_NIGHT_START_TIME", 0));
        tap(a, start);
        picker = dialog().findViewById(R.id.prefTimePicker);
        picker.setHour(22);
        picker.setMinute(30);
        // OK stores 22:30 as 2230, and the summary follows.
        press(BUTTON_POSITIVE);
        assertEquals(2230, Prefs.getIntPref("PRF_NIGHT_START_TIME", 0));
        assertEquals(time(22, 30), start.getSummary());

        // The homepage item opens a view intent on the homepage string.
        shadowOf(a).clickMenuItem(R.id.menuHomepage);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(a.getString(R.string.url_homepage), web.getDataString());
        shadowOf(a).clickMenuItem(R.id.menuShare);
        // Share is started for a result with request code 0.
        assertEquals(0, shadowOf(a).getNextStartedActivityForResult().requestCode);

        // Leaving the main screen starts JuiceService.
        main.pause().stop();
        assertEquals(JuiceService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    static String time(int h, int m) {
        // Only the time is formatted, in the default locale's format, so the fixed day has no
        // effect on the text.
        return DateFormat.getTimeInstance().format(new GregorianCalendar(2013, 0, 17, h, m).getTime());
    }

    @Test
    public void shareGateAsksUntilShareReturnsOk() {
        JuiceActivity a = openMain();
        // Without KEY_SHARE_ONCE, an advanced row opens a dialog first. Cancel closes it and
        // starts nothing.
        tap(a, "PRF_JUICESAVER_ADVANCED");
        assertTrue(dialog().isShowing());
        press(BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        tap(a, "PRF_WIDGET_ADVANCED");
        press(BUTTON_POSITIVE);
        // OK starts the share screen for a result, and the manifest maps its intent to
        // ShareActivity.
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("share://main", share.getDataString());
        assertEquals("com.draritia.support.ShareActivity",
                app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        // A cancelled share leaves the gate in place, so the next tap asks again.
        shadowOf(a).receiveResult(share, Activity.RESULT_CANCELED, null);
        tap(a, "PRF_WIDGET_ADVANCED");
        assertTrue(dialog().isShowing());
        press(BUTTON_POSITIVE);
        // An OK result records KEY_SHARE_ONCE. After that, both advanced rows open their screens
        // directly.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(Prefs.getBooleanPref("KEY_SHARE_ONCE", false));

        tap(a, "PRF_WIDGET_ADVANCED");
        assertEquals(WidgetActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(a, "PRF_JUICESAVER_ADVANCED");
        assertEquals(AdvancedActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advancedChangeSetsCustomShownByMainScreen() {
        // Only the profile text is stored here, yet the advanced screen shows the night category.
        // The data row appears because the default shadow reports a mobile network.
        Prefs.getEditor().putString("PRF_JUICESAVER_PROFILE", "2").commit();
        PreferenceActivity adv = openFromMain("PRF_JUICESAVER_ADVANCED", AdvancedActivity.class);
        assertNotNull(adv.findPreference("PRF_NIGHT"));
        assertNotNull(adv.findPreference("PRF_SCREEN_DATA_TOGGLE"));
        // The airplane row is shown only when the screen is built as legacy Android, as the next
        // test shows.
        assertNull(adv.findPreference("PRF_NIGHT_AIRPLANE_TOGGLE"));
        tap(adv, "PRF_SCREEN_WIFI_TOGGLE");
        // Setting Wi-Fi mode 0 by hand makes the profile Custom (0).
        pick(0);
        assertEquals("0", str("PRF_SCREEN_WIFI_TOGGLE"));
        assertEquals("0", str("PRF_JUICESAVER_PROFILE"));

        // The main screen goes through stop and restart, and its profile summary now reads Custom.
        main.pause().stop().restart().start().resume();
        assertEquals("Custom", main.get().findPreference("PRF_JUICESAVER_PROFILE").getSummary());
    }

    @Test
    public void legacyAirplaneToggleDisablesNightRadiosAndSetsCustom() {
        Prefs.getEditor().putString("PRF_JUICESAVER_PROFILE", "2").putBoolean("PRF_NIGHT_TOGGLE", true)
                .commit();
        // Only the build runs as Android 4.1, which adds the airplane row; the tap runs at the
        // real level.
        PreferenceActivity adv = TestStatics.asLegacyAndroid(
                () -> Robolectric.buildActivity(AdvancedActivity.class).setup().get());
        // Turning night airplane mode on disables the night Wi-Fi and Bluetooth rows and makes the
        // profile Custom.
        tap(adv, "PRF_NIGHT_AIRPLANE_TOGGLE");
        assertFalse(adv.findPreference("PRF_NIGHT_WIFI_TOGGLE").isEnabled());
        assertFalse(adv.findPreference("PRF_NIGHT_BLTO_TOGGLE").isEnabled());
        assertEquals("0", str("PRF_JUICESAVER_PROFILE"));
    }

    @Test
    public void widgetScreenStoresTransparencyOnOkOnly() {
        PreferenceActivity w = openFromMain("PRF_WIDGET_ADVANCED", WidgetActivity.class);
        Preference alpha = w.findPreference("PRF_WIDGET_ALPHA");
        // With no transparency stored, the summary shows 100.
        assertEquals("100", alpha.getSummary());
        tap(w, alpha);
        SeekBar bar = dialog().findViewById(R.id.seek_bar);
        assertEquals(100, bar.getMax());
        assertEquals(100, bar.getProgress());
        bar.setProgress(40);
        // The label under the bar tracks the bar while the dialog is open.
        assertEquals("40", ((TextView) dialog().findViewById(R.id.current_value)).getText());
        press(BUTTON_NEGATIVE);
        // Cancel stores nothing: the key stays absent and reads as the default -1.
        assertEquals(-1, Prefs.getIntPref("PRF_WIDGET_ALPHA", -1));
        tap(w, alpha);
        bar = dialog().findViewById(R.id.seek_bar);
        // Reopened, the bar is back at 100.
        assertEquals(100, bar.getProgress());
        bar.setProgress(40);
        press(BUTTON_POSITIVE);
        // OK stores 40 and updates the summary.
        assertEquals(40, Prefs.getIntPref("PRF_WIDGET_ALPHA", -1));
        assertEquals("40", alpha.getSummary());

        tap(w, "PRF_THEME_TOGGLE");
        assertTrue(Prefs.getBooleanPref("PRF_THEME_TOGGLE", false));
        tap(w, "PRF_NOTIFICATION_ICON");
        pick(0);
        // The first icon choice stores "date".
        assertEquals("date", str("PRF_NOTIFICATION_ICON"));
    }

    @Test
    public void logDialogListsNewestFirstColouredByKind() throws Exception {
        Calendar c = Calendar.getInstance();
        // Seconds left until local midnight; at 23:59:30 this is 30.
        int left = 86400 - c.get(Calendar.HOUR_OF_DAY) * 3600 - c.get(Calendar.MINUTE) * 60
                - c.get(Calendar.SECOND);
        if (left < 60) {
            // With under a minute left, the test sleeps past midnight (31 s in that example). The
            // two files then stay yesterday's and today's for the whole test.
            Thread.sleep(left * 1000 + 1000);
        }
        // Lines numbered 1 to 6, oldest first, spread over yesterday's and today's files.
        try (FileWriter y = new FileWriter(JuiceLog.getYesterdayLogFile())) {
            y.write("1: I'm WifiToggle. WIFI will turn OFF.\n2: I'm DataState. Data will turn OFF.\n");
        }
        try (FileWriter t = new FileWriter(JuiceLog.getTodayLogFile())) {
            t.write("3: Bluetooth will turn OFF.\n4: AirplaneMode will turn ON.\n"
                    + "5: MasterSync will turn ON.\n6: Screen is On\n");
        }
        JuiceActivity a = openMain();
        // Expected colour for each shown position; 0 means no colour span.
        int[] colours = {0, 0xFFAA66CC, 0xFFFF4444, 0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33};
        // The dialog is opened twice, so reopening must build the same list.
        for (int open = 0; open < 2; open++) {
            tap(a, LogDialog.class);
            ListAdapter lines = ((ListView) dialog().findViewById(android.R.id.list)).getAdapter();
            assertEquals(6, lines.getCount());
            for (int i = 0; i < 6; i++) {
                CharSequence text = ((TextView) lines.getView(i, null, null)).getText();
                assertTrue(text.toString().startsWith((6 - i) + ": "));
                ForegroundColorSpan[] span = ((Spanned) text).getSpans(0, text.length(),
                        ForegroundColorSpan.class);
                // Only the first span's colour is compared.
                assertEquals(colours[i], span.length == 0 ? 0 : span[0].getForegroundColor());
            }
            press(BUTTON_POSITIVE);
        }
    }

    @Test
    public void profilesWriteTheirSettings() {
        JuiceActivity a = openMain();
        // Each entry gives the profile picked, then the night rule, Wi-Fi mode, Bluetooth mode and
        // night data rule it must store.
        String[][] want = {{"1", "false", "1", "0", "false"}, {"2", "true", "2", "1", "true"},
                {"3", "true", "2", "2", "true"}};
        for (String[] w : want) {
            tap(a, "PRF_JUICESAVER_PROFILE");
            pick(Integer.parseInt(w[0]));
            assertEquals(w[1], "" + Prefs.getBooleanPref("PRF_NIGHT_TOGGLE", false));
            assertEquals(w[2], str("PRF_SCREEN_WIFI_TOGGLE"));
            assertEquals(w[3], str("PRF_SCREEN_BLTO_TOGGLE"));
            assertEquals(w[4], "" + Prefs.getBooleanPref("PRF_NIGHT_DATA_TOGGLE", false));
        }
        // With the main toggle off, the profile row still applies its settings. Profile 1 turns
        // the night rule off and puts Bluetooth back to 0.
        tap(a, "PRF_JUICESAVER_TOGGLE");
        tap(a, "PRF_JUICESAVER_PROFILE");
        pick(1);
        assertFalse(Prefs.getBooleanPref("PRF_NIGHT_TOGGLE", true));
        assertEquals("0", str("PRF_SCREEN_BLTO_TOGGLE"));
    }

    @Test
    public void advancedRowsFollowDeviceAndNightMode() {
        // With no mobile network info, both data rows are left out.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        PreferenceActivity adv = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        assertNull(adv.findPreference("PRF_SCREEN_DATA_TOGGLE"));
        assertNull(adv.findPreference("PRF_NIGHT_DATA_TOGGLE"));
        // The night rule is off, so the night category is absent, as is the airplane row at this
        // level.
        assertNull(adv.findPreference("PRF_NIGHT"));
        assertNull(adv.findPreference("PRF_NIGHT_AIRPLANE_TOGGLE"));
        // Wi-Fi is the first row of its group, so it takes the top layout.
        assertEquals(Layout.preference_layout_top,
                adv.findPreference("PRF_SCREEN_WIFI_TOGGLE").getLayoutResource());
        // Tapping the sync row turns it off and makes the profile Custom.
        tap(adv, "PRF_SCREEN_SYNC_TOGGLE");
        assertEquals("0", str("PRF_JUICESAVER_PROFILE"));
        assertFalse(Prefs.getBooleanPref("PRF_SCREEN_SYNC_TOGGLE", true));
    }

    @Test
    public void stylerLaysRowsOutByPosition() {
        PreferenceActivity a = openMain();
        PreferenceCategory first = (PreferenceCategory) a.getPreferenceScreen().getPreference(0);
        // In a category of three rows, the rows take the top, middle and bottom layouts.
        assertEquals(Layout.preference_category, first.getLayoutResource());
        assertEquals(Layout.preference_layout_top, first.getPreference(0).getLayoutResource());
        assertEquals(Layout.preference_layout_middle, first.getPreference(1).getLayoutResource());
        assertEquals(Layout.preference_layout_bottom, first.getPreference(2).getLayoutResource());

        // A new screen holding one category with one row is styled directly.
        PreferenceScreen s = a.getPreferenceManager().createPreferenceScreen(a);
        PreferenceCategory one = new PreferenceCategory(a);
        s.addPreference(one);
        one.addPreference(new Preference(a));
        new PreferenceScreenStyler(s).applyStyle();
        // A row alone in its category takes the only layout.
        assertEquals(Layout.preference_layout_only, one.getPreference(0).getLayoutResource());
    }
}
