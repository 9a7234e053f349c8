package com.jb.zcamera.ad;

/**
 * Which ad position a load is for: by default the lock screen's ad card.
 */
public class AdConfig {

    /** The ad module of the lock screen's card. */
    public static final int MODULE_LOCKER = 1472;

    private final int moduleId;

    public AdConfig() {
        this(MODULE_LOCKER);
    }

    public AdConfig(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
