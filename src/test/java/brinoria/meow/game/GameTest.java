/*
 * Base for the Robolectric tests. Before each test it pauses the choreographer and gives every
 * media source empty info. Its static helpers open the same "myDB" database as the app, flatten
 * query results into strings, read drawable resource ids, and move the main looper's clock. They
 * also drive the start screen into the level picker, start a chosen level, and push GCM broadcasts
 * through the receiver and intent service as a device would. Tests that need the game tables go
 * through openPicker or playLevel, because the start screen is what creates the tables.
 */
package brinoria.meow.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Shared set-up: the game's endless move loops run only as the test advances the clock, and the
 * sounds are playable.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * SharedPreference reads and writes the app's own preferences file, so tests can seed and
     * check the same keys the game uses.
     */
    final SharedPreference sp = new SharedPreference();

    @Before
    public void setUpHost() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long millis) {
        // idleFor runs main-looper tasks due in the span and advances SystemClock, which the level
        // chronometer reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static SQLiteDatabase db() {
        // The name and mode are the same as in Game_Start_Activity, so queries see the app's rows.
        return app().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
    }

    /**
     * Columns are joined by ',' and each row ends in ';': rows (415,215) and (0,0) give
     * "415,215;0,0;". An empty result gives "", and a null column appends "null".
     */
    static String query(String sql) {
        Cursor c = db().rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            out.append(';');
        }
        c.close();
        return out.toString();
    }

    static int resId(Drawable drawable) {
        // This is the resource id the drawable was loaded from, so tests can compare backgrounds
        // with R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The start screen as the launcher opens it, then the level picker as its play control does. */
    static Lock_open openPicker() {
        // setup() runs create, start and resume, so the tables exist and the receiver is
        // registered.
        Game_Start_Activity start = Robolectric.buildActivity(Game_Start_Activity.class).setup().get();
        start.findViewById(R.id.play_btn).performClick();
        // The intent started by the play button becomes the picker's launch intent.
        Intent picker = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(Lock_open.class, picker).setup().get();
    }

    static ActivityController<Opening_Activity> playLevel(int level) {
        // The result is unused; only the start screen's and picker's set-up is needed before the
        // level starts.
        openPicker();
        Intent intent = new Intent(app(), Opening_Activity.class).putExtra("levelpos", level);
        return Robolectric.buildActivity(Opening_Activity.class, intent).setup();
    }

    static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    /** A GCM broadcast as the device delivers it: to GCMBroadcastReceiver, then GCMIntentService. */
    static void deliver(String action, String... extras) {
        // The category and package are the app's own, so only the app's receivers get the
        // broadcast.
        Intent intent = new Intent(action).addCategory(app().getPackageName()).setPackage(app().getPackageName());
        // Extras come as key, value pairs: ("type","s","title","Hi") sets type=s and title=Hi; an
        // odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Clearing first makes getNextStartedService return the service started by this broadcast
        // rather than an earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        app().sendBroadcast(intent);
        idle(100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service's worker thread hands the intent on like this.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        // The second idle runs what the service posted to the main looper, such as displayMessage
        // broadcasts.
        idle(100);
    }
}
