/*
 * Level-select screen: a grid shows every reached level with a star icon taken from its stored
 * time and the next nineteen levels as locked, and tapping an unlocked cell opens Opening_Activity
 * for that level. On the first run only, guarded by the lock preference, it creates one tom row
 * per reached level and fills it with a random unused background from meow1, random unused cat
 * images from meow, an average score and a finished flag. The level field and the two random id
 * fields are state shared between onCreate's loop and those helper methods.
 */
package brinoria.meow.game;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;
import java.util.Random;

public class Lock_open extends BaseGameActivity{
    GridView gridView;
    int level;
    /**
     * Parallel lists: cell position p holds level p+1's label and icon; the adapter holds these
     * same list objects.
     */
    ArrayList<String> level_names = new ArrayList<String>();
    ArrayList<Integer> imageid = new ArrayList<Integer>();
    SQLiteDatabase db;
    SharedPreference sp = new SharedPreference();
    /**
     * random_num and laybg_random_num pick candidate ids in meow and meow1; each is redrawn
     * whenever its current id is used or absent.
     */
    int cur_level,random_num,laybg_random_num;
    LinearLayout ads_lay;

    /**
     * max - min + min evaluates to 11, so every draw below is nextInt(11), giving ids 0 to 10.
     */
    int max = 11,min = 2;
    Random random = new Random();
    CustomGrid adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_open);
        db = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        // Ensures cur_level is at least 1, which also keeps avg_score's division by cur_level from
        // dividing by zero.
        if(sp.getInt(getApplicationContext(),"lvl")==0)
        {
            sp.putInt(getApplicationContext(),"lvl",1);
        }
        gridView = (GridView)findViewById(R.id.grid);

        ads_lay = (LinearLayout)findViewById(R.id.ads_lay);
        cur_level = sp.getInt(getApplicationContext(),"lvl");


        // Runs before the first-run rows exist, so on that run every reached level finds no tom
        // row and shows star0.
        set_adapter();
        // Drawn once here; after a successful pick the same id is kept, already marked used, so
        // the next level's call redraws at least once.
        random_num = random.nextInt(max - min + min);
        laybg_random_num = random.nextInt(max - min + min);

        // One-time setup of a row per reached level
        if(sp.getInt(getApplicationContext(),"lock")==0) {

            // level is a field: the helpers below update tom row id=level, so they rely on each
            // level's row having the level as its id.
            for (level = 1; level <= cur_level; ++level) {

                ContentValues values = new ContentValues();
                values.put("level", level);
                db.insert("tom", null, values);

                // Order matters: the row for this level must exist before the helpers update it.
                background_bg();

                background();

                avg_score();

                lock_finish();
            }
            // Set after the loop, so a later start skips seeding even if lvl has grown; rows for
            // newer levels are not added here.
            sp.putInt(getApplicationContext(),"lock",1);
        }
    }

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }

    public class CustomGrid extends BaseAdapter {
        private Context mContext;
        private final ArrayList<String> level_names;
        private final ArrayList<Integer> imageid;

        public CustomGrid(Context c, ArrayList<String> level_names, ArrayList<Integer> imageid) {
            mContext = c;
            this.imageid = imageid;
            this.level_names = level_names;
        }

        @Override
        public int getCount() {
            // The count follows the shared list, so it is cur_level plus 19 once set_adapter
            // finishes.
            return level_names.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View grid = inflater.inflate(R.layout.grid_single, null);

            TextView textView = (TextView) grid.findViewById(R.id.grid_text);
            ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
            textView.setText(level_names.get(position));
            imageView.setBackgroundResource(imageid.get(position));
            // The tag holds the zero-based position as text; onClick parses it back.
            grid.setTag(""+position);
            grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position p opens level p+1 only when lvl is at least p+1; for example
                    // position 2 needs lvl 3 and starts Opening_Activity with levelpos 3.
                    if(sp.getInt(getApplicationContext(),"lvl")>=Integer.parseInt(v.getTag().toString())+1)
                    {
                        Intent i = new Intent(Lock_open.this, Opening_Activity.class);
                        i.putExtra("levelpos", (Integer.parseInt(v.getTag().toString())+1));
                        // This screen is finished before the next one starts, so Back from the
                        // level does not return here.
                        finish();
                        startActivity(i);
                    }
                    else
                    {

                        Toast.makeText(Lock_open.this, "Please Complete the Previous Level", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return grid;
        }

    }

    public void set_adapter() {
        int new_lvl = cur_level+20;
        // i runs from 1 to cur_level+19; with cur_level 3 that is 22 cells, levels 1 to 3 with
        // stars and 4 to 22 locked.
        for (int i = 1; i < new_lvl; ++i) {
            level_names.add(i+"");
            if(cur_level<i)
            {
                imageid.add(R.drawable.lock);
            }
            else
            {
                Cursor c = db.rawQuery("select * from " + "tom" + " where "
                        + "id" + "=" + i, null);
                c.moveToFirst();
                if(c.getCount()!=0) {
                    // Time buckets: 0 gives star0, 121 or more star3, 61 to 120 star2, and 1 to 60
                    // (or a negative value) star1; for example 90 shows two stars.
                    int time = c.getInt(c.getColumnIndex("time"));

                    if (time == 0) {
                        imageid.add(R.drawable.star0);
                    } else if (time >= 121) {
                        imageid.add(R.drawable.star3);
                    } else if (time <= 120 && time >= 61) {
                        imageid.add(R.drawable.star2);
                    } else if (time <= 60) {
                        imageid.add(R.drawable.star1);
                    }
                }
                else
                {
                    imageid.add(R.drawable.star0);
                }
                c.close();
            }

            // A new adapter is built and attached on every pass; only the one from the final pass,
            // holding all cells, stays on the grid.
            adapter = new CustomGrid(Lock_open.this, level_names, imageid);
            gridView.setAdapter(adapter);

        }
    }

    /**
     * Copies cat images from an unused meow row into the level's tom row and marks that meow row
     * used.
     * Unused rows must have ids in 0–10, the range random_num is drawn from, or the redraws never
     * match.
     */
    public void background() {
        // Counts unused rows first, so the redraw branch below only runs while at least one
        // exists.
        Cursor unfinished = db.rawQuery("select * from meow where finish='0'", null);
        if (unfinished.getCount() != 0) {
            unfinished.close();

            // A match needs both the drawn id and finish='0'; a used or missing id falls to the
            // redraw branch.
            Cursor c = db.rawQuery("select * from meow where id='" + random_num
                    + "'and finish='0'", null);
            c.moveToFirst();
            if (c.getCount() != 0) {

                String catbg = c.getString(c.getColumnIndex("cat"));
                String cathit = c.getString(c.getColumnIndex("cathit"));
                String cathurt = c.getString(c.getColumnIndex("cathurt"));


                ContentValues insert_update = new ContentValues();
                insert_update.put("catbg", catbg);
                insert_update.put("cathit", cathit);
                insert_update.put("cathurt", cathurt);

                db.update("tom", insert_update,"id="+level, null);

                ContentValues update1 = new ContentValues();
                update1.put("finish", 1);
                // Marking the row used keeps other levels from receiving the same images until all
                // rows are used.
                db.update("meow", update1, "id=" + random_num, null);
                c.close();

            } else {
                c.close();
                random_num = random.nextInt(max - min + min);
                // Redraws and tries again; this repeats until the drawn id names an unused row.
                background();
            }
        } else {
            unfinished.close();
            // All used: reset and pick again
            ContentValues update = new ContentValues();
            update.put("finish", 0);
            db.update("meow", update, null, null);
            background();
        }
    }


    /**
     * Same scheme as background, but draws from meow1 with laybg_random_num and copies its bg
     * column into tom's img column.
     */
    public void background_bg() {
        Cursor unfinished = db.rawQuery("select * from meow1 where finish='0'", null);
        if (unfinished.getCount() != 0) {
            unfinished.close();

            Cursor c = db.rawQuery("select * from meow1 where id='" + laybg_random_num
                    + "'and finish='0'", null);
            c.moveToFirst();
            if (c.getCount() != 0) {

                String laybg = c.getString(c.getColumnIndex("bg"));


                ContentValues insert1_update = new ContentValues();
                insert1_update.put("img", laybg);


                db.update("tom", insert1_update,"id="+level, null);

                ContentValues update1 = new ContentValues();
                update1.put("finish", 1);
                db.update("meow1", update1, "id=" + laybg_random_num, null);
                c.close();

            } else {
                c.close();
                laybg_random_num = random.nextInt(max - min + min);
                background_bg();
            }
        } else {
            unfinished.close();
            // All used: reset and pick again
            ContentValues update = new ContentValues();
            update.put("finish", 0);
            db.update("meow1", update, null, null);
            background_bg();
        }
    }
    public void avg_score()
    {
        // Integer division of the overall highscore by cur_level, written to every seeded level;
        // highscore 250 with cur_level 3 stores 83.
        int avg_score = sp.getInt(getApplicationContext(),"highscore")/cur_level;
        ContentValues avg_insert_update = new ContentValues();
        avg_insert_update.put("score", avg_score);
        db.update("tom", avg_insert_update,"id="+level, null);
    }
    public void lock_finish()
    {
        ContentValues finish_insert_update = new ContentValues();
        finish_insert_update.put("finish", 1);
        // Marks the level's tom row as finished.
        db.update("tom", finish_insert_update,"id="+level, null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Game_Start_Activity.load_addFromMain(getApplicationContext(),ads_lay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; the helpers must not run after this.
        db.close();
    }
}
