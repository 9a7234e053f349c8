/*
 * Drives a StorePage hosted in a Robolectric activity against the server that ServerTestBase
 * provides. Tests call getData and then check the adapter's rows, the list header, paging, pay and
 * install updates, and the failure view. The Host activity takes the page's callbacks and records
 * download taps and retries so tests can assert on them. Each test calls open() first, because it
 * builds both the host and the page. Loading is asynchronous, so each test waits with waitFor
 * before it reads the adapter.
 */
package com.jb.zcamera.store.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.store.util.StoreClickHandler;
import com.jb.zcamera.store.view.item.StoreBannerItem;
import com.jb.zcamera.store.view.item.StoreHeaderItem;
import com.jb.zcamera.store.view.item.StoreRowItem;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorePageTest extends ServerTestBase {

    /** Hosts a store page and hears its taps, as the store screens do. */
    public static class Host extends CustomThemeActivity implements IStorePage.StorePageListener, StoreClickHandler {
        /**
         * Items whose download button was tapped, in tap order; the grouped-page test reads the
         * first one.
         */
        final List<StoreItem> downloads = new ArrayList<>();
        /**
         * Counts onRetry calls; the failure test expects exactly one after a single tap on the
         * failure view.
         */
        int retries;

        @Override
        public void onItemClick(StoreItem item, ImageView imageView, boolean fromBanner) {
        }

        @Override
        public void onDownloadClick(StoreItem item, ImageView imageView) {
            downloads.add(item);
        }

        @Override
        public void onMoreClick(StoreHeaderItem header) {
        }

        @Override
        public void onRetry() {
            retries++;
        }
    }

    private Host host;

    /**
     * Sets up the host activity and keeps it in host for later assertions. It then makes a new
     * StorePage the activity's content view, so the page is attached and can lay out rows.
     */
    private StorePage open() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        StorePage page = new StorePage(host, host, host, false, 0, null);
        host.setContentView(page);
        return page;
    }

    /**
     * Walks every adapter position and counts items of the given type; isInstance also matches
     * subclasses. On the grouped page this gives 2 headers and 14 rows.
     */
    private static int count(StorePage page, Class<?> type) {
        int n = 0;
        for (int i = 0; i < page.adapter.getCount(); i++) {
            if (type.isInstance(page.adapter.getListItem(i))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void groupedPageShowsServerSectionsBannerAndDownloadButton() throws Exception {
        final StorePage page = open();
        page.getData(101, 1, true);
        waitFor(() -> page.adapter.getCount() > 0);

        // The featured section goes to the list header; "New filters" (10 wide rows) and "Hot
        // filters" (4) each get a header.
        assertEquals(2, count(page, StoreHeaderItem.class));
        assertEquals("New filters", ((StoreHeaderItem) page.adapter.getListItem(0)).getCategory().getTitle());
        assertEquals(14, count(page, StoreRowItem.class));
        // The featured section is the list's single header view, not an adapter item, so the
        // counts above leave it out.
        assertEquals(1, page.listView.getHeaderViewsCount());
        assertEquals(View.VISIBLE, page.listView.getVisibility());

        // The last adapter position is the banner item. getView with a null convertView builds it
        // fresh, and its Download button reports through the host's onDownloadClick.
        int last = page.adapter.getCount() - 1;
        StoreBannerItem row = (StoreBannerItem) page.adapter.getView(last, null, page.listView);
        assertEquals("Download", ((android.widget.Button) row.findViewById(R.id.a9m)).getText().toString());
        row.findViewById(R.id.a9m).performClick();
        assertEquals("com.jb.zcamera.filter.jade", host.downloads.get(0).getPackageName());
    }

    @Test
    public void singleListPagesLoadMoreUpToTheLastPage() throws Exception {
        final StorePage page = open();
        // Category 1011 is a single list; its first page brings 10 rows.
        page.getData(1011, 1, true);
        waitFor(() -> count(page, StoreRowItem.class) == 10);
        page.getData(1011, 2, false);
        // Page 2 adds 2 rows, for 12 in all. Waiting until loading also drops makes sure the
        // request has finished before page 3 is asked for.
        waitFor(() -> count(page, StoreRowItem.class) == 12 && !page.loading);
        // Page 3 is past the last page, so getData starts no load: loading is false at once and
        // the count stays 12.
        page.getData(1011, 3, false);
        assertFalse(page.loading);
        assertEquals(12, count(page, StoreRowItem.class));
    }

    @Test
    public void payAndUninstallReachTheShownItemAndTheRecords() throws Exception {
        final StorePage page = open();
        page.getData(1011, 1, true);
        waitFor(() -> count(page, StoreRowItem.class) == 10);
        // The first item of the first row is the amber filter that the later calls name by
        // package.
        StoreItem amber = ((StoreRowItem) page.adapter.getListItem(0)).getItems().get(0);
        assertFalse(amber.isPaid());
        // dealPayOver finds the shown item by package name and marks it paid; the purchase is also
        // recorded in ExtraManager.
        page.dealPayOver("com.jb.zcamera.filter.amber");
        assertTrue(amber.isPaid());
        assertTrue(com.jb.zcamera.extra.util.ExtraManager.getInstance().isPurchased("com.jb.zcamera.filter.amber"));

        // Set by hand so the uninstall has a state to flip. Both calls change this same item
        // object.
        amber.setInstalled(true);
        page.dealUninstall("com.jb.zcamera.filter.amber", false);
        assertFalse(amber.isInstalled());
        page.dealInstall("com.jb.zcamera.filter.amber", false);
        assertTrue(amber.isInstalled());
    }

    @Test
    public void failedLoadShowsRetryView() throws Exception {
        final StorePage page = open();
        // With the server stopped before the first load, getData's request fails.
        server.stop();
        page.getData(101, 1, true);
        waitFor(() -> !page.loading);
        LinearLayout failure = page.failureView;
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(View.GONE, page.listView.getVisibility());
        // Tapping the failure view reaches the listener's onRetry.
        failure.performClick();
        assertTrue(host.retries == 1);
    }
}
