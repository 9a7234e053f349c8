package com.jb.zcamera.imagefilter.filter;

/**
 * Stand-in for the filter library's OpenGL white balance and tone curve filter (no GL under a
 * JVM test): keeps the temperature and curve strength it is given.
 */
public class GPUImageWhiteBalanceAndToneCurveFilter extends GPUImageFilter {

    private float temperature = 5000.0f;
    private float curve = 0.0f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setCurve(float curve) {
        this.curve = curve;
    }

    public float getCurve() {
        return curve;
    }
}
