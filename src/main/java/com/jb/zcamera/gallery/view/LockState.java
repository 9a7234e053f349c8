package com.jb.zcamera.gallery.view;

import android.app.Activity;
import android.content.Intent;

import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;

/**
 * Whether the private box must ask for its PIN again: set once the screen went off or the app
 * left the foreground, cleared when the PIN was confirmed.
 */
public class LockState {

    /** The PIN must be confirmed before the private screens show anything. */
    public static volatile boolean needUnlock = false;

    /** The screen went off since the box was last opened. */
    public static volatile boolean screenOff = false;

    /** Marks {@code activity}'s private screens locked when the screen went off meanwhile. */
    public static void lockActivity(Activity activity) {
        if (screenOff) {
            screenOff = false;
            needUnlock = true;
        }
    }

    /** Asks for the PIN over {@code activity}. */
    public static void showUnlock(Activity activity) {
        PasswordRecord record = EncryptManager2.getInstance().getPasswordRecord();
        if (record == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.jb.zcamera.gallery.view.ConfirmPasswordActivity");
        intent.putExtra("password", record.getPassword());
        intent.putExtra("is_from_private_box", true);
        activity.startActivity(intent);
    }
}
