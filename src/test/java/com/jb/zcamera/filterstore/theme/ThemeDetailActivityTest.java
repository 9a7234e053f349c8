/*
 * Exercises ThemeDetailActivity for three kinds of theme passed in the extra_data extra: an
 * installed theme app, a theme built only from an ExtraEmojiInfo, and store themes described by
 * ThemeItem. For the installed theme, it checks the label taken from the package manager, sharing
 * through a panel of share targets, and uninstall through ACTION_DELETE. It also checks applying,
 * which stores the package in ThemeManager, starts the camera's main activity and finishes the
 * screen. The store case checks an ACTION_VIEW on the download URL for a free theme; for a paid
 * theme, it checks a Billing purchase flow that ends unpaid and keeps the locked label.
 */
package com.jb.zcamera.filterstore.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    /**
     * Builds a fully set-up activity, so every case starts from the same lifecycle state; the
     * theme reaches it only through the intent extra.
     */
    private static ThemeDetailActivity open(ThemeItem theme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class)
                .putExtra("extra_data", theme);
        return Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
    }

    @Test
    public void installedThemeSharesUninstallsAndApplies() throws Exception {
        String pkg = "com.example.theme.blue";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the package a label that can be read back without resources,
        // which the title assertion depends on.
        info.applicationInfo.nonLocalizedLabel = "Blue";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        ThemeDetailActivity activity = open(new ResourceTheme(pkg));
        assertEquals("Blue", ((TextView) activity.findViewById(R.id.a4p)).getText().toString());
        TextView primary = activity.findViewById(R.id.aan);
        assertEquals(activity.getString(R.string.p8), primary.getText().toString());
        // For an installed theme, R.id.rq is hidden and the primary button R.id.aan carries the
        // apply text.
        assertEquals(View.GONE, activity.findViewById(R.id.rq).getVisibility());

        // Without Facebook, share opens the panel of share apps; a tap sends the theme's link.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        // A share target is registered as an activity that accepts ACTION_SEND with an image type,
        // so the panel has exactly one entry to click.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, text);
        activity.findViewById(R.id.a93).performClick();
        View panel = activity.findViewById(R.id.lb);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = panel.findViewById(R.id.o1);
        // A view from the adapter is passed, because the grid is not laid out; position 0 is the
        // single registered target.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(chat, shared.getComponent());
        // Only the suffix is checked, so the assertion holds whatever text the app puts before the
        // package query.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
        // Picking a target must close the panel again.
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.aam).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + pkg, uninstall.getDataString());

        // Applying must record the package in ThemeManager, start the main activity, and finish
        // this screen.
        primary.performClick();
        assertEquals(pkg, ThemeManager.getInstance().getSelectedPackage());
        assertEquals("com.jb.zcamera.camera.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownThemeAppliesWhileTheDefaultIsCurrentAndTheDefaultAppliesBack() {
        String pkg = "com.example.theme.mint";
        // Checks the precondition in the test name: the default theme is current before the mint
        // theme is applied.
        assertEquals(ThemeManager.DEFAULT_THEME, ThemeManager.getInstance().getSelectedPackage());

        // ExtraEmojiInfo.create builds the theme from a name and package without installing
        // anything, yet the primary button must still offer apply and be enabled.
        ThemeDetailActivity activity = open(new ResourceTheme(ExtraEmojiInfo.create("Mint", pkg, 2, false)));
        TextView primary = activity.findViewById(R.id.aan);
        assertEquals(activity.getString(R.string.p8), primary.getText().toString());
        assertTrue(primary.isEnabled());
        primary.performClick();
        assertEquals(pkg, ThemeManager.getInstance().getSelectedPackage());
        assertEquals("com.jb.zcamera.camera.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Opening the default theme and clicking its primary button must return the selection to
        // ThemeManager.DEFAULT_THEME.
        activity = open(new ResourceTheme(ThemeManager.DEFAULT_THEME));
        activity.findViewById(R.id.aan).performClick();
        assertEquals(ThemeManager.DEFAULT_THEME, ThemeManager.getInstance().getSelectedPackage());
    }

    @Test
    public void storeThemeDownloadsAndAPaidOneStaysLockedWhenBillingAnswersUnpaid() {
        // Billing is connected before any activity opens; the paid case later settles it and
        // answers the buy screen.
        Billing.connect();
        ThemeItem free = new ThemeItem();
        free.setName("Sea");
        free.setPackageName("com.example.theme.sea");
        // A free ThemeItem with a download URL must open that exact URL through ACTION_VIEW.
        free.setDownloadUrl("market://details?id=com.example.theme.sea");
        ThemeDetailActivity activity = open(free);
        assertEquals(activity.getString(R.string.pb), ((TextView) activity.findViewById(R.id.qu)).getText().toString());
        activity.findViewById(R.id.rq).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(free.getDownloadUrl(), download.getDataString());

        ThemeItem paid = new ThemeItem();
        paid.setName("Gold");
        paid.setPackageName("com.example.theme.gold");
        paid.setType(1);
        activity = open(paid);
        TextView label = activity.findViewById(R.id.qu);
        assertEquals(activity.getString(R.string.pd), label.getText().toString());
        // Besides the R.string.pd label, the paid theme makes R.id.a8z visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a8z).getVisibility());

        activity.findViewById(R.id.rq).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses position 1 in the options dialog; the view argument is null because the list is
        // not drawn.
        options.getListView().performItemClick(null, 1, 1);
        Billing.settle();
        // After Billing answers, ExtraManager must not list the theme as purchased, and the label
        // must keep the R.string.pd text.
        Billing.answerBuyScreen(activity);

        assertFalse(ExtraManager.getInstance().isPurchased(paid.getPackageName()));
        assertEquals(activity.getString(R.string.pd), label.getText().toString());
    }
}
