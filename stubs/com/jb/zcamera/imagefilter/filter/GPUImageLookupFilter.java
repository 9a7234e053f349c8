package com.jb.zcamera.imagefilter.filter;

/**
 * Stand-in for the OpenGL colour-lookup filter (a built-in filter named by its code, mixed into
 * the picture at an intensity from 0 to 1); under the stand-in renderer it draws nothing.
 */
public class GPUImageLookupFilter extends GPUImageFilter {

    private final String code;
    private float intensity = 1.0f;

    public GPUImageLookupFilter(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
