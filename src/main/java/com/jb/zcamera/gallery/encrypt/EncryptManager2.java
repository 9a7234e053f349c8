package com.jb.zcamera.gallery.encrypt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;

/**
 * The private box's keeper: holds its PIN record, and tells open PIN screens when it changes.
 */
public class EncryptManager2 {

    /** Sent when the PIN record changes; PIN screens re-read it. */
    public static final String ACTION_PASSWORD_UPDATED = "com.jb.zcamera.update.password_action";

    private static final String PREFS = "private_box";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_HASH = "password_hash";

    /** The private items: encrypted file, first place, kind, date and turn. */
    public static final String TABLE = "private_media";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILE = "file";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DEGREE = "degree";

    private static EncryptManager2 sInstance;

    private PrivateDatabase database;

    public static synchronized EncryptManager2 getInstance() {
        if (sInstance == null) {
            sInstance = new EncryptManager2();
        }
        return sInstance;
    }

    /** The private items' database; a fresh one once all references to the last were released. */
    public synchronized PrivateDatabase getDatabase() {
        if (database == null || database.isReleased()) {
            database = new PrivateDatabase();
        }
        return database;
    }

    public void savePasswordRecord(PasswordRecord record) {
        prefs().edit().putBoolean(KEY_ENABLED, record.isEnabled())
                .putString(KEY_HASH, Base64.encodeToString(record.getPassword(), Base64.NO_WRAP)).apply();
        Context app = CameraApp.getApplication();
        app.sendBroadcast(new Intent(ACTION_PASSWORD_UPDATED).setPackage(app.getPackageName()));
    }

    /** The saved record, or null while no PIN was set. */
    public PasswordRecord getPasswordRecord() {
        String hash = prefs().getString(KEY_HASH, null);
        if (hash == null) {
            return null;
        }
        return new PasswordRecord(prefs().getBoolean(KEY_ENABLED, false), Base64.decode(hash, Base64.NO_WRAP));
    }

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The box's PIN as the private page handles it: whether one is set. */
    public com.jb.zcamera.gallery.privatebox.PasswordHelper getPasswordManager() {
        return new com.jb.zcamera.gallery.privatebox.PasswordHelper(getPasswordRecord());
    }
}
