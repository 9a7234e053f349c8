/*
 * Opens the main activity on its camera page with one simulated back camera, then opens the
 * sticker bar and inspects the ViewPager of sticker grids. One test taps the first sticker of a
 * grid whose pack is free and checks that it lands on the canvas, while server pack 3001 still
 * reports not free. The other test seeds recent stickers from a pack that is no longer installed
 * and checks that the built-in defaults fill a page instead. Both tests reset the
 * PhotoStickManager singleton first, because its loaded packs outlive a single test in the same
 * process.
 */
package com.jb.zcamera.camera.photostick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.image.emoji.EmojiItem;
import com.jb.zcamera.image.emoji.source.EmojiData;
import com.seals.camera360.selfie.beauty.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The sticker bar over the camera preview, opened from the launcher's camera page. */
@RunWith(RobolectricTestRunner.class)
public class StickersOnPreviewTest extends ServerTestBase {

    /** A page of the pager whose stickers come from a free pack. */
    private static GridView freePage(ViewPager pager) {
        // Only the pager's current children are scanned, so a page the pager has not created yet
        // is never found. Empty grids are skipped because the item at position 0 is needed to
        // learn which pack a page belongs to.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof GridView && ((GridView) child).getAdapter().getCount() > 0) {
                GridView grid = (GridView) child;
                // Asks the adapter for a fresh item view at position 0. When that view is an
                // EmojiItem, its package name is looked up in the manager. A view of another type,
                // or a package the manager does not know, leaves pack null and the page is passed
                // over.
                View item = grid.getAdapter().getView(0, null, grid);
                EmojiData pack = item instanceof EmojiItem ? PhotoStickManager.getInstance()
                        .getEmojiEntry(((EmojiItem) item).getItemData().getPackageName()) : null;
                if (pack != null && pack.isFree()) {
                    return grid;
                }
            }
        }
        // Null when no created page belongs to a free pack; the caller asserts against that.
        return null;
    }

    @Test
    public void freePackPlacesAStickerServerPackStaysLocked() throws Exception {
        // Packs an earlier test downloaded stay loaded in this process's sticker list until it reloads.
        PhotoStickManager.getInstance().reset();
        MainActivity activity = openCameraPage();

        activity.findViewById(R.id.a41).performClick();
        // Advances the main looper's clock by two seconds so that work posted and delayed by
        // opening the sticker bar runs. The wait then holds until pack 3001 is in the manager,
        // which the isFree check at the end needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> PhotoStickManager.getInstance().getEmojiEntry("3001") != null);

        GridView page = freePage((ViewPager) activity.findViewById(R.id.tz));
        assertNotNull(page);
        View item = page.getAdapter().getView(0, null, page);
        // Calls the grid's click listener directly with the item view at position 0, the same path
        // a tap takes, so exactly one sticker reaches the canvas.
        page.getOnItemClickListener().onItemClick(page, item, 0, 0);
        PhotoStickerCanvasEditEmojiView canvas = activity.findViewById(R.id.hi);
        assertEquals(1, canvas.getBeans().size());

        // Pack 3001 is loaded from the server, yet unlike the free page used above it reports not
        // free.
        assertFalse(PhotoStickManager.getInstance().getEmojiEntry("3001").isFree());
    }

    @Test
    public void recentPageOpensWhenItsStickersBelongToAPackNoLongerInstalled() throws Exception {
        PhotoStickManager.getInstance().reset();
        // An earlier run saved recent stickers that all came from the sticker market app, since removed.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_default_emoji", "market_smile#market_wink").commit();
        // Recent stickers are stored as names joined by '#'. Here they are two market names whose
        // pack is absent, and the preference is written before the activity is created.
        MainActivity activity = openCameraPage();

        activity.findViewById(R.id.a41).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The recent page falls back to the built-in stickers.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tz);
        // The built-in list uses the same '#'-joined form. Its length identifies the fallback
        // page: a grid with exactly that many items and the first default name at position 0 must
        // be the recent page.
        String[] defaults = PhotoStickManager.getInstance().getDefaultEmojiString().split("#");
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof GridView && ((GridView) child).getAdapter().getCount() == defaults.length) {
                View item = ((GridView) child).getAdapter().getView(0, null, (GridView) child);
                // The flag is OR-ed across pages, so one matching page among several is enough;
                // grids with any other count are ignored.
                shown |= item instanceof EmojiItem && defaults[0].equals(((EmojiItem) item).getItemData().getName());
            }
        }
        assertTrue(shown);
    }

    /** The launcher's camera page on a device with a back camera. */
    private static MainActivity openCameraPage() {
        // Registers camera 0 as back-facing in the shadow camera so the camera page has a camera.
        // The PAGE extra selects MainActivity.PAGE_CAMERA for the launched activity.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent camera = new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())
                .putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA);
        return Robolectric.buildActivity(MainActivity.class, camera).setup().get();
    }
}
