package com.jb.zcamera.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.shareimage.ShareAdManager;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.jb.zcamera.theme.CustomThemeActivity;

import java.util.ArrayList;

/**
 * The photo preview: hosts the pager of pictures and videos (from the camera, the gallery, the
 * private box, a folder, or one item from outside) and, when started after a save to share the
 * picture, opens the share sheet over it (and the full-screen ad the save loaded over both).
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
    private ImagePreviewView previewView;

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
        boolean isPrivate = intent.getBooleanExtra(EXTRA_PRIVATE, false) || intent.getBooleanExtra("extra_private", false);
        int position = intent.getIntExtra("position", 0);
        Uri uri = intent.getData();
        BitmapBean bean = null;
        if (entrance == ENTRANCE_OTHER) {
            bean = uri == null ? null : ImageUtils.getBitmapBean(this, uri);
            if (bean == null) {
                finish();
                return;
            }
        }
        if (entrance == ENTRANCE_CAMERA) {
            previewView = new ImagePreviewView(this, false, 0);
        } else if (entrance == ENTRANCE_PRIVATE || entrance == ENTRANCE_FOLDER) {
            previewView = new ImagePreviewView(this, false, position, isPrivate, entrance == ENTRANCE_FOLDER);
        } else if (isViewAndShare) {
            // the picture just saved is the newest of the save folder or of the box
            previewView = new ImagePreviewView(this, false, 0, isPrivate, false);
        } else {
            previewView = new ImagePreviewView(this, false, false, false, false);
            if (entrance == ENTRANCE_GALLERY) {
                loadGallery(position);
            } else {
                ArrayList<BitmapBean> list = new ArrayList<BitmapBean>();
                list.add(bean);
                previewView.setData(list);
            }
        }
        setContentView(previewView);
        if (isViewAndShare) {
            showShareDialog(null, bean, isPrivate);
            // The full-screen ad the saving screen loaded shows over the sheet, once.
            if (AdSwitch.isEnabled() && ShareAdManager.getInstance().hasAdLoaded()) {
                ShareAdManager.getInstance().showAd(this);
            }
        }
    }

    /** The gallery's list, as its page shows it, handed to the preview at {@code position}. */
    private void loadGallery(final int position) {
        new AsyncTask<Void, Void, ArrayList<BitmapBean>>() {
            @Override
            protected ArrayList<BitmapBean> doInBackground(Void... params) {
                return ImageUtils.getAllBitmapBeans(getApplicationContext());
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> list) {
                if (!isFinishing()) {
                    previewView.setData(list, position, 0, 0);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (previewView != null) {
            previewView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (previewView != null) {
            previewView.onStop();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return previewView != null && previewView.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * The editor's saved picture (requests 256 and 258) joins the preview at the front; back
     * from the gallery (257) the save folder is read again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (previewView == null || previewView.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if ((requestCode == 256 || requestCode == 258) && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            previewView.addUri(data.getData());
        } else if (requestCode == 257 && !previewView.getIsPrivate()) {
            previewView.gettingData(previewView.mLastPosition, true);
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
        if (previewView != null) {
            previewView.onDestroy();
        }
        super.onDestroy();
    }
}
