package com.facebook;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's profile of the signed-in account.
 */
public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }

    /** The account's picture, from the stand-in's own (loopback) service. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("http://127.0.0.1/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
