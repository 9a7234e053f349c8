/*
 * Plays the media provider for tests by keeping one SQLite table in memory, so the app's media
 * queries and edits run against files the test added. register installs a new instance under
 * MediaStore's authority, and add then inserts rows through the application's ContentResolver.
 * insert fills in the derived columns (media type, date added, bucket). query, update and delete
 * each act on a single row when the address ends in an id, and on the caller's selection
 * otherwise. Image and video addresses share the one table, and the media_type column is what
 * tells the two apart.
 */
package com.jb.zcamera.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side: Robolectric has no media provider, so this one answers MediaStore's authority from an
 * in-memory table of the files a test added (or the app saved).
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Created in onCreate and kept for the provider's lifetime, so rows survive only as long as
     * this instance does.
     */
    private SQLiteDatabase db;

    /** Registers a fresh, empty media store. */
    public static void register() {
        // Robolectric builds the provider, calls onCreate and binds it to the authority, which
        // gives the test an empty table each time this runs.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Adds {@code file} as a picture (or a video by its name) and returns its address. */
    public static Uri add(File file) {
        // The match is case-sensitive, so "clip.mp4" is stored as a video under the Video address
        // while "clip.MP4" and "a.jpg" are stored as images.
        boolean video = file.getName().endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        return RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLite open an in-memory database that disappears with the provider.
        db = SQLiteDatabase.create(null);
        // The columns mirror the MediaStore names the app reads, and orientation defaults to 0
        // because add never sets it.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, date_added INTEGER, media_type INTEGER, orientation INTEGER DEFAULT 0,"
                + " width INTEGER, height INTEGER, _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        return true;
    }

    /** The row of an address that ends in its id, else null (the whole table). */
    private static String idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment counts, so ".../images/media/5" yields "5" while
        // ".../images/media" yields null.
        return last != null && last.matches("\\d+") ? last : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String id = idOf(uri);
        if (id != null) {
            // With an id in the address, the caller's selection and sort order are ignored and at
            // most one row comes back.
            return db.query("files", projection, "_id=?", new String[]{id}, null, null, null);
        }
        // Without an id, rows of both media types are returned, whichever media address was used.
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The copy gets the derived columns, and the caller's values are left unchanged.
        ContentValues row = new ContentValues(values);
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        // A missing MIME type, or one that does not start with "video", is stored as an image.
        row.put("media_type", mime != null && mime.startsWith("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // A date the caller supplies is kept; otherwise the time is stored in seconds, as
        // MediaStore does, e.g. 1700000000123 ms becomes 1700000000.
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        // The DATA path is required here, because the bucket is taken from the file's parent
        // directory.
        File parent = new File(values.getAsString(MediaStore.MediaColumns.DATA)).getParentFile();
        // The path is lower-cased before hashing, so "/sdcard/Trips" and "/sdcard/trips" get the
        // same bucket_id, and the photos of one folder group together.
        row.put("bucket_id", parent.getPath().toLowerCase(Locale.US).hashCode());
        row.put("bucket_display_name", parent.getName());
        // The address the caller passed gets the new row id appended, e.g. the first insert into
        // an empty table returns ".../media/1".
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String id = idOf(uri);
        // Returns how many rows were removed, which is 0 when the id is not present.
        return id != null ? db.delete("files", "_id=?", new String[]{id}) : db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String id = idOf(uri);
        // Uses the same id-or-selection rule as query and delete, and returns the number of rows
        // changed.
        return id != null ? db.update("files", values, "_id=?", new String[]{id}) : db.update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
