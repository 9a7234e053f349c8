package com.jb.zcamera.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts other apps' screens.
 */
public class ActivityUtil {

    /** The request code of a picture picked from the gallery. */
    public static final int REQUEST_GALLERY = 3021;

    /** Lets the user pick a picture; the result comes with {@link #REQUEST_GALLERY}. */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Lets the user pick a picture; its content Uri comes back as the result's data with {@code requestCode}. */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Goes back to the app's main (camera) screen, closing the screens above it, so it is built
     * anew with the current theme.
     */
    public static void backToMain(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.jb.zcamera.camera.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // The main screen is not registered: the theme still takes effect on the next start.
        }
        activity.finish();
    }

    /**
     * Opens the camera with a downloaded filter chosen: its package and name go along as
     * "extra_package_name" and "extra_name".
     */
    public static void startFilterPage(Activity activity, boolean newTask, String packageName, String name) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.jb.zcamera.camera.MainActivity");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_name", name);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // The camera screen is not registered: the filter is still installed.
        }
    }

    /** The collage entry: pictures are picked in the app's gallery, which then opens the collage. */
    public static void startCollage(Activity activity) {
        Intent intent = new Intent("com.jb.zcamera.action.SELECT_IMAGE_TO_COLLAGE");
        intent.setClassName(activity, "com.jb.zcamera.gallery.common.GalleryActivity");
        intent.setType("image/*");
        activity.startActivity(intent);
    }

    /** The edit entry: a picture is picked in the app's gallery, which then opens the editor. */
    public static void startEdit(android.content.Context context) {
        Intent intent = new Intent("com.jb.zcamera.action.PICK_TO_EDIT");
        intent.setClassName(context, "com.jb.zcamera.gallery.common.GalleryActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A filter or PiP template applied from a details page opened by a notification (no screen
     * waits for its result): the camera opens with it, as "extra_name", "extra_package_name" and
     * "extra_return_type" (4 a PiP template, 0 a filter).
     */
    public static void notifyResult(Activity activity, boolean isPip, String packageName, String name) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.jb.zcamera.camera.MainActivity");
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_return_type", isPip ? 4 : 0);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // The camera screen is not registered: the item is still applied next time.
        }
    }

    /**
     * Lets the user pick one picture in the app's gallery; it comes back under "images" as a
     * BitmapBean with {@code requestCode}.
     */
    public static void startPickImageForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setClassName(activity, "com.jb.zcamera.gallery.common.GalleryActivity");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the camera with the sticker pack's stickers to add. */
    public static void openSticker(Activity activity, String packageName) {
        com.jb.zcamera.camera.MainActivity.startMainActivityGoToAddEmojiNewIntent(activity, packageName);
    }

    /**
     * Starts the installed app of the package; a package with no launcher screen (a sticker pack
     * downloaded in the app) opens in the camera's stickers as {@link #openSticker} does.
     */
    public static void launchApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            openSticker(activity, packageName);
        }
    }

    /**
     * Lets the user pick a photo in the app's gallery to edit and then publish in the topic
     * ("com.jb.zcamera.extra.TOPIC_ID").
     */
    public static void openTopicPhoto(android.content.Context context, int topicId) {
        Intent intent = new Intent("com.jb.zcamera.action.PICK_TO_EDIT_AND_PUBLISH");
        intent.setClassName(context, "com.jb.zcamera.gallery.common.GalleryActivity");
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the camera to take a photo that is edited and then published in the topic; a
     * functionId other than -1 opens the editor on that function (a topic banner's action).
     */
    public static void openTopicCamera(Activity activity, boolean newTask, int topicId, int functionId) {
        Intent intent = new Intent("com.jb.zcamera.action.CAPTURE_TO_EDIT_AND_PUBLISH");
        intent.setClassName(activity, "com.jb.zcamera.camera.MainActivity");
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        if (functionId != -1) {
            intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", functionId);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
}
