/*
 * Tests PipProcessActivity and its PipProcessView against a template zip written into
 * PipSceneLoader's template directory. The first test covers scene selection, a separate filter
 * for each target, and the pixels of the saved JPEG. The second covers the store round trip
 * started from the filter list. openWithGreenTemplate makes AsyncTask run inline, writes the
 * template and a photo, and starts the editor as if from the PiP camera. PipCameraTest also uses
 * writeTemplate.
 */
package com.jb.zcamera.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.jb.zcamera.pip.activity.PipProcessActivity;
import com.jb.zcamera.pip.activity.pip.view.PipProcessView;
import com.jb.zcamera.pip.process.effect.FilterTarget;
import com.jb.zcamera.ui.HorizontalListView;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipProcessViewTest {

    /**
     * PNG at quality 100 is lossless, so the template's pixels reach the zip unchanged.
     */
    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A 100x100 scene, its window (20,20)-(80,80), a green border 10 wide over it. */
    static void writeTemplate(File zip) throws Exception {
        // A new ARGB_8888 bitmap starts fully transparent. Only pixels within 10 of an edge turn
        // green, so the 20-80 window sits in the clear interior.
        Bitmap cover = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                if (x < 10 || y < 10 || x >= 90 || y >= 90) {
                    cover.setPixel(x, y, Color.GREEN);
                }
            }
        }
        // The mask is 60x60, the same size as the window (80 - 20).
        Bitmap mask = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Entry names and the data arrays are paired by index.
        String[][] entries = {{"scene.json", null}, {"cover.png", null}, {"mask.png", null}};
        byte[][] data = {("{\"package\":\"com.test.pip.green\",\"name\":\"Green\",\"width\":100,\"height\":100,"
                + "\"pip\":[20,20,80,80]}").getBytes("UTF-8"), png(cover), png(mask)};
        for (int i = 0; i < entries.length; i++) {
            out.putNextEntry(new ZipEntry(entries[i][0]));
            out.write(data[i]);
            out.closeEntry();
        }
        out.close();
    }

    private static void tapFilter(HorizontalListView list, int position) {
        // The paused main looper is advanced by 20 ms first, so anything due by then runs before
        // the click.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The list's children are only its visible rows, so the child index is the position minus
        // the first visible position. For example, position 4 with row 1 first visible is child 3.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sceneTargetsAndFiltersThenSaveWritesTheComposedPicture() throws Exception {
        PipProcessActivity activity = openWithGreenTemplate();
        PipProcessView pipView = activity.findViewById(R.id.a68);
        assertNotNull(pipView.getPipForeBitmap());
        assertNotNull(pipView.getBackEffectBitmap());

        // the downloaded template: store entry, classic, green
        ViewGroup scenes = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sq)).getChildAt(0);
        // The three scenes are the store entry, classic, and the green template.
        assertEquals(3, scenes.getChildCount());
        scenes.getChildAt(2).performClick();
        assertTrue(scenes.getChildAt(2).isSelected());

        // the photo alone gets Vivid, the background Cool
        activity.findViewById(R.id.a6g).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a6k).getVisibility());
        HorizontalListView filters = activity.findViewById(R.id.yi);
        // Position 2 gives the photo Vivid. After switching to the background target, position 4
        // gives it Cool.
        tapFilter(filters, 2);
        activity.findViewById(R.id.a6h).performClick();
        ShadowLooper.idleMainLooper();
        tapFilter(filters, 4);
        assertEquals("Vivid", pipView.getFilterName(FilterTarget.FORGROUND));
        assertEquals("Cool", pipView.getFilterName(FilterTarget.BACKGROUND));

        activity.findViewById(R.id.pip_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getData().getPath());
        // The saved file's name must have the form zcamera-<digits>.jpg.
        assertTrue(saved.getName().matches("zcamera-\\d+\\.jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 1080x1080 output scales the 100-unit template by 10.8, so the window spans 216 to
        // 864 pixels.
        assertEquals(1080, picture.getWidth());
        assertEquals(1080, picture.getHeight());
        // the cover's border, then the photo in the window (red left, blue right)
        assertTrue(Color.green(picture.getPixel(40, 540)) > 200);
        // x = 300 and x = 780 map to about 27.8 and 72.2, both inside the 20-80 window.
        int left = picture.getPixel(300, 540);
        int right = picture.getPixel(780, 540);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterBroughtBackFromTheStoreKeepsTheSceneTheUserChose() throws Exception {
        PipProcessActivity activity = openWithGreenTemplate();
        ViewGroup scenes = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sq)).getChildAt(0);
        scenes.getChildAt(2).performClick();

        // the filter list's store entry; the store sends back an installed filter
        tapFilter((HorizontalListView) activity.findViewById(R.id.yi), 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The filter list's store entry uses request code 1006.
        assertEquals(1006, store.requestCode);
        // The result code is 123 rather than RESULT_OK, and the extras name an installed filter
        // with return type 0.
        shadowOf(activity).receiveResult(store.intent, 123, new Intent()
                .putExtra("extra_package_name", "com.jb.zcamera.filter.amber").putExtra("extra_return_type", 0));
        ShadowLooper.idleMainLooper();

        // The scene row is looked up again after the result, then checked: three children, with
        // green still selected.
        scenes = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sq)).getChildAt(0);
        assertEquals(3, scenes.getChildCount());
        assertTrue(scenes.getChildAt(2).isSelected());
    }

    /** The PiP editor opened from the PiP camera on a shot, with a downloaded green template. */
    private static PipProcessActivity openWithGreenTemplate() throws Exception {
        // AsyncTask bodies run inline on the calling thread, so the photo and template loads
        // finish during the looper drain below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        writeTemplate(new File(PipSceneLoader.getTemplateDir(context), "green.zip"));
        File photo = new File(context.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(ShotCamera.makePicture());
        out.close();
        // The editor starts from the default scene with ENTRANCE_PIP_CAMERA, as if it came from a
        // camera shot.
        Intent start = new Intent(context, PipProcessActivity.class)
                .putExtra("SelectedImageUri", Uri.fromFile(photo).toString())
                .putExtra("SelectedPIPPkName", PipSceneLoader.DEFAULT_PACKAGE)
                .putExtra("Entrance", PipProcessView.ENTRANCE_PIP_CAMERA);
        PipProcessActivity activity = Robolectric.buildActivity(PipProcessActivity.class, start).setup().get();
        // Draining the main looper here lets posted loading finish before callers read bitmaps or
        // views.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
