package com.jb.zcamera.pip.activity.pip.fragment;

/**
 * Told whether a PiP picture was written.
 */
public interface ProcessResultListener {

    void onSuccess();

    void onFailure();
}
