package com.jb.zcamera.extra.module;

import java.util.ArrayList;

/**
 * The filter store's extra pages as the server lists them: its modules in page order (filters,
 * stickers, themes, PiP templates).
 */
public class ExtraGroup {

    private final ArrayList<ExtraItem> items;

    public ExtraGroup(ArrayList<ExtraItem> items) {
        this.items = items;
    }

    public ArrayList<ExtraItem> getItems() {
        return items;
    }
}
