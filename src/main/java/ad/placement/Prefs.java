/*
 * Wraps one SharedPreferences file behind a lazily created singleton. getInstance must run and
 * init must be called before the static put and get, because both read the instance's sp field.
 * Writes go through apply.
 */
package ad.placement;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key-value store, a SharedPreferences file opened in AppBase.initApp. put stores
 * by the value's runtime type; get reads by the type of the default and returns it when the key
 * is missing.
 */
public class Prefs {

    private static Prefs instance;
    private final Context context;
    private SharedPreferences sp;

    private Prefs(Context context) {
        this.context = context;
    }

    public static synchronized Prefs getInstance(Context context) {
        if (instance == null) {
            instance = new Prefs(context);
        }
        return instance;
    }

    public void init() {
        // Until this runs, sp is null and every put or get throws a NullPointerException.
        sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = instance.sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other value, null included, is stored as its String.valueOf text, so a null
            // value becomes the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while the new value is visible to get at once.
        editor.apply();
    }

    public static Object get(String key, Object def) {
        SharedPreferences sp = instance.sp;
        // A missing key returns def untouched. For example, get("expire_time", 0L) returns 0L
        // without calling getLong.
        if (!sp.contains(key)) {
            return def;
        }
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // A null default falls through to here, so stored strings are read with get(key, null).
        return sp.getString(key, def == null ? null : String.valueOf(def));
    }

    public static boolean getBoolean(String key, boolean def) {
        return (Boolean) get(key, def);
    }
}
