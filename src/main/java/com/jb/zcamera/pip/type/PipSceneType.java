package com.jb.zcamera.pip.type;

/**
 * The kinds of PiP template.
 */
public enum PipSceneType {
    PIP_SCENE
}
