package com.jb.zcamera.store.view.item;

import com.jb.zcamera.store.module.StoreSection;

/**
 * The header of a section in a store list: its title and the "more" button.
 */
public class StoreHeaderItem extends StoreItem2 {

    private StoreSection section;

    public StoreSection getSection() {
        return section;
    }

    public void setSection(StoreSection section) {
        this.section = section;
    }

    /** The section the header shows. */
    public StoreSection getCategory() {
        return section;
    }
}
