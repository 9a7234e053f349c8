package com.jb.zcamera.image.collage.util;

/**
 * The shapes a classic collage can take.
 */
public class CollageRatioHolder {

    /** A collage shape: its width over its height. */
    public enum CollageMode {
        RATIO_1_1(1F),
        RATIO_4_3(4F / 3),
        RATIO_3_4(3F / 4),
        RATIO_16_9(16F / 9),
        RATIO_9_16(9F / 16);

        private final float ratio;

        CollageMode(float ratio) {
            this.ratio = ratio;
        }

        /** Width over height. */
        public float getRatio() {
            return ratio;
        }
    }

    /** The shapes in the order the templet bar offers them. */
    public static final CollageMode[] ratios = CollageMode.values();
}
