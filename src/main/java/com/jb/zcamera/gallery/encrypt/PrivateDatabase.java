package com.jb.zcamera.gallery.encrypt;

import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The private box's item database, kept with its files in {@link EncryptManager#DATA_PATH}.
 * Releasing the last reference closes the file, so that a restore can replace it.
 */
public class PrivateDatabase extends SQLiteClosable {

    private SQLiteDatabase database;
    private boolean released;

    /** The open database, created with its table on first use. */
    public synchronized SQLiteDatabase getWritable() {
        if (database == null || !database.isOpen()) {
            File dir = new File(EncryptManager.DATA_PATH);
            dir.mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(new File(dir, "private.db"), null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + EncryptManager2.TABLE + " ("
                    + EncryptManager2.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + EncryptManager2.COLUMN_FILE + " TEXT UNIQUE, "
                    + EncryptManager2.COLUMN_SOURCE + " TEXT, "
                    + EncryptManager2.COLUMN_TYPE + " INTEGER, "
                    + EncryptManager2.COLUMN_DATE + " INTEGER, "
                    + EncryptManager2.COLUMN_DEGREE + " INTEGER)");
        }
        return database;
    }

    boolean isReleased() {
        return released;
    }

    @Override
    protected synchronized void onAllReferencesReleased() {
        released = true;
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
