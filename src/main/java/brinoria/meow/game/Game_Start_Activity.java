/*
 * Opens the private database "myDB", creates the game tables and seeds two cats and two backdrops,
 * then wires the play button to Lock_open and registers a receiver that copies broadcast messages
 * into display_txt. If GCMRegistrar holds no id yet, it starts registration, and the answer later
 * reaches display_txt through that receiver. Extras on the launching intent are handed to
 * show_push. onResume swaps in a fresh banner ad, and onDestroy unregisters the receiver set up in
 * onCreate.
 */
package brinoria.meow.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The start screen: makes the game's tables, opens the level picker, shows a tapped push message
 * and the registration outcome.
 */
public class Game_Start_Activity extends Activity {
    SQLiteDatabase db;
    LinearLayout ads_lay;
    TextView display_txt;

    /**
     * Each broadcast's EXTRA_MESSAGE string replaces the text in display_txt; RegistrationTest
     * reads "Device registered on server" from there.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            display_txt.setText(intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_start);
        // The name and mode must match GameTest.db(), or the tests would query a different
        // database.
        db = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        // This runs on every launch; IF NOT EXISTS and INSERT OR IGNORE leave earlier tables and
        // rows, with their finish flags, unchanged.
        create_tables();

        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
        display_txt = (TextView) findViewById(R.id.display_txt);
        Button play_btn = (Button) findViewById(R.id.play_btn);
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Game_Start_Activity.this, Lock_open.class));
            }
        });

        // This is registered after display_txt is looked up, because onReceive writes to it;
        // onDestroy removes it.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        // An empty id means no registration is stored; the answer comes back later as a
        // REGISTRATION broadcast, as RegistrationTest delivers it.
        if (GCMRegistrar.getRegistrationId(this).equals("")) {
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        }
        // A plain launch usually has no extras (null), which show_push ignores; a tapped push
        // notification's intent carries title, message and type.
        show_push(getIntent().getExtras());
    }

    /**
     * tom holds a row per level (id = level); meow and meow1 the cat sets and backdrops that
     * levels draw from by id, 2 to 10.
     */
    public void create_tables() {
        // score and time start at 0; finish has no default and stays null until written.
        db.execSQL("CREATE TABLE IF NOT EXISTS tom (id integer primary key autoincrement, level VARCHAR,"
                + " catbg VARCHAR, cathit VARCHAR, cathurt VARCHAR, img VARCHAR, score INT default 0,"
                + " time INT default 0, finish INT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS meow (id integer primary key, cat VARCHAR, cathit VARCHAR,"
                + " cathurt VARCHAR, finish INT default 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS meow1 (id integer primary key, bg VARCHAR, finish INT default 0);");
        // Fixed ids 2 and 3 make OR IGNORE skip these seed rows after the first launch, so finish
        // flags set by play are kept.
        db.execSQL("INSERT OR IGNORE INTO meow (id, cat, cathit, cathurt) VALUES (?,?,?,?), (?,?,?,?);",
                new Object[]{2, "cat1", "cat1_hit", "cat1_hurt", 3, "cat2", "cat2_hit", "cat2_hurt"});
        db.execSQL("INSERT OR IGNORE INTO meow1 (id, bg) VALUES (?,?), (?,?);",
                new Object[]{2, "bg1", 3, "bg2"});
    }

    /**
     * A tapped push notification brings its message: type w is a web page, the others text.
     */
    public void show_push(Bundle extras) {
        // A missing bundle or a missing "message" key shows nothing.
        if (extras == null || extras.getString("message") == null) {
            return;
        }
        String message = extras.getString("message");
        // Comparing from the literal side tolerates a missing type, which falls through to the
        // dialog.
        if ("w".equals(extras.getString("type"))) {
            // The message text is used as the page URL; PushTest checks it as the VIEW intent's
            // data string.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
        } else {
            new AlertDialog.Builder(this).setTitle(extras.getString("title")).setMessage(message)
                    .setPositiveButton("OK", null).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The application context is passed, so the banner is created without this activity as its
        // context.
        load_addFromMain(getApplicationContext(), ads_lay);
    }

    @Override
    protected void onDestroy() {
        // This pairs with registerReceiver in onCreate.
        unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    /**
     * Puts a banner ad in layout, in place of any earlier one.
     */
    public static void load_addFromMain(Context context, LinearLayout layout) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Clearing first keeps one banner, even though onResume calls this on every return to the
        // screen.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
