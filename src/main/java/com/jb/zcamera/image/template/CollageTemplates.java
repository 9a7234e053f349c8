package com.jb.zcamera.image.template;

import com.jb.zcamera.image.collage.layout.CollageItem;

import java.util.ArrayList;

/**
 * The editor's mirror templates: cells that all show the one picture, some of them mirrored, so
 * the picture is reflected about the cells' borders. The first one is the default.
 */
public class CollageTemplates {

    private static final int H = CollageItem.MIRROR_HORIZONTAL;
    private static final int V = CollageItem.MIRROR_VERTICAL;

    public static final ArrayList<CollageItem> sTemplets = new ArrayList<CollageItem>();

    static {
        // left half reflected to the right, then the right half to the left
        sTemplets.add(new CollageItem(r(0, 0, 0.5F, 1), r(0.5F, 0, 1, 1)).setMirrors(0, H));
        sTemplets.add(new CollageItem(r(0, 0, 0.5F, 1), r(0.5F, 0, 1, 1)).setMirrors(H, 0));
        // top half reflected downwards, then the bottom half upwards
        sTemplets.add(new CollageItem(r(0, 0, 1, 0.5F), r(0, 0.5F, 1, 1)).setMirrors(0, V));
        sTemplets.add(new CollageItem(r(0, 0, 1, 0.5F), r(0, 0.5F, 1, 1)).setMirrors(V, 0));
        // four quarters reflected about both middles
        sTemplets.add(new CollageItem(r(0, 0, 0.5F, 0.5F), r(0.5F, 0, 1, 0.5F), r(0, 0.5F, 0.5F, 1),
                r(0.5F, 0.5F, 1, 1)).setMirrors(0, H, V, H | V));
        // diagonal halves, the lower one turned over
        sTemplets.add(new CollageItem(new float[]{0, 0, 1, 0, 0, 1}, new float[]{1, 0, 1, 1, 0, 1})
                .setMirrors(0, H | V));
    }

    /** A rectangle cell as a four-corner polygon, in fractions of the picture. */
    private static float[] r(float left, float top, float right, float bottom) {
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }
}
