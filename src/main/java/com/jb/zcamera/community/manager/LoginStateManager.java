package com.jb.zcamera.community.manager;

import com.jb.zcamera.community.bean.CommunityVideoInfo;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.wecloudpush.PushMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The community's state on this device: the signed-in account (saved when the server accepts a
 * sign-in, under the keys CommunityUtils reads), the pushed messages with their read marks, and the
 * downloads of video posts by video id.
 */
public class LoginStateManager {

    private static LoginStateManager sInstance;

    private final ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
    private final HashMap<String, CommunityVideoInfo> videoInfos = new HashMap<String, CommunityVideoInfo>();

    public static synchronized LoginStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginStateManager();
        }
        return sInstance;
    }

    /** Saves the account the server returned for a sign-in. */
    public void saveAccount(UserProfile account) {
        ConfigPrefs.putString("community_account_id", account.getAccountId());
        ConfigPrefs.putString("community_display_name", account.getDisplayName());
        ConfigPrefs.putString("community_image_url", account.getImageUrl());
        ConfigPrefs.putString("community_image_local", account.getImageLocal());
        ConfigPrefs.putInt("community_sex", account.getSex());
        ConfigPrefs.putInt("community_login_type", account.getLoginType());
    }

    /** How the saved account signed in; 0 when none is saved. */
    public int getLoginType() {
        return ConfigPrefs.getInteger("community_login_type", 0).intValue();
    }

    /** The pushed messages, newest first. */
    public synchronized ArrayList<PushMessage> getMessages() {
        return new ArrayList<PushMessage>(messages);
    }

    /** Records a pushed message and sets the dots of the community's more menu and notices. */
    public synchronized void addMessage(PushMessage message) {
        messages.add(0, message);
        ConfigPrefs.putBoolean("community_red_icon_more", true);
        ConfigPrefs.putBoolean("community_red_icon_notice", true);
    }

    public synchronized void markAsRead(PushMessage message) {
        message.setReadStatus(1);
    }

    /** The download of a video post, or null when it has not started. */
    public synchronized CommunityVideoInfo getVideoInfo(String videoId) {
        return videoId == null ? null : videoInfos.get(videoId);
    }

    /** Records a video download under its video key. */
    public synchronized void putVideoInfo(String videoId, CommunityVideoInfo info) {
        videoInfos.put(videoId, info);
    }
}
