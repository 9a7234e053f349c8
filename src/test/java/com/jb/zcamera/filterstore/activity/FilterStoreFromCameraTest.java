package com.jb.zcamera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.AdapterView;

import com.jb.zcamera.camera.CameraControllerTest;
import com.jb.zcamera.camera.MainActivity;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The filter store from its caller: the camera's filter bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraControllerTest.PictureCamera.class)
public class FilterStoreFromCameraTest {

    @Test
    public void theCamerasStoreEntryOpensTheFilterStoreAndEachFirstPageHandsOverToTheStore() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.w0).performClick();
        main.findViewById(R.id.a43).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> filters = (AdapterView<?>) main.findViewById(R.id.yi);
        filters.performItemClick(null, 0, 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterStoreActivity.class.getName(), store.getComponent().getClassName());

        Activity filterStore = Robolectric.buildActivity(FilterStoreActivity.class, store).create().get();
        assertTrue(filterStore.isFinishing());
        Intent next = shadowOf(filterStore).getNextStartedActivity();
        assertEquals("com.jb.zcamera.store.activity.StoreActivity", next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("extra_first_page", -1));

        // The other first pages hand over to the store's page after them in the same way.
        for (int page : new int[]{FilterStoreActivity.PAGE_FILTER, FilterStoreActivity.PAGE_THEME,
                FilterStoreActivity.PAGE_PIP}) {
            store.putExtra(FilterStoreActivity.EXTRA_FIRST_PAGE, page);
            filterStore = Robolectric.buildActivity(FilterStoreActivity.class, store).create().get();
            assertTrue(filterStore.isFinishing());
            assertEquals(page + 1, shadowOf(filterStore).getNextStartedActivity().getIntExtra("extra_first_page", -1));
        }
    }
}
