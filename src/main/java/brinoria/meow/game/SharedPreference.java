package brinoria.meow.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings and progress, all in one preferences file. Unset values read as 0, "" and
 * true.
 */
public class SharedPreference {
    static final String PREFS_NAME = "meow_prefs";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    // Switches such as "notiS_onoff" are on until something turns them off.
    public boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }
}
