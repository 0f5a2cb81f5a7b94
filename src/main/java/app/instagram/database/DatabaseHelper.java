/*
 * Keeps saved posts in one SQLite table keyed by the post's path. addPost writes a row, replaces
 * any row with the same key and stamps the current time. getAllPosts reads every row back into
 * DownloadItem objects, ordered by that stamp, and deletePost removes one row by key. A post's
 * media list is stored as Gson JSON in the items column and parsed back with a TypeToken for
 * ArrayList of MediaItem.
 */
package app.instagram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model2.DownloadItem;
import app.model2.MediaItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The saved Instagram posts. Table posts holds one row per post; its id is the post's path
 * (DownloadItem.getPath()), and items holds the post's media as JSON.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "instagram_saver.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_POSTS = "posts";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE posts (id TEXT PRIMARY KEY, title TEXT, url TEXT, thumbnail TEXT, items TEXT, created INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every saved post and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS posts");
        onCreate(db);
    }

    /**
     * Stores the post, replacing a row with the same id.
     */
    public long addPost(DownloadItem post) {
        ContentValues values = new ContentValues();
        values.put("id", post.getPath());
        values.put("title", post.getTitle());
        values.put("url", post.getUrl());
        values.put("thumbnail", post.getThumbnail());
        values.put("items", new Gson().toJson(post.getItems()));
        // created is rewritten on replace, so a post that is saved again moves to the top of
        // getAllPosts.
        values.put("created", System.currentTimeMillis());
        return getWritableDatabase().insertWithOnConflict(TABLE_POSTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All saved posts, newest first.
     */
    public ArrayList<DownloadItem> getAllPosts() {
        ArrayList<DownloadItem> posts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_POSTS, new String[]{"id", "title", "url", "thumbnail", "items"},
                null, null, null, null, "created DESC");
        try {
            while (cursor.moveToNext()) {
                DownloadItem post = new DownloadItem();
                post.setPath(cursor.getString(0));
                post.setTitle(cursor.getString(1));
                post.setUrl(cursor.getString(2));
                post.setThumbnail(cursor.getString(3));
                // Column indices follow the projection order above. A null items column parses to
                // null, which is handled next.
                ArrayList<MediaItem> items = new Gson().fromJson(cursor.getString(4), new TypeToken<ArrayList<MediaItem>>() {
                }.getType());
                // This keeps items from ever being null on a returned post.
                post.setItems(items != null ? items : new ArrayList<MediaItem>());
                posts.add(post);
            }
        } finally {
            cursor.close();
        }
        return posts;
    }

    public int deletePost(String id) {
        // Returns the number of rows removed: 1 when the id existed and 0 otherwise, since id is
        // the primary key.
        return getWritableDatabase().delete(TABLE_POSTS, "id = ?", new String[]{id});
    }
}
