package com.jb.zcamera.ad.wrapper;

/**
 * What the app keeps with a loaded ad: when it loaded and whether it was shown or clicked. An
 * ad older than {@link #EXPIRE_TIME} is stale and is not shown any more.
 */
public abstract class AdWrapper {

    /** How long a loaded ad stays usable: one hour. */
    public static final long EXPIRE_TIME = 60 * 60 * 1000L;

    private final long loadTime = System.currentTimeMillis();
    private boolean shown;
    private boolean clicked;

    public boolean isExpired() {
        return System.currentTimeMillis() - loadTime > EXPIRE_TIME;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
