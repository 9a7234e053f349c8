/*
 * Tests ThemeAdapter's button state for three themes, without the server: the default theme, a
 * package that is not installed, and a paid one marked with type 1. Each row is built through
 * getView on a throwaway parent, and the button R.id.a4q is read for its label and enabled state.
 * A click on the button for the plain package must hand that same object to the listener's
 * onDownload. Changing ThemeManager's selected package then turns the default row from a disabled
 * label into an enabled one.
 */
package com.jb.zcamera.filterstore.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jb.zcamera.extra.bean.ExtraBean;
import com.jb.zcamera.filterstore.store.StorePage;
import com.jb.zcamera.theme.ThemeManager;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThemeAdapterTest {

    @Test
    public void buttonTellsAppliedApplyDownloadOrBuyAndHandsTheThemeOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceTheme preset = new ResourceTheme(ThemeManager.DEFAULT_THEME);
        ResourceTheme gone = new ResourceTheme("com.example.theme.gone");
        ResourceTheme unpaid = new ResourceTheme("com.example.theme.gold");
        // Type 1 is the only difference from the gone theme, and it makes this row show the
        // R.string.pd label instead of the download label.
        unpaid.setType(1);
        ArrayList<ResourceTheme> themes = new ArrayList<ResourceTheme>();
        themes.add(preset);
        themes.add(gone);
        themes.add(unpaid);
        final ArrayList<ExtraBean> downloads = new ArrayList<ExtraBean>();
        ThemeAdapter adapter = new ThemeAdapter(activity, themes, 120, -2, 120, 200, new StorePage.ItemActionListener() {
            @Override
            public void onEnter(ExtraBean info) {
            }

            @Override
            public void onDownload(ExtraBean info) {
                // Only onDownload records its argument, so the assertions can tell a download
                // request from an enter request.
                downloads.add(info);
            }
        });
        FrameLayout parent = new FrameLayout(activity);

        // The default theme is the selected one until another is chosen.
        Button applied = (Button) adapter.getView(0, null, parent).findViewById(R.id.a4q);
        assertEquals(activity.getString(R.string.p7), applied.getText().toString());
        assertFalse(applied.isEnabled());
        Button download = (Button) adapter.getView(1, null, parent).findViewById(R.id.a4q);
        assertEquals(activity.getString(R.string.pb), download.getText().toString());
        assertTrue(download.isEnabled());
        assertEquals(activity.getString(R.string.pd),
                ((Button) adapter.getView(2, null, parent).findViewById(R.id.a4q)).getText().toString());

        // The click must call onDownload exactly once, and with the very object in the list, not a
        // copy.
        download.performClick();
        assertEquals(1, downloads.size());
        assertSame(gone, downloads.get(0));

        // A fresh row is requested after the selection changes, so the check reads the adapter's
        // state at bind time.
        ThemeManager.getInstance().setSelectedPackage("com.example.theme.other");
        Button apply = (Button) adapter.getView(0, null, parent).findViewById(R.id.a4q);
        assertEquals(activity.getString(R.string.p8), apply.getText().toString());
        assertTrue(apply.isEnabled());
    }
}
