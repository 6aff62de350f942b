/*
 * Runs one timed level of a tap game: rats roam the screen for +1 or +2, bombs give +5 and briefly
 * halt the rats, dogs cost a point, taps on the background layout hit the cat, and hearts undo
 * hits. With a "levelpos" extra, new_cursor loads or picks the level's images from the SQLite
 * tables meow, meow1 and tom, then all() sets the speed, starts the chronometer and the move
 * loops, and wires the taps. Reaching 100 points opens nxt_dialog; ten cat hits or five minutes
 * open fail_dialog. Pause, back, onStop and the time freeze share timeWhenStopped, frozen and the
 * "chrono" offset.
 */
package brinoria.meow.game;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class Opening_Activity extends BaseGameActivity {
    /**
     * One generator for the level-wide draws: the cat pick, the backdrop pick, and the bomb and
     * time-freeze delays in all(). The move loops make their own Random on each call instead.
     */
    Random random = new Random();
    InterstitialAd interstitialAd;
    SharedPreference sp = new SharedPreference();
    /**
     * Bounds used only in the random_num and laybg_random_num draws. max - min + min is 11, so
     * nextInt there yields 0 to 10. The move loops declare local max and min that shadow these.
     */
    int max = 11, min = 2;
    /**
     * Game state shared by the handlers: count is the score, cathit the hits on the cat,
     * pause_state 1 running and 2 paused, bgm 0 for sound on and 1 off, bomb_int 1 from a bomb tap
     * until a rat loop clears it, hard_int 1 once the level is won, nxt_click 1 when the score
     * dialog closes from OK, anim_time the ms per move, and the four *_img fields drawable ids
     * resolved from names stored in the database.
     */
    int count = 0, screen_width, screen_height, anim_time, pause_state = 1, bgm, bomb_int, hard_int,
            cat_bg_img, cat_hit_img, cat_hurt_img, lay_bg_img, cathit, laybg_random_num, nxt_click = 0,
            random_num, level;
    TextView hunt_txt, count_txt, lvl_lvl_txt, point_txt;
    Typeface font;
    /**
     * Created in onCreate and released in onDestroy; each one plays only while bgm is 0.
     */
    MediaPlayer ratsound, bomb_sound, heart_sound, catsound, dog_sound;
    ImageView healer, heart, healer1, angry_cat;
    /**
     * Each of these is moved by its own endless animation loop once all() runs; hiding a view does
     * not stop its loop, so it reappears wherever the loop has carried it.
     */
    GifImageView img, img1, img2, img3, img4, img5, dog, dog1, bomb, bomb1, time_freeze;
    /**
     * rel shows the level backdrop and takes the taps that hit the cat; main_rel is hidden when
     * the score dialog opens; point_rel carries the +/- label that coin_anim flies to the score.
     */
    RelativeLayout main_rel, rel, point_rel;
    LinearLayout ads_lay;
    ImageView settings, pause_play, flow_heart;
    Chronometer chrono;
    /**
     * Chronometer base minus elapsedRealtime when the clock stops, so zero or negative: 85 s into
     * a level it is -85000, and setBase(elapsedRealtime() + timeWhenStopped) later puts the base
     * 85 s back, so the display resumes at 01:25 and the stopped time is not counted.
     */
    long timeWhenStopped;
    /**
     * True only while a time freeze runs. home_pause and the back key clear it, which makes the
     * freeze's 20 s resume task do nothing.
     */
    boolean frozen;
    /**
     * Fade in over 0.5 s, then fade out over 0.5 s; played on rel as a flash when a bomb is
     * tapped.
     */
    AnimationSet animation;
    Animation fadeIn, fadeOut;
    /**
     * Each runnable makes one bonus item visible. all() posts them with random delays; nxt_dialog
     * and fail_dialog remove them so they cannot appear after the level has ended.
     */
    Runnable bomb_run, bomb_run1, time_run;
    Handler bomb_handler = new Handler(), bomb_handler1 = new Handler(), time_handler = new Handler();
    /**
     * Kept as a field so the delayed task started at the eighth cat hit can dismiss the dialog
     * that danger_lay opened.
     */
    Dialog danger_dia;
    /**
     * Opened in onCreate and closed in onDestroy; all level data goes through the tables meow,
     * meow1 and tom.
     */
    SQLiteDatabase db;

    /**
     * Builds the screen and fields, then starts the level through new_cursor when an extra is
     * present. Sound, pause, dog and time-freeze listeners are wired here; the rat, bomb, heart
     * and cat listeners are wired later, in all().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meow);
        // A private database file named myDB; every level's activity opens the same file, which is
        // how saved picks and scores carry across levels.
        db = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        rel = (RelativeLayout) findViewById(R.id.rel);
        bgm = 0;
        hard_int = 0;
        // First guess at the cat row in meow, 0 to 10; background() keeps redrawing until the id
        // names an unfinished row.
        random_num = random.nextInt(max - min + min);
        // First guess at the backdrop row in meow1, 2 to 10; the redraws inside background_bg use
        // 0 to 10.
        laybg_random_num = random.nextInt(9) + 2;
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Display size in pixels; the move loops use it as the bounds of each random translation.
        screen_height = display.getHeight();
        screen_width = display.getWidth();

        main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        point_rel = (RelativeLayout) findViewById(R.id.point_rel);
        ratsound = MediaPlayer.create(this, R.raw.rat);
        catsound = MediaPlayer.create(this, R.raw.meow);
        dog_sound = MediaPlayer.create(this, R.raw.dog);
        bomb_sound = MediaPlayer.create(this, R.raw.bomb_sound);
        heart_sound = MediaPlayer.create(this, R.raw.heart_sound);
        chrono = (Chronometer) findViewById(R.id.chrono);
        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
        time_freeze = (GifImageView) findViewById(R.id.time_freeze);

        img = (GifImageView) findViewById(R.id.img_view);
        img1 = (GifImageView) findViewById(R.id.img_view1);
        img2 = (GifImageView) findViewById(R.id.img_view2);
        pause_play = (ImageView) findViewById(R.id.pause_play_btn);
        settings = (ImageView) findViewById(R.id.settings_btn);
        img3 = (GifImageView) findViewById(R.id.img_view3);
        flow_heart = (ImageView) findViewById(R.id.flow_heart);
        img4 = (GifImageView) findViewById(R.id.img_view4);
        img5 = (GifImageView) findViewById(R.id.img_view5);
        dog = (GifImageView) findViewById(R.id.dog);
        dog1 = (GifImageView) findViewById(R.id.dog1);
        bomb = (GifImageView) findViewById(R.id.bomb);
        bomb1 = (GifImageView) findViewById(R.id.bomb1);
        angry_cat = (GifImageView) findViewById(R.id.angry_cat);
        angry_cat.setDrawingCacheEnabled(true);
        healer = (ImageView) findViewById(R.id.healer);
        healer1 = (ImageView) findViewById(R.id.healer1);
        heart = (ImageView) findViewById(R.id.heart);
        count_txt = (TextView) findViewById(R.id.count);
        point_txt = (TextView) findViewById(R.id.point_txt);
        hunt_txt = (TextView) findViewById(R.id.fight_txt);
        lvl_lvl_txt = (TextView) findViewById(R.id.lvl_lvl);
        // Loaded once here and used only by danger_lay for its warning text.
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "angrybirds.ttf");

        // Cleared at each level start. The cat handler sets it to 1 at the eighth hit, and
        // nxt_dialog grants life_saver only while it still reads 0.
        sp.putInt(getApplicationContext(), "cat_hit_sp", 0);

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The out fade starts 500 ms in, right as the in fade ends, so the set shows one 1 s
        // flash; AnimationSet(false) lets each part keep its own interpolator.
        fadeOut.setStartOffset(500);
        fadeOut.setDuration(500);
        animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        // Requested now so it may be ready when the level ends or the player leaves; each show
        // first checks isLoaded and otherwise goes straight to the next screen.
        interstitialAd = new InterstitialAd(Opening_Activity.this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Without extras, level stays 0 and new_cursor is not called, so all() never runs: no
        // clock, no loops and no rat or cat handlers.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            level = extras.getInt("levelpos");
            new_cursor();
        }
        // A stored "sound" value of 0 means sound on: bgm mirrors it and the icon shows sound_on;
        // any other value turns sound off.
        if (sp.getInt(getApplicationContext(), "sound") == 0) {
            bgm = 0;
            settings.setImageResource(R.drawable.sound_on);

        } else {
            bgm = 1;
            settings.setImageResource(R.drawable.sound_off);

        }


        // Flips bgm between 0 and 1 and writes the same value under "sound", the key onCreate
        // reads to set bgm; the icon changes with it.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bgm == 0) {
                    bgm = 1;
                    settings.setImageResource(R.drawable.sound_off);
                    sp.putInt(getApplicationContext(), "sound", 1);
                } else if (bgm == 1) {
                    bgm = 0;
                    settings.setImageResource(R.drawable.sound_on);
                    sp.putInt(getApplicationContext(), "sound", 0);
                }

            }
        });

        // home_pause acts only while pause_state is 1, so a tap while already paused does nothing.
        pause_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home_pause();
            }
        });

        // A dog tap takes a point, but count never goes below zero: at 0 only the sound and the
        // hammer image play and the score text is rewritten unchanged.
        dog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bgm == 0)
                    dog_sound.start();
                if (count != 0) {
                    count--;
                    point_txt.setText("-1");
                    point_rel.setBackgroundResource(R.drawable.red);
                    coin_anim();
                }

                count_txt.setText("" + count);
                // Showing the hammer and turning off clicks stops further taps on this dog from
                // counting during the next second.
                dog.setImageResource(R.drawable.hammer);
                dog.setClickable(false);
                // Hidden at 0.5 s and restored at 1 s. If the game is paused at 1 s the dog stays
                // hidden, since it is shown only when pause_state is not 2, but it becomes
                // clickable again either way.
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dog.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {
                        dog.setImageResource(R.drawable.dog);
                        if (pause_state != 2) {
                            dog.setVisibility(View.VISIBLE);
                        }
                        dog.setClickable(true);
                    }
                }, 1000);
            }
        });

        // Same as the dog handler: minus one unless count is 0, hammer image, hidden at 0.5 s and
        // back at 1 s unless paused.
        dog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bgm == 0)
                    dog_sound.start();
                if (count != 0) {
                    count--;
                    point_txt.setText("-1");
                    point_rel.setBackgroundResource(R.drawable.red);
                    coin_anim();
                }

                count_txt.setText("" + count);
                dog1.setImageResource(R.drawable.hammer);
                dog1.setClickable(false);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dog1.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {
                        dog1.setImageResource(R.drawable.dog);
                        if (pause_state != 2) {
                            dog1.setVisibility(View.VISIBLE);
                        }
                        dog1.setClickable(true);
                    }
                }, 1000);

            }
        });

        // Starts a 20 s freeze: the chronometer stops with its offset kept in timeWhenStopped and
        // frozen set, and the icon hides; only time_run, posted once in all(), makes it visible.
        time_freeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same negative offset home_pause computes; nxt_dialog reads it back while
                // frozen so a win during a freeze is scored at the frozen reading.
                timeWhenStopped = chrono.getBase() - SystemClock.elapsedRealtime();
                chrono.stop();
                frozen = true;

                hunt_txt.setVisibility(View.VISIBLE);
                hunt_txt.setText("Time freeze for 20seconds");
                time_freeze.setVisibility(View.INVISIBLE);
                // This shares the "chrono" preference with home_pause and the back-key dialog. While
                // frozen, both keep this offset and end the freeze; their dialogs resume from it. The
                // (int) cast holds any ms offset below about 24 days.
                sp.putInt(Opening_Activity.this, "chrono", (int) timeWhenStopped);
                final Handler h = new Handler();

                // The freeze message shows for 2 s.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hunt_txt.setVisibility(View.GONE);
                    }
                }, 2000);

                // After 20 s the clock resumes from the saved offset, but only if frozen is still
                // true; if a pause or the back key cleared it meanwhile, their dialogs do the
                // resume instead.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (frozen) {
                            frozen = false;
                            chrono.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                            chrono.start();
                        }
                    }
                }, 20000);

                // Counts freezes used under "timer_count"; at 50 or more the time_saver flag is
                // set to 1 whether or not the unlock call is made, which needs the network, a
                // connected API client and sign-in.
                sp.putInt(getApplicationContext(), "timer_count", sp.getInt(getApplicationContext(), "timer_count") + 1);
                if (sp.getInt(getApplicationContext(), "timer_count") >= 50 && sp.getInt(getApplicationContext(), "time_saver") == 0) {
                    sp.putInt(getApplicationContext(), "time_saver", 1);

                    if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                        Games.Achievements.unlock(getApiClient(), getString(R.string.time_saver));
                    }

                }
            }
        });
    }

    /**
     * Picks this level's cat from table meow. While some row has finish 0 it tries the row whose
     * id is random_num; if that row is unfinished it copies its cat, cathit and cathurt names into
     * the tom row whose id equals level, marks the meow row finished and loads the images. A
     * missing or finished id redraws and recurses; once every row is finished all are reset to 0,
     * so no cat repeats until every one has been used.
     */
    public void background() {

        // Whether any unfinished row exists decides between picking and resetting.
        Cursor unfinished = db.rawQuery("select * from meow where finish='0'", null);
        if (unfinished.getCount() != 0) {
            unfinished.close();
            // Empty when random_num names no row or a finished one; that cursor is closed before
            // the redraw.
            Cursor c = db.rawQuery("select * from meow where id='" + random_num + "'and finish='0'", null);
            c.moveToFirst();
            if (c.getCount() != 0) {
                String catbg = c.getString(c.getColumnIndex("cat"));
                String cathit = c.getString(c.getColumnIndex("cathit"));
                String cathurt = c.getString(c.getColumnIndex("cathurt"));
                ContentValues insert_update = new ContentValues();
                insert_update.put("catbg", catbg);
                insert_update.put("cathit", cathit);
                insert_update.put("cathurt", cathurt);
                // Saves the chosen names in the level's tom row so new_cursor can rebuild the same
                // cat on a later visit without a new draw.
                db.update("tom", insert_update, "id=" + level, null);
                ContentValues update1 = new ContentValues();
                update1.put("finish", 1);
                db.update("meow", update1, "id=" + random_num, null);
                // Names become drawable ids by lookup in this package. The cat background is shown
                // at once; the hit and hurt ids wait for the cat and heart handlers.
                cat_bg_img = getResources().getIdentifier(c.getString(c.getColumnIndex("cat")), "drawable", getPackageName());
                cat_hit_img = getResources().getIdentifier(c.getString(c.getColumnIndex("cathit")), "drawable", getPackageName());
                cat_hurt_img = getResources().getIdentifier(c.getString(c.getColumnIndex("cathurt")), "drawable", getPackageName());
                angry_cat.setBackgroundResource(cat_bg_img);
                c.close();
            } else {
                c.close();
                // Redraws over 0 to 10 and retries; the recursion ends once a draw lands on an
                // unfinished row.
                random_num = random.nextInt(max - min + min);
                background();
            }
        } else {
            unfinished.close();
            // Every row is finished: reset finish to 0 on all rows so the retry finds candidates
            // again.
            ContentValues update = new ContentValues();
            update.put("finish", 0);
            db.update("meow", update, null, null);
            background();

        }
    }

    /**
     * Same pick-and-mark scheme as background(), for the backdrop: the chosen meow1 row's bg name
     * goes into column img of the level's tom row, the row is marked finished, and the image
     * becomes rel's background.
     */
    public void background_bg() {

        Cursor unfinished = db.rawQuery("select * from meow1 where finish='0'", null);
        if (unfinished.getCount() != 0) {
            unfinished.close();
            Cursor c = db.rawQuery("select * from meow1 where id='" + laybg_random_num + "'and finish='0'", null);
            c.moveToFirst();
            if (c.getCount() != 0) {
                String laybg = c.getString(c.getColumnIndex("bg"));
                ContentValues insert1_update = new ContentValues();
                insert1_update.put("img", laybg);
                db.update("tom", insert1_update, "id=" + level, null);
                lay_bg_img = getResources().getIdentifier(c.getString(c.getColumnIndex("bg")), "drawable", getPackageName());
                ContentValues update1 = new ContentValues();
                update1.put("finish", 1);
                db.update("meow1", update1, "id=" + laybg_random_num, null);
                rel.setBackgroundResource(lay_bg_img);
                c.close();
            } else {
                c.close();
                // Redraws over 0 to 10, a wider range than the 2 to 10 of the first draw in
                // onCreate.
                laybg_random_num = random.nextInt(max - min + min);
                background_bg();
            }
        } else {
            // Every backdrop has been used: reset meow1 and pick again.
            unfinished.close();
            ContentValues update = new ContentValues();
            update.put("finish", 0);
            db.update("meow1", update, null, null);
            background_bg();

        }
    }


    /**
     * Moves img to a random spot over anim_time ms, then calls itself from onAnimationEnd, so the
     * rat keeps wandering for the rest of the level. If bomb_int is 1 when a move ends, the loop
     * waits instead: hammer at 1 s, then at 2 s the rat image returns, bomb_int is cleared and
     * wandering resumes.
     */
    public void anim() {
        Random randomX = new Random();
        // Local bounds that shadow the fields: the vertical range spans -screen_height to
        // screen_height, the horizontal one uses screen_width.
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        // Translations count from the view's layout position and do not add up move to move. max1
        // - min1 + min1 is screen_width, so X is 0 to width - 1 px, e.g. 0 to 1079 on a 1080 px
        // screen; Y is nextInt(2 × height) - height, e.g. -1920 to 1919 for 1920 px.
        img.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // Called on the UI thread after each move; the next move starts from here, so
                    // the loop needs no timer of its own.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // With no bomb in effect the next move begins at once.
                        if (bomb_int == 0) {
                            anim();
                        }
                        if (bomb_int == 1) {
                            // Both delays count from the end of the move: hammer at 1 s, rat image
                            // and movement back at 2 s.
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    img.setImageResource(R.drawable.hammer);
                                }
                            }, 1000);

                            h.postDelayed(new Runnable() {
                                public void run() {
                                    img.setImageResource(R.drawable.rat);
                                    // Clearing the flag here ends the bomb effect: rats whose
                                    // moves end after this just keep moving without a break.
                                    bomb_int = 0;
                                    anim();

                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Same wander-and-bomb-break loop as anim(), driving img1.
     */
    public void anim1() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        img1.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (bomb_int == 0) {
                            anim1();
                        }

                        if (bomb_int == 1) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    img1.setImageResource(R.drawable.hammer);
                                }
                            }, 1000);

                            h.postDelayed(new Runnable() {
                                public void run() {
                                    img1.setImageResource(R.drawable.rat);
                                    bomb_int = 0;
                                    anim1();

                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Same loop as anim(), driving img2.
     */
    public void anim2() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        img2.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (bomb_int == 0) {
                            anim2();
                        }
                        if (bomb_int == 1) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    img2.setImageResource(R.drawable.hammer);
                                }
                            }, 1000);

                            h.postDelayed(new Runnable() {
                                public void run() {
                                    img2.setImageResource(R.drawable.rat);
                                    bomb_int = 0;
                                    anim2();
                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Same loop as anim(), driving img3.
     */
    public void anim3() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        img3.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (bomb_int == 0) {
                            anim3();
                        }
                        if (bomb_int == 1) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    img3.setImageResource(R.drawable.hammer);
                                }
                            }, 1000);
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    img3.setImageResource(R.drawable.rat);
                                    bomb_int = 0;
                                    anim3();

                                }
                            }, 2000);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Same loop as anim(), driving img4; after the break it restores rat1, the image the +2 tap
     * handler also restores.
     */
    public void anim4() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        img4.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (bomb_int == 0) {
                            anim4();
                        }
                        if (bomb_int == 1) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    img4.setImageResource(R.drawable.hammer);
                                }
                            }, 1000);
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    img4.setImageResource(R.drawable.rat1);
                                    bomb_int = 0;
                                    anim4();

                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Same loop as anim4(), driving img5 with the rat1 image.
     */
    public void anim5() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        img5.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (bomb_int == 0) {
                            anim5();
                        }
                        if (bomb_int == 1) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    img5.setImageResource(R.drawable.hammer);
                                }
                            }, 1000);

                            h.postDelayed(new Runnable() {
                                public void run() {
                                    img5.setImageResource(R.drawable.rat1);
                                    bomb_int = 0;
                                    anim5();

                                }
                            }, 2000);

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Endless wander loop for dog with the same random ranges and speed as the rats, but with no
     * bomb break, since bomb_int is not read here.
     */
    public void dog() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        dog.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dog();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }


    /**
     * Same endless loop as dog(), driving dog1.
     */
    public void dog1() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        dog1.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        dog1();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Endless wander loop for bomb. It starts from all() while the bomb may still be hidden, so
     * the bomb appears wherever its loop has carried it.
     */
    public void bomb() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        bomb.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bomb();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Same loop as bomb(), driving bomb1.
     */
    public void bomb1() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;

        bomb1.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        bomb1();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Endless wander loop for the healer heart, shaped like dog(); it keeps moving while the heart
     * is gone after a tap.
     */
    public void healer() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;

        healer.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        healer();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Same loop as healer(), driving healer1.
     */
    public void healer1() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;

        healer1.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        healer1();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Endless wander loop for the time_freeze icon; like the bombs, it moves while hidden until
     * time_run shows it.
     */
    public void timer() {

        Random randomX = new Random();
        int max = screen_height, min = -screen_height;
        int max1 = screen_width, min1 = -screen_width;
        time_freeze.animate()
                .translationX(randomX.nextInt(max1 - min1 + min1))
                .translationY(randomX.nextInt(max - min) + min)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(anim_time)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        timer();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Ends a won level: hides the play area, stops the clock and pending bonus appearances, scores
     * the time left, keeps the level's best score and time in tom, raises the unlocked level and
     * shows the score dialog. Closing it through OK finishes this activity and opens the next
     * level, after the interstitial when one is loaded; any other close opens Lock_open.
     */
    public void nxt_dialog() {
        final Dialog nxt_dia = new Dialog(Opening_Activity.this, R.style.AppTheme);
        nxt_dia.setCanceledOnTouchOutside(false);
        nxt_dia.setContentView(R.layout.score_layout);
        nxt_dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button ok_btn = (Button) nxt_dia.findViewById(R.id.ok_but);
        TextView lvl_bonus_txt = (TextView) nxt_dia.findViewById(R.id.lvl_bonus_txt);
        TextView time_bonus_txt = (TextView) nxt_dia.findViewById(R.id.time_bonus_txt);
        TextView total_score_txt = (TextView) nxt_dia.findViewById(R.id.total_score_txt);
        TextView overall_score_txt = (TextView) nxt_dia.findViewById(R.id.overall_score_txt);
        TextView lvlname_txt = (TextView) nxt_dia.findViewById(R.id.lvl_name_txt);
        final ImageView star1_img = (ImageView) nxt_dia.findViewById(R.id.star1_img);
        final ImageView star2_img = (ImageView) nxt_dia.findViewById(R.id.star2_img);
        final ImageView star3_img = (ImageView) nxt_dia.findViewById(R.id.star3_img);
        // Hiding main_rel does not stop the move loops; only the clock and the pending bonus tasks
        // are halted below.
        main_rel.setVisibility(View.INVISIBLE);
        ok_btn.startAnimation(zoomAnim());
        // Marks the level as won, so the chronometer tick no longer opens fail_dialog at 05:00.
        hard_int = 1;
        lvlname_txt.setText("Level\t" + level);
        // Cancels only bonus items not yet shown; ones already visible stay.
        bomb_handler.removeCallbacks(bomb_run);
        bomb_handler1.removeCallbacks(bomb_run1);
        time_handler.removeCallbacks(time_run);

        chrono.stop();
        // Elapsed time since the level's base, or the frozen reading during a time freeze. It is
        // split into h/m/s and recombined into whole seconds. Example: 85500 ms gives 0 h, 1 min,
        // 25 s, so total_sec is 85.
        long timeElapsed = frozen ? -timeWhenStopped : SystemClock.elapsedRealtime() - chrono.getBase();
        int hours = (int) (timeElapsed / 3600000);
        int minutes = (int) (timeElapsed - hours * 3600000) / 60000;
        int seconds = (int) (timeElapsed - hours * 3600000 - minutes * 60000) / 1000;
        int total_sec = hours * 3600 + minutes * 60 + seconds;
        // Seconds left of the 300 s limit, used as the time bonus and for the stars: 85 s played
        // gives 215.
        int res_sec = 300 - total_sec;
        lvl_bonus_txt.setText("Level Bonus :" + (level * 100));
        time_bonus_txt.setText("Time Bonus :" + res_sec);


        // Three stars at 121 s or more left, two at 61 to 120, one at 60 or less. The middle star
        // shows at once and the others follow 1 s apart.
        if (res_sec >= 121) {
            star2_img.setVisibility(View.VISIBLE);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    star1_img.setVisibility(View.VISIBLE);
                }
            }, 1000);
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    star3_img.setVisibility(View.VISIBLE);
                }
            }, 2000);

        } else if (res_sec <= 120 && res_sec >= 61) {
            star2_img.setVisibility(View.VISIBLE);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    star1_img.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else if (res_sec <= 60) {
            star2_img.setVisibility(View.VISIBLE);

        }
        // Granted only if the cat never reached eight hits this level, where the cat handler sets
        // cat_hit_sp to 1; the life_saver flag is set whether or not the unlock call is made.
        if ((sp.getInt(getApplicationContext(), "cat_hit_sp") == 0) && (sp.getInt(getApplicationContext(), "life_saver") == 0)) {
            sp.putInt(getApplicationContext(), "life_saver", 1);

            if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                Games.Achievements.unlock(getApiClient(), getString(R.string.life_saver));
            }

        }
        // Two minutes or more left qualifies; unlike the three-star test, exactly 120 s counts
        // here.
        if (res_sec >= 120 && sp.getInt(getApplicationContext(), "laser_cat") == 0) {
            sp.putInt(getApplicationContext(), "laser_cat", 1);

            if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                Games.Achievements.unlock(getApiClient(), getString(R.string.laser_cat));
            }

        }
        // Level total is time left + 100 + level × 100: level 3 with 215 s left gives 215 + 100 +
        // 300 = 615.
        total_score_txt.setText("Level Total :" + (res_sec + 100 + (level * 100)));
        // Reads the tom row whose id is level; score and time are read as strings and parsed to
        // ints.
        Cursor score_cursor = db.rawQuery("select * from tom where id=" + level, null);
        score_cursor.moveToFirst();
        if (score_cursor != null) {
            int prev_score = Integer.parseInt(score_cursor.getString(score_cursor.getColumnIndex("score")));
            int time_update = Integer.parseInt(score_cursor.getString(score_cursor.getColumnIndex("time")));
            // Keeps the best: score and time are each updated only when the new value is higher,
            // separately, so the stored pair can come from different runs.
            if (prev_score < (res_sec + 100 + (level * 100))) {
                ContentValues score_values = new ContentValues();
                score_values.put("score", (res_sec + 100 + (level * 100)));
                db.update("tom", score_values, "id=" + level, null);
            }
            if (time_update < res_sec) {
                ContentValues time_values = new ContentValues();
                time_values.put("time", res_sec);
                db.update("tom", time_values, "id=" + level, null);
            }
        }
        score_cursor.close();
        // The overall score is the sum of score over every tom row, i.e. the best of each level
        // played.
        Cursor total_score_cursor = db.rawQuery("select sum(score) as highscore from tom", null);
        total_score_cursor.moveToFirst();
        int db_score = total_score_cursor.getInt(total_score_cursor.getColumnIndex("highscore"));
        total_score_cursor.close();
        overall_score_txt.setText("Overall Score:" + db_score);
        // Unlocks at most one level per win: with "lvl" at 3, winning level 3 raises it to 4,
        // while replaying level 1 (1 + 1 = 2, not above 4) changes nothing.
        if (level + 1 > sp.getInt(getApplicationContext(), "lvl")) {
            sp.putInt(getApplicationContext(), "lvl", sp.getInt(getApplicationContext(), "lvl") + 1);
        }
        // nxt_click = 1 tells the dismiss listener that this close came from OK.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nxt_click = 1;
                nxt_dia.dismiss();
                finish();
            }
        });

        nxt_dia.show();
        // Set after show(); a dismiss listener runs for any close of the dialog, through OK or
        // otherwise.
        nxt_dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The ad listener is attached after show() and only onAdClosed is used: the next
                // level starts once the ad is closed.
                if (nxt_click == 1) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent i = new Intent(Opening_Activity.this, Opening_Activity.class);
                                // The next activity gets level + 1 and runs the same new_cursor
                                // setup.
                                i.putExtra("levelpos", level + 1);
                                startActivity(i);
                            }
                        });
                    } else {
                        Intent i = new Intent(Opening_Activity.this, Opening_Activity.class);
                        i.putExtra("levelpos", level + 1);
                        startActivity(i);
                    }

                } else {

                    // Any other close, such as the back key cancelling the dialog, finishes this
                    // level and opens Lock_open, after the ad when one is loaded.
                    finish();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent i = new Intent(Opening_Activity.this, Lock_open.class);
                                startActivity(i);
                            }
                        });
                    } else {
                        Intent i = new Intent(Opening_Activity.this, Lock_open.class);
                        startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Ends a lost level with a dialog that cannot be cancelled: the clock stops, the bombs and
     * time-freeze icon are hidden and their pending appearances removed, and the button restarts
     * this same level as a fresh activity.
     */
    public void fail_dialog() {
        final Dialog fail_dia = new Dialog(Opening_Activity.this, R.style.Theme_AppCompat_Dialog_Alert);
        fail_dia.setCancelable(false);
        fail_dia.setContentView(R.layout.meow);
        fail_dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chrono.stop();


        Button meow_btn = (Button) fail_dia.findViewById(R.id.nextlvl_button);

        TextView txt = (TextView) fail_dia.findViewById(R.id.txt);
        txt.setText("Hard Luck!Try again");
        bomb.setVisibility(View.INVISIBLE);
        bomb1.setVisibility(View.INVISIBLE);
        time_freeze.setVisibility(View.INVISIBLE);
        bomb_handler.removeCallbacks(bomb_run);
        bomb_handler1.removeCallbacks(bomb_run1);
        time_handler.removeCallbacks(time_run);
        // Passes the same level back, so new_cursor finds the tom row already marked finished and
        // reuses the cat and backdrop saved for it.
        meow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fail_dia.dismiss();

                Intent i = new Intent(Opening_Activity.this, Opening_Activity.class);
                i.putExtra("levelpos", level);
                finish();
                startActivity(i);
            }
        });

        fail_dia.show();
    }

    /**
     * Shows the break dialog, which cannot be cancelled, so its button is the only way back. It
     * resumes from the offset under "chrono" rather than from timeWhenStopped, since home_pause
     * and the back key both store it there first.
     */
    public void pause_dialog() {
        final Dialog pause_dia = new Dialog(Opening_Activity.this, R.style.Theme_AppCompat_Dialog_Alert);
        pause_dia.setCancelable(false);
        pause_dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pause_dia.setContentView(R.layout.meow);
        Button meow_btn = (Button) pause_dia.findViewById(R.id.nextlvl_button);

        TextView txt = (TextView) pause_dia.findViewById(R.id.txt);
        txt.setText("Take a Break");

        meow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause_dia.dismiss();
                // With 85 s played the stored offset is -85000, so the base is set 85 s before now
                // and the display continues at 01:25.
                timeWhenStopped = sp.getInt(Opening_Activity.this, "chrono");
                chrono.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                chrono.start();
                pause_play.setImageResource(R.drawable.pause);
                // Back to running: delayed reappearance tasks may show views again and home_pause
                // works again.
                pause_state = 1;

            }
        });
        pause_dia.show();
    }

    /**
     * Starts play for the level: shows the level banner, picks the move speed, checks level
     * achievements, schedules the two bombs and the time freeze, starts the chronometer with its
     * fail and hard_hitter checks, launches every move loop and wires the tap handlers for rats,
     * bombs, hearts and the cat.
     */
    public void all() {
        bomb_int = 0;
        lvl_lvl_txt.setText("Level\t " + level);
        hunt_txt.setVisibility(View.VISIBLE);
        hunt_txt.setText("LEVEL\t" + level + "\nHunt");
        Handler hunt_txt_handler = new Handler();
        hunt_txt_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hunt_txt.setVisibility(View.GONE);
            }
        }, 2000);
        // Move length in ms per level: 2000 at level 1 falling to 1000 at 9, 900 at 10, and 850
        // for any other value, which covers 11 upward as well as 0 and negatives. Shorter moves
        // mean faster wandering.
        if (level == 1) {
            anim_time = 2000;
        } else if (level == 2) {
            anim_time = 1900;
        } else if (level == 3) {
            anim_time = 1800;
        } else if (level == 4) {
            anim_time = 1700;
        } else if (level == 5) {
            anim_time = 1500;
        } else if (level == 6) {
            anim_time = 1400;
        } else if (level == 7) {
            anim_time = 1300;
        } else if (level == 8) {
            anim_time = 1200;
        } else if (level == 9) {
            anim_time = 1000;
        } else if (level == 10) {
            // Reaching level 10 grants super_hunter; the flag is set whether or not the unlock
            // call is made.
            if (sp.getInt(getApplicationContext(), "super_hunter") == 0) {
                sp.putInt(getApplicationContext(), "super_hunter", 1);

                if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                    Games.Achievements.unlock(getApiClient(), getString(R.string.super_hunter));
                }

            }
            anim_time = 900;
        } else {
            anim_time = 850;

        }

        // Milestones at exactly level 25 and level 50, flagged and unlocked the same way.
        if (level == 25 && sp.getInt(getApplicationContext(), "cool_cat") == 0) {
            sp.putInt(getApplicationContext(), "cool_cat", 1);

            if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                Games.Achievements.unlock(getApiClient(), getString(R.string.cool_cat));
            }

        }

        if (level == 50 && sp.getInt(getApplicationContext(), "black_panther") == 0) {
            sp.putInt(getApplicationContext(), "black_panther", 1);

            if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                Games.Achievements.unlock(getApiClient(), getString(R.string.black_panther));
            }

        }

        // Each bomb appears 10 to about 120 s after the start: 10000 plus 0 to 109999 ms.
        int bomb_time = random.nextInt(110000) + 10000;
        int bomb_time1 = random.nextInt(110000) + 10000;
        // 20000 - 10000 is 10000, so the time freeze appears 240 to about 250 s in, between 04:00
        // and 04:10 when nothing stopped the clock. Handler delays do not follow the chronometer,
        // so pauses and freezes do not push these appearances back.
        int timer_time = random.nextInt(20000 - 10000) + 240000;
        // The base is now, so the display starts at 00:00 and counts up.
        chrono.setBase(SystemClock.elapsedRealtime());
        chrono.start();
        bomb_run = new Runnable() {
            @Override
            public void run() {
                bomb.setVisibility(View.VISIBLE);
            }
        };
        bomb_run1 = new Runnable() {
            @Override
            public void run() {
                bomb1.setVisibility(View.VISIBLE);
            }
        };
        time_run = new Runnable() {
            @Override
            public void run() {
                time_freeze.setVisibility(View.VISIBLE);
            }
        };

        time_handler.postDelayed(time_run, timer_time);
        bomb_handler.postDelayed(bomb_run, bomb_time);
        bomb_handler1.postDelayed(bomb_run1, bomb_time1);
        // Checked on each tick, about once a second, by comparing the displayed text, so it relies
        // on the MM:SS form the chronometer shows below an hour.
        chrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Five minutes on the display loses the level unless hard_int marks it as won;
                // fail_dialog stops the clock, so the ticks stop there.
                if (chrono.getText().toString().equals("05:00") && hard_int != 1) {
                    fail_dialog();
                }

                // At the one-minute mark, 50 points or more grants hard_hitter.
                if (chrono.getText().toString().equals("01:00")) {
                    if (count >= 50 && sp.getInt(getApplicationContext(), "hard_hitter") == 0) {
                        sp.putInt(getApplicationContext(), "hard_hitter", 1);
                        if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                            Games.Achievements.unlock(getApiClient(), getString(R.string.hard_hitter));
                        }
                    }
                }
            }
        });
        // Each call starts a loop that restarts itself from onAnimationEnd, so these are started
        // once per level and run on from there.
        anim();
        anim1();
        anim2();
        anim3();
        anim4();
        anim5();

        healer();
        healer1();
        bomb();
        bomb1();
        timer();

        dog();
        dog1();

        // A rat tap: +1, the flying label, the pulsing score and the rat sound when on. This rat
        // then shows the hammer and ignores taps, hides at 0.5 s and returns after 15 s; the other
        // +1 rats return after 1 s.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count++;
                point_txt.setText("+1");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();

                // zoomAnim repeats without end, so the score text keeps pulsing from the first hit
                // on.
                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                if (bgm == 0)
                    ratsound.start();
                img.setImageResource(R.drawable.hammer);
                img.setClickable(false);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {
                        img.setImageResource(R.drawable.rat);
                        if (pause_state != 2) {
                            img.setVisibility(View.VISIBLE);
                        }
                        img.setClickable(true);
                    }
                }, 15000);
                // The win check runs after every scoring tap. A 2- or 5-point item can carry count
                // past 100, so the test is >= rather than ==.
                if (count >= 100) {
                    nxt_dialog();
                }
            }
        });

        // Same as img's handler, except this rat returns after 1 s.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count++;
                point_txt.setText("+1");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();

                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                if (bgm == 0)
                    ratsound.start();
                img1.setImageResource(R.drawable.hammer);
                img1.setClickable(false);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img1.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {
                        img1.setImageResource(R.drawable.rat);
                        if (pause_state != 2) {
                            img1.setVisibility(View.VISIBLE);
                        }
                        img1.setClickable(true);
                    }
                }, 1000);
                if (count >= 100) {
                    nxt_dialog();
                }
            }
        });

        // Same +1 handler for img2.
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count++;
                point_txt.setText("+1");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();

                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                if (bgm == 0)
                    ratsound.start();
                img2.setImageResource(R.drawable.hammer);
                img2.setClickable(false);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        img2.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {

                        img2.setImageResource(R.drawable.rat);
                        if (pause_state != 2) {
                            img2.setVisibility(View.VISIBLE);
                        }
                        img2.setClickable(true);
                    }
                }, 1000);
                if (count >= 100) {
                    nxt_dialog();
                }
            }
        });

        // Same +1 handler for img3.
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count++;
                point_txt.setText("+1");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();

                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                if (bgm == 0)
                    ratsound.start();
                img3.setImageResource(R.drawable.hammer);
                img3.setClickable(false);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        img3.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {

                        img3.setImageResource(R.drawable.rat);
                        if (pause_state != 2) {
                            img3.setVisibility(View.VISIBLE);
                        }
                        img3.setClickable(true);
                    }
                }, 1000);
                if (count >= 100) {
                    nxt_dialog();
                }
            }
        });

        // The rat1 rats are worth 2: count rises by 2 and the label reads +2; otherwise the same
        // as the +1 handlers.
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = count + 2;
                point_txt.setText("+2");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();

                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                if (bgm == 0)
                    ratsound.start();
                img4.setImageResource(R.drawable.hammer);
                img4.setClickable(false);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        img4.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {

                        img4.setImageResource(R.drawable.rat1);
                        if (pause_state != 2) {
                            img4.setVisibility(View.VISIBLE);
                        }
                        img4.setClickable(true);
                    }
                }, 1000);
                if (count >= 100) {
                    nxt_dialog();
                }
            }
        });

        // Same +2 handler for img5.
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = count + 2;
                point_txt.setText("+2");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();

                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                if (bgm == 0)
                    ratsound.start();
                img5.setImageResource(R.drawable.hammer);
                img5.setClickable(false);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        img5.setVisibility(View.INVISIBLE);
                    }
                }, 500);

                h.postDelayed(new Runnable() {
                    public void run() {

                        img5.setImageResource(R.drawable.rat1);
                        if (pause_state != 2) {
                            img5.setVisibility(View.VISIBLE);
                        }
                        img5.setClickable(true);
                    }
                }, 1000);
                if (count >= 100) {
                    nxt_dialog();
                }
            }
        });

        // Bomb tap: +5, a 1 s flash of rel, bomb_int = 1 so each rat whose move ends next takes a
        // 2 s break, and one more in the "bomb_count" tally, which grants boom_boom_blaster at 50.
        bomb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bgm == 0)
                    bomb_sound.start();
                rel.startAnimation(animation);
                bomb_int = 1;

                count = count + 5;
                point_txt.setText("+5");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();

                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                sp.putInt(getApplicationContext(), "bomb_count", sp.getInt(getApplicationContext(), "bomb_count") + 1);

                if (sp.getInt(getApplicationContext(), "bomb_count") >= 50 && sp.getInt(getApplicationContext(), "boom_boom") == 0) {
                    sp.putInt(getApplicationContext(), "boom_boom", 1);

                    if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                        Games.Achievements.unlock(getApiClient(), getString(R.string.boom_boom_blaster));
                    }

                }
                // Hidden for 60 s and then shown again whatever pause_state is; its move loop
                // keeps running meanwhile.
                bomb.setVisibility(View.INVISIBLE);
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        bomb.setVisibility(View.VISIBLE);

                    }
                }, 60000);
                if (count >= 100) {

                    nxt_dialog();
                }
            }
        });


        // Same as the bomb handler, for bomb1.
        bomb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bgm == 0)
                    bomb_sound.start();
                rel.startAnimation(animation);
                bomb_int = 1;

                count = count + 5;
                point_txt.setText("+5");
                point_rel.setBackgroundResource(R.drawable.green);
                coin_anim();
                count_txt.startAnimation(zoomAnim());
                count_txt.setText("" + count);
                sp.putInt(getApplicationContext(), "bomb_count", sp.getInt(getApplicationContext(), "bomb_count") + 1);

                if (sp.getInt(getApplicationContext(), "bomb_count") >= 50 && sp.getInt(getApplicationContext(), "boom_boom") == 0) {
                    sp.putInt(getApplicationContext(), "boom_boom", 1);

                    if (Utils.isNetworkAvailable(Opening_Activity.this) && getApiClient().isConnected() && isSignedIn()) {
                        Games.Achievements.unlock(getApiClient(), getString(R.string.boom_boom_blaster));
                    }

                }
                bomb1.setVisibility(View.INVISIBLE);

                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        bomb1.setVisibility(View.VISIBLE);

                    }
                }, 60000);
                if (count >= 100) {

                    nxt_dialog();
                }


            }
        });

        // Heart tap: heals two hits, one from 1, none at 0, so cathit stays at zero or above: 5
        // becomes 3, 1 becomes 0. The heart icon and cat image then match the new count, and the
        // heart returns after 10 s unless paused.
        healer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heart.startAnimation(zoomAnim());
                heart_anim();
                if (bgm == 0)
                    heart_sound.start();
                if (cathit == 1) {
                    cathit = cathit - 1;
                } else if (cathit == 0) {
                } else {
                    cathit = cathit - 2;
                }

                // GONE for the 10 s wait; its loop keeps moving it, so it comes back somewhere
                // else.
                healer.setVisibility(View.GONE);
                // Images by count: heart1 at 0, heart2 at 1 to 2, heart3 at 3 to 4, heart4 at 5 to
                // 7, and heart5 with the hurt cat at 8 to 9.
                if (cathit == 0) {
                    heart.setBackgroundResource(R.drawable.heart1);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 2 || cathit == 1) {
                    heart.setBackgroundResource(R.drawable.heart2);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 3 || cathit == 4) {
                    heart.setBackgroundResource(R.drawable.heart3);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 5 || cathit == 6 || cathit == 7) {
                    heart.setBackgroundResource(R.drawable.heart4);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 8 || cathit == 9) {
                    heart.setBackgroundResource(R.drawable.heart5);
                    angry_cat.setBackgroundResource(cat_hurt_img);
                }
                if (cathit >= 10) {
                    chrono.stop();
                    fail_dialog();
                }
                // If the 10 s end during a pause, the heart stays gone for the rest of the level.
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (pause_state != 2) {
                            healer.setVisibility(View.VISIBLE);
                        }
                    }
                }, 10000);
            }
        });

        // Same heal handler for healer1.
        healer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heart.startAnimation(zoomAnim());
                heart_anim();
                if (bgm == 0)
                    heart_sound.start();
                if (cathit == 1) {
                    cathit = cathit - 1;
                } else if (cathit == 0) {
                } else {
                    cathit = cathit - 2;
                }
                healer1.setVisibility(View.GONE);
                if (cathit == 0) {
                    heart.setBackgroundResource(R.drawable.heart1);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 2 || cathit == 1) {
                    heart.setBackgroundResource(R.drawable.heart2);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 3 || cathit == 4) {
                    heart.setBackgroundResource(R.drawable.heart3);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 5 || cathit == 6 || cathit == 7) {
                    heart.setBackgroundResource(R.drawable.heart4);
                    angry_cat.setBackgroundResource(cat_bg_img);
                }
                if (cathit == 8 || cathit == 9) {
                    heart.setBackgroundResource(R.drawable.heart5);
                    angry_cat.setBackgroundResource(cat_hurt_img);
                }
                if (cathit >= 10) {
                    chrono.stop();
                    fail_dialog();
                }
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (pause_state != 2) {
                            healer1.setVisibility(View.VISIBLE);
                        }
                    }
                }, 10000);
            }
        });

        // A tap that reaches rel hits the cat: cathit rises by one, the cat shows its hit image
        // for 0.3 s, the heart image steps down at 2, 4, 6 and 8 hits, and 10 hits lose the level.
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cathit++;
                if (bgm == 0)
                    catsound.start();

                angry_cat.setBackgroundResource(cat_hit_img);
                // After 0.3 s the cat goes back to its normal image, or to the hurt one from 8
                // hits on.
                Handler angry_handler = new Handler();
                angry_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cathit < 8) {
                            angry_cat.setBackgroundResource(cat_bg_img);
                        } else {
                            angry_cat.setBackgroundResource(cat_hurt_img);
                        }
                    }
                }, 300);


                if (cathit == 2) {
                    heart.setBackgroundResource(R.drawable.heart2);
                }
                if (cathit == 4) {
                    heart.setBackgroundResource(R.drawable.heart3);
                }
                if (cathit == 6) {
                    heart.setBackgroundResource(R.drawable.heart4);
                }
                // The eighth hit shows the hurt cat, sets cat_hit_sp so life_saver is not granted
                // this level, and shows the danger dialog for 2 s.
                if (cathit == 8) {
                    heart.setBackgroundResource(R.drawable.heart5);
                    angry_cat.setBackgroundResource(cat_hurt_img);
                    sp.putInt(getApplicationContext(), "cat_hit_sp", 1);
                    danger_lay();
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            danger_dia.dismiss();

                        }
                    }, 2000);

                }
                // Ten or more hits lose the level.
                if (cathit >= 10) {
                    chrono.stop();
                    fail_dialog();
                }
            }
        });

    }

    /**
     * Back stops the clock and asks whether to leave. Yes shows the interstitial when loaded, then
     * opens Lock_open and finishes; No resumes the clock from the stored offset.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            final Dialog exit_dialog = new Dialog(Opening_Activity.this, R.style.Theme_AppCompat_Dialog_Alert);


            exit_dialog.setContentView(R.layout.yes_no_lay);
            exit_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exit_dialog.setCancelable(false);

            Button yes_btn = (Button) exit_dialog.findViewById(R.id.yes_btn);
            Button no_btn = (Button) exit_dialog.findViewById(R.id.no_btn);


            yes_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    exit_dialog.dismiss();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent i = new Intent(Opening_Activity.this, Lock_open.class);
                                startActivity(i);
                                finish();
                            }
                        });
                    } else {
                        Intent i = new Intent(Opening_Activity.this, Lock_open.class);
                        startActivity(i);

                        finish();
                    }

                }
            });

            // No resumes only when not paused; if the pause dialog is open underneath, its own
            // button resumes from the same stored offset.
            no_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    exit_dialog.dismiss();
                    if (pause_state != 2) {
                        timeWhenStopped = sp.getInt(Opening_Activity.this, "chrono");
                        chrono.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                        chrono.start();
                    }

                }
            });
            // Same capture as home_pause: during a freeze the frozen offset is kept, otherwise the
            // current one is taken; clearing frozen ends the freeze so its 20 s task does nothing.
            timeWhenStopped = frozen ? timeWhenStopped : chrono.getBase() - SystemClock.elapsedRealtime();
            frozen = false;
            chrono.stop();
            sp.putInt(Opening_Activity.this, "chrono", (int) timeWhenStopped);


            exit_dialog.show();


        }
        // Back is handled here; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Passes ads_lay to Game_Start_Activity.load_addFromMain on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Game_Start_Activity.load_addFromMain(getApplicationContext(), ads_lay);
    }

    /**
     * Sign-in results need no handling here; each unlock checks isSignedIn() and the client
     * connection at the moment it fires.
     */
    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }

    /**
     * Flies the +/- label from where it rests to the score text over 1 s, then hides it. The
     * distance comes from the two views' on-screen locations.
     */
    public void coin_anim() {
        point_rel.setVisibility(View.VISIBLE);
        int[] location1 = new int[2];
        point_rel.getLocationOnScreen(location1);
        float fromX = location1[0];// x coordinate of the source point
        float fromY = location1[1];

        int[] location2 = new int[2];
        count_txt.getLocationOnScreen(location2);
        float toX1 = location2[0];
        float toY1 = location2[1];

        // Deltas are in absolute pixels: X from 0 to the horizontal gap, Y from 2 px to the
        // vertical gap. A label at (100, 900) and a score at (500, 80) fly 400 px across and 820
        // px up.
        TranslateAnimation trans = new TranslateAnimation(
                0.0f, (toX1 - fromX),
                2.0f, (toY1 - fromY)
        );
        trans.setDuration(1000);

        point_rel.startAnimation(trans);

        // Hidden once the 1 s flight ends; the translation does not keep its end position, so
        // hiding it keeps the label from showing back at its start.
        point_rel.postDelayed(new Runnable() {
            @Override
            public void run() {
                point_rel.setVisibility(View.INVISIBLE);

            }
        }, trans.getDuration());
    }

    /**
     * Returns a new ScaleAnimation on each call, so each view started with it pulses on its own.
     */
    public Animation zoomAnim() {
        float startX = 0.9f;
        float toX = 0.83f;
        float startY = startX;
        float toY = toX;
        ScaleAnimation ani = new ScaleAnimation(startX, toX, startY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(300);
        // With REVERSE, each view given this animation keeps pulsing between 0.9 and 0.83 around
        // its centre.
        ani.setRepeatCount(Animation.INFINITE);
        ani.setRepeatMode(Animation.REVERSE);
        return ani;
    }

    /**
     * Flies flow_heart to the heart icon over 1 s and then hides it, the same way coin_anim moves
     * the score label.
     */
    public void heart_anim() {

        flow_heart.setVisibility(View.VISIBLE);
        int[] location1 = new int[2];
        flow_heart.getLocationOnScreen(location1);
        float fromX = location1[0];// x coordinate of the source point
        float fromY = location1[1];

        int[] location2 = new int[2];
        heart.getLocationOnScreen(location2);
        float toX1 = location2[0];
        float toY1 = location2[1];

        // Both deltas are absolute pixels taken from the two views' screen positions.
        TranslateAnimation trans = new TranslateAnimation(
                0.0f, (toX1 - fromX),
                2.0f, (toY1 - fromY)
        );
        trans.setDuration(1000);

        flow_heart.startAnimation(trans);

        flow_heart.postDelayed(new Runnable() {
            @Override
            public void run() {
                flow_heart.setVisibility(View.INVISIBLE);

            }
        }, trans.getDuration());
    }

    /**
     * Pauses once: only while running does it store the clock offset under "chrono", end any
     * freeze, switch the icon to play, set pause_state to 2 and open the pause dialog, whose
     * button resumes. A call while already paused does nothing, so onStop after a pause opens no
     * second dialog.
     */
    public void home_pause() {
        if (pause_state == 1) {
            timeWhenStopped = frozen ? timeWhenStopped : chrono.getBase() - SystemClock.elapsedRealtime();
            frozen = false;
            chrono.stop();
            sp.putInt(Opening_Activity.this, "chrono", (int) timeWhenStopped);
            pause_play.setImageResource(R.drawable.play);
            pause_state = 2;
            pause_dialog();


        }
    }

    /**
     * Leaving the screen pauses the clock, so background time does not count against the five
     * minutes. A finishing screen shows no pause dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            home_pause();
        }
    }

    /**
     * Releases the five players and closes the database opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ratsound.release();
        catsound.release();
        dog_sound.release();
        bomb_sound.release();
        heart_sound.release();
        db.close();
    }

    /**
     * Sets up the level's images before play. If the tom row whose id equals level is marked
     * finished, its saved image names are loaded directly; otherwise a tom row is inserted with
     * the level number, background() and background_bg() pick and save a cat and a backdrop, and
     * the row is marked finished so later visits reuse them. Both paths end in all().
     */
    public void new_cursor() {
        Cursor c = db.rawQuery("select * from tom where id='" + level + "'and finish='1'", null);
        c.moveToFirst();
        if (c.getCount() != 0) {
            cat_bg_img = getResources().getIdentifier(c.getString(c.getColumnIndex("catbg")), "drawable", getPackageName());
            cat_hit_img = getResources().getIdentifier(c.getString(c.getColumnIndex("cathit")), "drawable", getPackageName());
            cat_hurt_img = getResources().getIdentifier(c.getString(c.getColumnIndex("cathurt")), "drawable", getPackageName());
            lay_bg_img = getResources().getIdentifier(c.getString(c.getColumnIndex("img")), "drawable", getPackageName());
            rel.setBackgroundResource(lay_bg_img);
            angry_cat.setBackgroundResource(cat_bg_img);
            all();
        } else {
            ContentValues insert_lvl = new ContentValues();
            insert_lvl.put("level", "" + level);
            db.insert("tom", null, insert_lvl);
            background();
            background_bg();

            ContentValues update1 = new ContentValues();
            update1.put("finish", 1);
            // Setting finish to 1 only after both picks is what sends later visits to this level
            // down the reuse branch.
            db.update("tom", update1, "id=" + level, null);

            all();
        }
        c.close();
    }

    /**
     * Shows the warning dialog at the eighth cat hit, its text set in the angrybirds font; the cat
     * handler dismisses it through danger_dia after 2 s.
     */
    public void danger_lay() {

        danger_dia = new Dialog(Opening_Activity.this, R.style.Theme_AppCompat_Dialog_Alert);
        danger_dia.setContentView(R.layout.danger_layout);
        danger_dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt = (TextView) danger_dia.findViewById(R.id.txt1);
        txt.setTypeface(font);
        danger_dia.show();
    }

}
