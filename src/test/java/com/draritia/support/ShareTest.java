/*
 * Robolectric tests for the share chooser. setUp registers three text/plain send targets, which
 * the tests expect ShareActivity to leave out of its list. ShareHelper.startShare builds the
 * intent, and open resolves and starts ShareActivity, waiting until its list adapter is set or it
 * finishes. The tests then perform item clicks and check the result code and the ACTION_SEND
 * intent it starts.
 */
package com.draritia.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.juicesaver.TestStatics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        TestStatics.reset();
        app = RuntimeEnvironment.getApplication();
        target("com.android.mms", "com.android.mms.Share", "A1");
        target("org.c", "org.c.ClipboardShare", "A2");
        target("com.evernote", "com.evernote.Share", "A3");
    }

    void target(String pkg, String cls, String label) throws Exception {
        ComponentName c = new ComponentName(pkg, cls);
        // Registers an activity with a fixed label and a default-category ACTION_SEND filter for
        // text/plain, so share queries resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c).nonLocalizedLabel = label;
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    ShareActivity open(Intent i) throws Exception {
        assertEquals(ShareActivity.class.getName(),
                app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
        // Polls up to 200 times, 10 ms apart (about 2 seconds), idling the main looper each time
        // so work posted back can set the adapter or finish the screen. It returns even if neither
        // happened.
        for (int n = 0; n < 200 && s.listView.getAdapter() == null && !s.isFinishing(); n++) {
            Thread.sleep(10);
            shadowOf(app.getMainLooper()).idle();
        }
        return s;
    }

    @Test
    public void tapSendsTheEditedMessageAndLinkToTheTarget() throws Exception {
        target("org.a", "org.a.Send", "Notes");
        target("org.b", "org.b.Send", "Mail");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.startShare(caller, 5, "Hi", "http://l");
        ShareActivity s = open(shadowOf(caller).getNextStartedActivity());
        ListView list = s.findViewById(android.R.id.list);
        ListAdapter a = list.getAdapter();
        // Row 0 is the message editor prefilled with the text, so the count of 3 is that row plus
        // the two targets.
        EditText msg = a.getView(0, null, list).findViewById(SupportResources.Id.textMessage);
        assertEquals("Hi", msg.getText().toString());
        assertEquals(3, a.getCount());
        // Mail comes before Notes even though Notes was registered first, and the three setUp
        // targets are absent.
        assertEquals("Mail", ((TextView) a.getView(1, null, list)).getText().toString());
        assertEquals("Notes", ((TextView) a.getView(2, null, list)).getText().toString());

        // With an empty message a tap does nothing: the screen stays open, the result stays
        // canceled and nothing is started.
        msg.setText("");
        list.performItemClick(a.getView(2, null, list), 2, 2);
        assertFalse(s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        assertNull(shadowOf(s).getNextStartedActivity());

        msg.setText("Yo");
        list.performItemClick(a.getView(2, null, list), 2, 2);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        Intent sent = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Position 2 is Notes, whose component is org.a.Send, and the text is the message and the
        // link joined by a newline.
        assertEquals(new ComponentName("org.a", "org.a.Send"), sent.getComponent());
        assertEquals("Yo\nhttp://l", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withOnlyLeftOutTargetsTheScreenClosesWithOk() throws Exception {
        target("com.dropbox.android", "com.dropbox.android.Send", "A4");
        ShareHelper.startShare(app, 1, "m", null);
        Intent i = shadowOf(app).getNextStartedActivity();
        // The share is started from the application rather than an activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareActivity s = open(i);
        // Every available target is one that is left out, so the screen closes at once with OK and
        // starts nothing.
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
