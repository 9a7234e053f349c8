package com.jb.zcamera.pip.gpuimage.camera;

/**
 * Stand-in for the PiP camera's OpenGL skin filter (its strength from 0 to 1, and whether it is
 * inverted), which cannot run under a JVM test; it holds its settings only.
 */
public class PipGpuFilter {

    private float intensity = 1.0f;
    private boolean inverted;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
