package com.jb.zcamera.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The store from the home page: the server's sections, "more" and an item's details. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest extends ServerTestBase {

    @Test
    public void homeStoreEntryListsServerSectionsAndOpensMoreAndDetails() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.w1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, started).setup();
        final StoreActivity store = controller.get();
        waitFor(() -> store.findViewById(R.id.a_c) != null);
        assertEquals("New filters", ((TextView) store.findViewById(R.id.a_c)).getText().toString());

        // "More" opens the section's own list, which shows the server's items of that module.
        store.findViewById(R.id.a_b).performClick();
        Intent more = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1011, more.getIntExtra("extra_parent_module_id", -1));
        final StoreMoreActivity moreActivity = Robolectric.buildActivity(StoreMoreActivity.class, more).setup().get();
        waitFor(() -> moreActivity.findViewById(R.id.a9h) != null);

        // A tap on an item opens its details.
        moreActivity.findViewById(R.id.a9h).performClick();
        Intent details = shadowOf(moreActivity).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNotNull(details.getSerializableExtra("extra_contentInfoBO"));

        // A page key no page has falls back to the filters page instead of failing.
        String filtersTitle = ((TextView) store.findViewById(R.id.sn)).getText().toString();
        controller.newIntent(new Intent().putExtra("extra_first_page", 2));
        controller.newIntent(new Intent().putExtra("extra_first_page", 9));
        assertEquals(filtersTitle, ((TextView) store.findViewById(R.id.sn)).getText().toString());
    }
}
