/*
 * Tests the store as opened from the home page, against the local server of ServerTestBase. It
 * covers section lists and their "more" screens, item details, a retry after a failed load,
 * getting and applying a free filter, paid items that stay locked, a sticker pack used in the
 * camera, and the "my items" list and error restore. openFromHome keeps the home page's controller
 * in a field so a test can later hand it an intent. cell and listed find an item's cell by name;
 * listed also reaches shown list rows that are not laid out. Much of the loading is asynchronous,
 * so tests poll with waitFor before reading views.
 */
package com.jb.zcamera.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.jb.zcamera.camera.CameraControllerTest;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.camera.photostick.PhotoStickManager;
import com.jb.zcamera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.jb.zcamera.image.emoji.source.ResourceEmojiSource;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.sticker.StickerDetailActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.server.AppServer;
import com.jb.zcamera.store.util.StoreUrlUtil;
import com.jb.zcamera.store.view.item.StoreBannerItem;
import com.jb.zcamera.store.view.item.StoreItem;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store from the home page: the server's sections, "more" and an item's details. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest extends ServerTestBase {

    /** The home page the store was opened from. */
    private ActivityController<MainActivity> main;

    /** The store as the home page's store entry opens it, its first section shown. */
    private ActivityController<StoreActivity> openFromHome() throws Exception {
        // The same launcher intent a device's home screen would send, naming MainActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity home = main.get();
        // Idling before and after the click lets the home page's posted work and the click's start
        // run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.w1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, started).setup();
        final StoreActivity store = controller.get();
        // The store loads its sections from the server off the main thread; a_c, the first
        // section's title, exists only once they have arrived.
        waitFor(() -> store.findViewById(R.id.a_c) != null);
        return controller;
    }

    /** The shown store cell of the named item. */
    private static View cell(View view, String name) {
        // Both cell types carry the same bean type; any other view has no item and is only
        // searched through.
        com.jb.zcamera.extra.bean.StoreItem item = view instanceof StoreItem ? ((StoreItem) view).getData()
                : view instanceof StoreBannerItem ? ((StoreBannerItem) view).getData() : null;
        if (item != null && name.equals(item.getName())) {
            return view;
        }
        // The search is depth-first in child order, so the first cell with that name wins; it
        // returns null when none matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The named item's cell as the shown store lists give it, also below the screen's end. */
    private static View listed(View view, String name) {
        // A list holds views only for rows on screen, so its adapter is asked for every row's
        // view, with no view to reuse. Lists that are not shown are skipped.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View found = cell(list.getAdapter().getView(i, null, list), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Any other group is searched through for nested shown lists, including the children of a
        // list.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = listed(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeStoreEntryListsServerSectionsAndOpensMoreAndDetails() throws Exception {
        ActivityController<StoreActivity> controller = openFromHome();
        final StoreActivity store = controller.get();
        assertEquals("New filters", ((TextView) store.findViewById(R.id.a_c)).getText().toString());

        // "More" opens the section's own list, which shows the server's items of that module.
        store.findViewById(R.id.a_b).performClick();
        Intent more = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreMoreActivity.class.getName(), more.getComponent().getClassName());
        // The more screen learns from this extra which module's items to list.
        assertEquals(1011, more.getIntExtra("extra_parent_module_id", -1));
        final StoreMoreActivity moreActivity = Robolectric.buildActivity(StoreMoreActivity.class, more).setup().get();
        // The more screen fetches its items too; a9h appears with its first item.
        waitFor(() -> moreActivity.findViewById(R.id.a9h) != null);

        // A tap on an item opens its details.
        moreActivity.findViewById(R.id.a9h).performClick();
        Intent details = shadowOf(moreActivity).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the item's content bean as a serializable extra.
        assertNotNull(details.getSerializableExtra("extra_contentInfoBO"));
        FilterDetailsActivity shown = Robolectric.buildActivity(FilterDetailsActivity.class, details).setup().get();
        assertFalse(shown.isFinishing());
        assertEquals("Amber", ((TextView) shown.findViewById(R.id.rs)).getText().toString());

        // So does a tap on a filter of the store's own page.
        waitFor(() -> cell(store.getWindow().getDecorView(), "Amber") != null);
        cell(store.getWindow().getDecorView(), "Amber").findViewById(R.id.a9h).performClick();
        shown = Robolectric.buildActivity(FilterDetailsActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        assertEquals("Amber", ((TextView) shown.findViewById(R.id.rs)).getText().toString());

        // A page key no page has falls back to the filters page instead of failing.
        String filtersTitle = ((TextView) store.findViewById(R.id.sn)).getText().toString();
        // Page 2 first switches away from the filters page. The check then shows that key 9, which
        // no page has, brings back the filters page rather than leaving page 2 or failing.
        controller.newIntent(new Intent().putExtra("extra_first_page", 2));
        controller.newIntent(new Intent().putExtra("extra_first_page", 9));
        assertEquals(filtersTitle, ((TextView) store.findViewById(R.id.sn)).getText().toString());
    }

    @Test
    public void moreScreenThatFailedToLoadShowsItsTabsAfterRetry() throws Exception {
        // "More" of a category with sub-sections opens while the server is unreachable.
        server.stop();
        // A bare activity is the caller, so the started intent can be read from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StoreMoreActivity.startStoreMoreActivityForResult(from, 101, "Hot filters", 3002, false, false, false);
        final StoreMoreActivity more = Robolectric.buildActivity(StoreMoreActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        final View retry = more.findViewById(R.id.sr);
        // Retry shows once the load has failed; the load runs off the main thread.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // The server answers again: a tap on retry shows the tabs and the pages.
        server = AppServer.start(0, folder.newFolder("server2"));
        // Port 0 lets the new server take any free port, so the store's server property is pointed
        // at its actual URL.
        System.setProperty(StoreUrlUtil.SERVER_PROPERTY, server.getUrl());
        retry.performClick();
        waitFor(() -> more.findViewById(R.id.a_6).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
        // After a successful load, the tabs and pages show and retry is hidden.
        assertEquals(View.VISIBLE, more.findViewById(R.id.f7).getVisibility());
    }

    /**
     * Native graphics mode gives the label real text measurement, which the one-line check depends
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void getDownloadsAFilterAndApplyReturnsItToTheCaller() throws Exception {
        final StoreActivity store = openFromHome().get();
        waitFor(() -> cell(store.getWindow().getDecorView(), "Amber") != null);
        final StoreBannerItem amber = (StoreBannerItem) cell(store.getWindow().getDecorView(), "Amber");
        TextView get = (TextView) amber.findViewById(R.id.a9m);
        // pb is a free item's label; once the filter is installed, the same view applies it.
        assertEquals(store.getString(R.string.pb), get.getText().toString());
        // The label is shown whole, on one line.
        assertEquals(1, get.getLineCount());

        // The download runs in the background. The item's data turns installed when it is done,
        // and FilterStore then knows the package.
        get.performClick();
        waitFor(() -> amber.getData().isInstalled());
        assertNotNull(FilterStore.getInstance().getItem("com.jb.zcamera.filter.amber"));

        // A second tap on the installed filter returns to the caller: the store finishes with
        // result code 123 and an intent naming the filter, return type 0.
        get.performClick();
        assertTrue(store.isFinishing());
        assertEquals(123, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        assertEquals("Amber", result.getStringExtra("extra_name"));
        assertEquals(0, result.getIntExtra("extra_return_type", -1));
    }

    @Test
    public void lockedItemAndVipStayLockedWhenLeftUnpaid() throws Exception {
        Billing.connect();
        ActivityController<StoreActivity> controller = openFromHome();
        final StoreActivity store = controller.get();
        // A paid filter is offered for sale, and its details keep it locked.
        waitFor(() -> listed(store.getWindow().getDecorView(), "Breeze") != null);
        View breeze = listed(store.getWindow().getDecorView(), "Breeze");
        // pd labels a paid item. Its details show rv, hide s0 and keep the same label.
        assertEquals(store.getString(R.string.pd), ((TextView) breeze.findViewById(R.id.a9m)).getText().toString());
        breeze.findViewById(R.id.a9h).performClick();
        FilterDetailsActivity details = Robolectric.buildActivity(FilterDetailsActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.rv).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.s0).getVisibility());
        assertEquals(store.getString(R.string.pd), ((TextView) details.findViewById(R.id.rw)).getText().toString());

        // Page key 2 shows the page holding the paid Stars pack and the free Cats pack.
        controller.newIntent(new Intent().putExtra("extra_first_page", 2));
        waitFor(() -> cell(store.getWindow().getDecorView(), "Stars") != null);
        StoreItem stars = (StoreItem) cell(store.getWindow().getDecorView(), "Stars");
        TextView get = (TextView) stars.findViewById(R.id.a9z);
        assertEquals(store.getString(R.string.pd), get.getText().toString());
        assertEquals(store.getString(R.string.pb), ((TextView) cell(store.getWindow().getDecorView(), "Cats")
                .findViewById(R.id.a9z)).getText().toString());

        // The paid sticker pack asks for coins, which this device has none of: nothing downloads.
        get.performClick();
        // Billing is settled so its answer has been handled before the toast and the item's state
        // are read.
        Billing.settle();
        assertEquals(store.getString(R.string.store_pay_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(stars.getData().isUnlocked());
        assertEquals(store.getString(R.string.pd), get.getText().toString());

        // The upsell opens the subscription plans; the buy screen left unpaid makes no VIP.
        store.findViewById(R.id.tg).performClick();
        Billing.settle();
        Dialog plans = null;
        // The last shown dialog that contains a_h is taken as the plans dialog; other shown
        // dialogs are passed over.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            plans = shown.findViewById(R.id.a_h) != null ? shown : plans;
        }
        plans.findViewById(R.id.a_u).performClick();
        // The buy screen is answered without payment, so no VIP follows and the tg entry stays
        // visible.
        Billing.answerBuyScreen(store);
        assertFalse(PaymentUtil.isVip());
        assertEquals(View.VISIBLE, store.findViewById(R.id.tg).getVisibility());
    }

    @Test
    @Config(shadows = CameraControllerTest.PictureCamera.class)
    public void aStickerPackGotInItsDetailsOpensInTheCamerasStickers() throws Exception {
        // The camera screen needs one device camera, with id 0, to open; the picture shadow serves
        // it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<StoreActivity> controller = openFromHome();
        final StoreActivity store = controller.get();
        controller.newIntent(new Intent().putExtra("extra_first_page", 2));
        waitFor(() -> cell(store.getWindow().getDecorView(), "Cats") != null);
        // On a sticker cell, a9v opens the pack's details.
        cell(store.getWindow().getDecorView(), "Cats").findViewById(R.id.a9v).performClick();
        final StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        final TextView button = detail.findViewById(R.id.qu);
        // The details load their state asynchronously; the test polls until the button reads pb
        // before checking the price text.
        waitFor(() -> detail.getString(R.string.pb).equals(button.getText().toString()));
        assertEquals("0.01 " + detail.getString(R.string.w9), ((TextView) detail.findViewById(R.id.a94)).getText().toString());

        // The first tap gets the pack. A second of looper time and polling let it finish until the
        // button reads gg. A second tap then opens the camera with the pack's package name.
        detail.findViewById(R.id.rq).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> detail.getString(R.string.gg).equals(button.getText().toString()));
        detail.findViewById(R.id.rq).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.jb.zcamera.sticker.cats", open.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME"));

        // The camera's sticker bar lists the pack under its package name, and a sticker of it is placed.
        MainActivity camera = main.get();
        camera.findViewById(R.id.w0).performClick();
        camera.findViewById(R.id.a41).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.newIntent(open);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PhotoStickManager.getInstance().getEmojiEntry("com.jb.zcamera.sticker.cats") instanceof ResourceEmojiSource);
        ViewPager pager = camera.findViewById(R.id.tz);
        GridView grid = null;
        // The pager's pages are searched for a grid whose first item text is cats_1; if several
        // match, the last one is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView && ((GridView) page).getAdapter().getCount() > 0 && "cats_1".equals(
                    ((EmojiItemData) ((GridView) page).getAdapter().getItem(0)).getText())) {
                grid = (GridView) page;
            }
        }
        // Clicking the first sticker places it, so the hi canvas then holds one bean.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(1, ((PhotoStickerCanvasEditEmojiView) camera.findViewById(R.id.hi)).getBeans().size());
    }

    @Test
    public void myItemsDeletionsComeBackAndErrorEntryRestoresZips() throws Exception {
        String amberPkg = "com.jb.zcamera.filter.amber";
        // An empty file at the package's download path is enough for FilterStore to record Amber
        // as downloaded from it, and the store shows it as installed.
        File zip = DownloadManager.getPackageFile(amberPkg);
        zip.getParentFile().mkdirs();
        assertTrue(zip.createNewFile());
        FilterStore.getInstance().addDownloaded(ContentInfo.fromJson(new JSONObject().put("name", "Amber")
                .put("packagename", amberPkg)), zip.getPath());
        final StoreActivity store = openFromHome().get();
        waitFor(() -> cell(store.getWindow().getDecorView(), "Amber") != null);
        StoreBannerItem amber = (StoreBannerItem) cell(store.getWindow().getDecorView(), "Amber");
        assertTrue(amber.getData().isInstalled());

        // "My items" lists the filter; deleting it there makes it downloadable again in the store.
        store.findViewById(R.id.th).performClick();
        // My items is started for a result, which is handed back to the store below.
        ShadowActivity.IntentForResult mine = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(MyFilterActivity.class.getName(), mine.intent.getComponent().getClassName());
        MyFilterActivity my = Robolectric.buildActivity(MyFilterActivity.class, mine.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) my.findViewById(R.id.my_filter_list);
        // Finds Amber's row by package name in the adapter, then taps delete on that row's view
        // and confirms the dialog.
        int row = 0;
        while (!amberPkg.equals(((FilterItem) list.getAdapter().getItem(row)).getPackageName())) {
            row++;
        }
        list.getChildAt(row).findViewById(R.id.my_filter_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // sm ends my items. Its result code and intent are passed to the store as a return would
        // deliver them, and Amber's cell turns back to downloadable.
        my.findViewById(R.id.sm).performClick();
        shadowOf(store).receiveResult(mine.intent, shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
        assertFalse(amber.getData().isInstalled());

        // Opened after an error, the store takes back the packages left in the filter folder.
        assertTrue(new File(BitmapFileSaver.getFilterRootPath(), "com.jb.zcamera.filter.kelp.zip").createNewFile());
        // A store opened with extra_is_error_in takes back the packages it finds there: it shows
        // toast gf, and kelp appears in FilterStore.
        Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("extra_is_error_in", true)).setup();
        assertEquals(store.getString(R.string.gf), ShadowToast.getTextOfLatestToast());
        assertNotNull(FilterStore.getInstance().getItem("com.jb.zcamera.filter.kelp"));
    }
}
