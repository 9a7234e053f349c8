/*
 * Exercises the collage screen's views under Robolectric with native graphics, so pixels read back
 * from rendered bitmaps come from real drawing. The first test taps entries in the background bar
 * and checks what reaches the select listener, then renders the cover view through its gone
 * animation and renders a border view. The second test renders a classic collage and a magazine
 * collage from two solid-colour pictures, then renders a shaped image view. Both tests render
 * through the static draw helper, and the first collects picked backgrounds in an instance list.
 */
package com.jb.zcamera.image.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.jb.zcamera.image.collage.layout.CollageItem;
import com.jb.zcamera.image.collage.layout.CollageLayouts;
import com.jb.zcamera.image.collage.util.BackgroundItem;
import com.jb.zcamera.image.collage.util.CollageRatioHolder;
import com.jb.zcamera.image.collage.util.CollageSelectListener;
import com.jb.zcamera.image.collage.util.ColorBackground;
import com.jb.zcamera.image.collage.util.CollageTouchListener;
import com.jb.zcamera.image.collage.util.ResourceBackground;
import com.jb.zcamera.image.collage.view.BackgroundBarView;
import com.jb.zcamera.image.collage.view.BorderView;
import com.jb.zcamera.image.collage.layout.TempletMap;
import com.jb.zcamera.image.collage.view.CollageCoverView;
import com.jb.zcamera.image.collage.view.CollageRelativeLayout;
import com.jb.zcamera.image.collage.view.MagazineCollageRelativeLayout;
import com.jb.zcamera.image.collage.view.ShapeImageView;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewsTest {

    /**
     * Filled by the background listener in tap order, so index 0 is the first tapped entry; JUnit
     * builds a fresh test instance per test, so it starts empty in each.
     */
    private final ArrayList<BackgroundItem> picked = new ArrayList<>();

    @Test
    public void backgroundBarPicksAndCoverAndBorderDraw() {
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        // Every template count from one to nine must map to a non-empty layout list; a missing
        // count would make get return null and throw here.
        for (int count = 1; count <= 9; count++) {
            assertTrue(CollageLayouts.layoutsByCount.get(count).size() > 0);
        }

        BackgroundBarView bar = (BackgroundBarView) LayoutInflater.from(activity).inflate(R.layout.collage_background_bar, null);
        bar.init(new CollageSelectListener() {
            public void onTempletSelected(CollageItem item) {
            }

            public void onRatioSelected(CollageRatioHolder.CollageMode ratio) {
            }

            public void onBackgroundSelected(BackgroundItem item) {
                picked.add(item);
            }
        });
        // The bar was inflated without a parent, but findViewById still searches its own subtree,
        // so the list is found.
        AdapterView<?> list = bar.findViewById(R.id.xu);
        assertEquals(23, list.getAdapter().getCount());
        // No row view is passed, only position and id; the assertions below require position 3 to
        // give a colour background and position 14 a resource background.
        list.performItemClick(null, 3, 3);
        list.performItemClick(null, 14, 14);
        assertEquals(0xFFFF5722, ((ColorBackground) picked.get(0)).getColorDrawable().getColor());
        assertEquals(R.drawable.collage_bg_1, ((ResourceBackground) picked.get(1)).getResourceId());

        // A one-element array lets the anonymous listener store a value that the test reads after
        // the animation has run.
        final boolean[] hidden = new boolean[1];
        CollageCoverView cover = new CollageCoverView(activity);
        activity.setContentView(cover);
        cover.setListener(new CollageTouchListener() {
            public void onStateChanged(boolean touching) {
                hidden[0] = !touching;
            }
        });
        Bitmap cell = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        cell.eraseColor(Color.RED);
        cover.setImageBitmap(cell);
        // The assertions expect the red cell to fill the square from 20 to 60, so pixel (40,40)
        // inside it is red and pixel (80,80) outside it stays fully transparent (0).
        cover.showCover(new RectF(20, 20, 60, 60), new RectF(20, 20, 60, 60), new RectF(0, 0, 40, 40));
        Bitmap screen = draw(cover, 100, 100);
        assertEquals(Color.RED, screen.getPixel(40, 40));
        assertEquals(0, screen.getPixel(80, 80));
        // The animation advances on the main looper's clock, so the looper is idled for a second
        // around a redraw, twice; by then the listener must have reported that touching ended,
        // which sets hidden[0] to true.
        cover.startGoneAnimation();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        draw(cover, 100, 100);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        draw(cover, 100, 100);
        assertTrue(hidden[0]);

        BorderView border = new BorderView(activity, new RectF(0, 0, 50, 50));
        screen = draw(border, 50, 50);
        // ORing full alpha into both sides compares only the RGB parts, so partial alpha on the
        // edge pixel (0,25) cannot fail the check; the centre (25,25) must stay transparent.
        assertEquals(activity.getEmphasisColor() | 0xFF000000, screen.getPixel(0, 25) | 0xFF000000);
        assertEquals(0, screen.getPixel(25, 25));
    }

    @Test
    public void classicAndMagazineCollagesDrawTheirCellsFrameAndSwaps() {
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        ArrayList<Bitmap> pictures = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            pictures.add(picture);
        }
        // With a 1:1 ratio and the first two-cell templet on a 200x200 view, the left half must
        // show the red picture and the right half the blue one; (98,100), two pixels left of
        // centre, still red means there is no gap at the default spacing.
        CollageRelativeLayout classic = new CollageRelativeLayout(activity);
        classic.setType(CollageRatioHolder.CollageMode.RATIO_1_1);
        classic.setSourceBitmaps(pictures);
        classic.setTemplet(TempletMap.itemsByCount.get(2).get(0));
        Bitmap screen = draw(classic, 200, 200);
        assertEquals(Color.RED, screen.getPixel(50, 100));
        assertEquals(Color.BLUE, screen.getPixel(150, 100));
        assertEquals(Color.RED, screen.getPixel(100 - 2, 100));

        // At spacing 100 a white band opens on the centre seam and along the outer edge at x=2,
        // while the middle of the left cell at (50,100) stays red.
        classic.setDistanceProgress(100);
        screen = draw(classic, 200, 200);
        assertEquals(Color.WHITE, screen.getPixel(100, 100));
        assertEquals(Color.WHITE, screen.getPixel(2, 100));
        assertEquals(Color.RED, screen.getPixel(50, 100));
        // The saved bitmap is 1080 pixels wide, so (810,540) lies three quarters across and at
        // mid-height, inside the right-hand blue cell.
        Bitmap saved = classic.getCollageBitmap();
        assertEquals(1080, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(810, 540));

        MagazineCollageRelativeLayout magazine = new MagazineCollageRelativeLayout(activity);
        magazine.setSourceBitmaps(pictures);
        // Ratio 3/4, two pictures, the third two-picture layout and no background; on a 300x400
        // view the cells stack with red above and blue below, as the pixels at y=100 and y=350
        // check.
        magazine.setRatioAnTempletAndBg(3F / 4, 2, CollageLayouts.layoutsByCount.get(2).get(2), null);
        screen = draw(magazine, 300, 400);
        assertEquals(Color.RED, screen.getPixel(150, 100));
        assertEquals(Color.BLUE, screen.getPixel(150, 350));
        assertEquals(2, magazine.getTempletNumber());

        // FIT_XY stretches the 20x20 red picture over 40x40; the shape drawable then masks it, so
        // the centre stays red and the corner pixel (1,1) is transparent.
        ShapeImageView shaped = new ShapeImageView(activity);
        shaped.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        shaped.setImageBitmap(pictures.get(0));
        shaped.setShapeResouce(R.drawable.share_more_icon);
        screen = draw(shaped, 40, 40);
        assertEquals(Color.RED, screen.getPixel(20, 20));
        assertEquals(0, screen.getPixel(1, 1));
    }

    /**
     * EXACTLY specs force the requested size whatever the view's layout params say; layout has to
     * follow measure before draw, otherwise the view has zero bounds and nothing lands in the
     * bitmap.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
