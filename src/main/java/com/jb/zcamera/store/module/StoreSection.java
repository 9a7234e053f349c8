package com.jb.zcamera.store.module;

/**
 * A section of a store category: a front-page row or a tab of the "more" page.
 */
public class StoreSection {

    private final int id;
    private final String name;
    private final String title;
    private final int position;
    private final StoreModule module;

    public StoreSection(int id, String name, String title, int position, StoreModule module) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.position = position;
        this.module = module;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public StoreModule getModule() {
        return module;
    }
}
