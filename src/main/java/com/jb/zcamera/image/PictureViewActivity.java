package com.jb.zcamera.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.jb.zcamera.image.shareimage.BitmapCallback;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

/**
 * Shows a picture just saved and, when started to share it, opens the share sheet over it.
 */
public class PictureViewActivity extends CustomThemeActivity {

    private static final String EXTRA_START_SHARE = "com.jb.zcamera.extra.START_SHARE";
    private static final String EXTRA_PRIVATE = "com.jb.zcamera.extra.PRIVATE";

    /** The result extra telling the opener what the preview changed (a setIsNeedRefresh code). */
    public static final String EXTRA_REFRESH = "com.jb.zcamera.extra.REFRESH";

    /** The screen's size in pixels, for sizing placeholders. */
    public static int SCREEN_WIDTH = ImageUtils.screenWidth;
    public static int SCREEN_HEIGHT = ImageUtils.screenHeight;

    /** Entrances: outside the app's lists or after a save, the camera, the gallery, the private box, a folder. */
    public static final int ENTRANCE_OTHER = 0;
    public static final int ENTRANCE_CAMERA = 1;
    public static final int ENTRANCE_GALLERY = 2;
    public static final int ENTRANCE_PRIVATE = 3;
    public static final int ENTRANCE_FOLDER = 4;

    private ShareImageDialog shareDialog;
    private int entrance;
    private boolean isViewAndShare;

    /** Shows the picture at {@code uri} (a private one if {@code isPrivate}) with the share sheet open. */
    public static void startPictureViewActivityAndStartShare(Activity activity, boolean isPrivate, Uri uri) {
        Intent intent = new Intent(activity, PictureViewActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_START_SHARE, true);
        intent.putExtra(EXTRA_PRIVATE, isPrivate);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        Intent intent = getIntent();
        isViewAndShare = intent.getBooleanExtra(EXTRA_START_SHARE, false);
        if (isViewAndShare) {
            entrance = ENTRANCE_OTHER;
        } else if (intent.hasExtra("position")) {
            entrance = intent.getBooleanExtra("extra_private", false) ? ENTRANCE_PRIVATE
                    : intent.getStringExtra("bucket_id") != null ? ENTRANCE_FOLDER : ENTRANCE_GALLERY;
        } else {
            entrance = intent.getData() == null ? ENTRANCE_CAMERA : ENTRANCE_OTHER;
        }
        setContentView(R.layout.picture_view);
        Uri uri = getIntent().getData();
        BitmapBean bean = uri == null ? null : ImageUtils.getBitmapBean(this, uri);
        if (bean == null) {
            finish();
            return;
        }
        boolean isPrivate = getIntent().getBooleanExtra(EXTRA_PRIVATE, false);
        if (!isPrivate) {
            final ImageView imageView = (ImageView) findViewById(R.id.picture_view_image);
            ImageProcessor.loadBitmap(bean.mPath, bean.mDegree, Math.max(ImageUtils.screenWidth, ImageUtils.screenHeight),
                    new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        }
        if (getIntent().getBooleanExtra(EXTRA_START_SHARE, false)) {
            showShareDialog(null, bean, isPrivate);
        }
    }

    /** One of the ENTRANCE_* values. */
    public int getEntrance() {
        return entrance;
    }

    /** Whether the screen shows a picture just saved, to share it. */
    public boolean getIsViewAndShare() {
        return isViewAndShare;
    }

    /** The opener must reload: {@code code} (put in the result) says what the preview changed. */
    public void setIsNeedRefresh(int code) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_REFRESH, code));
    }

    /** Closes without a result and without an animation. */
    public void finishWithNothing() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /** Opens the share sheet for the picture; {@code preview} may be null. */
    public void showShareDialog(Bitmap preview, BitmapBean bean, boolean isPrivate) {
        if (shareDialog == null) {
            shareDialog = new ShareImageDialog(this);
        }
        shareDialog.show2(preview, bean, isPrivate);
    }

    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            shareDialog.release();
        }
        super.onDestroy();
    }
}
