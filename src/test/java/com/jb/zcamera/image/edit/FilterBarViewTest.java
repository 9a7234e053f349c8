/*
 * Drives the filter bar hosted by EditBarsHost and checks what it hands to the host. The first
 * test counts list entries, waits for the icons made from a base bitmap, taps a filter, then
 * checks the preview filter, intensity, bar type, press-and-hold compare, the store launch and the
 * store's result. The second test sets a shared-preference flag before the host is built, which
 * moves the store entry out of the list and shifts every position down by one.
 */
package com.jb.zcamera.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterBarViewTest {

    /**
     * Stamps both down time and event time with the current uptime, at point (0,0) with no meta
     * state; the tests vary only the action.
     */
    private static MotionEvent event(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0);
    }

    private static void tap(HorizontalListView list, int position) {
        // getChildAt indexes visible children only, so the adapter position is offset by the first
        // visible position; the row is null if that position is not laid out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
    }

    @Test
    public void listsFiltersSelectsOneWithIntensityComparesAndOpensTheStore() throws Exception {
        EditBarsHost host = Robolectric.buildActivity(EditBarsHost.class).setup().get();
        ShadowLooper.idleMainLooper();
        HorizontalListView list = host.findViewById(R.id.yi);
        // store entry, original, six built-in filters, the filters the store downloaded
        assertEquals(8 + FilterStore.getInstance().getLocalFilters().size(), list.getAdapter().getCount());
        assertTrue(list.getChildCount() > 2);

        // the icons are drawn from the picture being edited
        host.filterBar.setBaseBitmap(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        Bitmap icon = null;
        // Polls up to 100 rounds of a 20 ms sleep plus a 20 ms looper advance until row 2's image
        // holds a BitmapDrawable; any other drawable counts as not ready yet.
        for (int i = 0; i < 100 && icon == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Object drawable = ((ImageView) list.getChildAt(2).findViewById(R.id.s8)).getDrawable();
            icon = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        }
        // The icon width must equal R.dimen.dz in pixels; if no bitmap arrived, icon is still null
        // and the call throws here.
        assertEquals(host.getResources().getDimensionPixelSize(R.dimen.dz), icon.getWidth());

        // Position 2 is the first built-in filter, after the store entry at 0 and the original at
        // 1.
        tap(list, 2);
        GPUImageLookupFilter vivid = (GPUImageLookupFilter) host.previewFilter;
        assertEquals("Vivid", vivid.getCode());
        assertEquals(BottomInsideBarView.TYPE_PROGRESS, host.insideBarType);
        assertEquals(100, host.getSeekBarProgress());
        assertEquals("Vivid", host.filterBar.getCurrentFilterName());

        // The seek bar is set first and the change is then reported to the filter bar, as a user
        // drag would do; 40 maps to intensity 0.4 and to exactly one refresh.
        host.insideBar.setProgress(40);
        host.filterBar.onProgressChange(40);
        assertEquals(0.4f, vivid.getIntensity(), 0.001f);
        assertEquals(1, host.refreshes);

        // press and hold shows the original, release brings the filter back at the bar's intensity
        host.filterBar.dealOnTouch(list, event(MotionEvent.ACTION_DOWN));
        assertNotSame(vivid, host.previewFilter);
        host.filterBar.dealOnTouch(list, event(MotionEvent.ACTION_UP));
        assertSame(vivid, host.previewFilter);
        assertEquals(0.4f, FilterUtils.getIntensity(host.filterBar.newCurrentFilter()), 0.001f);

        // the store entry opens the filter page of the store and leaves the filter applied
        tap(list, 0);
        // The store is opened for a result with request code 1006, and its extra asks for page 1.
        ShadowActivity.IntentForResult store = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1006, store.requestCode);
        assertEquals(1, store.intent.getIntExtra("extra_first_page", 0));
        assertFalse(FilterUtils.isNewStyle());
        assertSame(vivid, host.previewFilter);

        // the store answers with a filter to apply
        host.filterBar.onActivityResult(1006, -1, new Intent().putExtra("extra_name", "Mono"));
        assertEquals("Mono", ((GPUImageLookupFilter) host.previewFilter).getCode());
        assertEquals("Mono", host.filterBar.getCurrentFilterName());
    }

    @Test
    public void storeButtonBesideTheListWhenTheEntranceIsSeparate() {
        Context context = RuntimeEnvironment.getApplication();
        // The flag has to be committed before the host is built so that the bar sees it when it is
        // created; the list then has 7 fixed entries plus the local filters.
        context.getSharedPreferences("share_recorder", Context.MODE_PRIVATE).edit()
                .putBoolean("new_filter_bar", true).commit();
        EditBarsHost host = Robolectric.buildActivity(EditBarsHost.class).setup().get();
        ShadowLooper.idleMainLooper();
        HorizontalListView list = host.findViewById(R.id.yi);
        assertEquals(7 + FilterStore.getInstance().getLocalFilters().size(), list.getAdapter().getCount());

        // position 0 is now the original: tapping a filter then going back to it
        tap(list, 1);
        assertEquals("Vivid", host.filterBar.getCurrentFilterName());
        tap(list, 0);
        assertEquals(BottomInsideBarView.TYPE_NAME, host.insideBarType);
        assertEquals("Original", ((android.widget.TextView) host.findViewById(R.id.zs)).getText().toString());

        // The separate store button starts the store with the same request code as the in-list
        // entry.
        host.findViewById(R.id.store_entrance).performClick();
        assertEquals(1006, shadowOf(host).getNextStartedActivityForResult().requestCode);
    }
}
