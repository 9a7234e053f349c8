package com.jb.zcamera.gallery.other;

import com.jb.zcamera.gallery.common.SelectionController;

/**
 * The other-folders page's selection: its folder list can be checked as a whole (for delete)
 * as well as the items of an open folder.
 */
public class OtherPageController {

    private final SelectionController selection;

    public OtherPageController(SelectionController selection) {
        this.selection = selection;
    }

    public void setCheckMode(boolean checkMode) {
        selection.setCheckMode(checkMode);
    }
}
