/*
 * Opens the store activity and switches to the sticker tab. The grid must fill with the three
 * packs the local server returns, with the cats pack first. Tapping that cell's image must start
 * StickerDetailActivity carrying the same item. The layout helper measures and lays out the whole
 * window, which the grid lookup depends on.
 */
package com.jb.zcamera.filterstore.sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.jb.zcamera.filterstore.activity.FilterStoreActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerPageViewTest extends ServerTestBase {

    @Test
    public void stickerTabListsTheServersPacksAndACellOpensItsDetails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterStoreActivity.class)
                .putExtra("extra_first_page", 4);
        FilterStoreActivity store = Robolectric.buildActivity(FilterStoreActivity.class, intent).setup().get();
        store.findViewById(R.id.t5).performClick();

        StickerPageView page = store.findViewById(R.id.a9g);
        // Without a layout pass the pager has not added its pages, so the grid could not be found
        // inside the page view.
        layout(store.getWindow().getDecorView());
        final GridView grid = page.findViewById(R.id.r3);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        StickerItem first = (StickerItem) grid.getAdapter().getItem(0);
        assertEquals("com.jb.zcamera.sticker.cats", first.getPackageName());

        // getView is called directly to obtain a bound cell, because the grid is not drawn here;
        // the click goes to that cell's image view.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.store_item_image).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getSerializableExtra("extra_data"));
    }

    /** Lays the screen out, so that pagers add their pages. */
    static void layout(View root) {
        // EXACTLY specs at 1080 by 1920 pixels give the root a fixed size whatever its content
        // wants.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
