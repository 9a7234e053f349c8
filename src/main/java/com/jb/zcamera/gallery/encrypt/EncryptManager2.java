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

    private static EncryptManager2 sInstance;

    public static synchronized EncryptManager2 getInstance() {
        if (sInstance == null) {
            sInstance = new EncryptManager2();
        }
        return sInstance;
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
}
