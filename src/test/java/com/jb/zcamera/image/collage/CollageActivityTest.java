/*
 * Exercises the collage flow with native graphics. Photos are picked in the gallery reached from
 * the home page's collage entry, and CollageActivity is built from the intent that gallery starts.
 * The tests change template, spacing, background, a cell's picture and a cell's filter, then save
 * to FileUtils' save directory and check decoded pixels. GalleryActivityTest supplies the photo
 * files and gallery navigation, and Billing.settle is called between steps before anything is read
 * back. The list and find helpers search view trees depth first for the first adapter view or the
 * first view of a given type.
 */
package com.jb.zcamera.image.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.jb.zcamera.gallery.MediaStoreStandIn;
import com.jb.zcamera.gallery.common.CommonGalleryFragment;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gallery.common.GalleryActivityTest;
import com.jb.zcamera.gallery.common.ThumbnailBean;
import com.jb.zcamera.image.PictureViewActivity;
import com.jb.zcamera.image.collage.view.BackgroundBarView;
import com.jb.zcamera.image.collage.view.CollageFilterBarView;
import com.jb.zcamera.image.collage.view.CollagePathView;
import com.jb.zcamera.image.collage.view.CollageRelativeLayout;
import com.jb.zcamera.image.collage.view.TempletBarView;
import com.jb.zcamera.storage.FileUtils;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The collage from the home page's entry: pick, lay out, restyle, save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MediaStoreStandIn.register();
    }

    /** The first adapter view inside {@code bar}. */
    private static AdapterView<?> list(android.view.ViewGroup bar) {
        // Searches depth first in child order, and a match inside an earlier sibling wins over a
        // later direct child. An AdapterView is a ViewGroup, so it is returned as found and never
        // searched inside.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof AdapterView) {
                return (AdapterView<?>) bar.getChildAt(i);
            }
            if (bar.getChildAt(i) instanceof android.view.ViewGroup) {
                AdapterView<?> inner = list((android.view.ViewGroup) bar.getChildAt(i));
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static <T> T find(android.view.View view, Class<T> type) {
        // The view itself is checked before its children, so a match at the root returns at once;
        // null means nothing in the tree matched.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the photos at {@code positions} in the gallery the home page's collage entry opens. */
    private static GalleryActivity pickFromHome(int... positions) throws Exception {
        // Two photos are written on every call, so the grid has positions 0 and 1 to tap.
        GalleryActivityTest.photo("a.jpg");
        GalleryActivityTest.photo("b.jpg");
        GalleryActivity gallery = GalleryActivityTest.openFromHome(R.id.wb);
        CommonGalleryFragment all = GalleryActivityTest.page(gallery, CommonGalleryFragment.class);
        GridView grid = (GridView) list((android.view.ViewGroup) all.getView());
        for (int position : positions) {
            // The click listener is called directly, with the position doubling as id, so no child
            // view is needed. Tapping the same position twice is allowed here on purpose.
            grid.getOnItemClickListener().onItemClick(grid, null, position, position);
        }
        return gallery;
    }

    /** Picks two photos from the home page's collage entry; the collage it starts. */
    private static Intent pickTwoFromHome() throws Exception {
        GalleryActivity gallery = pickFromHome(0, 1);
        // Tapping ui in the gallery starts the collage. The started intent must carry both picks
        // under the images extra.
        gallery.findViewById(R.id.ui).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(2, started.getParcelableArrayListExtra("images").size());
        return started;
    }

    @Test
    public void picksPhotosRestylesTheCollageSavesItAndOffersTheShareSheet() throws Exception {
        Intent started = pickTwoFromHome();

        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, started).setup().get();
        Billing.settle();
        CollageRelativeLayout layout = collage.findViewById(R.id.x_);
        // Two pictures give a layout with two templet cells. The first rendered bitmap is kept so
        // it can be compared after the template changes.
        assertEquals(2, layout.getTempletNumber());
        Bitmap first = layout.getCollageBitmap();
        AdapterView<?> templets = list((TempletBarView) collage.findViewById(R.id.xc));
        // Choosing template position 1 must change the rendered collage, which Bitmap.sameAs
        // checks against the earlier bitmap.
        templets.performItemClick(null, 1, 1);
        Billing.settle();
        assertFalse(first.sameAs(layout.getCollageBitmap()));

        collage.findViewById(R.id.xs).performClick();
        ((SeekBar) collage.findViewById(R.id.collage_distance_seek)).setProgress(80);
        collage.findViewById(R.id.xt).performClick();
        // The background bar is found by type across the whole decor view rather than by id.
        BackgroundBarView backgrounds = find(collage.getWindow().getDecorView(), BackgroundBarView.class);
        // Background position 3 is chosen; the corner pixel checked after saving reflects it.
        list(backgrounds).performItemClick(null, 3, 3);

        collage.findViewById(R.id.go).performClick();
        Billing.settle();
        // The name filter leaves out files without the zcamera- prefix, such as the gallery's
        // a.jpg and b.jpg, and exactly one save is expected.
        File[] saved = new File(FileUtils.getSaveDirectory()).listFiles((dir, name) -> name.startsWith("zcamera-"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The pixel at (2, 2) is compared with expected red and green values, each allowed to be
        // off by less than 16 to absorb JPEG compression.
        int corner = picture.getPixel(2, 2);
        assertTrue(Math.abs(Color.red(corner) - 0xFF) < 16 && Math.abs(Color.green(corner) - 0x57) < 16);

        // Saving also starts PictureViewActivity to share the result.
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(PictureViewActivity.class, share).setup();
        // The full-screen ad the save loaded shows over the share sheet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ad_close) != null);
    }

    private static void tap(android.view.View view) {
        // A down at time 0 and an up at 50 ms, both at (5, 5), form a short tap inside the view.
        // Billing.settle then runs before the caller continues.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Billing.settle();
    }

    @Test
    public void aPictureTappedTwiceIsPickedOnce() throws Exception {
        GalleryActivity gallery = pickFromHome(0, 0);
        // Picking position 0 twice shows toast R.string.or and leaves a single thumbnail in the
        // strip.
        assertEquals(gallery.getString(R.string.or), ShadowToast.getTextOfLatestToast());
        android.view.ViewGroup strip = gallery.findViewById(R.id.uj);
        assertEquals(1, strip.getChildCount());
        // A tap on its thumbnail takes it out again.
        ((android.view.ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, strip.getChildCount());
    }

    @Test
    public void aReplacedCellShowsTheNewPictureAlsoInTheSavedCollage() throws Exception {
        Intent started = pickTwoFromHome();

        // The cell menu's replace picks a red picture in the gallery.
        GalleryActivityTest.photo(new File(Environment.getExternalStorageDirectory(), "Red"), "r.jpg", Color.RED);
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, started).setup().get();
        Billing.settle();
        CollageRelativeLayout layout = collage.findViewById(R.id.x_);
        CollagePathView cell = find(layout, CollagePathView.class);
        tap(cell);
        collage.findViewById(R.id.xm).performClick();
        // Replace starts the gallery for a result. That intent is then built by hand into a real
        // GalleryActivity.
        ShadowActivity.IntentForResult pick = shadowOf(collage).getNextStartedActivityForResult();
        // Opened from the collage, the gallery is not its task's root: no exit ad.
        ActivityController<GalleryActivity> opening = Robolectric.buildActivity(GalleryActivity.class, pick.intent);
        // Set on the controller's activity before setup, so the activity sees the value from
        // creation on.
        shadowOf(opening.get()).setIsTaskRoot(false);
        GalleryActivity picker = opening.setup().get();
        Billing.settle();
        GridView grid = (GridView) list((android.view.ViewGroup) GalleryActivityTest.page(picker, CommonGalleryFragment.class).getView());
        int red = 0;
        // The scan has no bound, so the red photo must appear in the adapter for the loop to stop.
        while (!((ThumbnailBean) grid.getAdapter().getItem(red)).getPath().endsWith("r.jpg")) {
            red++;
        }
        grid.getOnItemClickListener().onItemClick(grid, null, red, red);
        assertTrue(picker.isFinishing());
        // Hands the picker's own result code and intent back to the collage, as returning from it
        // would.
        shadowOf(collage).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Billing.settle();
        // The cell's source bitmap must now be red: red above 200 and blue below 60 at (5, 5).
        int shown = cell.getSourceBitmap().getPixel(5, 5);
        assertTrue(Color.red(shown) > 200 && Color.blue(shown) < 60);

        collage.findViewById(R.id.go).performClick();
        Billing.settle();
        File[] saved = new File(FileUtils.getSaveDirectory()).listFiles((dir, name) -> name.startsWith("zcamera-"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // Maps the cell's centre from layout coordinates to the saved picture's size. For example,
        // a cell centred at 300 in a 600-wide layout, saved 1200 wide, gives x 600. Multiplying
        // before dividing keeps integer rounding loss small.
        int x = (cell.getLeft() + cell.getWidth() / 2) * picture.getWidth() / layout.getWidth();
        int y = (cell.getTop() + cell.getHeight() / 2) * picture.getHeight() / layout.getHeight();
        int pixel = picture.getPixel(x, y);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void originalTappedBeforeTheFilterIsDoneKeepsTheOriginal() throws Exception {
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, pickTwoFromHome()).setup().get();
        Billing.settle();
        tap(find(collage.findViewById(R.id.x_), CollagePathView.class));
        // xp opens the filter bar for the tapped cell; idling lets the bar appear before it is
        // searched for.
        collage.findViewById(R.id.xp).performClick();
        ShadowLooper.idleMainLooper();
        CollageFilterBarView bar = find(collage.getWindow().getDecorView(), CollageFilterBarView.class);
        AdapterView<?> filters = list(bar);
        // When the store entry sits inside the list it takes position 0 and Original moves to 1.
        // The filter clicked is the one right after Original.
        int original = ShareRecorder.isStoreEntryOutsideList() ? 0 : 1;
        // A filter, then Original before the filter's result is back.
        filters.performItemClick(filters.getChildAt(original + 1 - filters.getFirstVisiblePosition()), original + 1, original + 1);
        // Original is clicked at once, while the filter from the previous click may still be
        // running on the bar's worker.
        filters.performItemClick(filters.getChildAt(original - filters.getFirstVisiblePosition()), original, original);

        // Once the bar's worker has finished the filter, its result reaches the main thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CollageFilterBarView HandlerThread")) {
                CountDownLatch done = new CountDownLatch(1);
                // post returns false when the looper is quitting, and then there is nothing to
                // wait for.
                if (new android.os.Handler(((android.os.HandlerThread) thread).getLooper()).post(done::countDown)) {
                    assertTrue(done.await(60, TimeUnit.SECONDS));
                }
            }
        }
        // Delivers the filter's result, which the worker posted to the main thread.
        ShadowLooper.idleMainLooper();
        // The late result must not replace the picture, so the current bitmap is still the very
        // source object.
        assertSame(bar.getSourceBitmap(), bar.getCurrentBitmap());
    }
}
