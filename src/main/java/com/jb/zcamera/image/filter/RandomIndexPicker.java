package com.jb.zcamera.image.filter;

import java.util.Random;

/**
 * Picks filters at random for the random-filter button, never the same one twice in a row.
 */
public class RandomIndexPicker {

    private final Random random = new Random();
    private int last = -1;

    /** An index below {@code count}, other than the last one picked when there is a choice. */
    public int next(int count) {
        if (count <= 0) {
            return 0;
        }
        int index = random.nextInt(count);
        if (count > 1 && index == last) {
            index = (index + 1 + random.nextInt(count - 1)) % count;
        }
        last = index;
        return index;
    }
}
