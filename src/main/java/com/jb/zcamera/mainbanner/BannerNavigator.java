package com.jb.zcamera.mainbanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.jb.zcamera.background.pro.ProStatistics;

/**
 * Follows a banner's action: an editing function or a sticker on a photo picked in the app's
 * gallery, or a web address.
 */
public class BannerNavigator {

    /** Edit a picked photo with the function actionId. */
    public static final int TYPE_FUNCTION = 1;
    /** Put the sticker package actionParam on a picked photo. */
    public static final int TYPE_STICKER = 2;
    /** Open the address actionParam. */
    public static final int TYPE_LINK = 3;

    /** entrance tells where the banner was tapped (2: a topic page), for the statistics. */
    public static void open(Activity activity, int actionId, String actionParam, int entrance, int actionType) {
        ProStatistics.upload("banner_open", entrance, actionType, actionId);
        Intent intent;
        if (actionType == TYPE_FUNCTION) {
            intent = new Intent("com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT");
            intent.setClassName(activity, "com.jb.zcamera.gallery.common.GalleryActivity");
            intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", actionId);
        } else if (actionType == TYPE_STICKER) {
            intent = new Intent("com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT");
            intent.setClassName(activity, "com.jb.zcamera.gallery.common.GalleryActivity");
            intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", actionParam);
        } else if (actionType == TYPE_LINK && actionParam != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionParam));
        } else {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No screen takes the link: the banner does nothing.
        }
    }
}
