/*
 * Drives ShareMultiMediaActivity, which receives a media Uri and offers a grid of share targets.
 * The first test registers a fake app in Robolectric's package manager that accepts image
 * ACTION_SEND, writes a real 80x60 JPEG and starts the activity with that file's Uri. It then
 * waits for the preview, clicks the first grid entry, and checks the forwarded send Intent and
 * that the activity finishes. The second test starts the activity with no data and expects it to
 * finish at once.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareMultiMediaActivityTest {

    @Test
    public void sharesThePictureWithAToolOfTheGrid() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(chat, filter);

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // A real JPEG is written so the activity can decode the picture's 80x60 size for the
        // preview.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.fromFile(photo);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareMultiMediaActivity.class).setData(uri);
        ShareMultiMediaActivity activity = Robolectric.buildActivity(ShareMultiMediaActivity.class, start).setup().get();

        ImageView preview = activity.findViewById(R.id.j7);
        // The loop sleeps 20 ms and drains the main looper up to 100 times, roughly two seconds,
        // so that work posted back to the main thread can set the preview before the check.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());
        // The preview keeps its height and takes the picture's proportions: 300dp x 4/3.
        assertEquals(Math.round(preview.getLayoutParams().height * 80f / 60), preview.getLayoutParams().width);

        GridView grid = activity.findViewById(R.id.o1);
        // Two entries are expected: the registered chat activity first, and at index 1 an item
        // whose package is ShareImageTools.PRINT_PACKAGE.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(ShareImageTools.PRINT_PACKAGE,
                ((com.jb.zcamera.image.shareimage.ShareImageItem.ItemData) grid.getAdapter().getItem(1)).getPackageName());
        // performItemClick with the view built for position 0 fires the grid's item listener the
        // way a tap on the chat entry would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(chat, shared.getComponent());
        // The send Intent must carry as EXTRA_STREAM the same file Uri the activity was started
        // with.
        assertEquals(uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutMedia() {
        ShareMultiMediaActivity activity = Robolectric.buildActivity(ShareMultiMediaActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
