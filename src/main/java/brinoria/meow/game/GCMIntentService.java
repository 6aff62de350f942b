/*
 * Receives GCM push messages, stores most of them in the SQLite table notify, and turns them into
 * status-bar notifications according to the payload's type and ntype keys. onMessage drops a
 * message whose text and title both match the previous one, then branches on type: plain, redirect
 * and web kinds are stored and shown through createNotification or setBigTextStyleNotification,
 * picture kinds go through setBigPictureStyleNotification, an app-promotion kind is shown only
 * when a named package is absent, and any other type records a version code. The fields
 * tap_message and tap_title carry the tapped text from onMessage into the builders' tap intents,
 * so they must be set before those builders run. Registration events are forwarded to
 * ServerUtilities.
 */
package brinoria.meow.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Opened at the start of each onMessage and closed at its end; not kept between messages.
     */
    SQLiteDatabase myDB;
    /**
     * Text and title placed in tap intents by the notification builders; updated only by the s, st
     * and w branches and the ap branch when its package is absent, so other branches leave the
     * previous push's values.
     */
    String tap_message;
    String tap_title;
    private SharedPreference sharedPreference;

    public GCMIntentService() {
        // GCMBaseIntentService uses this sender id for registration.
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Hands the new registration id to ServerUtilities.register, passing "user" for both
        // preceding arguments.
        ServerUtilities.register(context, "user", "user", registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // getExtras() is taken as non-null; each getString returns null when the sender omitted
        // that key, except ntype, which falls back to "n" (plain text).
        String message = intent.getExtras().getString("message");
        String title = intent.getExtras().getString("title");
        String date = intent.getExtras().getString("date");
        String time = intent.getExtras().getString("time");
        String type = intent.getExtras().getString("type"); // s, st, w, ns, ins, ap; anything else carries a version code
        String bm = intent.getExtras().getString("bm");
        String ntype = intent.getExtras().getString("ntype", "n");
        String url = intent.getExtras().getString("url");
        String pac = intent.getExtras().getString("pac");

        sharedPreference = new SharedPreference();

        // Casting the clock to int keeps only its low 32 bits; the value serves as both
        // notification id and PendingIntent request code, so pushes arriving in different
        // milliseconds get separate notifications.
        int intent_id = (int) System.currentTimeMillis();

        myDB = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        int isclose = 0;
        // isclose is always stored as 0 and isshow keeps its default 0 in this class; the type
        // column records the branch that stored the row.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS notify"
                + " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR);");

        // Skip a repeat of the last received message
        if (!sharedPreference.getString(getApplicationContext(), "old_msg").equals(message)
                || !sharedPreference.getString(getApplicationContext(), "old_tit").equals(title)) {
            // Remembered before any branch runs, so the message counts as seen even if a branch
            // below fails or shows nothing.
            sharedPreference.putString(getApplicationContext(), "old_msg", message);
            sharedPreference.putString(getApplicationContext(), "old_tit", title);

            // A missing type falls back to "s"
            if (type == null) {
                type = "s";
            }


            // A missing package falls back to "no"; only the "ap" branch reads pac.
            if (pac == null) {
                pac = "no";
            }


            if (type.equals("s")) { //Simple Text
                tap_message = message;
                tap_title = title;
                // String.valueOf turns a missing key into the text "null", so every inserted
                // column gets a string even when the sender omitted it.
                myDB.execSQL("INSERT INTO notify"
                        + "(title,message,date,time,isclose,type) values (?,?,?,?,?,'s');",
                        new Object[]{String.valueOf(title), String.valueOf(message), String.valueOf(date),
                                String.valueOf(time), isclose});
                // typee is reset to 0 by each stored text branch and again inside the notification
                // builders.
                sharedPreference.putInt(context, "typee", 0);

                // In s, st, w and ins the notification appears only while the notiS_onoff
                // preference is true; s, st and w rows are stored either way.
                if (sharedPreference.getBoolean(context, "notiS_onoff")) {
                    createNotification(context, message, title, type, intent_id, date, time);
                }

            } else if (type.equals("st")) {
                tap_message = message;
                tap_title = title;
                myDB.execSQL("INSERT INTO notify"
                        + "(title,message,date,time,isclose,type) values (?,?,?,?,?,'st');",
                        new Object[]{String.valueOf(title), String.valueOf(message), String.valueOf(date),
                                String.valueOf(time), isclose});
                sharedPreference.putInt(context, "typee", 0);


                // ntype bt shows the decoded bm as expandable big text and saves url under a key
                // built from the new row's id.
                if (ntype.equals("bt")) {

                    try {
                        // bm arrives URL-encoded; decoding turns %XX sequences into characters and
                        // "+" into spaces.
                        bm = URLDecoder.decode(bm, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The last id returned is taken as the row inserted just above; the image URL
                    // key becomes, for example, imgURL42 for row 42.
                    Cursor c = myDB.rawQuery("select id from notify",null);
                    c.moveToLast();
                    sharedPreference.putString(getApplicationContext(), "imgURL"+c.getInt(0),url);
                    c.close();
                    if (sharedPreference.getBoolean(context, "notiS_onoff")) {
                        setBigTextStyleNotification(context, title, bm, url, intent_id, type, date, time);
                    }

                } else {
                    if (sharedPreference.getBoolean(context, "notiS_onoff")) {
                        // Empty payload: only the title is shown; the message travels in the tap
                        // intent's extras via tap_message.
                        createNotification(context, "", title, type, intent_id, date, time); //simple txt redirect
                    }
                }


            } else if (type.equals("w")) { //Web page redirect
                tap_message = message;
                tap_title = title;

                myDB.execSQL("INSERT INTO notify"
                        + "(title,message,date,time,isclose,type) values (?,?,?,?,?,'w');",
                        new Object[]{String.valueOf(title), String.valueOf(message), String.valueOf(date),
                                String.valueOf(time), isclose});
                sharedPreference.putInt(context, "typee", 0);


                if (sharedPreference.getBoolean(context, "notiS_onoff")) {
                    createNotification(context, "", title, type, intent_id, date, time);
                }

            } else if (type.equals("ns")) { //Nothing Send
                // Stored only: no notification, and tap_message and tap_title keep their previous
                // values.
                myDB.execSQL("INSERT INTO notify"
                        + "(title,message,date,time,isclose,type) values (?,?,?,?,?,'ns');",
                        new Object[]{String.valueOf(title), String.valueOf(message), String.valueOf(date),
                                String.valueOf(time), isclose});


            } else if (type.equals("ins")) { //Image View
                // ins stores no row and leaves tap_message and tap_title untouched; tapping opens
                // bm as a link rather than the game.
                try {
                    bm = URLDecoder.decode(bm, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (sharedPreference.getBoolean(context, "notiS_onoff")) {
                    setBigPictureStyleNotification(title, message, bm, url, intent_id);
                }

            } else if (type.equals("ap")) {
                // The ap branch ignores notiS_onoff and stores no row; with pac defaulted to "no",
                // a push without pac checks for a package literally named no.
                if (!appInstalledOrNot(pac)) {
                    tap_message = message;
                    tap_title = title;
                    if (ntype.equals("n")) {
                        // Passes "st" as the type, so the tap intent carries the same type extra
                        // as a stored st message.
                        createNotification(context, "", title, "st", intent_id, date, time); //simple txt redirect normal text
                    } else if (ntype.equals("bt")) {
                        try {
                            bm = URLDecoder.decode(bm, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        setBigTextStyleNotification(context, title, bm, url, intent_id, "st", date, time);
                    } else if (ntype.equals("bi")) {


                        try {
                            bm = URLDecoder.decode(bm, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        setBigPictureStyleNotification(title, message, bm, url, intent_id);
                    } else if (ntype.equals("w")) {
                        createNotification(context, "", title, "w", intent_id, date, time); //simple txt redirect web page
                    }
                }
            } else {
                // Any type outside the known codes is a version notice: message must hold an
                // integer, or parseInt throws NumberFormatException, and isvupdate is then set to
                // 1.
                sharedPreference.putInt(context, "gcmvcode", Integer.parseInt(message));
                sharedPreference.putInt(context, "isvupdate", 1);

            }
        }
        // Runs whether or not the message was a repeat.
        myDB.close();
    }


    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Tap extras come from the fields tap_message and tap_title, i.e. the last push that set them,
     * not from payload or title.
     */
    public void createNotification(Context context, String payload, String title, String type, int id, String str_date, String str_time) {
        // Builds the notification with the legacy Notification constructor and setLatestEventInfo;
        // id is both the notify id and the request code, so FLAG_UPDATE_CURRENT only updates
        // extras of an earlier notification with the same id.
        sharedPreference = new SharedPreference();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.logo, null, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Plays the default sound, requests the lights and disappears when tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        Intent intent = new Intent(context, Game_Start_Activity.class);

        // CLEAR_TOP brings an existing Game_Start_Activity forward and removes activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sharedPreference.putInt(context, "typee", 0);
        // The started activity receives the message, title, type, id and the sender's date and
        // time strings as extras.
        intent.putExtra("message", tap_message);
        intent.putExtra("title", tap_title);
        intent.putExtra("type", type);
        intent.putExtra("intent_id", id);
        intent.putExtra("str_date", str_date);
        intent.putExtra("str_time", str_time);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // payload is the body line; callers pass "" for most kinds so only the title shows.
        notification.setLatestEventInfo(context, title, payload, pendingIntent);
        notificationManager.notify(id, notification);
    }

    /**
     * Shows title plus bm as expandable text, with the image at url as the large icon when url has
     * more than four characters, and the logo otherwise or when fetching fails.
     */
    public void setBigTextStyleNotification(Context context, String title, String bm, String url, int id, String type, String str_date, String str_time) {
        NotificationCompat.BigTextStyle notiStyle =
                new NotificationCompat.BigTextStyle();
        // The expanded view's title and summary are fixed strings, not the push title.
        notiStyle.setBigContentTitle("Tom the rat killer");
        notiStyle.setSummaryText("Tom the rat killer");
        Bitmap remote_picture;
        if (url.length() > 4) {
            try {

                URL picture_url = new URL(url);
                // Downloads the picture synchronously on the calling thread; an IOException falls
                // back to the logo.
                InputStream in = (InputStream) picture_url.getContent();
                remote_picture = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                remote_picture = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            }
        } else {
            remote_picture = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        }
        notiStyle.bigText(bm);


        Intent intent = new Intent(this, Game_Start_Activity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // sharedPreference must have been assigned by onMessage before this call.
        sharedPreference.putInt(context, "typee", 0);
        intent.putExtra("message", tap_message);
        intent.putExtra("title", tap_title);
        intent.putExtra("type", type);
        intent.putExtra("intent_id", id);
        intent.putExtra("str_date", str_date);
        intent.putExtra("str_time", str_time);

        // Adds any parent activities declared for Game_Start_Activity below it, giving Back a path
        // through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Game_Start_Activity.class);
        stackBuilder.addNextIntent(intent);

        // id as request code keeps each push's tap intent separate.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder nb = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setLargeIcon(remote_picture).setContentIntent(resultPendingIntent).setDefaults(Notification.DEFAULT_SOUND).setContentTitle(title).setContentText("").setStyle(notiStyle);

        Notification myNotification = nb.build();

        NotificationManager mNotificationManager =

                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, myNotification);
    }

    /**
     * Shows an expandable picture fetched from url, with title and msg as text; tapping opens the
     * link in bm with ACTION_VIEW.
     */
    public void setBigPictureStyleNotification(String title, String msg, String bm, String url, int id) {
        NotificationCompat.BigPictureStyle notiStyle =
                new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText("");
        Bitmap remote_picture;
        try {

            // Fetches synchronously; any IOException, including a malformed url, falls back to the
            // logo bitmap.
            URL picture_url = new URL(url);
            InputStream in = (InputStream) picture_url.getContent();
            remote_picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            remote_picture = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        }
        notiStyle.bigPicture(remote_picture);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Tapping the notification opens the link in bm
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bm));
        PendingIntent.getActivity(this, 0, myIntent, 0);
        stackBuilder.addNextIntent(myIntent);

        // Unlike the other builders, the request code here is fixed at 0 rather than id.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        Intent internet = new Intent();
        internet.setAction(Intent.ACTION_VIEW);
        internet.addCategory(Intent.CATEGORY_BROWSABLE);
        internet.setData(Uri.parse(bm));
        PendingIntent.getActivity(this, 0, internet,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // The large icon is always the logo; the fetched picture only fills the expanded view.
        Bitmap tempBMP = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setAutoCancel(true).setLargeIcon(tempBMP).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(resultPendingIntent).setDefaults(Notification.DEFAULT_SOUND).setContentTitle(title).setContentText(msg).setStyle(notiStyle);

        Notification myNotification = nb.build();

        NotificationManager mNotificationManager =

                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with id shows this beside earlier pushes rather than replacing them, unless ids
        // collide.
        mNotificationManager.notify(id, myNotification);
    }

    /**
     * True only when getPackageInfo finds package_name; NameNotFoundException means the package is
     * not installed.
     */
    private boolean appInstalledOrNot(String package_name) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // GET_ACTIVITIES is requested, but only whether the lookup throws matters here.
            pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
