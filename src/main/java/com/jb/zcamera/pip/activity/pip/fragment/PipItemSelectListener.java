package com.jb.zcamera.pip.activity.pip.fragment;

import com.jb.zcamera.pip.data.model.scene.PipSceneInfo;

/**
 * Told of the PiP scene the user tapped.
 */
public interface PipItemSelectListener {

    void onPipItemSelected(PipSceneInfo sceneInfo);
}
