/*
 * Runs the sticker pack pages that the editor adds for server packs, on top of ServerTestBase. It
 * pages through every pager page to check that no guide titled Stars appears and to find the first
 * page whose guide is titled Cats. It then downloads that pack until the button reads 100% and the
 * pack file is not empty. Finally it reopens the editor on the pack's package name and checks that
 * one of its stickers changes the picture.
 */
package com.jb.zcamera.image.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.jb.zcamera.image.emoji.source.ResourceEmojiSource;
import com.jb.zcamera.image.emoji.util.EmojiDownloadNotifier;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiGuideViewTest extends ServerTestBase {

    /**
     * Package name of the pack; it is used both to look up the downloaded pack file and to open
     * the editor on the pack.
     */
    private static final String CATS = "com.jb.zcamera.sticker.cats";

    /**
     * Searches only laid-out children, so the wanted page must be current or next to the current
     * page; the title is read from R.id.title, and null is returned when no guide matches.
     */
    private static EmojiGuideView guideOf(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof EmojiGuideView
                    && title.equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
                return (EmojiGuideView) page;
            }
        }
        return null;
    }

    @Test
    public void serverPackPageDownloadsThePackAndTheEditorRefreshes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File photo = new File(host.getCacheDir(), "pack-test.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The sticker store's "use it" opens the editor on the stickers.
        ImageEditActivity.startImageEditActivityGoToAddEmoji(host, Uri.fromFile(photo), 0, false, host.getPackageName());
        final ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> editor.getLoadEmojiFinish());

        // The server's photo sticker packs have pages of their own after the app's set.
        final ViewPager pager = editor.findViewById(R.id.tz);
        // More than 3 pages means the server packs have been added after the app's own pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
        // Only packs that may be had free are offered there.
        int cats = -1;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Setting each page and idling the looper lays out the pages around it, so guideOf can
            // see them; the Stars check therefore covers every page.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            assertEquals(null, guideOf(pager, "Stars"));
            cats = cats < 0 && guideOf(pager, "Cats") != null ? i : cats;
        }
        pager.setCurrentItem(cats, false);
        ShadowLooper.idleMainLooper();
        EmojiGuideView guide = guideOf(pager, "Cats");
        final Button download = guide.findViewById(R.id.qx);
        assertEquals("Download", download.getText().toString());

        download.performClick();
        // Right after the click the button must stop being clickable; the looper then advances a
        // second and the label is polled until it reads 100%.
        assertFalse(download.isClickable());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "100%".equals(download.getText().toString()));
        assertTrue(EmojiDownloadNotifier.getPackFile(CATS).length() > 0);

        // The pack then lists under its package name, in the editor opened on it, and a sticker
        // of it is placed on the picture.
        ImageEditActivity.startImageEditActivityGoToAddEmoji(host, Uri.fromFile(photo), 0, false, CATS);
        final ImageEditActivity again = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> again.getLoadEmojiFinish());
        // After the download the pack's package name must resolve to a ResourceEmojiSource.
        assertTrue(EmojiManager.getInstance().getSource(CATS) instanceof ResourceEmojiSource);
        final ViewPager packPager = again.findViewById(R.id.tz);
        waitFor(() -> packPager.getAdapter() != null && packPager.getChildCount() > 0);
        GridView grid = null;
        // Picks a laid-out page whose first item text is cats_1; a later match overwrites an
        // earlier one, and grid stays null if none is found.
        for (int i = 0; i < packPager.getChildCount(); i++) {
            View page = packPager.getChildAt(i);
            if (page instanceof GridView && ((GridView) page).getAdapter().getCount() > 0 && "cats_1".equals(
                    ((EmojiItemData) ((GridView) page).getAdapter().getItem(0)).getText())) {
                grid = (GridView) page;
            }
        }
        EmojiItem sticker = (EmojiItem) grid.getAdapter().getView(0, null, grid);
        // A copy is taken and compared by pixels with sameAs, so the check holds whether the
        // editor replaces its bitmap or draws into the same one.
        Bitmap before = again.getSrcBitmap().copy(Bitmap.Config.ARGB_8888, false);
        grid.performItemClick(sticker, 0, 0);
        ShadowLooper.idleMainLooper();
        again.findViewById(R.id.q3).performClick();
        assertFalse(before.sameAs(again.getSrcBitmap()));
    }
}
