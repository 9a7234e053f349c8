/*
 * Installs the night theme package in Robolectric's package manager, then opens the store and
 * switches to the themes tab. It waits for the grid to show the two themes the local server
 * returns, with the night theme first. Because that theme is installed, the button in its row
 * applies it: ThemeManager's selected package becomes the night theme and the store finishes.
 */
package com.jb.zcamera.filterstore.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.activity.FilterStoreActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.theme.ThemeManager;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemePageViewTest extends ServerTestBase {

    @Test
    public void themeTabListsTheServersThemesAndAppliesAnInstalledOne() throws Exception {
        String night = "com.jb.zcamera.theme.night";
        PackageInfo info = new PackageInfo();
        info.packageName = night;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = night;
        // The package is installed before the store opens, so the first row already sees it as
        // installed when it is bound.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterStoreActivity.class)
                .putExtra("extra_first_page", 4);
        FilterStoreActivity store = Robolectric.buildActivity(FilterStoreActivity.class, intent).setup().get();
        store.findViewById(R.id.t9).performClick();
        View root = store.getWindow().getDecorView();
        // Same 1080 by 1920 pixel layout pass as StickerPageViewTest.layout, done inline so the
        // theme page is attached before R.id.aaq is searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final GridView grid = store.findViewById(R.id.aaq).findViewById(R.id.r3);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        StoreItem theme = (StoreItem) grid.getAdapter().getItem(0);
        assertEquals(night, theme.getPackageName());

        // A click on the row's button, not its image, is what applies the theme here.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.store_item_button).performClick();
        assertEquals(night, ThemeManager.getInstance().getSelectedPackage());
        assertTrue(store.isFinishing());
    }
}
