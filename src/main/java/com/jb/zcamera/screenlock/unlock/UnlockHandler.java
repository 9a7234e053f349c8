package com.jb.zcamera.screenlock.unlock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Ends the lock screen its host activity shows: a plain unlock closes it; unlocking to the camera
 * or to the phone opens that app first.
 */
public class UnlockHandler {

    private final Activity host;

    public UnlockHandler(Activity host) {
        this.host = host;
    }

    public void handleUnlock() {
        host.finish();
    }

    public void handleUnlockToCamera(boolean isSecure) {
        open(new Intent(isSecure ? MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE
                : MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        handleUnlock();
    }

    public void handleUnlockToCall(boolean numberNull) {
        open(new Intent(Intent.ACTION_DIAL));
        handleUnlock();
    }

    private void open(Intent intent) {
        try {
            host.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no such app: the unlock alone
        }
    }
}
