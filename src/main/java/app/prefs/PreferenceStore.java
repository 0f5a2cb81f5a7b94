/*
 * Wraps one private SharedPreferences file behind a lazily created singleton and offers string and
 * int writes that each commit straight away.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * Set by the first getInstance call and returned on every later call. The constructor is
     * public, so separate stores with other names can still be made directly.
     */
    public static PreferenceStore instance = null;
    public SharedPreferences preferences;

    public PreferenceStore(Context context, String storeName, int mode) {
        preferences = context.getSharedPreferences(storeName, mode);

    }

    /**
     * The first call fixes the store name "photo_frame_pref", private to the app. Later calls
     * return that same instance and ignore the context passed in.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context, "photo_frame_pref", Context.MODE_PRIVATE);
        }

        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is dropped, and 0 is
     * always returned.
     */
    public int putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
        return 0;
    }

    /**
     * Same synchronous commit as putString, but for an int value; it also always returns 0.
     */
    public int putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
        return 0;
    }

    /**
     * Does the same write as putString under another name.
     */
    public int saveString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
        return 0;
    }

    /**
     * Same write as putString, with no return value.
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
