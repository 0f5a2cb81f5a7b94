package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public static PreferenceStore instance = null;
    public SharedPreferences preferences;

    public PreferenceStore(Context context, String storeName, int returnType) {
        preferences = context.getSharedPreferences(storeName, returnType);

    }

    /**
     * The first call fixes the store name "photo_frame_pref" with mode 0. Later calls return that
     * same instance and ignore the context passed in.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context, "photo_frame_pref", 0);
        }

        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Writes synchronously through commit. It always returns 0, whatever commit reports.
     */
    public int putString(String key, String putVal) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, putVal);
        edit.commit();
        return 0;
    }

    public int putInt(String key, int putVal) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, putVal);
        edit.commit();
        return 0;
    }

    public int saveString(String key, String putVal) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, putVal);
        edit.commit();
        return 0;
    }

    public void setString(String key, String putVal) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, putVal);
        edit.commit();
    }
}
