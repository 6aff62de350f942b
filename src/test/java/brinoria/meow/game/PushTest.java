/*
 * Delivers GCM message broadcasts through GameTest.deliver and checks what GCMIntentService does
 * with each type. The checks cover which types get a row in notify, which post a notification, and
 * how tapping one reopens Game_Start_Activity, whose show_push shows a dialog or a web page. The
 * second test checks that a repeated message is skipped, that missing type and ntype fall back to
 * plain pushes, and that the notiS_onoff switch silences notifications while rows are still
 * stored.
 */
package brinoria.meow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class PushTest extends GameTest {
    /**
     * GCM delivers pushed messages under this action.
     */
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * This looks up a notification by title and throws AssertionError when none has it.
     */
    static Notification posted(String title) {
        for (Notification n : notifications()) {
            if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                return n;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    static String rows() {
        return query("select title, message, isclose, isshow, type from notify");
    }

    @Test
    public void eachTypeIsStoredAndNotifiedAndATappedMessageShowsOnTheStartScreen() {
        deliver(RECEIVE, "type", "s", "title", "Hi", "message", "Rats are back", "date", "d", "time", "t");
        // A new row starts with isclose and isshow at 0.
        assertEquals("Hi,Rats are back,0,0,s;", rows());
        assertEquals(1, notifications().size());
        // The notification's saved intent becomes the start screen's launch intent, so its extras
        // reach show_push.
        Intent tap = shadowOf(posted("Hi").contentIntent).getSavedIntent();
        Game_Start_Activity start = Robolectric.buildActivity(Game_Start_Activity.class, tap).setup().get();
        assertEquals("Rats are back", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        deliver(RECEIVE, "type", "w", "title", "Web", "message", "https://example.org/meow");
        tap = shadowOf(posted("Web").contentIntent).getSavedIntent();
        start = Robolectric.buildActivity(Game_Start_Activity.class, tap).setup().get();
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/meow", page.getDataString());

        deliver(RECEIVE, "type", "st", "ntype", "n", "title", "St", "message", "m1");
        // bm is URL-decoded into the big text ("big%20news" becomes "big news"), and url is kept
        // under "imgURL" plus the row id.
        deliver(RECEIVE, "type", "st", "ntype", "bt", "title", "Big", "message", "m2", "bm", "big%20news", "url", "none");
        assertEquals("big news", posted("Big").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        String id = query("select max(id) from notify").replace(";", "");
        assertEquals("none", sp.getString(app(), "imgURL" + id));
        assertEquals(4, notifications().size());

        deliver(RECEIVE, "type", "ns", "title", "Quiet", "message", "m3");
        // An ns push is stored but posts nothing, so the count stays at four (s, w and two st).
        assertEquals(4, notifications().size());
        deliver(RECEIVE, "type", "ins", "title", "Pic", "message", "m4", "bm", "https%3A%2F%2Fexample.org", "url", "none");
        posted("Pic");
        // The type column lists no "ins", so that push posts a notification without a row.
        assertEquals("s;w;st;st;ns;", query("select type from notify"));

        deliver(RECEIVE, "type", "ap", "ntype", "n", "pac", app().getPackageName(), "title", "Own", "message", "m5");
        assertEquals(5, notifications().size());
        deliver(RECEIVE, "type", "ap", "ntype", "n", "pac", "com.example.absent", "title", "App", "message", "m6");
        // An ap push posts whether or not the named package is installed.
        assertEquals(6, notifications().size());
        posted("App");

        deliver(RECEIVE, "type", "v", "title", "Update", "message", "12");
        // A v push stores its message as the version code, sets isvupdate, and posts nothing.
        assertEquals(12, sp.getInt(app(), "gcmvcode"));
        assertEquals(1, sp.getInt(app(), "isvupdate"));
        assertEquals(6, notifications().size());
    }

    @Test
    public void aRepeatIsSkippedMissingKeysFallBackAndTheSwitchSilencesNotifications() {
        deliver(RECEIVE, "title", "Same", "message", "again");
        deliver(RECEIVE, "title", "Same", "message", "again");
        // The second identical title and message adds no row and no notification, and a missing
        // type is stored as s.
        assertEquals("Same,again,0,0,s;", rows());
        assertEquals(1, notifications().size());
        // Without ntype, st and ap pushes show the plain title notification.
        deliver(RECEIVE, "type", "st", "title", "Plain", "message", "m1");
        deliver(RECEIVE, "type", "ap", "pac", "com.example.absent", "title", "Plain app", "message", "m2");
        posted("Plain");
        posted("Plain app");

        // Once the switch is off, the row is still stored but the notification count stays at 3.
        app().getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("notiS_onoff", false).commit();
        deliver(RECEIVE, "type", "s", "title", "Off", "message", "stored only");
        assertTrue(rows().endsWith("Off,stored only,0,0,s;"));
        assertEquals(3, notifications().size());
    }
}
