/*
 * Sets up records for three downloaded PiP templates and one filter directly in the PipStore and
 * FilterStore singletons. It then drives MyFilterActivity, opened on PAGE_PIP. The test reorders
 * by long click and synthetic touches, deletes with confirmation, opens details, switches to the
 * filter tab and leaves. The checks cover the list, the files on disk, the activity's result and
 * the order PipStore keeps after pause. Nothing here uses the server.
 */
package com.jb.zcamera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.seals.camera360.selfie.beauty.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyFilterActivityTest {

    /** A PiP template downloaded earlier: its package on disk and the store's record. */
    private static File download(String name) throws Exception {
        // The package is built from the lower-cased name, so "Window" becomes
        // com.jb.zcamera.pip.window, which the deletion check looks up.
        String pkg = "com.jb.zcamera.pip." + name.toLowerCase();
        File zip = DownloadManager.getPackageFile(pkg);
        zip.getParentFile().mkdirs();
        // createNewFile must return true, so the test fails if the file is left over from earlier.
        assertTrue(zip.createNewFile());
        // The record points at the empty file's path; the deletion check asserts that this file is
        // gone.
        PipStore.getInstance().addDownloaded(ContentInfo.fromJson(new JSONObject().put("name", name)
                .put("packagename", pkg).put("mapid", 2001).put("restype", 1)), zip.getPath());
        return zip;
    }

    /**
     * Sends one event 10 pixels in from the row's left edge at its vertical middle, in the list's
     * coordinates, so it lands on that row.
     */
    private static void touch(ListView list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 10,
                row.getTop() + row.getHeight() / 2f, 0));
    }

    @Test
    public void myPipTemplatesReorderDeleteAndOpenDetails() throws Exception {
        // Added as Frame, Window, Bubble; the list then shows Bubble first and, since moving row 0
        // onto row 1 puts Window first, Bubble, Window, Frame.
        download("Frame");
        File window = download("Window");
        download("Bubble");
        // The size "0.01" is what the filter tab later shows as "0.01 MB".
        FilterStore.getInstance().addDownloaded(ContentInfo.fromJson(new JSONObject().put("name", "Amber")
                .put("packagename", "com.jb.zcamera.filter.amber").put("size", "0.01")), "amber.zip");
        Intent intent = new Intent().putExtra("extra_first_page", MyFilterActivity.PAGE_PIP);
        ActivityController<MyFilterActivity> controller =
                Robolectric.buildActivity(MyFilterActivity.class, intent).setup();
        MyFilterActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.a2b);
        // The list's adapter is filled by main-thread work that runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bubble", ((FilterItem) list.getAdapter().getItem(0)).getName());

        // Drag the first row onto the second: kept when the page is left.
        View first = list.getChildAt(0);
        // Calling the long-click listener directly starts the drag of row 0; the move and up
        // events over row 1 then drop it there, giving Window, Bubble, Frame.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(1));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Window", ((FilterItem) list.getAdapter().getItem(0)).getName());

        // Delete the first row (Window): gone from the list, the records and the disk.
        list.getChildAt(0).findViewById(R.id.my_filter_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows remain, Bubble then Frame.
        assertEquals(2, list.getAdapter().getCount());
        assertNull(PipStore.getInstance().getItem("com.jb.zcamera.pip.window"));
        assertFalse(window.exists());

        // A row opens its details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.jb.zcamera.pip.bubble",
                ((ContentInfo) details.getSerializableExtra("extra_contentInfoBO")).getPackageName());

        // The filters' tab lists the downloaded filter.
        ((android.view.ViewGroup) activity.findViewById(R.id.sf)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = (ListView) activity.findViewById(R.id.my_filter_list);
        assertEquals("Amber", ((FilterItem) filters.getAdapter().getItem(0)).getName());
        assertEquals("0.01 MB", ((TextView) filters.getChildAt(0).findViewById(R.id.my_filter_size)).getText().toString());

        // Clicking R.id.sm ends with RESULT_OK; extra_delete_pip_list holds the one deleted
        // template, Window.
        activity.findViewById(R.id.sm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<?> deleted = (ArrayList<?>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("extra_delete_pip_list");
        assertEquals(1, deleted.size());
        // The order is read from PipStore only after pause.
        controller.pause();
        ArrayList<FilterItem> kept = PipStore.getInstance().getMyPipList();
        assertEquals("Bubble", kept.get(0).getName());
        assertEquals("Frame", kept.get(1).getName());
    }
}
