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

    private ShareImageDialog shareDialog;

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
