/*
 * Follows two paths that end in PipProcessActivity's save. The first starts at MainActivity from a
 * launcher intent, clicks the home entry and builds the PipRealTimeCameraActivity it started. It
 * then takes a shot and saves the editor intent with IsPrivate set. The second builds a publish
 * intent by hand and expects the post screen to be started with the topic and picture.
 * saveInEditor is the shared final step.
 */
package com.jb.zcamera.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.pip.activity.PipProcessActivity;
import com.jb.zcamera.pip.activity.pip.PipRealTimeCameraActivity;
import com.jb.zcamera.pip.activity.pip.view.PipProcessView;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** The PiP camera from the home page's entry, and the PiP editor's private and publish saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShotCamera.class)
public class PipFromHomeTest {

    /**
     * The idle before the save click lets the editor's posted setup run, and the idle after it
     * lets the save's posted work finish. The editor must then be finishing.
     */
    private static PipProcessActivity saveInEditor(Intent editor) {
        PipProcessActivity activity = Robolectric.buildActivity(PipProcessActivity.class, editor).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.pip_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void homeEntryShotSavedPrivatelyGoesEncryptedIntoThePrivateBox() throws Exception {
        // AsyncTask bodies run inline here, so loading and saving complete within the looper
        // drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only one camera is registered. facing keeps its default of 0, CAMERA_FACING_BACK, with
        // orientation 90.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShotCamera.picture = ShotCamera.makePicture();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.wh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not launch started activities, so the intent the home screen started is
        // used to build the camera.
        PipRealTimeCameraActivity camera = Robolectric.buildActivity(PipRealTimeCameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        camera.findViewById(R.id.a3y).performClick();
        Intent editor = null;
        // The shot is handled asynchronously, so the test polls up to 100 times at 50 ms until the
        // editor intent appears.
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            editor = shadowOf(camera).getNextStartedActivity();
        }
        assertNotNull(editor);
        PipProcessActivity activity = saveInEditor(editor.putExtra("IsPrivate", true));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri item = shadowOf(activity).getResultIntent().getData();
        // The result Uri must be a private-box Uri.
        assertTrue(EncryptManager.isPrivateUri(item));
        // stored encrypted: not a JPEG as it lies, the composed picture once decrypted
        assertTrue(BitmapFactory.decodeFile(item.getPath()) == null);
        // Only the decrypted copy decodes. Its width of 1080 is the composed picture's output
        // size.
        File plain = EncryptManager.decryptToFile(activity, item, true);
        assertEquals(1080, BitmapFactory.decodeFile(plain.getPath()).getWidth());
    }

    @Test
    public void publishSaveHandsThePictureAndTopicToThePostScreen() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(ShotCamera.makePicture());
        out.close();
        // This intent is built by hand with the publish action, the default scene and the camera
        // entrance. Topic 7 must reach the post screen as topicId.
        Intent editor = new Intent(PipProcessActivity.ACTION_PUBLISH)
                .setClass(RuntimeEnvironment.getApplication(), PipProcessActivity.class)
                .putExtra("SelectedImageUri", Uri.fromFile(photo).toString())
                .putExtra("SelectedPIPPkName", PipSceneLoader.DEFAULT_PACKAGE)
                .putExtra("Entrance", PipProcessView.ENTRANCE_PIP_CAMERA)
                .putExtra("com.jb.zcamera.extra.TOPIC_ID", 7);
        PipProcessActivity activity = saveInEditor(editor);

        Intent post = shadowOf(activity).getNextStartedActivity();
        // The post screen is named by its class name string and checked against the started
        // intent's component.
        assertEquals("com.jb.zcamera.community.activity.ConfirmReleaseActivity", post.getComponent().getClassName());
        assertEquals(7, post.getIntExtra("topicId", -1));
        // The imageUrl extra is a plain file path, decoded here to confirm the 1080 width.
        assertEquals(1080, BitmapFactory.decodeFile(post.getStringExtra("imageUrl")).getWidth());
    }
}
