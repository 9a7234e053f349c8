package com.jb.zcamera.imagefilter.filter;

/**
 * Stand-in for the OpenGL filter drawn from a store filter's code and parameters, animated while
 * updates are on.
 */
public class GPUImageDynamicFilter extends GPUImageLookupFilter implements IDynamicFilter {

    private final String param;
    private boolean updateOn = true;

    public GPUImageDynamicFilter(String code, String param) {
        super(code);
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    @Override
    public void setUpdateOn(boolean on) {
        updateOn = on;
    }

    public boolean isUpdateOn() {
        return updateOn;
    }
}
