/*
 * Runs MainActivity end to end under Robolectric with the camera shadow from CameraControllerTest,
 * clicking views by id and idling the main looper so posted work runs. Helpers start the activity
 * from an intent, read the pager's current page, click a view and return the class it launched,
 * and list the save folder. Tests cover the launcher home page and its entries, photo, burst,
 * collage, video and motion capture, capture requests from other apps that expect a result, the
 * hand-off to the beauty editor, lock-screen launches, and settings kept across starts. Several
 * tests build the second activity from the intent the camera started and feed its result back with
 * receiveResult.
 */
package com.jb.zcamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.jb.zcamera.activity.BeutyActivity;
import com.jb.zcamera.activity.BeutyActivityTest;
import com.jb.zcamera.image.PictureViewActivity;
import com.jb.zcamera.ui.EdgeDragViewPager;
import com.seals.camera360.selfie.beauty.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/** The app from its launcher: the home page, its entries and the camera page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraControllerTest.PictureCamera.class)
public class MainActivityTest {

    /**
     * Same camera and picture setup as CameraControllerTest; the JPEG goes into that class's
     * static field, which the shared shadow hands to every takePicture.
     */
    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        CameraControllerTest.PictureCamera.picture = out.toByteArray();
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Running the posted messages lets work queued during creation finish before a test
        // inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent launcher() {
        // An explicit launcher intent, as the home screen would send, aimed at MainActivity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    private static int page(MainActivity activity) {
        // The view with this id is cast to EdgeDragViewPager; its current item is compared with
        // PAGE_HOME and PAGE_CAMERA.
        return ((EdgeDragViewPager) activity.findViewById(R.id.m8)).getCurrentItem();
    }

    private static String clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The click may post its work, so the looper is idled before asking for the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so successive calls each see the
        // start of their own click as long as each click starts exactly one activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started by " + activity.getResources().getResourceEntryName(id), started);
        return started.getComponent().getClassName();
    }

    private static File[] saved() {
        File[] files = new File(CameraFeatures.getSavePath()).listFiles();
        // An empty array when the folder does not exist, so counts start at zero.
        return files != null ? files : new File[0];
    }

    @Test
    public void launcherShowsHomePageAndSwitchesToCameraAndBack() {
        MainActivity activity = start(launcher());
        // A plain launcher start opens on the home page.
        assertEquals(MainActivity.PAGE_HOME, page(activity));
        assertTrue(activity.findViewById(R.id.w0).isShown());

        // Clicking w0 moves the pager to the camera page, and v_ moves it back.
        activity.findViewById(R.id.w0).performClick();
        assertEquals(MainActivity.PAGE_CAMERA, page(activity));

        activity.findViewById(R.id.v_).performClick();
        assertEquals(MainActivity.PAGE_HOME, page(activity));
    }

    @Test
    public void homePageTextsReadOnThePageAndTheirTiles() {
        MainActivity activity = start(launcher());
        for (int id : new int[] {R.id.vv, R.id.vw}) {
            android.widget.TextView text = activity.findViewById(id);
            // The cast requires the text's parent background to be a ColorDrawable; luminance runs
            // from 0 to 1, so a gap above 0.5 means strong contrast.
            int page = ((android.graphics.drawable.ColorDrawable) ((View) text.getParent()).getBackground()).getColor();
            assertTrue(activity.getResources().getResourceEntryName(id),
                    Math.abs(Color.luminance(text.getCurrentTextColor()) - Color.luminance(page)) > 0.5f);
        }
        // An entry's label reads on its tile.
        int tile = ((android.graphics.drawable.GradientDrawable) activity.findViewById(R.id.w1).getBackground())
                .getColor().getDefaultColor();
        android.widget.TextView label = activity.findViewById(R.id.w5);
        // A lower bar of 0.3 for the label on its tile than for the page texts.
        assertTrue(Math.abs(Color.luminance(label.getCurrentTextColor()) - Color.luminance(tile)) > 0.3f);
    }

    @Test
    public void cameraFirstSettingStartsOnTheCamera() {
        // A stored home page index of 1 makes even a launcher start open on the camera page.
        com.jb.zcamera.utils.ShareRecorder.setHomepageIndex(1);
        assertEquals(MainActivity.PAGE_CAMERA, page(start(launcher())));
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity activity = start(launcher());
        // Each click is checked by the class name of the activity it started.
        assertEquals("com.jb.zcamera.activity.SettingActivity", clickAndGetStarted(activity, R.id.vz));
        assertEquals("com.jb.zcamera.store.activity.StoreActivity", clickAndGetStarted(activity, R.id.w1));
        // Nothing bought yet: the VIP entry offers the subscription.
        assertEquals("com.jb.zcamera.vip.subscription.SVipActivity", clickAndGetStarted(activity, R.id.w6));
        assertEquals("com.jb.zcamera.gallery.common.GalleryActivity", clickAndGetStarted(activity, R.id.wb));
        assertEquals("com.jb.zcamera.gallery.common.GalleryActivity", clickAndGetStarted(activity, R.id.we));
        assertEquals("com.jb.zcamera.community.activity.CommunityMainActivity",
                clickAndGetStarted(activity, R.id.wk));
        assertEquals("com.jb.zcamera.pip.activity.pip.PipRealTimeCameraActivity",
                clickAndGetStarted(activity, R.id.wh));
        assertEquals("com.jb.zcamera.gift.LotteryWheelActivity", clickAndGetStarted(activity, R.id.vx));
    }

    @Test
    public void shutterTakesPhotoAndLongPressShootsABurst() {
        MainActivity activity = start(launcher());
        activity.findViewById(R.id.w0).performClick();
        // Counts are taken relative to this value, so files already in the folder do not matter.
        int before = saved().length;

        activity.findViewById(R.id.a3y).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click gives one file once the looper has run.
        assertEquals(before + 1, saved().length);

        // Held down, the shutter shoots a burst that ends when it is let go.
        android.view.View shutter = activity.findViewById(R.id.a3y);
        // The button is marked pressed before the long click so the burst sees it held; releasing
        // it ends the burst.
        shutter.setPressed(true);
        shutter.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        shutter.setPressed(false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        int afterBurst = saved().length;
        // More than two files over the starting count means at least two burst shots beyond the
        // single photo.
        assertTrue(afterBurst > before + 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // Another idle second with no new file shows the burst stopped after release.
        assertEquals(afterBurst, saved().length);
    }

    @Test
    public void imageCaptureIntentReturnsThePicture() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = start(capture);
        // A capture request skips the home page.
        assertEquals(MainActivity.PAGE_CAMERA, page(activity));

        activity.findViewById(R.id.a3y).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The activity answers the caller with the picture as a data extra and closes.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("data"));
    }

    @Test
    public void captureAndEditReturnsTheEditorsPictureToTheCaller() throws Exception {
        Intent capture = new Intent("com.jb.zcamera.action.IMAGE_CAPTURE_AND_EDIT")
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = start(capture);
        activity.findViewById(R.id.a3y).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit =
                shadowOf(activity).getNextStartedActivityForResult();
        // The editor is expected to be started for a result with request code 1001.
        assertEquals(1001, edit.requestCode);

        // The editor saves; its answer goes back to the camera, which hands it on and closes.
        com.jb.zcamera.activity.ImageEditActivity editor = Robolectric.buildActivity(
                com.jb.zcamera.activity.ImageEditActivity.class, edit.intent).setup().get();
        // Real sleeps let work off the main looper progress while idle delivers what it posts
        // back; the loop gives up after 40 rounds of 25 ms, about one second, if the bitmap never
        // loads.
        for (int i = 0; i < 40 && editor.getSrcBitmap() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        editor.findViewById(R.id.go).performClick();
        // Each round advances the looper 3 s so delayed posts from the save run; up to 40 rounds
        // before the result is checked anyway.
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Delivers the editor's result to the camera as if the editor had returned to it.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller receives the same data Uri the editor produced.
        assertEquals(shadowOf(editor).getResultIntent().getData(), shadowOf(activity).getResultIntent().getData());
    }

    /** Beauty mode on, one shot: the camera hands the picture to the beauty editor and starts it. */
    private static BeutyActivity shootInBeautyMode(MainActivity activity, Intent[] started) throws Exception {
        // Per the helper's description this click turns beauty mode on; two idle seconds let the
        // switch settle before the shot.
        activity.findViewById(R.id.gt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        activity.findViewById(R.id.a3y).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The beauty shot starts BeutyActivity for a result, marked as coming from the beauty
        // camera.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started by the beauty shot", next);
        assertEquals(BeutyActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(BeutyActivity.FROM_BEUTYCAMERA, next.intent.getIntExtra(BeutyActivity.FROM, 0));
        // started serves as an out-parameter so callers can inspect or answer the intent.
        started[0] = next.intent;
        final BeutyActivity editor = Robolectric.buildActivity(BeutyActivity.class, next.intent).setup().get();
        // Waits until the editor has loaded the handed-over picture.
        BeutyActivityTest.waitFor(() -> editor.getSrcBitmap() != null);
        return editor;
    }

    @Test
    public void beautyShotOpensBeutyActivityShowingThePictureAndItsSaveShowsIt() throws Exception {
        // The page extra opens the launcher start directly on the camera page.
        MainActivity activity = start(launcher().putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA));
        int before = saved().length;
        final BeutyActivity editor = shootInBeautyMode(activity, new Intent[1]);
        // The beauty shot is handed to the editor without being saved first.
        assertEquals(before, saved().length);

        // The red shot fills the middle of the beauty editor's preview.
        View preview = editor.findViewById(R.id.gg);
        // Draws the preview into an offscreen bitmap to sample its centre pixel.
        Bitmap drawn = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(drawn));
        int middle = drawn.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
        // Loose bounds on red and green allow for JPEG and filter changes to the pure red shot.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);

        editor.findViewById(R.id.go).performClick();
        BeutyActivityTest.waitFor(() -> editor.isFinishing());
        // After saving, the editor goes on to PictureViewActivity.
        assertEquals(PictureViewActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageCaptureInBeautyModeWritesTheBeautyEditorsPictureToTheCallersOutput() throws Exception {
        // A caller-chosen output file in the cache folder, passed as EXTRA_OUTPUT.
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beauty-output.jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = start(capture);
        Intent[] started = new Intent[1];
        final BeutyActivity editor = shootInBeautyMode(activity, started);
        // The camera stays open while the beauty editor works on the picture.
        assertTrue(!activity.isFinishing());

        editor.findViewById(R.id.go).performClick();
        BeutyActivityTest.waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(activity).receiveResult(started[0], Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A width of 40 shows the written file holds the decoded shot.
        assertEquals(40, BitmapFactory.decodeFile(output.getPath()).getWidth());
    }

    @Test
    public void beautyShotStartsBeutyActivityToFitTheSecureShareAndPublishLaunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        shootInBeautyMode(start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
                .setClassName(app, MainActivity.class.getName())), started);
        // A secure still-camera launch passes secure=true to the beauty editor.
        assertTrue(started[0].getBooleanExtra("secure", false));

        // A secure capture's beauty editor shows over the lock screen too.
        shootInBeautyMode(start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE)
                .setClassName(app, MainActivity.class.getName())), started);
        // The editor is built from the started intent to check its own window flags.
        BeutyActivity beauty = Robolectric.buildActivity(BeutyActivity.class, started[0]).setup().get();
        assertTrue((beauty.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        shootInBeautyMode(start(new Intent("com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE")
                .setClassName(app, MainActivity.class.getName())), started);
        // Share and publish launches pass their action on to the editor, and publish also its
        // topic id.
        assertEquals("com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE", started[0].getAction());

        shootInBeautyMode(start(new Intent("com.jb.zcamera.action.CAPTURE_TO_EDIT_AND_PUBLISH")
                .putExtra("com.jb.zcamera.extra.TOPIC_ID", 5).setClassName(app, MainActivity.class.getName())), started);
        assertEquals("com.jb.zcamera.action.CAPTURE_TO_EDIT_AND_PUBLISH", started[0].getAction());
        assertEquals(5, started[0].getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));
    }

    @Test
    public void startCameraWithFilterAndWithBeautyOpenTheCameraSoSet() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.startCameraWithFilter(app, "Warm");
        // startCameraWithFilter starts the activity from the application, so the intent is taken
        // from the application's shadow.
        Intent withFilter = shadowOf(app).getNextStartedActivity();
        MainActivity activity = start(withFilter);
        assertEquals(MainActivity.PAGE_CAMERA, page(activity));
        // The named filter is applied on arrival.
        assertEquals("Warm", activity.mCameraFragment.getCurrentFilterName());

        MainActivity.startCameraWithBeauty(app);
        activity = start(shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.PAGE_CAMERA, page(activity));
    }

    @Test
    public void secureCameraShowsOverLockScreenOnTheCameraPageAndClosesWhenScreenGoesOff() {
        // The camera key's launch opens the camera, not the home page.
        Intent still = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // The camera-key launch opens the camera page, not the home page.
        assertEquals(MainActivity.PAGE_CAMERA, page(start(still)));

        Intent secure = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = start(secure);
        assertEquals(MainActivity.PAGE_CAMERA, page(activity));
        // A secure launch asks to show over the lock screen.
        assertTrue((activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-off broadcast closes the secure camera.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraSettingsPersistAcrossStarts() {
        Intent camera = launcher().putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA);
        MainActivity activity = start(camera);
        // The grid state is read first so the test holds whatever the starting state is.
        boolean grid = CameraFeatures.isGridOn();
        activity.findViewById(R.id.vj).performClick();
        activity.findViewById(R.id.vd).performClick();
        // After the vd click the timer delay is 3, as the assertion below checks.
        String delay = CameraFeatures.getTimerDelay();

        // A second start must read both settings back from storage.
        start(camera);
        assertEquals(!grid, CameraFeatures.isGridOn());
        assertEquals("3", delay);
        assertEquals(delay, CameraFeatures.getTimerDelay());
    }

    @Test
    public void randomFilterAndBeautyModeApplyToThePreview() {
        MainActivity activity = start(launcher().putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA));
        activity.findViewById(R.id.a44).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any filter other than Original counts as a random pick.
        assertTrue(!"Original".equals(activity.mCameraFragment.getCurrentFilterName()));

        com.jb.zcamera.ui.MultiToggleImageButton beauty = activity.findViewById(R.id.gt);
        beauty.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // State 1 of the toggle button is checked after the click.
        assertEquals(1, beauty.getState());
    }

    @Test
    public void collageTakesOneShotPerCellAndSavesOnePicture() {
        MainActivity activity = start(launcher().putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA));
        // Opens the panel whose children are the collage layouts.
        activity.findViewById(R.id.vc).performClick();
        // The second layout of the panel: two cells.
        ((android.view.ViewGroup) activity.findViewById(R.id.aca)).getChildAt(1).performClick();
        int before = saved().length;

        activity.findViewById(R.id.a3y).performClick();
        // Six idle seconds let each shot's posted work finish; the first of the two cells saves
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(before, saved().length);
        activity.findViewById(R.id.a3y).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // The second cell completes the collage and one file is written.
        assertEquals(before + 1, saved().length);
    }

    @Test
    public void videoCaptureIntentRecordsAndReturnsTheClip() {
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = start(capture);

        // Two clicks three seconds apart start and stop recording.
        activity.findViewById(R.id.a3z).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        activity.findViewById(R.id.a3z).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller gets the clip as the result's data Uri.
        assertNotNull(shadowOf(activity).getResultIntent().getData());
    }

    private static void holdMotionButtonTwoSeconds(MainActivity activity) {
        android.view.View motion = activity.findViewById(R.id.a40);
        // Midpoint of the button's left and right edges and of its top and bottom edges.
        float x = (motion.getLeft() + motion.getRight()) / 2f;
        float y = (motion.getTop() + motion.getBottom()) / 2f;
        holdMotionButtonTwoSeconds(activity, x, y);
    }

    private static void holdMotionButtonTwoSeconds(MainActivity activity, float x, float y) {
        android.view.View motion = activity.findViewById(R.id.a40);
        // The down event at time 0 and the up event at 2000 ms match the two seconds the looper is
        // advanced between them.
        motion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        motion.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void motionButtonHeldRecordsAndSavesAClip() {
        MainActivity activity = start(launcher().putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA));
        // The third tab: motion.
        ((android.view.ViewGroup) activity.findViewById(R.id.sf)).getChildAt(2).performClick();
        // A second of idling lets the mode switch finish before the button is held.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        holdMotionButtonTwoSeconds(activity);

        // Held two seconds: the clip goes to the media store from the save folder.
        String clip = null;
        // Keeps the DATA path of the last insert into the external video table.
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement row
                : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(row.getUri())) {
                clip = row.getContentValues().getAsString(MediaStore.MediaColumns.DATA);
            }
        }
        assertNotNull("no clip saved", clip);
        // The recorded file lies under the camera's save folder.
        assertTrue(clip.startsWith(CameraFeatures.getSavePath()));
    }

    @Test
    public void motionButtonHeldNearItsCornerRecordsAndSavesAClip() {
        MainActivity activity = start(launcher().putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA));
        ((android.view.ViewGroup) activity.findViewById(R.id.sf)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The finger rests on the button near its top-left corner (the button's own coordinates).
        android.view.View motion = activity.findViewById(R.id.a40);
        // A tenth of the width and height puts the touch near the button's top-left corner.
        holdMotionButtonTwoSeconds(activity, motion.getWidth() / 10f, motion.getHeight() / 10f);

        boolean saved = false;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement row
                : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            // Any insert into the external video table counts as a saved clip.
            saved |= MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(row.getUri());
        }
        assertTrue("no clip saved", saved);
    }

    @Test
    public void motionCaptureAndShareRecordsAClipAndReturnsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Both motion requests reach the camera through the manifest.
        for (String action : new String[] {"com.jb.zcamera.action.MOTION_CAPTURE",
                "com.jb.zcamera.action.MOTION_CAPTURE_AND_SHARE"}) {
            // resolveActivity on each action, limited to this package, checks that the manifest
            // routes it to MainActivity.
            android.content.pm.ResolveInfo found = app.getPackageManager()
                    .resolveActivity(new Intent(action).setPackage(app.getPackageName()), 0);
            assertEquals(action, MainActivity.class.getName(), found.activityInfo.name);
        }
        MainActivity activity = start(new Intent("com.jb.zcamera.action.MOTION_CAPTURE_AND_SHARE")
                .setClassName(app, MainActivity.class.getName()));
        // Holding the motion button records the clip that the share request returns.
        holdMotionButtonTwoSeconds(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        android.net.Uri clip = shadowOf(activity).getResultIntent().getData();
        assertNotNull(clip);
        // The returned Uri points to an mp4 file.
        assertTrue(clip.getPath(), clip.getPath().endsWith(".mp4"));
    }

    @Test
    public void flashHdrVignetteTiltShiftZoomAndRatioPersistAcrossStarts() {
        Intent camera = launcher().putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA);
        MainActivity activity = start(camera);
        // A tap on the grid button turns the grid on with its message.
        activity.findViewById(R.id.vj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first grid tap shows the hn message with the ho text.
        assertTrue(activity.findViewById(R.id.hn).isShown());
        assertEquals(activity.getString(R.string.ho), ((android.widget.TextView) activity.findViewById(R.id.hn)).getText().toString());
        // Flash on, HDR on, vignette on, tilt-shift radial, one zoom step (key), and 1:1 in the ratio panel.
        activity.findViewById(R.id.vb).performClick();
        activity.findViewById(R.id.vl).performClick();
        activity.findViewById(R.id.vh).performClick();
        activity.findViewById(R.id.vi).performClick();
        int zoomIn = android.view.KeyEvent.KEYCODE_ZOOM_IN;
        // The zoom key is sent straight to onKeyDown rather than through a view.
        activity.onKeyDown(zoomIn, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, zoomIn));
        activity.findViewById(R.id.vc).performClick();
        activity.findViewById(R.id.acc).performClick();

        // A new start must restore every setting changed above.
        activity = start(camera);
        assertEquals(1, ((com.jb.zcamera.ui.MultiToggleImageButton) activity.findViewById(R.id.vb)).getState());
        assertEquals(1, ((com.jb.zcamera.ui.MultiToggleImageButton) activity.findViewById(R.id.vl)).getState());
        // Grid, vignette and tilt-shift buttons show their settings from the start, without a message.
        assertEquals(1, ((com.jb.zcamera.ui.MultiToggleImageButton) activity.findViewById(R.id.vj)).getState());
        assertEquals(1, ((com.jb.zcamera.ui.MultiToggleImageButton) activity.findViewById(R.id.vh)).getState());
        assertEquals(1, ((com.jb.zcamera.ui.MultiToggleImageButton) activity.findViewById(R.id.vi)).getState());
        // Restored settings do not show the grid message.
        assertTrue(!activity.findViewById(R.id.hn).isShown());
        // Vignette and tilt-shift step on from where they were: vignette off, tilt-shift linear.
        activity.findViewById(R.id.vh).performClick();
        activity.findViewById(R.id.vi).performClick();
        // From state 1, one more click takes vignette to 0 and tilt-shift to 2.
        assertEquals(0, ((com.jb.zcamera.ui.MultiToggleImageButton) activity.findViewById(R.id.vh)).getState());
        assertEquals(2, ((com.jb.zcamera.ui.MultiToggleImageButton) activity.findViewById(R.id.vi)).getState());
        // The shadow's last parameters show the one zoom step was applied to the camera.
        assertEquals(1, CameraControllerTest.PictureCamera.parameters.getZoom());
        assertTrue(CameraFeatures.isSquareRatio());
    }
}
