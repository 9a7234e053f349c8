package com.jb.zcamera.store.module;

/**
 * The store module a section opens ("more" of a front-page section).
 */
public class StoreModule {

    private final String id;

    public StoreModule(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
