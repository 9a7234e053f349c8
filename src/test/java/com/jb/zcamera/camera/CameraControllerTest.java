/*
 * Drives CameraController under Robolectric against a shadowed camera that reports zoom and an hdr
 * scene mode and returns a fixed JPEG from takePicture. setUp registers one back camera and stores
 * a 40x30 red JPEG in PictureCamera.picture. start attaches a Page fragment, builds the controller
 * on its view, then calls init and onResume in that order. Page records countdown ticks and
 * thumbnail updates so tests can check what the controller reported, and saved lists the save
 * folder. The tests cover an immediate shot, a timed shot, the image-capture result for another
 * app, and flash, HDR and grid choices surviving a new controller.
 */
package com.jb.zcamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jb.zcamera.camera.fragment.BaseCameraFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraControllerTest.PictureCamera.class)
public class CameraControllerTest {

    /** The device camera, with zoom and HDR, handing over the picture the test gives. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static so setUp can fill it before any Camera exists; MainActivityTest reuses this
         * shadow and writes the same field.
         */
        static byte[] picture;
        /**
         * Keeps the last parameters object handed out, so a test can read back values the app set
         * on it, such as the zoom.
         */
        static Camera.Parameters parameters;

        @RealObject
        private Camera realCamera;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Each call rebuilds from the base shadow and then adds the keys, so every parameters
            // object the app receives reports zoom support with max-zoom 10 and an hdr scene mode.
            parameters = super.getParameters();
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "10");
            parameters.set("scene-mode-values", "auto,hdr");
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // The jpeg callback runs at once on the calling thread, so a shot without a timer is
            // handled before takePicture returns; the shutter and raw callbacks are never called.
            jpeg.onPictureTaken(picture, realCamera);
        }
    }

    /** The page the engine reports to. */
    public static class Page extends BaseCameraFragment {
        /**
         * Remaining times in the order the controller reported them.
         */
        final List<Integer> countdowns = new ArrayList<>();
        int thumbnails;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare FrameLayout gives the controller a container without inflating any app
            // layout.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void updateCountdown(int remainingTime) {
            countdowns.add(remainingTime);
        }

        @Override
        public void setGalleryThumbnail(Bitmap bitmap, int degree) {
            thumbnails++;
        }

        @Override
        public boolean isImageCaptureIntent() {
            // Reads the hosting activity's intent, so it needs the fragment to be attached; it is
            // true only for ACTION_IMAGE_CAPTURE.
            return MediaStore.ACTION_IMAGE_CAPTURE.equals(getActivity().getIntent().getAction());
        }
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0 as a back camera mounted at 90 degrees.
        ShadowCamera.addCameraInfo(0, back);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 40-pixel width is what the photo test checks after decoding the saved file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        PictureCamera.picture = out.toByteArray();
    }

    private static CameraController start(FragmentActivity activity, Page page) {
        // commitNow runs onCreateView before returning, so page.getView() on the next line is not
        // null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        CameraController controller = new CameraController(page, null, (ViewGroup) page.getView(), 1);
        controller.init();
        controller.onResume();
        return controller;
    }

    private static File[] saved() {
        // listFiles gives null when the folder does not exist yet; an empty array keeps length
        // checks valid.
        File[] files = new File(CameraFeatures.getSavePath()).listFiles();
        return files != null ? files : new File[0];
    }

    @Test
    public void takesPhotoNowAndAfterTimerAndSavesIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        CameraController controller = start(activity, page);

        // The shadow delivers the JPEG synchronously, so the file is already written when the next
        // line lists the folder.
        controller.takePicture(false);
        File[] files = saved();
        assertEquals(1, files.length);
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, photo.getWidth());
        // One thumbnail update per saved shot.
        assertEquals(1, page.thumbnails);

        // A 3 s self-timer counts down on the page, then shoots; nothing is taken before.
        CameraFeatures.setTimerDelay("3");
        controller.takePicture(false);
        // Right after the timed takePicture the folder still holds only the first photo.
        assertEquals(1, saved().length);
        // Advancing the main looper by 4 s runs the posted countdown steps; 3, 2, 1 and 0 are four
        // reports, and the shot follows the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, saved().length);
        assertEquals(List.of(3, 2, 1, 0), page.countdowns);
    }

    @Test
    public void photoRequestOfAnotherAppGetsThePicture() {
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, request).setup().get();
        CameraController controller = start(activity, new Page());

        controller.takePicture(false);
        // A picture answered to the caller is not written to the save folder.
        assertEquals(0, saved().length);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertNotNull(data);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashAndHdrChoicesOutliveTheCamera() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraController controller = start(activity, new Page());
        // Flash starts off in a fresh test.
        assertEquals("flash_off", controller.getFlashMode());
        // Flash, HDR and grid are changed before release so the next controller must read them
        // back from storage.
        controller.switchFlashMode();
        controller.setHdr(true);
        controller.setGridOn(true);
        controller.release();

        // A new controller on a new Page in the same activity starts from the stored choices.
        CameraController again = start(activity, new Page());
        assertEquals("flash_on", again.getFlashMode());
        assertTrue(again.isHdrOn());
        assertTrue(again.isGridOn());
        // HDR is for photos: the video mode leaves it off but keeps the choice.
        again.switchToVideoMode();
        assertFalse(again.isHdrOn());
        assertTrue(again.isHdrSettingOn());
    }
}
