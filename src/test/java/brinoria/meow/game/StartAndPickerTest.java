/*
 * Drives the start screen, the level picker (Lock_open) and a level screen under Robolectric,
 * checking the SQLite rows and the views each one produces. One test checks the seed rows, then
 * taps a locked cell and an open cell; another maps preferences and stored times to rows and star
 * images; the last checks each screen's ads_lay banner. openPicker, query, sp, db and playLevel
 * are inherited from GameTest.
 */
package brinoria.meow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StartAndPickerTest extends GameTest {

    @Test
    public void startScreenMakesTablesAndPlayOpensPickerWhoseOpenCellStartsTheLevel() {
        Lock_open picker = openPicker();
        // The expected strings show query's format: columns are joined by commas and each row ends
        // with ';'.
        assertEquals("2,cat1,cat1_hit,cat1_hurt;3,cat2,cat2_hit,cat2_hurt;",
                query("select id, cat, cathit, cathurt from meow"));
        assertEquals("2,bg1;3,bg2;", query("select id, bg from meow1"));
        // First run: a finished row for level 1 with a cat set and a backdrop taken from the seeds.
        assertEquals("1,1,1,1", query("select id, level, finish, catbg like 'cat%' and img like 'bg%' from tom").replace(";", ""));

        GridView grid = (GridView) picker.findViewById(R.id.grid);
        assertEquals(20, grid.getAdapter().getCount());
        // Position 1 holds level 2, which is locked while only level 1 is finished, so tapping it
        // only shows a toast and starts nothing.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("Please Complete the Previous Level", ShadowToast.getTextOfLatestToast());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent level = shadowOf(picker).getNextStartedActivity();
        assertEquals(Opening_Activity.class.getName(), level.getComponent().getClassName());
        assertEquals(1, level.getIntExtra("levelpos", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void firstRunMakesARowForEachReachedLevelAndStarsFollowTheBestTime() {
        Robolectric.buildActivity(Game_Start_Activity.class).setup();
        sp.putInt(app(), "lvl", 5);
        sp.putInt(app(), "highscore", 1000);
        Lock_open picker = Robolectric.buildActivity(Lock_open.class).setup().get();
        // With lvl set to 5, rows 1 to 5 are made, each finished with score 200, whatever the
        // highscore.
        assertEquals("1,1,200;2,1,200;3,1,200;4,1,200;5,1,200;", query("select id, finish, score from tom"));
        assertEquals(24, picker.imageid.size());

        // Each time sits on or just past 60 or 120. The expectation below reads 0 as star0, 60 as
        // star1, 61 and 120 as star2, and 121 as star3.
        int[] times = {0, 60, 61, 120, 121};
        for (int i = 0; i < times.length; i++) {
            ContentValues time = new ContentValues();
            time.put("time", times[i]);
            db().update("tom", time, "id=" + (i + 1), null);
        }
        // The earlier picker's imageid predates the updated times, so a new picker is built to
        // read them.
        picker = Robolectric.buildActivity(Lock_open.class).setup().get();
        // Level 6 lies past lvl 5, so its cell shows the lock.
        assertEquals(Arrays.asList(R.drawable.star0, R.drawable.star1, R.drawable.star2, R.drawable.star2,
                R.drawable.star3, R.drawable.lock), picker.imageid.subList(0, 6));
    }

    @Test
    public void everyScreenPutsABannerInItsAdAreaOnResume() {
        ActivityController<Game_Start_Activity> start = Robolectric.buildActivity(Game_Start_Activity.class).setup();
        LinearLayout ads = (LinearLayout) start.get().findViewById(R.id.ads_lay);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // Pausing and then resuming must leave a single banner rather than add one on each resume.
        start.pause().resume();
        assertEquals(1, ads.getChildCount());

        LinearLayout pickerAds = (LinearLayout) Robolectric.buildActivity(Lock_open.class).setup().get().findViewById(R.id.ads_lay);
        assertTrue(pickerAds.getChildAt(0) instanceof AdView);
        Opening_Activity level = playLevel(1).get();
        assertTrue(level.ads_lay.getChildAt(0) instanceof AdView);
    }
}
