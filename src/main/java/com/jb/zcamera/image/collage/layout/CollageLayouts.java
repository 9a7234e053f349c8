/*
 * Holds fixed collage layout data for one to nine pictures as static tables, built once when the
 * class is first initialized. The first static block maps each picture count to a list of layout
 * variants. Each variant gives one rectangle per picture, in fractional canvas coordinates. The
 * second block fills arrays of drawable ids, cover drawables and enabled flags that run parallel
 * to those variants. The map is keyed by the count itself, while the arrays are indexed by count
 * minus one and then by variant position, so for every count the map's list and the three arrays
 * have the same length.
 */
package com.jb.zcamera.image.collage.layout;

import android.graphics.RectF;

import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class has no methods; its public static fields are its whole interface. Java runs the two
 * static blocks in source order on first use, but neither block reads a field the other sets.
 */
public class CollageLayouts {

    /**
     * Keys run from 1 to 9. Each value lists the layout variants for that count, and each
     * CollageRegion holds as many RectF as its key. A get with any other key returns null, as
     * HashMap does for absent keys.
     */
    public static final HashMap<Integer, ArrayList<CollageRegion>> layoutsByCount;

    /**
     * Each of these eight arrays holds one drawable id, matching the single rect in each of the
     * eight entries stored under key 1.
     */
    public static int[] group1Variant1;
    public static int[] group1Variant2;
    public static int[] group1Variant3;
    public static int[] group1Variant4;
    public static int[] group1Variant5;
    public static int[] group1Variant6;
    public static int[] group1Variant7;
    public static int[] group1Variant8;
    /**
     * Collects the eight single-id arrays in list order; it becomes allRegionIds[0].
     */
    public static int[][] group1Variants;

    /**
     * Two ids per array, matching the two rects per variant under key 2; there are five arrays for
     * the five variants stored there.
     */
    public static int[] group2Variant1;
    public static int[] group2Variant2;
    public static int[] group2Variant3;
    public static int[] group2Variant4;
    public static int[] group2Variant5;
    public static int[][] group2Variants;

    /**
     * Three ids per array; there are four arrays for the four variants under key 3.
     */
    public static int[] group3Variant1;
    public static int[] group3Variant2;
    public static int[] group3Variant3;
    public static int[] group3Variant4;
    public static int[][] group3Variants;

    /**
     * Four ids per array; there are six arrays for the six variants under key 4.
     */
    public static int[] group4Variant1;
    public static int[] group4Variant2;
    public static int[] group4Variant3;
    public static int[] group4Variant4;
    public static int[] group4Variant5;
    public static int[] group4Variant6;
    public static int[][] group4Variants;

    /**
     * From five pictures up, only one layout exists. Each groupNFrames array holds N ids, and
     * groupNVariants wraps it as a one-element array to keep the same two-level shape as groups 1
     * to 4.
     */
    public static int[] group5Frames;
    public static int[][] group5Variants;
    public static int[] group6Frames;
    public static int[][] group6Variants;
    public static int[] group7Frames;
    public static int[][] group7Variants;
    public static int[] group8Frames;
    public static int[][] group8Variants;
    public static int[] group9Frames;
    public static int[][] group9Variants;

    // Region drawables per picture count, then per layout variant
    public static int[][][] allRegionIds;

    /**
     * One cover drawable id per layout variant, each set as long as the matching group variants
     * array. Some positions hold 0 instead of a drawable id.
     */
    public static int[] coverSet1;
    public static int[] coverSet2;
    public static int[] coverSet3;
    public static int[] coverSet4;
    public static int[] coverSet5;
    public static int[] coverSet6;
    public static int[] coverSet7;
    public static int[] coverSet8;
    public static int[] coverSet9;
    public static int[][] allCovers;

    /**
     * Flags per variant, parallel to the cover sets. In the data, every false sits where the cover
     * set holds 0, and every true sits where it holds a drawable id.
     */
    public static boolean[] enabledSet1;
    public static boolean[] enabledSet2;
    public static boolean[] enabledSet3;
    public static boolean[] enabledSet4;
    public static boolean[] enabledSet5;
    public static boolean[] enabledSet6;
    public static boolean[] enabledSet7;
    public static boolean[] enabledSet8;
    public static boolean[] enabledSet9;
    public static boolean[][] allEnabled;

    static {
        // Being final, this is its only assignment, and it must come before any put below.
        layoutsByCount = new HashMap<Integer, ArrayList<CollageRegion>>();

        /* 1 pic start */
        final ArrayList<CollageRegion> regions_access_1 = new ArrayList<CollageRegion>();
        // Each rect is RectF(left, top, right, bottom) as a fraction of the canvas. Across all
        // layouts, values range from 0 up to at most 1.005. This first one covers the whole
        // canvas, reaching 1.001 on the right.
        regions_access_1.add(new CollageRegion(new RectF(
                0F, 0F, 1.001F, 1.0F)));

        // An inset variant: on a 1000 by 1000 canvas this rect maps to about x 47..954 and y
        // 81..963, leaving a border on every side.
        regions_access_1.add(new CollageRegion(new RectF(
                0.0472F, 0.0814F, 0.9537F, 0.9629F)));

        regions_access_1.add(new CollageRegion(new RectF(
                0F, 0F, 1.003F, 1.0F)));

        regions_access_1.add(new CollageRegion(new RectF(
                0.025F, 0.0166F, 0.975F, 0.9833F)));

        // A band: it spans the full width but only y 0.3333..0.8333, which is half the canvas
        // height.
        regions_access_1.add(new CollageRegion(new RectF(
                0F, 0.3333F, 1.0F, 0.8333F)));

        // This rect is repeated unchanged in the next two entries. The three variants differ only
        // in the ids at the same positions: group1Variant6 to 8, and coverSet1 indices 5 to 7.
        regions_access_1.add(new CollageRegion(new RectF(
                0F, 0.4444F, 1.0003F, 1.0003F)));

        regions_access_1.add(new CollageRegion(new RectF(
                0F, 0.4444F, 1.0003F, 1.0003F)));

        regions_access_1.add(new CollageRegion(new RectF(
                0F, 0.4444F, 1.0003F, 1.0003F)));

        // A variant's position in this list is the index used in group1Variants, coverSet1 and
        // enabledSet1.
        layoutsByCount.put(1, regions_access_1);
        /* 1 pic end */

        /* 2 pic start */
        final ArrayList<CollageRegion> regions_access_2 = new ArrayList<CollageRegion>();
        // Rects within a variant may overlap. Here the two share the area x 0.6148..0.9324, y
        // 0.2333..0.4123.
        regions_access_2.add(new CollageRegion(new RectF(
                0F, 0.2333F, 0.9324F, 0.8913F),
                new RectF(
                        0.6148F, 0F, 1.0F, 0.4123F)));

        // The first rect's bottom, 0.5271, equals the second's top, so the two cells meet with no
        // gap.
        regions_access_2.add(new CollageRegion(new RectF(
                0.0555F, 0.179F, 0.9444F, 0.5271F),
                new RectF(
                        0.0555F, 0.5271F, 0.9444F, 0.9438F)));

        // Split at 0.6481 of the height: on a 1000-pixel-tall canvas the first picture gets rows
        // 0..648 and the second gets rows 648..1000.
        regions_access_2.add(new CollageRegion(new RectF(
                0F, 0F, 1.003F, 0.6481F),
                new RectF(
                        0F, 0.6481F, 1.003F, 1.0F)));

        regions_access_2.add(new CollageRegion(new RectF(
                0.0333F, 0.0222F, 0.9666F, 0.5F),
                new RectF(
                        0.0333F, 0.5F, 0.9666F, 0.9777F)));

        // The smaller second rect straddles the left edge of the first: they share x 0.25..0.3918
        // across the second's whole height.
        regions_access_2.add(new CollageRegion(new RectF(
                0.25F, 0.2592F, 0.9722F, 0.9814F),
                new RectF(
                        0.0535F, 0.3733F, 0.3918F, 0.7099F)));

        layoutsByCount.put(2, regions_access_2);
        /* 2 pic end */

        /* 3 pic start */
        final ArrayList<CollageRegion> regions_access_3 = new ArrayList<CollageRegion>();
        // The left column spans almost the full height, while the right side holds a large lower
        // cell and a narrow upper cell that starts at x 0.7722.
        regions_access_3.add(new CollageRegion(new RectF(
                0.0296F, 0.0444F, 0.4345F, 0.9555F),
                new RectF(
                        0.4493F, 0.4342F, 0.9703F, 0.9555F),
                new RectF(
                        0.7722F, 0.0444F, 0.9703F, 0.412F)));

        // The first rect covers the whole canvas, and the other two lie fully inside it. The
        // second is its right half, and the third is a top band from x 0.3222.
        regions_access_3.add(new CollageRegion(new RectF(
                0F, 0F, 1.0F, 1.0F),
                new RectF(
                        0.5F, 0F, 1.0F, 1.0F),
                new RectF(
                        0.3222F, 0F, 1.0F, 0.3388F)));

        // Two top cells meet near the middle, at 0.4981 and 0.5018, above a full-width bottom cell
        // that starts at y 0.4555.
        regions_access_3.add(new CollageRegion(new RectF(
                0F, 0F, 0.4981F, 0.4555F),
                new RectF(
                        0.5018F, 0F, 1.003F, 0.4555F),
                new RectF(
                        0F, 0.4555F, 1.003F, 1.0F)));

        // Rows overlap vertically: the first ends at 0.474 while the second starts at 0.4259, and
        // the second ends at 0.6592 while the third starts at 0.6259.
        regions_access_3.add(new CollageRegion(new RectF(
                0.2194F, 0.1018F, 0.7805F, 0.474F),
                new RectF(
                        0.1388F, 0.4259F, 0.8611F, 0.6592F),
                new RectF(
                        0.0638F, 0.6259F, 0.9361F, 0.8185F)));

        layoutsByCount.put(3, regions_access_3);
        /* 3 pic end */

        /* 4 pic start */
        final ArrayList<CollageRegion> regions_access_4 = new ArrayList<CollageRegion>();
        // The second rect's top, 0.3939, sits above the first's bottom, 0.3969, so these two cells
        // overlap by 0.003 of the height.
        regions_access_4.add(new CollageRegion(new RectF(
                0.0333F, 0.0222F, 0.9666F, 0.3969F),
                new RectF(
                        0.0333F, 0.3939F, 0.3444F, 0.5987F),
                new RectF(
                        0.0333F, 0.5987F, 0.6585F, 0.9777F),
                new RectF(
                        0.6555F, 0.3939F, 0.9666F, 0.9777F)));

        // A two-by-two grid whose columns do not line up: the top row splits at x of about 0.45,
        // and the bottom row splits at about 0.59.
        regions_access_4.add(new CollageRegion(new RectF(
                0F, 0F, 0.4518F, 0.4975F),
                new RectF(
                        0.4555F, 0F, 1.003F, 0.4975F),
                new RectF(
                        0F, 0.5F, 0.587F, 1.0F),
                new RectF(
                        0.5947F, 0.5F, 1.003F, 1.0F)));

        regions_access_4.add(new CollageRegion(new RectF(
                0.0611F, 0.0407F, 0.5101F, 0.4444F),
                new RectF(
                        0.5555F, 0.0407F, 1.0F, 0.4444F),
                new RectF(
                        0.0611F, 0.5555F, 0.6F, 0.9592F),
                new RectF(
                        0.6444F, 0.5555F, 1.0F, 0.9592F)));

        // These rects do not tile. The fourth, at x 0.2861..0.5611 and y 0.5709..0.9376, lies
        // partly inside the first, which spans x 0..0.65 and y 0..0.803.
        regions_access_4.add(new CollageRegion(new RectF(
                0F, 0F, 0.65F, 0.803F),
                new RectF(
                        0.6611F, 0.3512F, 1.0F, 0.803F),
                new RectF(
                        0F, 0.803F, 0.275F, 1.0F),
                new RectF(
                        0.2861F, 0.5709F, 0.5611F, 0.9376F)));

        // A stack that widens downward: each rect extends 0.05 further on each side than the one
        // above, from 0.225..0.775 to 0.075..0.925. The first is about 0.18 tall and the others
        // about 0.167.
        regions_access_4.add(new CollageRegion(new RectF(
                0.225F, 0.0555F, 0.775F, 0.237F),
                new RectF(
                        0.175F, 0.2462F, 0.825F, 0.4129F),
                new RectF(
                        0.125F, 0.4222F, 0.875F, 0.5888F),
                new RectF(
                        0.075F, 0.5981F, 0.925F, 0.7648F)));

        // Same four rects as the variant above. The two differ only in group4Variant5 versus
        // group4Variant6; both have a cover of 0 and an enabled flag of false.
        regions_access_4.add(new CollageRegion(new RectF(
                0.225F, 0.0555F, 0.775F, 0.237F),
                new RectF(
                        0.175F, 0.2462F, 0.825F, 0.4129F),
                new RectF(
                        0.125F, 0.4222F, 0.875F, 0.5888F),
                new RectF(
                        0.075F, 0.5981F, 0.925F, 0.7648F)));

        // Key 4 ends with six variants, matching the six arrays in group4Variants.
        layoutsByCount.put(4, regions_access_4);
        /* 4 pic end */

        /* 5 pic start */
        final ArrayList<CollageRegion> regions_access_5 = new ArrayList<CollageRegion>();
        // Cells are separated by small gaps; for example, the third ends at x 0.2481 and the
        // fourth starts at 0.2638.
        regions_access_5.add(new CollageRegion(new RectF(
                0.0472F, 0.4253F, 0.3935F, 0.6555F),
                new RectF(
                        0.4111F, 0.295F, 0.9537F, 0.6555F),
                new RectF(
                        0.0472F, 0.666F, 0.2481F, 0.7993F),
                new RectF(
                        0.2638F, 0.666F, 0.7361F, 0.9623F),
                new RectF(
                        0.7527F, 0.829F, 0.9537F, 0.9623F)));

        // The only entry at key 5 pairs with group5Frames, with the 0 in coverSet5, and with the
        // single false in enabledSet5.
        layoutsByCount.put(5, regions_access_5);
        /* 5 pic end */

        /* 6 pic start */
        final ArrayList<CollageRegion> regions_access_6 = new ArrayList<CollageRegion>();
        // Two staggered columns, at x 0.1574..0.537 and 0.4629..0.8425, overlapping in x by
        // 0.0741. Each of the first five rects starts 0.1179 lower than the previous one,
        // alternating columns. The sixth stays in the left column, 0.2358 below the fifth.
        regions_access_6.add(new CollageRegion(new RectF(
                0.1574F, 0.0364F, 0.537F, 0.2561F),
                new RectF(
                        0.4629F, 0.1543F, 0.8425F, 0.374F),
                new RectF(
                        0.1574F, 0.2722F, 0.537F, 0.4919F),
                new RectF(
                        0.4629F, 0.3901F, 0.8425F, 0.6098F),
                new RectF(
                        0.1574F, 0.508F, 0.537F, 0.7277F),
                new RectF(
                        0.1574F, 0.7438F, 0.537F, 0.9635F)));

        layoutsByCount.put(6, regions_access_6);
        /* 6 pic end */

        /* 7 pic start */
        final ArrayList<CollageRegion> regions_access_7 = new ArrayList<CollageRegion>();
        // The first rect spans the full width and the top 0.5333 of the height. The second cell
        // lies entirely within it, and the third, starting at y 0.432, overlaps its lower part.
        regions_access_7.add(new CollageRegion(new RectF(
                0F, 0F, 1.005F, 0.5333F),
                new RectF(
                        0.1898F, 0.3271F, 0.5398F, 0.5296F),
                new RectF(
                        0F, 0.432F, 0.2675F, 0.6345F),
                new RectF(
                        0.1898F, 0.537F, 0.5398F, 0.7395F),
                new RectF(
                        0.462F, 0.432F, 0.812F, 0.6345F),
                new RectF(
                        0.462F, 0.6419F, 0.812F, 0.8444F),
                new RectF(
                        0.7342F, 0.537F, 1.005F, 0.7395F)));

        layoutsByCount.put(7, regions_access_7);
        /* 7 pic end */

        /* 8 pic start */
        final ArrayList<CollageRegion> regions_access_8 = new ArrayList<CollageRegion>();
        // Eight cells fill y of about 0.2234..0.9722 with slightly overlapping seams; for example,
        // the third ends at x 0.5047 while the fourth starts at 0.5027.
        regions_access_8.add(new CollageRegion(new RectF(
                0.037F, 0.22347F, 0.6296F, 0.4732F),
                new RectF(
                        0.6296F, 0.2234F, 0.9629F, 0.4732F),
                new RectF(
                        0.037F, 0.4722F, 0.5047F, 0.6487F),
                new RectF(
                        0.5027F, 0.4722F, 0.9629F, 0.8345F),
                new RectF(
                        0.037F, 0.6487F, 0.5034F, 0.8345F),
                new RectF(
                        0.037F, 0.8345F, 0.3679F, 0.9722F),
                new RectF(
                        0.3666F, 0.8345F, 0.6937F, 0.9722F),
                new RectF(
                        0.6907F, 0.8345F, 0.9629F, 0.9722F)));

        // The bottom row divides x 0.037..0.9629 into three cells at about 0.367 and 0.692.
        layoutsByCount.put(8, regions_access_8);
        /* 8 pic end */

        /* 9 pic start */
        final ArrayList<CollageRegion> regions_access_9 = new ArrayList<CollageRegion>();
        // Nine cells in four columns, split near x 0.216, 0.498 and 0.719. Lower cells reach y
        // 1.002 or 1.003.
        regions_access_9.add(new CollageRegion(new RectF(
                0.024F, 0.2657F, 0.2174F, 0.5631F),
                new RectF(
                        0.2154F, 0.2657F, 0.499F, 0.7039F),
                new RectF(
                        0.4969F, 0.2657F, 0.7199F, 0.5046F),
                new RectF(
                        0.7185F, 0.2657F, 0.9759F, 0.6379F),
                new RectF(
                        0.024F, 0.5611F, 0.2174F, 1.0F),
                new RectF(
                        0.2154F, 0.7009F, 0.363F, 1.003F),
                new RectF(
                        0.358F, 0.7009F, 0.499F, 1.002F),
                new RectF(
                        0.4969F, 0.5046F, 0.7199F, 1.002F),
                new RectF(
                        0.7185F, 0.6379F, 0.9759F, 1.002F)));

        // Key 9 is the highest count stored, so counts above nine have no layout here.
        layoutsByCount.put(9, regions_access_9);
        /* 9 pic end */
    }

    static {
        // From here on, the block builds only int and boolean tables of resource ids. It reads the
        // generated R class and none of the rect data above.
        group1Variant1 = new int[]{R.drawable.magazine_region_121};
        group1Variant2 = new int[]{R.drawable.magazine_region_131};
        group1Variant3 = new int[]{R.drawable.magazine_region_141};
        group1Variant4 = new int[]{R.drawable.magazine_region_151};
        group1Variant5 = new int[]{R.drawable.magazine_region_161};
        group1Variant6 = new int[]{R.drawable.magazine_region_171};
        group1Variant7 = new int[]{R.drawable.magazine_region_181};
        group1Variant8 = new int[]{R.drawable.magazine_region_191};
        group1Variants = new int[][]{group1Variant1,
                group1Variant2,
                group1Variant3,
                group1Variant4,
                group1Variant5,
                group1Variant6,
                group1Variant7,
                group1Variant8};

        // Each pair's order follows the rect order in the matching variant under key 2, since both
        // hold two entries per variant.
        group2Variant1 = new int[]{R.drawable.magazine_region_211, R.drawable.magazine_region_212};
        group2Variant2 = new int[]{R.drawable.magazine_region_221, R.drawable.magazine_region_222};
        group2Variant3 = new int[]{R.drawable.magazine_region_231, R.drawable.magazine_region_232};
        group2Variant4 = new int[]{R.drawable.magazine_region_241, R.drawable.magazine_region_242};
        group2Variant5 = new int[]{R.drawable.magazine_region_251, R.drawable.magazine_region_252};
        group2Variants = new int[][]{group2Variant1,
                group2Variant2,
                group2Variant3,
                group2Variant4,
                group2Variant5};

        group3Variant1 = new int[]{R.drawable.magazine_region_311, R.drawable.magazine_region_312,
                R.drawable.magazine_region_313};
        group3Variant2 = new int[]{R.drawable.magazine_region_321, R.drawable.magazine_region_322,
                R.drawable.magazine_region_323};
        group3Variant3 = new int[]{R.drawable.magazine_region_331, R.drawable.magazine_region_332,
                R.drawable.magazine_region_333};
        group3Variant4 = new int[]{R.drawable.magazine_region_341, R.drawable.magazine_region_342,
                R.drawable.magazine_region_343};
        group3Variants = new int[][]{group3Variant1,
                group3Variant2,
                group3Variant3,
                group3Variant4};

        group4Variant1 = new int[]{R.drawable.magazine_region_411, R.drawable.magazine_region_412,
                R.drawable.magazine_region_413, R.drawable.magazine_region_414};
        group4Variant2 = new int[]{R.drawable.magazine_region_421, R.drawable.magazine_region_422,
                R.drawable.magazine_region_423, R.drawable.magazine_region_424};
        group4Variant3 = new int[]{R.drawable.magazine_region_431, R.drawable.magazine_region_432,
                R.drawable.magazine_region_433, R.drawable.magazine_region_434};
        group4Variant4 = new int[]{R.drawable.magazine_region_441, R.drawable.magazine_region_442,
                R.drawable.magazine_region_443, R.drawable.magazine_region_444};
        group4Variant5 = new int[]{R.drawable.magazine_region_451, R.drawable.magazine_region_452,
                R.drawable.magazine_region_453, R.drawable.magazine_region_454};
        group4Variant6 = new int[]{R.drawable.magazine_region_461, R.drawable.magazine_region_462,
                R.drawable.magazine_region_463, R.drawable.magazine_region_464};
        group4Variants = new int[][]{group4Variant1,
                group4Variant2,
                group4Variant3,
                group4Variant4,
                group4Variant5,
                group4Variant6};

        // Five ids, one per rect in the single 5-picture layout.
        group5Frames = new int[]{R.drawable.magazine_region_511, R.drawable.magazine_region_512,
                R.drawable.magazine_region_513, R.drawable.magazine_region_514,
                R.drawable.magazine_region_515};
        group5Variants = new int[][]{group5Frames};

        group6Frames = new int[]{R.drawable.magazine_region_611, R.drawable.magazine_region_612,
                R.drawable.magazine_region_613, R.drawable.magazine_region_614,
                R.drawable.magazine_region_615, R.drawable.magazine_region_616};
        group6Variants = new int[][]{group6Frames};

        group7Frames = new int[]{R.drawable.magazine_region_711, R.drawable.magazine_region_712,
                R.drawable.magazine_region_713, R.drawable.magazine_region_714,
                R.drawable.magazine_region_715, R.drawable.magazine_region_716,
                R.drawable.magazine_region_717};
        group7Variants = new int[][]{group7Frames};

        group8Frames = new int[]{R.drawable.magazine_region_811, R.drawable.magazine_region_812,
                R.drawable.magazine_region_813, R.drawable.magazine_region_814,
                R.drawable.magazine_region_815, R.drawable.magazine_region_816,
                R.drawable.magazine_region_817, R.drawable.magazine_region_818};
        group8Variants = new int[][]{group8Frames};

        group9Frames = new int[]{R.drawable.magazine_region_911, R.drawable.magazine_region_912,
                R.drawable.magazine_region_913, R.drawable.magazine_region_914,
                R.drawable.magazine_region_915, R.drawable.magazine_region_916,
                R.drawable.magazine_region_917, R.drawable.magazine_region_918,
                R.drawable.magazine_region_919};
        group9Variants = new int[][]{group9Frames};

        // With zero-based indexing, allRegionIds[2] is group3Variants, and allRegionIds[2][3] is
        // group3Variant4: three ids long, like each rect list at key 3.
        allRegionIds = new int[][][]{group1Variants,
                group2Variants,
                group3Variants,
                group4Variants,
                group5Variants,
                group6Variants,
                group7Variants,
                group8Variants,
                group9Variants};

        coverSet1 = new int[]{R.drawable.magazine_1_2_cover, R.drawable.magazine_1_3_cover,
                R.drawable.magazine_1_4_cover, R.drawable.magazine_1_5_cover,
                R.drawable.magazine_1_6_cover, R.drawable.magazine_1_7_cover,
                R.drawable.magazine_1_8_cover, R.drawable.magazine_1_9_cover};
        coverSet2 = new int[]{R.drawable.magazine_2_1_cover, R.drawable.magazine_2_2_cover,
                R.drawable.magazine_2_3_cover, R.drawable.magazine_2_4_cover,
                R.drawable.magazine_2_5_cover};
        // Only the third of the four 3-picture variants has a cover drawable; the other positions
        // hold 0.
        coverSet3 = new int[]{0, 0, R.drawable.magazine_3_3_cover, 0};
        // Six entries for the six 4-picture variants; only indices 1 and 2 name a drawable.
        coverSet4 = new int[]{0, R.drawable.magazine_4_2_cover, R.drawable.magazine_4_3_cover, 0, 0,
                0};
        coverSet5 = new int[]{0};
        coverSet6 = new int[]{0};
        coverSet7 = new int[]{R.drawable.magazine_7_1_cover};
        coverSet8 = new int[]{R.drawable.magazine_8_1_cover};
        coverSet9 = new int[]{R.drawable.magazine_9_1_cover};
        // Read as allCovers[count - 1][variant]. For example, allCovers[3][1] is the 4-picture
        // cover at variant index 1, while allCovers[3][0] is 0.
        allCovers = new int[][]{coverSet1,
                coverSet2,
                coverSet3,
                coverSet4,
                coverSet5,
                coverSet6,
                coverSet7,
                coverSet8,
                coverSet9};

        enabledSet1 = new boolean[]{true, true, true, true, true, true, true, true};
        enabledSet2 = new boolean[]{true, true, true, true, true};
        // Matches coverSet3 position by position: true only at index 2, the one non-zero cover.
        enabledSet3 = new boolean[]{false, false, true, false};
        enabledSet4 = new boolean[]{false, true, true, false, false, false};
        // Five and six pictures are the only single-variant counts whose one flag is false; seven
        // to nine are true.
        enabledSet5 = new boolean[]{false};
        enabledSet6 = new boolean[]{false};
        enabledSet7 = new boolean[]{true};
        enabledSet8 = new boolean[]{true};
        enabledSet9 = new boolean[]{true};
        // Read as allEnabled[count - 1][variant]. For example, allEnabled[3] is false, true, true,
        // false, false, false, lining up with coverSet4's 0, cover, cover, 0, 0, 0.
        allEnabled = new boolean[][]{enabledSet1,
                enabledSet2,
                enabledSet3,
                enabledSet4,
                enabledSet5,
                enabledSet6,
                enabledSet7,
                enabledSet8,
                enabledSet9};
    }
}
