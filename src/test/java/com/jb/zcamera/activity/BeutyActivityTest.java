/*
 * Robolectric tests for BeutyActivity with native graphics, so bitmaps hold real pixels that can
 * be compared. Each test starts the screen through its public start methods from a plain host
 * activity, then builds the screen from the intent the host recorded. The test waits until the
 * source bitmap is decoded before clicking anything. The tests cover retouching and saving to the
 * gallery folder, painting hair colour, writing a capture request's result into its output Uri,
 * and failing saves. waitFor, which other tests also use, drives the main looper while background
 * work finishes, and the @After hook lets app threads finish before the next test.
 */
package com.jb.zcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.jb.zcamera.image.PictureViewActivity;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.storage.StorageUtils;
import com.jb.zcamera.ui.AdjustGPUImageView;
import com.rey.material.widget.Slider;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeutyActivityTest {

    /** Runs the main looper (and its delays) until {@code done}, letting background tasks work. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs at most 300 rounds; each round sleeps 10 ms of real time so background threads can
        // progress, then advances the main looper's clock by 100 ms so work posted with delays
        // also runs.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more so that a timeout fails here, with a plain assertion,
        // rather than later with an unclear error.
        assertTrue(done.call());
    }

    private static Uri photo(Activity host) throws Exception {
        // The picture is 64 by 48 and flat grey, so the saved width and height identify it, and
        // any painted pixel stands out from Color.GRAY.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(host.getCacheDir(), "beauty-test.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the grey survives exactly; the hair test compares pixels with
            // Color.GRAY for equality and depends on this.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static BeutyActivity open(Intent intent) throws Exception {
        final BeutyActivity activity = Robolectric.buildActivity(BeutyActivity.class, intent).setup().get();
        // The source bitmap is loaded in the background; tools clicked before it exists would have
        // nothing to work on.
        waitFor(() -> activity.getSrcBitmap() != null);
        return activity;
    }

    /** The save's last steps and their answers end within this test. */
    @After
    public void settle() throws Exception {
        Billing.settleAppThreads();
    }

    @Test
    public void retouchWarmsThePictureAndSaveWritesItThenShowsIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeutyActivity.startBeutyActivity(host, photo(host), 0, 7);
        // The host only records the intent; the editor under test is built from that intent, so it
        // gets the same extras a real start would give.
        final BeutyActivity activity = open(shadowOf(host).getNextStartedActivity());
        final AdjustGPUImageView preview = activity.findViewById(R.id.gg);

        activity.findViewById(R.id.gt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gw).getVisibility());
        // The tool's filter is set up off the click, so the test waits both for the white-balance
        // filter to reach the preview and for view gl to be gone.
        waitFor(() -> preview.getFilter() instanceof GPUImageWhiteBalanceAndToneCurveFilter
                && activity.findViewById(R.id.gl).getVisibility() == View.GONE);
        ((Slider) activity.findViewById(R.id.gx)).setValue(80, false);
        // Slider value 80 must give a temperature of 5500 on the preview's filter, within 0.01.
        assertEquals(5500f, ((GPUImageWhiteBalanceAndToneCurveFilter) preview.getFilter()).getTemperature(), 0.01f);

        activity.findViewById(R.id.go).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gr).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gw).getVisibility());

        // The first press of go only ended the tool; this second press saves, and the screen
        // finishes once the save is done.
        activity.findViewById(R.id.go).performClick();
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), next.getComponent().getClassName());
        // Saved pictures are picked out by their zcamera- prefix; exactly one match means this
        // save wrote a single file.
        File[] saved = new File(StorageUtils.getSaveDirectory()).listFiles((dir, name) -> name.startsWith("zcamera-"));
        assertEquals(1, saved.length);
        // The chosen watermark (the first one by default) is burned in, and the file is marked so
        // that the editor adds no second one.
        assertTrue(saved[0].getName().endsWith("_nowm.jpg"));
        // A width of 64 shows the picture was saved at its source size and not rescaled.
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void hairColourPaintsWhereTheFingerWentAndCancelDropsIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeutyActivity.startBeutyActivity(host, photo(host), 0, 7);
        final BeutyActivity activity = open(shadowOf(host).getNextStartedActivity());
        Bitmap before = activity.getSrcBitmap();

        activity.findViewById(R.id.gv).performClick();
        View colorView = activity.findViewById(R.id.gh);
        assertEquals(View.VISIBLE, colorView.getVisibility());
        // The view is laid out at 640 by 480, ten times the 64 by 48 bitmap in each direction. The
        // later pixel checks expect row 20 (touch y 200 divided by 10) to be painted and row 45 to
        // be left alone.
        colorView.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        colorView.layout(0, 0, 640, 480);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so the view treats them as one gesture.
        colorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        colorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 200, 0));
        colorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, 200, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.h3).getVisibility());

        // Cancel leaves the hair tool and keeps the picture as it was.
        activity.findViewById(R.id.gn).performClick();
        // Bitmap does not override equals, so this checks that cancel kept the very same bitmap
        // object.
        assertEquals(before, activity.getSrcBitmap());
        assertEquals(View.GONE, activity.findViewById(R.id.gy).getVisibility());

        activity.findViewById(R.id.gv).performClick();
        ((SeekBar) activity.findViewById(R.id.h0)).setProgress(0);
        colorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        colorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 200, 0));
        activity.findViewById(R.id.go).performClick();
        Bitmap after = activity.getSrcBitmap();
        // Pixel (30, 20) lies under the stroke and must have changed; pixel (30, 45) lies below it
        // and must still be exactly grey.
        assertNotEquals(Color.GRAY, after.getPixel(30, 20));
        assertEquals(Color.GRAY, after.getPixel(30, 45));
    }

    @Test
    public void captureRequestGetsTheJpegInItsOutputAndNoFileIsSaved() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File output = new File(host.getCacheDir(), "capture-output.jpg");
        final BeutyActivity activity = openCaptureRequest(host, output);

        activity.findViewById(R.id.go).performClick();
        waitFor(() -> activity.isFinishing());
        // A capture request answers its caller with RESULT_OK once the picture has been written to
        // the output Uri.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertNotNull(written);
        // A height of 48 ties the written JPEG to the 64 by 48 shot passed in.
        assertEquals(48, written.getHeight());
        File[] saved = new File(StorageUtils.getSaveDirectory()).listFiles((dir, name) -> name.startsWith("zcamera-"));
        // listFiles returns null when the folder is missing, so either null or an empty list shows
        // that nothing went to the gallery folder.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void captureRequestWhoseOutputCannotBeWrittenIsCancelled() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder no-such-folder is never created, so writing to this output path must fail.
        File output = new File(host.getCacheDir(), "no-such-folder/capture-output.jpg");
        final BeutyActivity activity = openCaptureRequest(host, output);

        activity.findViewById(R.id.go).performClick();
        waitFor(() -> activity.isFinishing());
        assertFalse(output.exists());
        // When the output cannot be written, no file is left behind and the caller gets
        // RESULT_CANCELED instead of RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void captureAndShareWhoseSaveFailsClosesTheProgressAndTheScreen() throws Exception {
        // A plain file stands where the save folder would go, so the picture cannot be written.
        File folder = new File(StorageUtils.getSaveDirectory());
        folder.delete();
        // delete does not remove a folder that still holds files, and createNewFile returns false
        // if anything is still at the path, so this assert stops the test early when the setup did
        // not take.
        assertTrue(folder.createNewFile());
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.GRAY);
            BeutyActivity.startBeutyActivityForResult(host, shot, 1, 1001, "com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE", null);
            final BeutyActivity activity = open(shadowOf(host).getNextStartedActivity());

            activity.findViewById(R.id.go).performClick();
            waitFor(() -> activity.isFinishing());
            // The latest dialog shown during the save must no longer be showing once the screen
            // has finished.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The plain file is removed in every case, so the path is free again for the tests
            // that follow.
            folder.delete();
        }
    }

    /** The beauty screen opened by another app's capture request on a grey shot, writing to output. */
    private static BeutyActivity openCaptureRequest(Activity host, File output) throws Exception {
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        // MediaStore.ACTION_IMAGE_CAPTURE with a file Uri makes the screen act on a capture
        // request whose result must go into output.
        BeutyActivity.startBeutyActivityForResult(host, shot, 1, 9, MediaStore.ACTION_IMAGE_CAPTURE, Uri.fromFile(output));
        return open(shadowOf(host).getNextStartedActivity());
    }
}
