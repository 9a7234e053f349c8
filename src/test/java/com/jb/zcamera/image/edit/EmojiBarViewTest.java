/*
 * Opens the image editor on its sticker page through the same launch call the app uses, then
 * drives the sticker pager. One test taps a sticker and confirms it, and checks that the picture
 * changed at its centre. The other seeds a stored recent list with names outside the set and
 * checks what that list holds after a tap. The static waitFor and photo helpers are
 * package-visible and need a real main looper to poll against.
 */
package com.jb.zcamera.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.image.emoji.EmojiItem;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiBarViewTest {

    /**
     * Polls at most 300 rounds; each sleeps 10 ms of real time and advances the main looper 100
     * ms, so both background work and posted main-thread work progress; the condition is evaluated
     * once more in the assert, which fails the test if it still does not hold.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /**
     * Writes a 320x240 grey PNG into the host's cache directory and returns a file URI; the fixed
     * file name means each call overwrites the same file, and the grey fill lets a later check
     * tell whether a sticker was drawn at the centre.
     */
    static Uri photo(Activity host) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(host.getCacheDir(), "sticker-test.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void stickerPickLaunchOpensThePackAndATappedStickerIsKeptOnConfirm() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host only records the intent it starts; the editor is then built from that intent,
        // so it gets the same extras a real launch would carry.
        ImageEditActivity.startImageEditActivityGoToAddEmoji(host, photo(host), 0, false, host.getPackageName());
        final ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The sticker sources load asynchronously, so nothing on the page is touched before the
        // editor reports that loading has finished.
        waitFor(() -> editor.getLoadEmojiFinish());
        final Bitmap before = editor.getSrcBitmap();

        final ViewPager pager = editor.findViewById(R.id.tz);
        waitFor(() -> pager != null && pager.getAdapter() != null && pager.getChildCount() > 0);
        // The app's own set is picked; its pages follow the recent page.
        assertTrue(pager.getCurrentItem() <= 1);
        // Page 1 is the first page after the recent page; idling the looper afterwards lets the
        // pager lay it out.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        GridView grid = filledPage(pager);
        // getView with no view to reuse builds a fresh EmojiItem, which is passed as the clicked
        // view so the click handler receives a real item.
        EmojiItem sticker = (EmojiItem) grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(sticker, 0, 0);
        ShadowLooper.idleMainLooper();

        // Clicking R.id.q3 confirms the edit; the source bitmap must then be a different object,
        // and its centre pixel must no longer be plain grey.
        editor.findViewById(R.id.q3).performClick();
        Bitmap after = editor.getSrcBitmap();
        assertNotEquals(before, after);
        assertNotEquals(Color.GRAY, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
    }

    @Test
    public void storedRecentStickersNoLongerInTheSetGiveWayToTheDefaultAndATapIsRecent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeds the recent list with two names joined by '#', the separator that the final check
        // also expects after the tapped sticker's text.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString("pref_default_emoji", "gone_one#gone_two").commit();
        ImageEditActivity.startImageEditActivityGoToAddEmoji(host, photo(host), 0, false, host.getPackageName());
        final ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> editor.getLoadEmojiFinish());
        final ViewPager pager = editor.findViewById(R.id.tz);
        waitFor(() -> pager != null && pager.getAdapter() != null && pager.getChildCount() > 0);
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        GridView grid = filledPage(pager);
        EmojiItem sticker = (EmojiItem) grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(sticker, 0, 0);
        ShadowLooper.idleMainLooper();

        // the tapped sticker heads the recent page, followed by the built-in default ones
        String recent = PreferenceManager.getDefaultSharedPreferences(host).getString("pref_default_emoji", "");
        // The stored string is passed as the failure message, so a mismatch shows the whole recent
        // list.
        assertTrue(recent, recent.startsWith(sticker.getItemData().getText() + "#"));
        assertFalse(recent, recent.contains("gone_"));
    }

    /** The last laid-out page of the pager that holds stickers. */
    private static GridView filledPage(ViewPager pager) {
        GridView grid = null;
        // Only laid-out children are scanned, and pages whose adapters are empty, such as an empty
        // recent page, are skipped; a later match overwrites an earlier one, and null is returned
        // when no page qualifies.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView && ((GridView) page).getAdapter().getCount() > 0) {
                grid = (GridView) page;
            }
        }
        return grid;
    }
}
