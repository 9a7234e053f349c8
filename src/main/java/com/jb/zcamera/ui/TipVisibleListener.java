package com.jb.zcamera.ui;

/**
 * Told how a {@link TipCoverView} went away: by a tap on its clear area, or by a tap elsewhere.
 */
public interface TipVisibleListener {
    void onDismiss();

    void onClick();
}
