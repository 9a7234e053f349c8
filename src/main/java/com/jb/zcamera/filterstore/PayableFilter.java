package com.jb.zcamera.filterstore;

/**
 * A sub-module of the filter store's root module (its tabs: new filters, hot filters).
 */
public class PayableFilter {

    private final int moduleId;

    public PayableFilter(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
