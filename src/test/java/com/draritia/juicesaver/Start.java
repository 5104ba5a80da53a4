/*
 * Prints what it finds instead of asserting. Each step writes to standard output what Robolectric
 * resolved or built. If no launcher activity resolves, resolveActivity returns null and the run
 * stops with an exception at the next line.
 */
package com.draritia.juicesaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start on its host here, Robolectric: the application is created from the manifest,
 * the launcher's intent opens the main screen, whose rows are printed; leaving the screen starts
 * the service. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The broadcast is sticky, so a receiver registered for battery changes, even later, gets
        // level 80 of scale 100 at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // Built the way a home screen would build it, but limited to this package, so only the
        // app's own launcher activity can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Naming the resolved activity makes the intent explicit, like the one a launcher sends.
        launcher.setClassName(app, info.activityInfo.name);
        System.out.println("Launcher opens: " + info.activityInfo.name);
        // setup runs create, start, postCreate, resume and visible, so the preference screen
        // exists before it is read.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup();

        // The root adapter flattens the screen: each category is followed by its own rows.
        // Categories therefore print as bracketed headings with their rows indented below them.
        ListAdapter rows = ((PreferenceActivity) screen.get()).getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Preference row = (Preference) rows.getItem(i);
            if (row instanceof PreferenceCategory) {
                System.out.println("[" + row.getTitle() + "]");
            } else {
                System.out.println("  " + row.getTitle()
                        + (row.getSummary() == null ? "" : " - " + row.getSummary()));
            }
        }

        // Pausing and stopping the screen is what starts the service. The shadow records the start
        // intent instead of running the service.
        screen.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("Leaving the screen started: " + started);
        // resolveService goes through the manifest, showing which service class the recorded
        // intent reaches.
        System.out.println("The manifest resolves it to: "
                + app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }
}
