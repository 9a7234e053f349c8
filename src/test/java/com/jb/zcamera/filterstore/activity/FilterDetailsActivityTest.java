/*
 * Drives FilterDetailsActivity through its download, purchase and unlock paths against the
 * ServerTestBase server. One test opens a filter by map id, downloads it and returns it to the
 * caller. Three tests start from a locked ContentInfo built from JSON and try to unlock it by an
 * unpaid purchase, a Facebook share or the system share sheet. The last test lets a download
 * finish while the page is stopped. Results are read from the page's views, its result Intent and
 * the ExtraManager and FilterStore singletons.
 */
package com.jb.zcamera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FilterDetailsActivityTest extends ServerTestBase {

    @Test
    public void byMapIdShowsTheFilterDownloadsAndAppliesIt() throws Exception {
        // Only extra_map_id is given, so the page must fetch the filter's details itself; the wait
        // ends when the name reads Amber.
        Intent intent = new Intent().putExtra("extra_map_id", "1001");
        final FilterDetailsActivity details =
                Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup().get();
        final TextView name = (TextView) details.findViewById(R.id.rs);
        waitFor(() -> "Amber".equals(name.getText().toString()));
        final Button action = (Button) details.findViewById(R.id.s2);
        assertEquals(View.VISIBLE, details.findViewById(R.id.s0).getVisibility());
        // Before the download, the action button shows string pb and R.id.s0 is visible.
        assertEquals(details.getString(R.string.pb), action.getText().toString());

        action.performClick();
        // idleFor moves the main looper's clock on by one second so timed steps can run; the wait
        // then lasts until the button reads string gg.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> details.getString(R.string.gg).equals(action.getText().toString()));

        // A second click on the downloaded filter finishes the page with result code 123, and the
        // result Intent carries the filter's package, its name and return type 0.
        action.performClick();
        assertTrue(details.isFinishing());
        assertEquals(123, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals("com.jb.zcamera.filter.amber", result.getStringExtra("extra_package_name"));
        assertEquals("Amber", result.getStringExtra("extra_name"));
        assertEquals(0, result.getIntExtra("extra_return_type", -1));
    }

    @Test
    public void aLockedFilterBoughtUnpaidStaysLocked() throws Exception {
        Billing.connect();
        // The image field holds two URLs joined by ##, haslock is 1, and the productid equals the
        // package name.
        ContentInfo locked = ContentInfo.fromJson(new JSONObject().put("name", "Glow")
                .put("packagename", "com.example.filter.haze").put("productid", "com.example.filter.haze")
                .put("image", server.getUrl() + "/files/glow/bg.png##" + server.getUrl() + "/files/glow/image.png")
                .put("haslock", 1).put("unlocktype", 3).put("paytype", 1));
        Intent intent = new Intent().putExtra("extra_contentInfoBO", locked).putExtra("extra_res_type", 0);
        FilterDetailsActivity details = Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup().get();
        // The Google account is added after setup but before the lock is clicked, so it exists
        // when the purchase starts.
        shadowOf(AccountManager.get(details)).addAccount(new Account("someone@example.org", "com.google"));
        View lock = details.findViewById(R.id.rv);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.s0).getVisibility());
        assertEquals(details.getString(R.string.pd), ((TextView) details.findViewById(R.id.rw)).getText().toString());

        lock.performClick();
        android.support.v7.app.AlertDialog options =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the options dialog is picked, then answerBuyScreen answers the buy screen that
        // the page opened.
        options.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Billing.answerBuyScreen(details);
        shadowOf(Looper.getMainLooper()).idle();

        // The unpaid purchase must leave the filter not purchased, the lock visible and the page
        // open.
        assertFalse(ExtraManager.getInstance().isPurchased("com.example.filter.haze"));
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertFalse(details.isFinishing());
    }

    @Test
    public void aLockedFilterSharedOnFacebookUnlocksAndDownloads() throws Exception {
        // The com.facebook.katana package is installed after setup but before the lock is clicked.
        android.content.pm.PackageInfo facebook = new android.content.pm.PackageInfo();
        facebook.packageName = "com.facebook.katana";
        ContentInfo locked = ContentInfo.fromJson(new JSONObject().put("name", "Glow")
                .put("packagename", "com.example.filter.haze")
                .put("image", server.getUrl() + "/files/glow/bg.png##" + server.getUrl() + "/files/glow/image.png")
                .put("haslock", 1).put("unlocktype", 0));
        Intent intent = new Intent().putExtra("extra_contentInfoBO", locked).putExtra("extra_res_type", 0);
        FilterDetailsActivity details = Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup().get();
        shadowOf(details.getPackageManager()).installPackage(facebook);
        View lock = details.findViewById(R.id.rv);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // This filter's lock label in R.id.rw is string gl.
        assertEquals(details.getString(R.string.gl), ((TextView) details.findViewById(R.id.rw)).getText().toString());

        lock.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in screen answers OK; the page then offers the share.
        shadowOf(details).callOnActivityResult(64206, android.app.Activity.RESULT_OK, null);
        android.support.v7.app.AlertDialog share =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shown after the sign-in result offers the share with string fn, and its
        // positive button carries the share out.
        assertEquals(details.getString(R.string.fn),
                ((TextView) share.findViewById(R.id.s5)).getText().toString());
        share.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A finished share must hide the lock, show R.id.s0 and record the filter as unlocked in
        // ExtraManager.
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.s0).getVisibility());
        assertTrue(ExtraManager.getInstance().isFilterUnlocked("com.example.filter.haze"));
    }

    @Test
    public void aLockedFilterSharedThroughTheShareSheetUnlocksOnReturn() throws Exception {
        ContentInfo locked = ContentInfo.fromJson(new JSONObject().put("name", "Kelp")
                .put("packagename", "com.example.filter.kelp")
                .put("image", server.getUrl() + "/files/kelp/bg.png##" + server.getUrl() + "/files/kelp/image.png")
                .put("haslock", 1).put("unlocktype", 0));
        Intent intent = new Intent().putExtra("extra_contentInfoBO", locked).putExtra("extra_res_type", 0);
        org.robolectric.android.controller.ActivityController<FilterDetailsActivity> controller =
                Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup();
        final FilterDetailsActivity details = controller.get();
        final com.jb.zcamera.filterstore.imageloade.KPNetworkRenderingView preview =
                (com.jb.zcamera.filterstore.imageloade.KPNetworkRenderingView) details.findViewById(R.id.rx);
        // The lock is clicked only after the preview holds a cached file for image.png.
        waitFor(() -> preview.getCacheBitmapFileName(server.getUrl() + "/files/kelp/image.png") != null);

        View lock = details.findViewById(R.id.rv);
        lock.performClick();
        // peekNextStartedActivity leaves the Intent queued; the wait ends once an ACTION_CHOOSER
        // Intent has been started.
        waitFor(() -> {
            Intent next = shadowOf(details).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // Starting the chooser alone does not unlock the filter.
        assertEquals(View.VISIBLE, lock.getVisibility());

        // Back from the share sheet three seconds later: the filter is unlocked.
        controller.pause().stop();
        // Thread.sleep passes real time rather than the looper's clock while the page is stopped.
        Thread.sleep(3100);
        // restart, start and resume replay the return from the share sheet, and the lock is
        // checked right after resume.
        controller.restart().start().resume();
        assertEquals(View.GONE, lock.getVisibility());
        assertTrue(ExtraManager.getInstance().isFilterUnlocked("com.example.filter.kelp"));
    }

    @Test
    public void aDownloadFinishedWhileAwayShowsUseOnReturn() throws Exception {
        Intent intent = new Intent().putExtra("extra_map_id", "1006");
        org.robolectric.android.controller.ActivityController<FilterDetailsActivity> controller =
                Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup();
        final FilterDetailsActivity details = controller.get();
        final TextView name = (TextView) details.findViewById(R.id.rs);
        // Map id 1006 is expected to load the filter named Frost.
        waitFor(() -> "Frost".equals(name.getText().toString()));
        Button action = (Button) details.findViewById(R.id.s2);

        // The user starts the download and leaves; it finishes while the page is away.
        action.performClick();
        // pause and stop come before the looper is idled, so the download completes while the page
        // is stopped.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The wait ends when FilterStore holds an item for the Frost package.
        waitFor(() -> com.jb.zcamera.filterstore.data.FilterStore.getInstance()
                .getItem("com.jb.zcamera.filter.frost") != null);

        controller.restart().start().resume();
        // After resume, the button must read string gg and be enabled without another click.
        assertEquals(details.getString(R.string.gg), action.getText().toString());
        assertTrue(action.isEnabled());
        // The store's records outlive the test: the download is forgotten again.
        com.jb.zcamera.filterstore.data.FilterStore filters = com.jb.zcamera.filterstore.data.FilterStore.getInstance();
        // deleteFilter takes the item's local id, so the item is looked up again by package first.
        filters.deleteFilter(filters.getItem("com.jb.zcamera.filter.frost").getLocalId());
    }
}
