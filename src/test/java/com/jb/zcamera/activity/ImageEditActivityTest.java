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

import com.jb.zcamera.community.activity.ConfirmReleaseActivity;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.storage.FileUtils;
import com.seals.camera360.selfie.beauty.R;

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

    private Activity host;

    private static File makePhoto(File dir, String name) throws Exception {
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
        for (int i = 0; i < 40 && activity.getSrcBitmap() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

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

    @Test
    public void toolsConfirmKeepsTheirPictureAndCancelDropsIt() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "a.jpg")), 0, 256, false);
        ImageEditActivity editor = open(started());
        assertEquals(400, editor.getSrcBitmap().getWidth());

        // rotate right, then cancel: the picture stays as it was
        click(editor, R.id.y5);
        click(editor, R.id.xn);
        rotateBar(editor).getChildAt(1).performClick();
        click(editor, R.id.gn);
        assertEquals(400, editor.getSrcBitmap().getWidth());

        // rotate right, then confirm: the picture stands upright
        click(editor, R.id.xn);
        rotateBar(editor).getChildAt(1).performClick();
        click(editor, R.id.q3);
        assertEquals(300, editor.getSrcBitmap().getWidth());
        assertEquals(400, editor.getSrcBitmap().getHeight());

        // mirror: confirm gives the square mirror picture
        click(editor, R.id.xo);
        click(editor, R.id.q3);
        assertEquals(editor.getSrcBitmap().getWidth(), editor.getSrcBitmap().getHeight());

        // frame: confirm draws the default frame round the picture
        click(editor, R.id.a5h);
        click(editor, R.id.q3);
        assertEquals(Color.WHITE, editor.getSrcBitmap().getPixel(1, 1));

        // leaving with edits asks first
        click(editor, R.id.wz);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void saveWritesTheWatermarkedPictureAndReturnsIt() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "b.jpg")), 0, 256, false);
        ImageEditActivity editor = open(started());

        // the watermark is on by default, so saving is allowed before any edit
        click(editor, R.id.go);
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNotNull(shadowOf(editor).getResultIntent().getData());
        File saved = null;
        for (File file : new File(FileUtils.getSaveDirectory()).listFiles()) {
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
        assertNotEquals(boxed.getPath(), saved.getPath());
        // the new item is encrypted: it is no picture until decrypted
        assertEquals(null, decode(new File(saved.getPath())));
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
    public void shareModeSaveShowsTheTipThenTheMainPageAndBackGoesToTheSeasonPage() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri photo = Uri.fromFile(makePhoto(new File(FileUtils.getSaveDirectory()), "d.jpg"));
        ImageEditActivity.startImageEditActivityAndShare(host, photo, 0, false);
        ImageEditActivity editor = open(started());
        click(editor, R.id.go);
        for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.dismiss();
        idle();
        assertEquals("com.jb.zcamera.camera.MainActivity", shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());

        ImageEditActivity.startImageEditActivityAndShare(host, photo, 0, false);
        ImageEditActivity again = open(started());
        again.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(ChristmasActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
