package com.jb.zcamera.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.jb.zcamera.activity.FeedbackActivity;

/**
 * Opens the feedback screen.
 */
public class ConfigManager {

    private static ConfigManager sInstance;

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /** Opens the feedback screen from {@code activity}; {@code handler} is the caller's UI thread. */
    public void openFeedback(final Activity activity, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
            }
        });
    }
}
