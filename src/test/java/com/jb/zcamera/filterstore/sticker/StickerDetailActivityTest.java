/*
 * Drives the sticker detail screen under Robolectric against the local server set up by
 * ServerTestBase, and checks two flows. In the first, the screen is opened through StoreNavigator
 * from a plain activity, and a click on R.id.rq downloads the cats pack. The test waits for
 * ExtraConfig to record the pack with a file on disk, then clicks again and expects an
 * ImageEditActivity intent naming the pack. In the second, a paid pack is opened by map id: the
 * click must show a dialog without starting a download, and a fresh screen must read differently
 * once ExtraManager records the purchase.
 */
package com.jb.zcamera.filterstore.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.store.util.StoreNavigator;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest extends ServerTestBase {

    /**
     * Package name expected for the pack opened by map id 3001; the finished download is detected
     * by looking it up in ExtraConfig under this name.
     */
    private static final String CATS = "com.jb.zcamera.sticker.cats";

    @Test
    public void packFromTheEditorDownloadsInTheAppAndOpensInTheEditor() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        StoreNavigator.openStickerDetail(editor, 3001, 9, true);
        // openStickerDetail only queues a start on the editor's shadow, so that intent is replayed
        // to build the real detail activity.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        final StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        final TextView title = detail.findViewById(R.id.r7);
        // The details load off the main thread; waitFor idles the main looper until the title
        // reads the pack's name, or fails after 30 seconds.
        waitFor(() -> "Cats".equals(title.getText().toString()));

        detail.findViewById(R.id.rq).performClick();
        // Advancing the main looper clock by one second lets delayed posts run before the download
        // result is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ExtraConfig.getInstance().getEmoji(CATS, 1) != null);
        File pack = new File(ExtraConfig.getInstance().getEmoji(CATS, 1).getResourcePackage());
        assertTrue(pack.isFile());
        final TextView button = detail.findViewById(R.id.qu);
        // The same view R.id.rq is clicked next, so the test first waits for the label to change
        // to the text it shows after the download.
        waitFor(() -> detail.getString(R.string.gg).equals(button.getText().toString()));

        detail.findViewById(R.id.rq).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(ImageEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CATS, open.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME"));
    }

    @Test
    public void aPaidPackOffersPurchaseUntilItIsBought() throws Exception {
        String stars = "com.jb.zcamera.sticker.stars";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity.class)
                .putExtra("extra_map_id", 3003);
        StickerDetailActivity locked = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        final TextView button = locked.findViewById(R.id.qu);
        waitFor(() -> locked.getString(R.string.pd).equals(button.getText().toString()));

        locked.findViewById(R.id.rq).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog alone must not start anything: the download manager still reports the idle
        // state for the pack.
        assertEquals(DownloadManager.STATE_IDLE, DownloadManager.getInstance().getState(stars));

        ExtraManager.getInstance().addPurchased(stars);
        // A second activity is built from the same intent so that its screen reads the purchase
        // recorded just above.
        StickerDetailActivity bought = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        final TextView download = bought.findViewById(R.id.qu);
        waitFor(() -> bought.getString(R.string.pb).equals(download.getText().toString()));
    }
}
