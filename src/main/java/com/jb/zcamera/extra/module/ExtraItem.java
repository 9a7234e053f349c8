package com.jb.zcamera.extra.module;

/**
 * One module of the filter store's extra pages (filters, stickers, themes, PiP templates).
 */
public class ExtraItem {

    private final int moduleId;

    public ExtraItem(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
