/*
 * Caches server list JSON as strings in a private SharedPreferences file and turns the cached text
 * into model lists. Each parser starts from an empty list and returns it as it is for null input.
 * On a JSON error, a parser prints the stack trace and returns whatever entries it parsed before
 * the error. parseItems also sets each item's local file path inside the folder that getStorageDir
 * creates.
 */
package app.photo.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.BgItem;

import com.lormeza.neon.photo.editor.model.DripTheme;
import com.lormeza.neon.photo.editor.model.FrameCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Key to JSON text cache of the category, theme and frame lists fetched from the server, kept in
 * the SharedPreferences file "category_storage". A key never written reads as null.
 */
public class CategoryStorage {

    public static final String STORE_NAME = "category_storage";

    public static SharedPreferences store(Context context) {
        // Going through the application context gives every caller the same preferences file,
        // whatever context it holds.
        return context.getApplicationContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static String loadJson(Context context, String key) {
        // A null context or key reads as missing instead of throwing.
        if (context == null || key == null) {
            return null;
        }
        return store(context).getString(key, null);
    }

    public static void saveJson(Context context, String json, String key) {
        if (context == null || key == null) {
            return;
        }
        // commit writes synchronously, and its result is ignored. A null json removes the key, so
        // loadJson then returns null.
        store(context).edit().putString(key, json).commit();
    }

    /**
     * Reads a cached category array. Entries are either {"Id","Cat_Name"} (drip themes) or
     * {"FrameCategory_Id","Category_Name"} (frames and backgrounds).
     */
    public static ArrayList<FrameCategory> parseFrameCategories(String json) {
        ArrayList<FrameCategory> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                FrameCategory category = new FrameCategory();
                // An entry with Id is read with getInt, which throws on a non-numeric value and
                // ends the parse there. Otherwise optInt gives 0 when FrameCategory_Id is missing.
                if (obj.has("Id")) {
                    category.setId(obj.getInt("Id"));
                } else {
                    category.setId(obj.optInt("FrameCategory_Id"));
                }
                if (obj.has("Cat_Name")) {
                    category.setCat_Name(obj.getString("Cat_Name"));
                } else {
                    // optString falls back to a non-null default, so the name is never null here.
                    category.setCat_Name(obj.optString("Category_Name"));
                }
                list.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads a cached theme array of {"Thumnail_Small","Thumnail_Big","Theme_Bundle","Theme_Name",
     * "Zip_Location"}.
     */
    public static ArrayList<DripTheme> parseDripThemes(String json) {
        ArrayList<DripTheme> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                DripTheme theme = new DripTheme();
                // The null fallback keeps a missing key null rather than empty. The small
                // thumbnail goes to the theme thumbnail, and the big one goes to mThumbPipPath.
                theme.setthemeThumbnail(obj.optString("Thumnail_Small", null));
                theme.setThemeBundle(obj.optString("Theme_Bundle", null));
                theme.setThemeName(obj.optString("Theme_Name", null));
                theme.setZipFileLocationDrip(obj.optString("Zip_Location", null));
                theme.setmThumbPipPath(obj.optString("Thumnail_Big", null));
                list.add(theme);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads a cached frame/background array of {"Child_Frame_Category_Id","FrameCategory_Id",
     * "Status","Img_name","thumbnail_img","Img_full_url","IsHorizontal"}. Each item's local path is
     * getStorageDir()/Img_name.png, where the download puts it.
     */
    public static ArrayList<BgItem> parseItems(String json) {
        ArrayList<BgItem> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        // Read once before the loop, which also creates the folder even when the array turns out
        // empty or malformed.
        String dir = getStorageDir();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                BgItem item = new BgItem();
                item.setChildFrameCategoryId(obj.optInt("Child_Frame_Category_Id"));
                item.setFrameCategoryId(obj.optString("FrameCategory_Id", null));
                item.setStatus(obj.optString("Status", null));
                item.setFileName(obj.optString("Img_name", null));
                item.setThumbnailUrl(obj.optString("thumbnail_img", null));
                item.setUrl(obj.optString("Img_full_url", null));
                item.setIsHorizontal(obj.optString("IsHorizontal", null));
                // For example, an Img_name of frame12 gives dir/frame12.png, the same path the
                // download writes to.
                item.setLocalPath(dir + "/" + item.getFileName() + ".png");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Folder the downloaded frame and background images are kept in (created when missing).
     */
    public static String getStorageDir() {
        // The folder sits under ImageUtils.appDir, and its name starts with a dot, as hidden
        // folders do.
        File dir = new File(ImageUtils.appDir, ".frames");
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
