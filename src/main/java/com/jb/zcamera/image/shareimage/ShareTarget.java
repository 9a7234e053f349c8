package com.jb.zcamera.image.shareimage;

import android.net.Uri;

/**
 * A share begun for one preview page: the app and screen it went to and what was sent, kept so
 * the share can be tried again while the same page shows.
 */
public class ShareTarget {

    private final int position;
    private final Uri uri;
    private final String packageName;
    private final String activityName;
    private final String content;

    public ShareTarget(int position, Uri uri, String packageName, String activityName, String content) {
        this.position = position;
        this.uri = uri;
        this.packageName = packageName;
        this.activityName = activityName;
        this.content = content;
    }

    /** Whether the share was for the page at {@code position} showing {@code uri}. */
    public boolean matches(int position, Uri uri) {
        return this.position == position && (this.uri == null ? uri == null : this.uri.equals(uri));
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    /** The text sent along with the item. */
    public String getContent() {
        return content;
    }
}
