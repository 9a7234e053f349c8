package com.jb.zcamera.wecloudpush.core;

import android.app.Activity;
import android.content.Intent;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.wecloudpush.PushMessage;

/**
 * Handles the app being opened from one of its notifications (extra
 * {@value #EXTRA_WECLOUD_ENTER}): the opening is counted and the pushed message it carries (extra
 * {@value #EXTRA_PUSH_MESSAGE}) is recorded for the community's notices.
 */
public class WecloudPushManager {

    public static final String EXTRA_WECLOUD_ENTER = "extra_is_wecloud_enter";
    public static final String EXTRA_PUSH_MESSAGE = "extra_push_message";

    private static WecloudPushManager instance;

    public static synchronized WecloudPushManager getInstance() {
        if (instance == null) {
            instance = new WecloudPushManager();
        }
        return instance;
    }

    /** True when the intent came from a notification. */
    public boolean handleIntent(Activity activity, Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_WECLOUD_ENTER, false)) {
            return false;
        }
        ProStatistics.logEvent("push_enter");
        PushMessage message = (PushMessage) intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
        if (message != null) {
            LoginStateManager.getInstance().addMessage(message);
        }
        return true;
    }
}
