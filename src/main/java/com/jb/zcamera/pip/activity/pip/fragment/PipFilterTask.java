package com.jb.zcamera.pip.activity.pip.fragment;

import android.os.AsyncTask;

import com.jb.zcamera.pip.activity.pip.view.PipProcessView;
import com.jb.zcamera.pip.data.model.scene.PipSceneInfo;
import com.jb.zcamera.pip.process.effect.FilterTarget;

/**
 * Draws a PiP editor again once its surface has its size: the scene laid out for it, and the
 * background with its filter.
 */
public class PipFilterTask extends AsyncTask<PipSceneInfo, Void, PipSceneInfo> {

    private final PipProcessView view;

    public PipFilterTask(PipProcessView view) {
        this.view = view;
    }

    @Override
    protected PipSceneInfo doInBackground(PipSceneInfo... scenes) {
        return scenes.length > 0 ? scenes[0] : null;
    }

    @Override
    protected void onPostExecute(PipSceneInfo scene) {
        view.applyPipScene(scene);
        view.mImageGLSurfaceView.setFilterName(view.getFilterName(FilterTarget.BACKGROUND));
        view.mImageGLSurfaceView.setSourceBitmap(view.getBackEffectBitmap());
    }
}
