package com.jb.zcamera.pip.activity.pip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.jb.zcamera.pip.activity.PipProcessActivity;
import com.jb.zcamera.pip.activity.pip.fragment.PipCameraFragment;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.ActivityUtil;
import com.seals.camera360.selfie.beauty.R;

/**
 * The PiP camera: hosts {@link PipCameraFragment}, shows the loading view while a picture is
 * made, and keeps the photo (foreground) and its background for the PiP editor.
 */
public class PipRealTimeCameraActivity extends CustomThemeActivity {

    public static final String EXTRA_PACKAGE_NAME = "com.jb.zcamera.extra.PACKAGE_NAME";

    /** The PiP scene is dismissed (the plain camera shows). */
    public boolean pipDismissed;
    private PipCameraFragment cameraFragment;
    private Bitmap backEffectBitmap;
    private View loadingView;

    /** Opens the PiP camera on the scene of package {@code pipPkgName}. */
    public static void startWithPipPackName(Activity activity, String pipPkgName) {
        Intent intent = new Intent(activity, PipRealTimeCameraActivity.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, pipPkgName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_camera_activity);
        loadingView = findViewById(R.id.pip_loading);
        if (savedInstanceState == null) {
            PipCameraFragment fragment = new PipCameraFragment();
            fragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.pip_camera_container, fragment).commitNow();
        }
    }

    public void setCameraFragment(PipCameraFragment fragment) {
        cameraFragment = fragment;
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** The photo: the PiP editor finds it in {@link PipBitmapCache}. */
    public void setPipForeBitmap(Bitmap bitmap) {
        PipBitmapCache.getInstance().putBitmap(PipConstants.FORE_BITMAP_KEY, bitmap);
    }

    public void setBackEffectBitmap(Bitmap bitmap) {
        backEffectBitmap = bitmap;
    }

    public Bitmap getBackEffectBitmap() {
        return backEffectBitmap;
    }

    /** A picked picture and its background are ready: the PiP editor takes them from here. */
    public void onBackEffectReady() {
        Intent intent = new Intent(this, PipProcessActivity.class);
        intent.putExtra("Entrance", 1);
        startActivity(intent);
    }

    public void exit() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery is opened by the activity, so its result is handed to the fragment here.
        if (requestCode == ActivityUtil.REQUEST_GALLERY && cameraFragment != null) {
            cameraFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onThemeChanged() {
        if (cameraFragment != null) {
            cameraFragment.refreshTheme();
        }
    }

    @Override
    public void onColorChanged() {
        if (cameraFragment != null) {
            cameraFragment.refreshThemeColor();
        }
    }
}
