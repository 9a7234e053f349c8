package com.jb.zcamera.extra.module;

import com.jb.zcamera.extra.bean.StoreItem;

/**
 * One entry of the filter store's extra pages: a module (filters, stickers, themes, PiP
 * templates) in the list of modules, or a store item in a page of a module.
 */
public class ExtraItem {

    private final int moduleId;
    private final StoreItem storeItem;

    public ExtraItem(int moduleId) {
        this(moduleId, null);
    }

    public ExtraItem(int moduleId, StoreItem storeItem) {
        this.moduleId = moduleId;
        this.storeItem = storeItem;
    }

    public int getModuleId() {
        return moduleId;
    }

    /** The item of a module's page (a sticker pack, a theme or a PiP template). */
    public StoreItem getStoreItem() {
        return storeItem;
    }
}
