/*
 * Creates an empty sticker zip under the app's files directory and registers it in ExtraConfig. It
 * then opens MyFilterActivity on page 1 and waits for the pack to appear in the list found as
 * R.id.a2c. The test deletes the pack through the row's control and its confirm dialog, and checks
 * that the list row, the file and the ExtraConfig entry are all gone. The row helper finds the
 * pack by package name and serves both waits.
 */
package com.jb.zcamera.filterstore.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyStickerPageTest extends ServerTestBase {

    @Test
    public void aDownloadedPackIsListedAndDeletedFromDiskAndList() throws Exception {
        final String pkg = "com.jb.zcamera.sticker.stars";
        // The zip is named after the package inside a sticker folder of filesDir, and its absolute
        // path is what the registered info records.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sticker/" + pkg + ".zip");
        pack.getParentFile().mkdirs();
        // Only the file's existence matters, so it is created empty.
        new FileOutputStream(pack).close();
        ExtraConfig.getInstance().addEmojiInfo(ExtraEmojiInfo.createDetailed(pkg, pkg, "Stars", false, 1, 1,
                pack.getAbsolutePath()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFilterActivity.class)
                .putExtra("extra_first_page", 1);
        MyFilterActivity mine = Robolectric.buildActivity(MyFilterActivity.class, intent).setup().get();
        // StickerPageViewTest.layout is run on the decor view before the list is read.
        StickerPageViewTest.layout(mine.getWindow().getDecorView());
        final ListView list = mine.findViewById(R.id.a2c);
        // The adapter may be null until the page loads, so it is checked before row scans it.
        waitFor(() -> list.getAdapter() != null && row(list, pkg) >= 0);
        assertEquals("Stars", ((LocalStickerBean) list.getAdapter().getItem(row(list, pkg))).getName());

        // The delete control is clicked on a row built by getView with no view to reuse, so the
        // row does not have to be on screen.
        list.getAdapter().getView(row(list, pkg), null, list).findViewById(R.id.a9b).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pack is deleted only after the confirm dialog's positive button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waiting for row to turn -1 covers an asynchronous delete before the disk and ExtraConfig
        // are checked.
        waitFor(() -> row(list, pkg) < 0);
        assertFalse(pack.exists());
        assertNull(ExtraConfig.getInstance().getEmoji(pkg, 1));
    }

    /**
     * Linear scan that casts each item to LocalStickerBean; -1 when no item has this package.
     */
    private static int row(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pkg.equals(((LocalStickerBean) list.getAdapter().getItem(i)).getPackageName())) {
                return i;
            }
        }
        return -1;
    }
}
