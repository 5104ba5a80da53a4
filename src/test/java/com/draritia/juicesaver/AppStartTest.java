/*
 * Robolectric tests of the application's start. Preferences are seeded before onCreate runs a
 * second time, which shows what startup keeps. The launcher intent is used to check that
 * JuiceActivity opens with its categories.
 */
package com.draritia.juicesaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceActivity;

import com.draritia.juicesaver.ui.JuiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    JuiceApplication app;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the application is read, so Prefs is not left holding a preferences
        // object from an earlier test's application.
        TestStatics.reset();
        app = (JuiceApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void changedSdkLevelClearsAllButTheMainToggle() {
        Prefs.getEditor().putInt(Prefs.KEY_SDK_LATEST, Build.VERSION.SDK_INT - 1)
                .putBoolean(Prefs.PRF_JUICESAVER_TOGGLE, true)
                .putString("PRF_JUICESAVER_PROFILE", "3").commit();
        // Robolectric created the application before this test ran. Calling onCreate again reruns
        // startup against the seeded preferences.
        app.onCreate();

        // The stored SDK level was one below the current one. Startup removes the profile, keeps
        // the main toggle, and rewrites the stored level to SDK_INT. No other key is left.
        Map<String, Object> expected = new HashMap<>();
        expected.put(Prefs.KEY_SDK_LATEST, Build.VERSION.SDK_INT);
        expected.put(Prefs.PRF_JUICESAVER_TOGGLE, true);
        assertEquals(expected, Prefs.getPrefs().getAll());
    }

    @Test
    public void sameSdkLevelClearsNothing() {
        Prefs.getEditor().putInt(Prefs.KEY_SDK_LATEST, Build.VERSION.SDK_INT)
                .putString("PRF_JUICESAVER_PROFILE", "3").commit();
        app.onCreate();

        // With a matching SDK level, the seeded profile survives startup.
        assertEquals("3", Prefs.getStringPref("PRF_JUICESAVER_PROFILE", null));
    }

    @Test
    public void mainScreenOpensWithItsThreeCategories() {
        // The main toggle is on so the three categories are present. With it off the main screen
        // removes them, as the settings tests show.
        Prefs.getEditor().putBoolean(Prefs.PRF_JUICESAVER_TOGGLE, true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PreferenceActivity screen = Robolectric.buildActivity(JuiceActivity.class, launcher)
                .setup().get();

        for (String key : new String[] {"PRF_NIGHT", "PRF_GENERAL", "PRF_WIDGET"}) {
            assertNotNull(key, screen.getPreferenceScreen().findPreference(key));
        }
    }
}
