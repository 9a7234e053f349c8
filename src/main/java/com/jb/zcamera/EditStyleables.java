package com.jb.zcamera;

import com.seals.camera360.selfie.beauty.R;

/**
 * The attribute sets the editor's views read from their layouts.
 */
public class EditStyleables {

    public static class StyleableIds {
        /** Index 0: the bar's style (1 camera, 2 editor, 3 editor from another app, 4 PiP). */
        public static final int[] FilterBarView = R.styleable.FilterBarView;
    }
}
