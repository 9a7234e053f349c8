/*
 * Robolectric tests for ImageEditActivity with native graphics, so saved and edited bitmaps hold
 * real pixels. Each test creates a plain host activity and starts the editor through one of its
 * static start methods. started() pops the recorded intent, and open() builds the editor from it
 * and waits for the picture to be decoded. Clicks go through click(), and touches go through
 * touch(); both run the main looper afterwards, so the editor's posted work has run before each
 * assertion. The tests check that each tool's confirm keeps its change and its cancel drops it,
 * and they cover saving to the gallery, saving to the encrypted box, publishing and share mode.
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
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.jb.zcamera.image.edit.CustomNumSeekBar;
import com.jb.zcamera.image.edit.DoodleBarView;
import com.jb.zcamera.image.edit.EmojiBarView;
import com.jb.zcamera.image.edit.FilterBarView;
import com.jb.zcamera.image.emoji.EmojiItem;
import com.jb.zcamera.image.edit.TextBarView;
import com.jb.zcamera.image.edit.TileShiftBarView;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.jb.zcamera.ui.AdjustGPUImageView;
import com.jb.zcamera.community.activity.ConfirmReleaseActivity;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.storage.FileUtils;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {

    /**
     * Set at the start of each test; started() reads the intents this host recorded, so it must be
     * assigned before started() is called.
     */
    private Activity host;

    /**
     * Creates a 400 by 300 red JPEG. JPEG is lossy, so colour checks use thresholds such as green
     * below 60 rather than exact values.
     */
    private static File makePhoto(File dir, String name) throws Exception {
        // The save directory or cache folder may not exist yet, and FileOutputStream does not
        // create parent folders.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Starts the editor as its callers do and waits for the picture to be decoded. */
    private ImageEditActivity open(Intent intent) throws Exception {
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Waits at most 40 rounds of 25 ms, about one second of real time. Unlike waitFor there is
        // no assert, so a timeout shows up later as a null source bitmap.
        for (int i = 0; i < 40 && activity.getSrcBitmap() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        // One more idle lets work that was posted after the decode run before the test starts
        // clicking.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Only the direct children of view xb are searched, and the first RotateBarView is returned.
     * The method returns null if there is none, and the caller's getChildAt then throws.
     */
    private static ViewGroup rotateBar(Activity activity) {
        ViewGroup tools = activity.findViewById(R.id.xb);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (tools.getChildAt(i) instanceof com.jb.zcamera.image.edit.RotateBarView) {
                return (ViewGroup) tools.getChildAt(i);
            }
        }
        return null;
    }

    private static Bitmap decode(File file) throws Exception {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Depth-first search that includes the view itself and returns the first match in child order,
     * so when several views share the type, the one earliest in the tree wins.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(android.view.View view, int action, float x, float y) {
        // Down time and event time are both 0, so a DOWN and a later MOVE sent through here still
        // form one gesture.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /** The save's last steps and their answers end within this test. */
    @After
    public void settle() throws Exception {
        Billing.settleAppThreads();
    }

    @Test
    public void filterIntensityDoodleTextAndTiltShiftKeepOnConfirmAndDropOnCancel() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "e.jpg")), 0, 256, false);
        ImageEditActivity editor = open(started());
        AdjustGPUImageView gpu = editor.findViewById(R.id.gg);
        Bitmap before = editor.getSrcBitmap();

        // filter: the chosen filter reaches the preview, the seek bar sets its intensity
        click(editor, R.id.xp);
        FilterBarView filterBar = find(editor.getWindow().getDecorView(), FilterBarView.class);
        // The cast on the next line requires position 2 to install a GPUImageLookupFilter on the
        // preview.
        filterBar.swtichToPosition(2);
        GPUImageLookupFilter filter = (GPUImageLookupFilter) gpu.getFilter();
        CustomNumSeekBar seekBar = editor.findViewById(R.id.gx);
        // Touching at a quarter of the width should give a progress between 0 and 50. The
        // intensity is the progress divided by 100, so a progress of 25 would give an intensity of
        // 0.25.
        touch(seekBar, android.view.MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4f, 1);
        touch(seekBar, android.view.MotionEvent.ACTION_UP, seekBar.getWidth() / 4f, 1);
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < 50);
        assertEquals(seekBar.getProgress() / 100f, filter.getIntensity(), 0.001f);
        // Cancel resets the bar to "Original" and leaves the same bitmap object in place; the ==
        // compares references.
        click(editor, R.id.gn);
        assertEquals("Original", filterBar.getCurrentFilterName());
        assertTrue(before == editor.getSrcBitmap());
        filterBar.swtichToPosition(2);
        // After the filter is picked again, confirm replaces the source bitmap with a new object,
        // which the != below checks.
        click(editor, R.id.q3);
        assertTrue(before != editor.getSrcBitmap());

        // doodle: a stroke on the picture is kept by confirm, dropped by cancel
        click(editor, R.id.y5);
        click(editor, R.id.a5d);
        android.view.View doodle = editor.findViewById(R.id.y9);
        // The stroke runs across the view at half its height, so it crosses the picture's centre
        // pixel (200, 150).
        touch(doodle, android.view.MotionEvent.ACTION_DOWN, 0, doodle.getHeight() / 2f);
        touch(doodle, android.view.MotionEvent.ACTION_MOVE, doodle.getWidth(), doodle.getHeight() / 2f);
        ViewGroup colours = find(editor.getWindow().getDecorView(), DoodleBarView.class);
        colours.getChildAt(1).performClick();
        touch(doodle, android.view.MotionEvent.ACTION_DOWN, 0, doodle.getHeight() / 2f);
        touch(doodle, android.view.MotionEvent.ACTION_MOVE, doodle.getWidth(), doodle.getHeight() / 2f);
        click(editor, R.id.gn);
        // The photo is red with near-zero green, so a green value below 60 at the centre means the
        // cancelled strokes left no mark.
        assertTrue(Color.green(editor.getSrcBitmap().getPixel(200, 150)) < 60);
        click(editor, R.id.a5d);
        touch(doodle, android.view.MotionEvent.ACTION_DOWN, 0, doodle.getHeight() / 2f);
        touch(doodle, android.view.MotionEvent.ACTION_MOVE, doodle.getWidth(), doodle.getHeight() / 2f);
        click(editor, R.id.q3);
        // After confirm, the stroke across the centre has raised its green value above 200.
        assertTrue(Color.green(editor.getSrcBitmap().getPixel(200, 150)) > 200);

        // text: a typed text is drawn in on confirm, dropped on cancel
        for (boolean keep : new boolean[] {false, true}) {
            // A copy is taken so the comparison still holds the old pixels if the editor draws
            // onto the source bitmap in place. sameAs compares size, config and pixels.
            before = editor.getSrcBitmap().copy(Bitmap.Config.ARGB_8888, false);
            click(editor, R.id.a5f);
            TextBarView textBar = find(editor.getWindow().getDecorView(), TextBarView.class);
            textBar.getInput().setText("Hello");
            textBar.getChildAt(1).performClick();
            click(editor, keep ? R.id.q3 : R.id.gn);
            // For keep set to false, cancel must leave the pixels identical; for keep set to true,
            // confirm must change them.
            assertEquals(!keep, before.sameAs(editor.getSrcBitmap()));
        }

        // tilt-shift: linear at first, radial on its button, blur from the seek bar; both end the blur
        click(editor, R.id.a5e);
        // The tool starts in tilt-shift mode; child 1 of its bar switches it to selective blur.
        assertTrue(gpu.isTiltShiftEnable());
        TileShiftBarView tiltBar = find(editor.getWindow().getDecorView(), TileShiftBarView.class);
        tiltBar.getChildAt(1).performClick();
        assertTrue(gpu.isSelectiveBlurEnable());
        touch(seekBar, android.view.MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4f, 1);
        // The blur read back from the bar must equal the seek bar's progress set by the touch.
        assertEquals(seekBar.getProgress(), tiltBar.getBlur());
        before = editor.getSrcBitmap();
        click(editor, R.id.gn);
        // Cancel turns off both blur modes and keeps the same bitmap object.
        assertFalse(gpu.isSelectiveBlurEnable() || gpu.isTiltShiftEnable());
        assertTrue(before == editor.getSrcBitmap());
        click(editor, R.id.a5e);
        click(editor, R.id.q3);
        // Confirm also turns off both modes, but it bakes the blur into a new bitmap object.
        assertFalse(gpu.isSelectiveBlurEnable() || gpu.isTiltShiftEnable());
        assertTrue(before != editor.getSrcBitmap());
    }

    @Test
    public void aStickerPlacedIsKeptByConfirmAndDroppedByCancel() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "f.jpg")), 0, 256, false);
        ImageEditActivity editor = open(started());
        click(editor, R.id.y5);
        for (boolean keep : new boolean[] {false, true}) {
            Bitmap before = editor.getSrcBitmap().copy(Bitmap.Config.ARGB_8888, false);
            click(editor, R.id.a5b);
            EmojiItem sticker = find(editor.getWindow().getDecorView(), EmojiItem.class);
            // Stickers sit in an AdapterView, so the tap is simulated with performItemClick at the
            // sticker's index, with an item id of 0.
            android.widget.AdapterView<?> page = (android.widget.AdapterView<?>) sticker.getParent();
            page.performItemClick(sticker, page.indexOfChild(sticker), 0);
            idle();
            // getEmojiIsNeedSave reports that a placed sticker is waiting to be kept or dropped.
            assertTrue(find(editor.getWindow().getDecorView(), EmojiBarView.class).getEmojiIsNeedSave());
            click(editor, keep ? R.id.q3 : R.id.gn);
            assertEquals(!keep, before.sameAs(editor.getSrcBitmap()));
        }
    }

    @Test
    public void toolsConfirmKeepsTheirPictureAndCancelDropsIt() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "a.jpg")), 0, 256, false);
        ImageEditActivity editor = open(started());
        // The picture is decoded at the photo's full width of 400.
        assertEquals(400, editor.getSrcBitmap().getWidth());

        // rotate right, then cancel: the picture stays as it was
        click(editor, R.id.y5);
        click(editor, R.id.xn);
        rotateBar(editor).getChildAt(1).performClick();
        click(editor, R.id.gn);
        // Cancel dropped the turn, so the width is still 400.
        assertEquals(400, editor.getSrcBitmap().getWidth());

        // rotate right, then confirm: the picture stands upright
        click(editor, R.id.xn);
        rotateBar(editor).getChildAt(1).performClick();
        click(editor, R.id.q3);
        // A confirmed quarter turn swaps the sides, so the 400 by 300 picture becomes 300 wide and
        // 400 high.
        assertEquals(300, editor.getSrcBitmap().getWidth());
        assertEquals(400, editor.getSrcBitmap().getHeight());

        // mirror: confirm gives the square mirror picture
        click(editor, R.id.xo);
        click(editor, R.id.q3);
        assertEquals(editor.getSrcBitmap().getWidth(), editor.getSrcBitmap().getHeight());

        // frame: confirm draws the default frame round the picture
        click(editor, R.id.a5h);
        click(editor, R.id.q3);
        // Pixel (1, 1) must be pure white after the confirmed frame.
        assertEquals(Color.WHITE, editor.getSrcBitmap().getPixel(1, 1));

        // leaving with edits asks first
        click(editor, R.id.wz);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void retouchLeftAtOnceShowsNoLoadingAndACancelledPressNoCover() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "e.jpg")), 0, 256, false);
        ImageEditActivity editor = open(started());
        click(editor, R.id.y5);
        click(editor, R.id.a5c);

        // retouch opened and cancelled before its loading animation starts: no loading stays
        click(editor, R.id.gt);
        // View gl is visible right after retouch opens and must be gone once cancel is pressed.
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.gl).getVisibility());
        click(editor, R.id.gn);
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.gl).getVisibility());

        // a press on the picture whose gesture is cancelled takes the unfiltered cover away
        click(editor, R.id.gt);
        android.view.View picture = editor.findViewById(R.id.gg);
        touch(picture, android.view.MotionEvent.ACTION_DOWN, 1, 1);
        // View y6 shows while the finger is down, and ACTION_CANCEL must hide it just as a lift
        // would.
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.y6).getVisibility());
        touch(picture, android.view.MotionEvent.ACTION_CANCEL, 1, 1);
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.y6).getVisibility());
    }

    @Test
    public void leavingTheEditorWhileFilterIconsAreStillAskedForDoesNotCrash() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "g.jpg")), 0, 256, false);
        // The controller is kept so that the test can drive pause, stop and destroy itself; open()
        // would discard it.
        org.robolectric.android.controller.ActivityController<ImageEditActivity> controller =
                Robolectric.buildActivity(ImageEditActivity.class, started()).setup();
        ImageEditActivity editor = controller.get();
        // Same wait as open(), written inline because the controller is needed.
        for (int i = 0; i < 40 && editor.getSrcBitmap() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        idle();

        // a rotation confirmed, then back to the filters: their icons are drawn again
        click(editor, R.id.y5);
        click(editor, R.id.xn);
        rotateBar(editor).getChildAt(1).performClick();
        click(editor, R.id.q3);
        // Clicked without idle, so the list's layout is still pending; the loop below runs one
        // main-looper task at a time, at most 1000, until the layout is done.
        editor.findViewById(R.id.xp).performClick();
        android.view.View list = editor.findViewById(R.id.yi);
        for (int i = 0; i < 1000 && list.isLayoutRequested(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(list.isLayoutRequested());

        // the editor is left before those icons were drawn
        controller.pause().stop().destroy();
        idle();
        assertTrue(editor.isDestroyed());
    }

    @Test
    public void saveWritesTheWatermarkedPictureAndReturnsIt() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "b.jpg")), 0, 256, false);
        ImageEditActivity editor = open(started());

        // the watermark is on by default, so saving is allowed before any edit
        click(editor, R.id.go);
        // Each of the at most 40 rounds advances the looper clock by 3 seconds, so save steps
        // posted with delays have up to 120 simulated seconds to finish.
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNotNull(shadowOf(editor).getResultIntent().getData());
        File saved = null;
        for (File file : new File(FileUtils.getSaveDirectory()).listFiles()) {
            // Only names of the form zcamera-8 digits_6 digits.jpg count, so the test photos a.jpg
            // to g.jpg are skipped; if several match, the last one listed wins.
            if (file.getName().matches("zcamera-\\d{8}_\\d{6}\\.jpg")) {
                saved = file;
            }
        }
        Bitmap picture = decode(saved);
        assertEquals(400, picture.getWidth());
        // red at the top left, the light watermark burned in at the bottom right
        assertTrue(Color.green(picture.getPixel(10, 10)) < 60);
        assertTrue(Color.green(picture.getPixel(380, 285)) > 100);
    }

    @Test
    public void privateAndPublishSavesGoToTheBoxAndToTheRelease() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // a private picture: kept encrypted in the box
        File plain = makePhoto(host.getCacheDir(), "c.jpg");
        // The encrypted copy is written under EncryptManager.DATA_PATH, and the start call's last
        // argument of true makes the editor treat the picture as private.
        File boxed = new File(EncryptManager.DATA_PATH, "100");
        boxed.getParentFile().mkdirs();
        EncryptManager.encryptFile(plain, boxed);
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(boxed), 0, 256, true);
        ImageEditActivity editor = open(started());
        assertEquals(400, editor.getSrcBitmap().getWidth());
        click(editor, R.id.go);
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        Uri saved = shadowOf(editor).getResultIntent().getData();
        assertTrue(EncryptManager.isPrivateUri(saved));
        // The save creates a new item in the box and leaves the encrypted source file in place.
        assertNotEquals(boxed.getPath(), saved.getPath());
        // the new item is encrypted: it is no picture until decrypted
        assertEquals(null, decode(new File(saved.getPath())));
        // Decrypting the saved item gives back a readable picture at the full width of 400.
        assertEquals(400, decode(EncryptManager.decryptToFile(host, saved, true)).getWidth());

        // publishing an unedited picture hands a temporary copy to the release screen
        ImageEditActivity.startImageEditActivityAndPublish(host, Uri.fromFile(plain), 0, false, 7);
        ImageEditActivity publisher = open(started());
        click(publisher, R.id.go);
        for (int i = 0; i < 40 && !publisher.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        Intent release = shadowOf(publisher).getNextStartedActivity();
        assertEquals(ConfirmReleaseActivity.class.getName(), release.getComponent().getClassName());
        assertTrue(release.getStringExtra("imageUrl").endsWith("/temp_publish.jpg"));
        assertEquals(7, release.getIntExtra("topicId", 0));
    }

    @Test
    public void publishingAnEditedPrivatePictureHandsItsFileToTheRelease() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        File boxed = new File(EncryptManager.DATA_PATH, "101");
        boxed.getParentFile().mkdirs();
        EncryptManager.encryptFile(makePhoto(host.getCacheDir(), "g.jpg"), boxed);
        ImageEditActivity.startImageEditActivityAndPublish(host, Uri.fromFile(boxed), 0, true, 7);
        ImageEditActivity publisher = open(started());
        // rotated right, so the picture saved stands upright
        click(publisher, R.id.y5);
        click(publisher, R.id.xn);
        rotateBar(publisher).getChildAt(1).performClick();
        click(publisher, R.id.q3);
        click(publisher, R.id.go);
        // The wait allows 80 rounds, twice the others, since decrypting, turning and saving all
        // have to finish.
        for (int i = 0; i < 80 && !publisher.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        Intent release = shadowOf(publisher).getNextStartedActivity();
        assertEquals(ConfirmReleaseActivity.class.getName(), release.getComponent().getClassName());
        assertEquals(7, release.getIntExtra("topicId", 0));
        String path = release.getStringExtra("imageUrl");
        assertNotNull(path);
        // A width of 300 shows that the file handed on is the turned, edited picture and not the
        // 400-wide source.
        assertEquals(300, decode(new File(path)).getWidth());
    }

    @Test
    public void shareModeSaveShowsTheTipThenTheMainPageAndBackGoesToTheSeasonPage() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri photo = Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "d.jpg"));
        ImageEditActivity.startImageEditActivityAndShare(host, photo, 0, false);
        ImageEditActivity editor = open(started());
        click(editor, R.id.go);
        // Polls until the latest dialog is an AlertDialog, advancing the looper clock 3 seconds a
        // round.
        for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Dismissing the tip is what leads on to MainActivity; the idle lets that start run.
        tip.dismiss();
        idle();
        assertEquals("com.jb.zcamera.camera.MainActivity", shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());

        ImageEditActivity.startImageEditActivityAndShare(host, photo, 0, false);
        ImageEditActivity again = open(started());
        // onKeyUp is called directly with a back-key up event, so the test does not depend on how
        // Robolectric dispatches key events.
        again.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // In share mode, going back starts ChristmasActivity and finishes the editor.
        assertEquals(ChristmasActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
