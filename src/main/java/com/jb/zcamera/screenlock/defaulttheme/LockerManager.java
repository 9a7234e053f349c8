package com.jb.zcamera.screenlock.defaulttheme;

import android.content.Context;

import com.jb.zcamera.screenlock.engine.SubsPresenter;

/**
 * Knows the lock screen that is showing (its presenter), so the lock screen's views can unlock it.
 */
public class LockerManager {

    private static LockerManager sInstance;

    private SubsPresenter presenter;

    public static synchronized LockerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LockerManager();
        }
        return sInstance;
    }

    public void setPresenter(SubsPresenter presenter) {
        this.presenter = presenter;
    }

    /** Unlocks the showing lock screen; nothing when none shows. */
    public void unlock() {
        if (presenter != null) {
            presenter.unlock();
        }
    }

    /** The lock screen was torn down. */
    public void release() {
        presenter = null;
    }
}
