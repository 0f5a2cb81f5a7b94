/*
 * Keeps an in-memory SQLite table of images that tests fill through add() and that the app reads
 * back through the content resolver. onCreate builds the table, insert stores a row and returns
 * the URI with the new row id, query passes projection, selection and order straight to SQLite,
 * and shutdown closes the database.
 */
package com.peltania.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.lormeza.neon.photo.editor.TestSupport;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The device's MediaStore for the tests: an in-memory table of images behind the "media" authority, so rows
 * inserted through the ContentResolver are what the app's queries read (selection and order applied).
 */
public class MediaStoreProvider extends TestSupport.FakeProvider {

    /**
     * Open from onCreate until shutdown, and insert and query both use it, so neither works before
     * onCreate has run.
     */
    private SQLiteDatabase db;

    /** Indexes an image file under the album bucketId, named bucketName. */
    public static void add(File file, String bucketId, String bucketName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucketName);
        // DATE_TAKEN holds the file's modification time in milliseconds, so ordering by it follows
        // the order in which the files were written.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLite open a database with no file behind it, so each new provider
        // starts with an empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + MediaStore.Images.ImageColumns._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Images.ImageColumns.DATA + " TEXT, " + MediaStore.Images.ImageColumns.BUCKET_ID + " TEXT, "
                + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.ImageColumns.DATE_TAKEN + " INTEGER)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row's id, or -1 if the insert failed, and that id is appended
        // to the URI the caller passed.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Grouping and having are always null, so only projection, selection, arguments and order
        // reach SQLite.
        return db.query("images", projection, selection, args, null, null, order);
    }
}
