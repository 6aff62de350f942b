/*
 * Plays levels in Opening_Activity and checks scoring and time bonus, stars, unlocking, cat hits
 * and healers, the five-minute limit, pausing, the back key, time freeze, the sound setting,
 * achievement flags and how levels take cats and backdrops. Each test starts from playLevel and
 * clicks the level's views directly. Results are read from the latest dialog, preferences and the
 * database. Time moves either by idling the looper or by moving the chronometer base, and setting
 * count to 99 then tapping img is the shortcut used to clear a level.
 */
package brinoria.meow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PlayTest extends GameTest {

    /**
     * This reads a TextView from whichever dialog was shown last.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static long reading(Opening_Activity level) {
        // The reading is elapsed time minus the base; a paused clock that moves its base forward
        // on resume keeps the reading. For example, 30 s played plus 60 s paused reads 30_000.
        return SystemClock.elapsedRealtime() - level.chrono.getBase();
    }

    @Test
    public void tapsScoreUntilTheScoreDialogKeepsTheBestAndItsButtonStartsTheNextLevel() {
        Opening_Activity level = playLevel(1).get();
        // The dog is worth nothing, while img and img4 give the two points checked below.
        level.dog.performClick();
        assertEquals(0, level.count);
        level.img.performClick();
        level.img4.performClick();
        level.dog1.performClick();
        assertEquals(2, level.count);
        // A bomb adds 5, taking count from 2 to 7, and bomb_int records one bomb.
        level.bomb.performClick();
        assertEquals(7, level.count);
        assertEquals(1, level.bomb_int);
        // 85 s pass on the clock before the last taps, which sets the time bonus below.
        idle(85_000);
        // Eighteen bomb1 taps raise count from 7 to 97, which is 5 each.
        tap(level.bomb1, 18);
        assertEquals(97, level.count);
        level.img5.performClick();
        level.img1.performClick();

        // 85 s used: 215 s left; 100 level bonus + 100 + 215.
        assertEquals("Time Bonus :215", dialogText(R.id.time_bonus_txt));
        assertEquals("Level Total :415", dialogText(R.id.total_score_txt));
        assertEquals("Overall Score:415", dialogText(R.id.overall_score_txt));
        // Level 1's tom row keeps the level total and the time bonus.
        assertEquals("415,215;", query("select score, time from tom where id=1"));
        // Clearing the highest open level raises lvl to 2; life_saver and laser_cat flags are set
        // at the same time.
        assertEquals(2, sp.getInt(app(), "lvl"));
        assertEquals(1, sp.getInt(app(), "life_saver"));
        assertEquals(1, sp.getInt(app(), "laser_cat"));

        // The dialog's ok button starts the next level with levelpos 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_but).performClick();
        idle(100);
        Intent next = shadowOf(level).getNextStartedActivity();
        assertEquals(Opening_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("levelpos", 0));
    }

    @Test
    public void scoreDialogDismissedAnotherWayReturnsToThePicker() {
        Opening_Activity level = playLevel(1).get();
        level.count = 99;
        level.img.performClick();
        // Cancelling is the other way to close the dialog, and it leads back to the picker instead
        // of the next level.
        ShadowDialog.getLatestDialog().cancel();
        idle(100);
        assertEquals(Lock_open.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertTrue(level.isFinishing());
    }

    @Test
    public void starsFollowTheSecondsLeft() {
        // Pairs are seconds left and stars shown: more than 120 gives 3, 61 to 120 gives 2, and 60
        // gives 1.
        int[][] cases = {{121, 3}, {120, 2}, {61, 2}, {60, 1}};
        for (int[] c : cases) {
            Opening_Activity level = playLevel(1).get();
            // Moving the base back by (300 - left) seconds makes 121 s left mean a base 179_000 ms
            // before now.
            level.chrono.setBase(SystemClock.elapsedRealtime() - (300 - c[0]) * 1000L);
            level.count = 99;
            level.img.performClick();
            // The stars are counted after 2 s of idling, once the dialog has run its posted steps.
            idle(2_000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            int shown = 0;
            for (int id : new int[]{R.id.star1_img, R.id.star2_img, R.id.star3_img}) {
                shown += dialog.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals("seconds left " + c[0], c[1], shown);
        }
    }

    @Test
    public void onlyClearingTheHighestLevelUnlocksTheNext() {
        // With lvl at 3, clearing level 1 leaves it at 3, and only clearing level 3 raises it to
        // 4.
        sp.putInt(app(), "lvl", 3);
        Opening_Activity level = playLevel(1).get();
        level.count = 99;
        level.img.performClick();
        assertEquals(3, sp.getInt(app(), "lvl"));

        level = playLevel(3).get();
        level.count = 99;
        level.img.performClick();
        assertEquals(4, sp.getInt(app(), "lvl"));
    }

    @Test
    public void catHitsWarnAtEightAndFailAtTenAndRetryRestartsTheLevel() {
        Opening_Activity level = playLevel(2).get();
        // Hits change the heart picture: 2 hits show heart2, 4 show heart3, and 8 show heart5 plus
        // a warning dialog.
        tap(level.rel, 2);
        assertEquals(R.drawable.heart2, resId(level.heart.getBackground()));
        tap(level.rel, 2);
        assertEquals(R.drawable.heart3, resId(level.heart.getBackground()));
        tap(level.rel, 4);
        assertEquals(R.drawable.heart5, resId(level.heart.getBackground()));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The warning closes itself within 2 s.
        idle(2_000);
        assertFalse(warning.isShowing());
        assertEquals(1, sp.getInt(app(), "cat_hit_sp"));

        // Hits nine and ten fail the level.
        tap(level.rel, 2);
        assertEquals("Hard Luck!Try again", dialogText(R.id.txt));
        // On the fail dialog, nextlvl_button restarts the same level and finishes this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.nextlvl_button).performClick();
        Intent retry = shadowOf(level).getNextStartedActivity();
        assertEquals(2, retry.getIntExtra("levelpos", 0));
        assertTrue(level.isFinishing());
    }

    @Test
    public void healersTakeHitsBackWithoutGoingBelowZero() {
        Opening_Activity level = playLevel(1).get();
        // Each step is {hits before, hits after, heart}: a healer removes 2 but stops at 0, so
        // 1→0, 6→4 with heart3, and 11→9 with heart5.
        int[][] steps = {{0, 0, R.drawable.heart1}, {1, 0, R.drawable.heart1}, {2, 0, R.drawable.heart1},
                {6, 4, R.drawable.heart3}, {9, 7, R.drawable.heart4}, {11, 9, R.drawable.heart5}};
        for (int[] step : steps) {
            level.cathit = step[0];
            level.healer.performClick();
            assertEquals(step[1], level.cathit);
            assertEquals(step[2], resId(level.heart.getBackground()));
        }
        // After 9 hits remain, the cat shows its hurt image.
        assertEquals(level.cat_hurt_img, resId(level.angry_cat.getBackground()));
        level.cathit = 7;
        // healer1 also removes 2, taking 7 to 5 and showing heart4.
        level.healer1.performClick();
        assertEquals(5, level.cathit);
        assertEquals(R.drawable.heart4, resId(level.heart.getBackground()));
    }

    @Test
    public void fiveMinutesOnTheClockFailTheLevel() {
        Opening_Activity level = playLevel(1).get();
        // Moving the base back 300 s puts exactly the five-minute limit on the clock.
        level.chrono.setBase(SystemClock.elapsedRealtime() - 300_000);
        // The chronometer's next tick: Robolectric's window is never shown, so it does not tick by itself.
        level.chrono.getOnChronometerTickListener().onChronometerTick(level.chrono);
        assertEquals("Hard Luck!Try again", dialogText(R.id.txt));
    }

    @Test
    public void pauseControlAndLeavingTheScreenStopTheClockUntilTakeABreak() {
        ActivityController<Opening_Activity> controller = playLevel(1);
        Opening_Activity level = controller.get();
        idle(30_000);
        // The pause control stops the clock after 30 s, and the 60 s spent in its dialog are not
        // counted.
        level.pause_play.performClick();
        assertEquals("Take a Break", dialogText(R.id.txt));
        idle(60_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.nextlvl_button).performClick();
        assertEquals(30_000, reading(level));
        // pause_state is 1 after the pause control and 2 after leaving the screen.
        assertEquals(1, level.pause_state);

        idle(5_000);
        controller.pause().stop();
        assertEquals(2, level.pause_state);
        idle(60_000);
        // Coming back shows the break dialog again, and its button resumes from 30 + 5 = 35 s.
        controller.restart().start().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.nextlvl_button).performClick();
        assertEquals(35_000, reading(level));
    }

    @Test
    public void settingsControlTogglesAndKeepsTheSound() {
        Opening_Activity level = playLevel(1).get();
        // With the sound key unset, the level starts with bgm 0.
        assertEquals(0, level.bgm);
        level.settings.performClick();
        // sound 1 means muted, shown by the sound_off icon; a new level reads it as bgm 1.
        assertEquals(1, sp.getInt(app(), "sound"));
        assertEquals(R.drawable.sound_off, resId(level.settings.getDrawable()));
        assertEquals(1, playLevel(1).get().bgm);
        level.settings.performClick();
        assertEquals(0, sp.getInt(app(), "sound"));
    }

    @Test
    public void backKeyAsksAndNoResumesTheClockWhileYesReturnsToThePicker() {
        Opening_Activity level = playLevel(1).get();
        idle(10_000);
        level.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20_000);
        // No closes the dialog and resumes from 10 s, leaving out the 20 s spent in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        assertEquals(10_000, reading(level));

        level.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertEquals(Lock_open.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertTrue(level.isFinishing());
    }

    @Test
    public void timeFreezeStopsTheClockForTwentySecondsAndCountsUses() {
        // With the count seeded at 49, one freeze brings it to 50, which is checked to set
        // time_saver.
        sp.putInt(app(), "timer_count", 49);
        Opening_Activity level = playLevel(1).get();
        idle(40_000);
        level.time_freeze.performClick();
        assertEquals("Time freeze for 20seconds", level.hunt_txt.getText().toString());
        idle(20_000);
        // Over the 20 s freeze the reading stays at the 40 s it had when frozen.
        assertEquals(40_000, reading(level));
        assertEquals(50, sp.getInt(app(), "timer_count"));
        assertEquals(1, sp.getInt(app(), "time_saver"));

        // A pause or the back key during a freeze keeps the frozen reading for their dialogs.
        level.time_freeze.performClick();
        idle(5_000);
        level.pause_play.performClick();
        idle(20_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.nextlvl_button).performClick();
        assertEquals(40_000, reading(level));
        level.time_freeze.performClick();
        idle(5_000);
        level.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        assertEquals(40_000, reading(level));

        // Clearing the level during a freeze scores the frozen reading.
        level.time_freeze.performClick();
        idle(10_000);
        level.count = 99;
        level.img.performClick();
        // The frozen reading is 40 s, so 300 - 40 = 260 s are left for the bonus.
        assertEquals("Time Bonus :260", dialogText(R.id.time_bonus_txt));
    }

    @Test
    public void achievementFlagsAreKeptOnceWhileOffline() {
        sp.putInt(app(), "lvl", 10);
        // Reaching level 10 sets super_hunter just by starting it.
        playLevel(10);
        assertEquals(1, sp.getInt(app(), "super_hunter"));
        // At 49 bombs, one bomb takes the count to 50 and sets boom_boom; a later bomb1 raises the
        // count but leaves the flag at 1.
        sp.putInt(app(), "bomb_count", 49);
        Opening_Activity level = playLevel(2).get();
        level.bomb.performClick();
        assertEquals(1, sp.getInt(app(), "boom_boom"));
        level.bomb1.performClick();
        assertEquals(51, sp.getInt(app(), "bomb_count"));
        assertEquals(1, sp.getInt(app(), "boom_boom"));
    }

    @Test
    public void newLevelsDrawUnusedCatsAndBackdropsUntilAllAreUsedAndKnownLevelsReuseTheirs() {
        // After levels 1 and 2, tom holds two distinct cats and backdrops and no seeded meow or
        // meow1 row is left unused.
        playLevel(2);
        assertEquals("2,2;", query("select count(distinct catbg), count(distinct img) from tom"));
        assertEquals("0;0;", query("select count(*) from meow where finish=0") + query("select count(*) from meow1 where finish=0"));
        playLevel(3);
        assertEquals("1;1;", query("select count(*) from meow where finish=0") + query("select count(*) from meow1 where finish=0"));

        // Replaying level 2 adds no tom row, and its cat_bg_img is resolved from the stored catbg
        // name.
        Opening_Activity again = playLevel(2).get();
        assertEquals("3;", query("select count(*) from tom"));
        assertEquals(again.getResources().getIdentifier(query("select catbg from tom where id=2").replace(";", ""),
                "drawable", app().getPackageName()), again.cat_bg_img);
    }
}
