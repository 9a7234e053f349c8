/*
 * Drives FilterStoreActivity under Robolectric against the server set up by ServerTestBase,
 * opening it on page 5 with the intent built by storeIntent. One test walks the activity from
 * start to end. It waits for the two lists to load, opens the PiP page and downloads a template.
 * Clicking the same button again returns the template to the caller. The other test checks that a
 * result coming back from FilterDetailsActivity is passed on as the store's own result. Anything
 * that appears only after loading is checked through waitFor, with rows counting list items apart
 * from any header or footer.
 */
package com.jb.zcamera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.pip.PipPageView;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FilterStoreActivityTest extends ServerTestBase {

    /**
     * Both extras are needed: the first page to show, plus INTO_FILTER_STORE_FLAG set to
     * INTO_FILTER_STORE_CODE.
     */
    private static Intent storeIntent(int page) {
        return new Intent().putExtra(FilterStoreActivity.EXTRA_FIRST_PAGE, page)
                .putExtra(FilterStoreActivity.INTO_FILTER_STORE_FLAG, FilterStoreActivity.INTO_FILTER_STORE_CODE);
    }

    /** The filters a list shows, its header and footer aside. */
    private static int rows(ListView list) {
        // A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
        // inner adapter is counted instead.
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Returning -1 before any adapter is set keeps a condition such as rows(filters) == 10
        // false while loading, instead of throwing.
        return adapter == null ? -1 : adapter.getCount();
    }

    @Test
    public void listsFiltersThenDownloadsAPipTemplateAndReturnsIt() throws Exception {
        ActivityController<FilterStoreActivity> controller =
                Robolectric.buildActivity(FilterStoreActivity.class, storeIntent(5)).setup();
        final FilterStoreActivity store = controller.get();
        final ListView filters = (ListView) store.findViewById(R.id.sq);
        // The first page (10) of the server's new filters.
        waitFor(() -> rows(filters) == 10);

        // The second tab lists the hot ones, from the root module's second child.
        ((android.view.ViewGroup) store.findViewById(R.id.sw)).getChildAt(1).performClick();
        final ListView hot = (ListView) store.findViewById(R.id.so);
        // After the tab click the list found as R.id.so is expected to fill with exactly four
        // rows.
        waitFor(() -> rows(hot) == 4);

        // Clicking R.id.tc must make the PiP page visible, which the next assertion checks.
        store.findViewById(R.id.tc).performClick();
        final PipPageView pipPage = (PipPageView) store.findViewById(R.id.a6o);
        assertEquals(View.VISIBLE, pipPage.getVisibility());
        // The grid may not exist yet while the page loads, so it is null-checked before the cast;
        // the page is ready once three cells are laid out.
        waitFor(() -> pipPage.findViewById(R.id.r3) != null
                && ((GridView) pipPage.findViewById(R.id.r3)).getChildCount() == 3);
        GridView grid = (GridView) pipPage.findViewById(R.id.r3);
        View cell = grid.getChildAt(0);
        // This text view acts as both the download button and its status, so its text is what
        // changes after the download.
        final TextView button = (TextView) cell.findViewById(R.id.s2);
        assertEquals("Frame", ((TextView) cell.findViewById(R.id.a6n)).getText().toString());

        // The first click starts the download; idleFor moves the main looper's clock on by one
        // second so delayed main-thread work runs.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done only when PipStore holds a record for the package and the button shows R.string.p8.
        waitFor(() -> PipStore.getInstance().getItem("com.jb.zcamera.pip.frame") != null
                && store.getString(R.string.p8).equals(button.getText().toString()));

        // A second click on the now-downloaded item finishes the store with result code 123, the
        // package name and return type 4.
        button.performClick();
        assertTrue(store.isFinishing());
        assertEquals(123, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        assertEquals("com.jb.zcamera.pip.frame", result.getStringExtra("extra_package_name"));
        assertEquals(4, result.getIntExtra("extra_return_type", -1));
    }

    @Test
    public void aFilterAppliedFromItsDetailsGoesBackWithItsName() throws Exception {
        final FilterStoreActivity store =
                Robolectric.buildActivity(FilterStoreActivity.class, storeIntent(5)).setup().get();
        final ListView filters = (ListView) store.findViewById(R.id.sq);
        // At least two children are needed because row 1 is the one clicked.
        waitFor(() -> filters.getChildCount() > 1);
        filters.getChildAt(1).performClick();
        // getNextStartedActivity takes the intent the row click started, and must name
        // FilterDetailsActivity.
        Intent details = shadowOf(store).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), details.getComponent().getClassName());

        // Builds the result by hand: name, package and return type 0.
        Intent applied = new Intent().putExtra("extra_name", "Amber")
                .putExtra("extra_package_name", "com.jb.zcamera.filter.amber").putExtra("extra_return_type", 0);
        // receiveResult matches the details intent to its request and calls the store's
        // onActivityResult with code 123.
        shadowOf(store).receiveResult(details, 123, applied);
        // The store is expected to finish at once, passing on the same code, name and package.
        assertTrue(store.isFinishing());
        assertEquals(123, shadowOf(store).getResultCode());
        assertEquals("Amber", shadowOf(store).getResultIntent().getStringExtra("extra_name"));
        assertEquals("com.jb.zcamera.filter.amber",
                shadowOf(store).getResultIntent().getStringExtra("extra_package_name"));
    }
}
