package com.jb.zcamera.extra.module;

import com.jb.zcamera.extra.bean.ExtraBean;

/**
 * One entry of the filter store's extra pages: a module (filters, stickers, themes, PiP templates)
 * in the list of modules, or a store item in a module's page.
 */
public class ExtraItem {

    private final int moduleId;
    private final ExtraBean storeItem;

    public ExtraItem(int moduleId) {
        this.moduleId = moduleId;
        this.storeItem = null;
    }

    public ExtraItem(int moduleId, ExtraBean storeItem) {
        this.moduleId = moduleId;
        this.storeItem = storeItem;
    }

    public int getModuleId() {
        return moduleId;
    }

    /** The sticker pack, theme or PiP template of a module page's entry. */
    public ExtraBean getStoreItem() {
        return storeItem;
    }
}
