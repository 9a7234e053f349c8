package com.jb.zcamera.gallery.util;

/**
 * Told by a gallery page as its multi-selection changes.
 */
public interface SelectionListener {

    void onCheckModeChanged(boolean show);

    void onAllCheckedChanged(boolean show);

    void onVideoCheckedChanged(boolean differIsVideo, int num);

    void onCheckedCountChanged(boolean allDeselect, int num);
}
