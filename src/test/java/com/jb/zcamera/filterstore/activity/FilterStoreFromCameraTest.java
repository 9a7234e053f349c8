/*
 * Follows the filter store from its two callers, the camera's MainActivity and ImageEditActivity,
 * through a download and back. In the camera test, item 0 of the filter bar starts
 * FilterStoreActivity for result with request 1006. That activity finishes during create and
 * starts StoreActivity on page 1 with FLAG_ACTIVITY_FORWARD_RESULT, so StoreActivity's answer
 * belongs to the camera. The test delivers that answer itself with receiveResult. It then deletes
 * the filter in MyFilterActivity and cycles the camera so its bar drops the filter. In the editor
 * test, bar item 0 opens StoreActivity directly. The helpers cell, position and find locate views
 * and bar entries by walking view trees or adapters.
 */
package com.jb.zcamera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.camera.CameraControllerTest;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.image.edit.FilterAdapter;
import com.jb.zcamera.image.edit.FilterBarView;
import com.jb.zcamera.store.activity.StoreActivity;
import com.jb.zcamera.store.view.item.StoreBannerItem;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The filter store from its callers: the camera's and the editor's filter bars. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraControllerTest.PictureCamera.class)
public class FilterStoreFromCameraTest extends ServerTestBase {

    /** The shown store cell of the named item. */
    private static StoreBannerItem cell(View view, String name) {
        // Depth-first, parent before children; the first StoreBannerItem whose data has this name
        // wins, and name must not be null.
        if (view instanceof StoreBannerItem && name.equals(((StoreBannerItem) view).getData().getName())) {
            return (StoreBannerItem) view;
        }
        // The loop condition also stops at leaves, since only ViewGroups have children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            StoreBannerItem found = cell(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        // Null means no shown cell has the name yet, which is what waitFor keeps polling on.
        return null;
    }

    /** The position of the named filter in the camera's filter bar, or -1. */
    private static int position(FilterAdapter bar, String name) {
        // A linear scan by name; -1 means the filter is not in the bar, which the deletion check
        // relies on.
        for (int i = 0; i < bar.getCount(); i++) {
            if (name.equals(bar.getFilterItem(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aFilterGotThroughTheCamerasStoreEntryIsSelectedInTheCameraAndLeavesWithMyItems() throws Exception {
        // ShadowCamera needs a CameraInfo registered at id 0 for MainActivity to find a camera; a
        // new CameraInfo has facing 0, the back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> camera = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity main = camera.get();
        // Runs the main-thread work posted during setup before any view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects these two clicks, once idled, to show an AdapterView at R.id.yi whose
        // item 0 opens the store.
        main.findViewById(R.id.w0).performClick();
        main.findViewById(R.id.a43).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> filters = (AdapterView<?>) main.findViewById(R.id.yi);
        // performItemClick with a null view still calls the item click listener for position 0.
        filters.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilterStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(1006, store.requestCode);

        // The filter store hands over to the store's filters page, which answers the camera.
        Activity filterStore = Robolectric.buildActivity(FilterStoreActivity.class, store.intent).create().get();
        assertTrue(filterStore.isFinishing());
        Intent next = shadowOf(filterStore).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_first_page", -1));
        // With FLAG_ACTIVITY_FORWARD_RESULT, Android sends StoreActivity's result to the camera
        // rather than to this finishing activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        final StoreActivity storeActivity = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        assertEquals(storeActivity.getString(R.string.pa), ((TextView) storeActivity.findViewById(R.id.sn)).getText().toString());
        // The Amber cell exists only after the store's data has loaded and been laid out.
        waitFor(() -> cell(storeActivity.getWindow().getDecorView(), "Amber") != null);
        final StoreBannerItem amber = cell(storeActivity.getWindow().getDecorView(), "Amber");
        // The first click on R.id.a9m downloads; once isInstalled, a second click answers with
        // result code 123.
        amber.findViewById(R.id.a9m).performClick();
        waitFor(() -> amber.getData().isInstalled());
        amber.findViewById(R.id.a9m).performClick();
        assertEquals(123, shadowOf(storeActivity).getResultCode());

        // Forwarded, the store's answer reaches the camera, whose bar now lists and selects the filter.
        shadowOf(main).receiveResult(store.intent, 123, shadowOf(storeActivity).getResultIntent());
        FilterAdapter bar = (FilterAdapter) filters.getAdapter();
        // Greater than 0, because position 0 is the entry that opens the store.
        assertTrue(position(bar, "Amber") > 0);
        assertEquals(position(bar, "Amber"), bar.getSelectedPosition());
        assertEquals("Amber", main.mCameraFragment.currentFilterName);

        // Deleted in the store's "my items", the filter leaves the camera's bar.
        storeActivity.findViewById(R.id.th).performClick();
        Intent mine = shadowOf(storeActivity).getNextStartedActivityForResult().intent;
        MyFilterActivity my = Robolectric.buildActivity(MyFilterActivity.class, mine).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) my.findViewById(R.id.my_filter_list);
        int row = 0;
        // Scans the adapter for Amber's row; it uses getChildAt(row) next, so the row must also be
        // among the laid-out children.
        while (!"Amber".equals(((FilterItem) list.getAdapter().getItem(row)).getName())) {
            row++;
        }
        list.getChildAt(row).findViewById(R.id.my_filter_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bar adapter taken before the restart is checked again, so the camera must refresh
        // this same adapter when it comes back.
        camera.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, position(bar, "Amber"));
    }

    @Test
    public void aFilterGotThroughTheEditorsStoreEntryListsAndIsSelectedInTheEditor() throws Exception {
        // A plain host activity writes a 40 by 30 JPEG to its cache, then startImageEditActivity
        // builds the editor's launch intent from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(host.getCacheDir(), "store-edit.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageEditActivity.startImageEditActivity(host, Uri.fromFile(photo), 0, 256, false);
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The editor is ready only once it has loaded the source bitmap.
        waitFor(() -> editor.getSrcBitmap() != null);
        editor.findViewById(R.id.xp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> filters = (AdapterView<?>) editor.findViewById(R.id.yi);
        filters.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        // Unlike the camera, the editor starts StoreActivity directly, with no hand-over.
        assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());

        final StoreActivity storeActivity = Robolectric.buildActivity(StoreActivity.class, store.intent).setup().get();
        waitFor(() -> cell(storeActivity.getWindow().getDecorView(), "Amber") != null);
        final StoreBannerItem amber = cell(storeActivity.getWindow().getDecorView(), "Amber");
        amber.findViewById(R.id.a9m).performClick();
        waitFor(() -> amber.getData().isInstalled());
        amber.findViewById(R.id.a9m).performClick();

        // The store's actual result code is passed on here, not a fixed number.
        shadowOf(editor).receiveResult(store.intent, shadowOf(storeActivity).getResultCode(),
                shadowOf(storeActivity).getResultIntent());
        FilterAdapter bar = (FilterAdapter) filters.getAdapter();
        assertTrue(position(bar, "Amber") > 0);
        // find returns the first FilterBarView in the editor's view tree, whose current filter
        // must now be Amber.
        assertEquals("Amber", find(editor.getWindow().getDecorView(), FilterBarView.class).getCurrentFilterName());
    }

    /**
     * Depth-first search that may return the root itself; returns null when no view is of the
     * type.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
