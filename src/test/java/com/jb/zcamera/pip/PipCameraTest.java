/*
 * Runs PipRealTimeCameraActivity under Robolectric, with ShotCamera installed as a shadow and
 * cameras registered through ShadowCamera. The first test sets a scene, the timer and the
 * front-camera screen flash, takes a shot, and checks the intent that opens PipProcessActivity and
 * the foreground bitmap in PipBitmapCache. The second test returns a filter from the store and
 * checks the chosen scene is kept. The third picks a gallery picture and checks it reaches the
 * editor.
 */
package com.jb.zcamera.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jb.zcamera.pip.activity.PipProcessActivity;
import com.jb.zcamera.pip.activity.pip.PipBitmapCache;
import com.jb.zcamera.pip.activity.pip.PipConstants;
import com.jb.zcamera.pip.activity.pip.PipRealTimeCameraActivity;
import com.jb.zcamera.pip.view.TPipStyleListScrollView;
import com.jb.zcamera.ui.MultiToggleImageButton;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShotCamera.class)
public class PipCameraTest {

    /**
     * Front cameras get a sensor orientation of 270 and all others 90, which is the rotation the
     * activity reads from CameraInfo.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void opensOnItsSceneTimerFlashSwitchThenShotGoesToTheEditorWithTheTopic() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The picture is set on ShotCamera before the activity is built, so it is in place when
        // the shot is taken.
        ShotCamera.picture = ShotCamera.makePicture();
        // The scene package and topic 42 put here are expected to reappear as extras on the editor
        // intent.
        Intent start = new Intent(PipProcessActivity.ACTION_PUBLISH)
                .putExtra(PipRealTimeCameraActivity.EXTRA_PACKAGE_NAME, PipSceneLoader.DEFAULT_PACKAGE)
                .putExtra("com.jb.zcamera.extra.TOPIC_ID", 42);
        PipRealTimeCameraActivity activity = Robolectric.buildActivity(PipRealTimeCameraActivity.class, start)
                .setup().get();

        // store entry, then the scene asked for, selected
        TPipStyleListScrollView scenes = activity.findViewById(R.id.a64);
        // Index 1 is used because index 0 of the scene list is the store entry.
        assertEquals(PipSceneLoader.DEFAULT_PACKAGE, scenes.getTDFSceneInfo(1).getPackageName());
        assertTrue(((android.view.ViewGroup) scenes.getChildAt(0)).getChildAt(1).isSelected());

        // timer: 3 s, shown as a hint
        MultiToggleImageButton timer = activity.findViewById(R.id.vd);
        timer.performClick();
        ShadowLooper.idleMainLooper();
        // One click moves the timer from state 0 to state 1, which the hint shows as "3s".
        assertEquals(1, timer.getState());
        assertEquals("3s", ((TextView) activity.findViewById(R.id.hn)).getText().toString());

        // the front camera has the screen as its light
        activity.findViewById(R.id.ve).performClick();
        ShadowLooper.idleMainLooper();
        MultiToggleImageButton flash = activity.findViewById(R.id.vb);
        // Switching to the front camera leaves the flash in state 4. One click moves it to state
        // 5, which sets window brightness to full (1.0).
        assertEquals(4, flash.getState());
        flash.performClick();
        assertEquals(5, flash.getState());
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // timer back to none, then the shot
        for (int i = 0; i < 3; i++) {
            timer.performClick();
        }
        activity.findViewById(R.id.a3y).performClick();
        Intent editor = null;
        // The shot is handled asynchronously, so the test polls up to 100 times at 50 ms, draining
        // the main looper each time.
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            editor = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(editor);
        assertEquals(PipProcessActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(PipSceneLoader.DEFAULT_PACKAGE, editor.getStringExtra("SelectedPIPPkName"));
        // An Entrance value of 0 marks a camera shot; the gallery-pick test expects 1.
        assertEquals(0, editor.getIntExtra("Entrance", -1));
        assertEquals(42, editor.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", -1));
        // The image Uri extra must point to a file that is not empty.
        assertTrue(new File(Uri.parse(editor.getStringExtra("SelectedImageUri")).getPath()).length() > 0);
        assertNotNull(PipBitmapCache.getInstance().getBitmap(PipConstants.FORE_BITMAP_KEY));
        // the screen light is off again once the shot is taken
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.a60).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterBroughtBackFromTheStoreKeepsTheSceneTheUserChose() throws Exception {
        // Only a back camera is registered. The green template zip is written before the activity
        // starts, so the scene list holds the store entry, the default scene and green at index 2.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        PipProcessViewTest.writeTemplate(new File(PipSceneLoader.getTemplateDir(RuntimeEnvironment.getApplication()), "green.zip"));
        PipRealTimeCameraActivity activity = Robolectric.buildActivity(PipRealTimeCameraActivity.class).setup().get();
        TPipStyleListScrollView scenes = activity.findViewById(R.id.a64);
        ((android.view.ViewGroup) scenes.getChildAt(0)).getChildAt(2).performClick();

        // the store entry; the store sends back an installed filter
        ((android.view.ViewGroup) scenes.getChildAt(0)).getChildAt(0).performClick();
        // The store result uses request-result code 123, a filter package and return type 0. The
        // test then checks that it leaves scene 2 both green and selected.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(store.intent, 123, new Intent()
                .putExtra("extra_package_name", "com.jb.zcamera.filter.amber").putExtra("extra_return_type", 0));
        ShadowLooper.idleMainLooper();

        assertEquals("com.test.pip.green", scenes.getTDFSceneInfo(2).getPackageName());
        assertTrue(((android.view.ViewGroup) scenes.getChildAt(0)).getChildAt(2).isSelected());
    }

    @Test
    public void pictureFromTheGalleryGetsItsBackgroundAndOpensTheEditor() throws Exception {
        // AsyncTask work runs inline on the calling thread, so the picked picture is loaded as
        // soon as the looper drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(ShotCamera.makePicture());
        out.close();
        PipRealTimeCameraActivity activity = Robolectric.buildActivity(PipRealTimeCameraActivity.class).setup().get();

        activity.findViewById(R.id.a66).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result is RESULT_OK, with the saved photo's file Uri as its data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getBackEffectBitmap());
        // The loading view must be GONE once the background bitmap exists.
        assertEquals(View.GONE, activity.findViewById(R.id.pip_loading).getVisibility());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PipProcessActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("Entrance", -1));
        // the picked picture is the photo, within the 612 px the fragment asks for
        assertEquals(400, PipBitmapCache.getInstance().getBitmap(PipConstants.FORE_BITMAP_KEY).getWidth());
    }
}
