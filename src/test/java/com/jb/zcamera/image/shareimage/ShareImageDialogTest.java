package com.jb.zcamera.image.shareimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.util.PrintUtil;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareImageDialogTest {

    /**
     * Both fields are set inside the test. tap reads grid, so grid must be assigned before the
     * first tap.
     */
    private Activity activity;
    private GridView grid;

    @Test
    public void listsImageAppsStartsChosenWithFileDecryptsPrivateAndPrints() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        for (String app : new String[]{"com.example.a", "com.example.b", "com.example.c", "com.example.d"}) {
            ComponentName share = new ComponentName(app, app + ".Share");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(share, filter);
        }
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BitmapBean bean = ImageUtils.getBitmapBean(activity, Uri.fromFile(photo));
        ShareImageDialog dialog = new ShareImageDialog(activity);

        // Three apps, print and "more"; a tap starts the app with the file and closes the sheet.
        dialog.show2(source, bean, false);
        grid = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.o1);
        // The five cells are three of the four apps plus print and "more", so print is at position
        // 3 and "more" at position 4.
        assertEquals(5, grid.getAdapter().getCount());
        tap(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.a", sent.getComponent().getPackageName());
        assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The sheet is expected to close after an app is started.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // "More" lists every app.
        dialog.show2(source, bean, false);
        tap(4);
        // After the "more" tap, the grid's adapter holds all four registered apps.
        assertEquals(4, grid.getAdapter().getCount());

        // A private item is decrypted first; the app gets the plain picture.
        File locked = new File(activity.getCacheDir(), "locked");
        // The plain photo is encrypted into a separate file. The bean is built from the readable
        // JPEG and only then pointed at the encrypted file, so sharing must decrypt it first.
        EncryptManager.encryptFile(photo, locked);
        BitmapBean privateBean = ImageUtils.getBitmapBean(activity, Uri.fromFile(photo));
        privateBean.mUri = Uri.fromFile(locked);
        dialog.show2(source, privateBean, true);
        tap(1);
        Intent privateSent = null;
        // Decryption runs outside the test thread, so the test polls up to 100 times at 20 ms,
        // about two seconds. Each pass drains the main looper so a posted start can happen.
        for (int i = 0; i < 100 && privateSent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            privateSent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.example.b", privateSent.getComponent().getPackageName());
        Uri shared = privateSent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The shared content Uri's last segment names a file in cache/private_share. The
        // byte-for-byte match shows decryption restores the original JPEG.
        File decrypted = new File(new File(activity.getCacheDir(), "private_share"), shared.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(decrypted.toPath()));

        // Print sends a 4 x 6 inch job to the printer.
        dialog.show2(source, bean, false);
        tap(3);
        List<PrintJobData> printed = PrintUtil.getPrintedJobs();
        // The print job is polled the same way, for up to about two seconds, until PrintUtil
        // reports one.
        for (int i = 0; i < 100 && printed.isEmpty(); i++) {
            Thread.sleep(20);
            printed = PrintUtil.getPrintedJobs();
        }
        // A height of 6 is the long side of the 4 x 6 inch job.
        assertEquals(6f, printed.get(0).getItem().getAsset().getHeight(), 0f);
        assertNotNull(printed.get(0).getItem().getAsset().getBitmap());
        dialog.release();
    }

    private void tap(int position) {
        // tap builds a fresh view for the position and clicks it, passing the position as the id
        // too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
