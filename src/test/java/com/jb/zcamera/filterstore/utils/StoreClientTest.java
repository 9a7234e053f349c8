/*
 * Runs the store's network clients against the local server and follows their results through to
 * disk. HttpUtil replies through the base class handler, StoreNetUtil and ExtraNetUtil through
 * callbacks, and DownloadManager and EmojiDownloadNotifier through listeners. Each test polls with
 * waitFor until the expected number of replies arrives, or until progress reaches 100. Download
 * tests register a listener keyed "test" and remove it by that key at the end, so it does not stay
 * on the object that getInstance returns.
 */
package com.jb.zcamera.filterstore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterList;
import com.jb.zcamera.filterstore.download.DownloadListener2;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.extra.util.LoadCallback;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.store.module.StoreCategory;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.image.emoji.util.EmojiDownloadNotifier;
import com.jb.zcamera.extra.util.ExtraNetUtil;
import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.store.bean.RecommendItem;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class StoreClientTest extends ServerTestBase {

    @Test
    public void listDetailAndDownloadInstallTheFilterZip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Requests module 206, page 1, with request code 1001; the reply's what must echo that
        // code, and an arg1 of 1 marks success.
        HttpUtil.requestModuleList(activity, handler, 206, 1, 1001, 0);
        Message msg = nextReply();
        assertEquals(1001, msg.what);
        assertEquals(1, msg.arg1);
        // The reply lists the module tree first (206, with child 208 at index 1), then one page of
        // entries: 10 entries, out of 2 pages in total.
        ArrayList<FilterList> lists = (ArrayList<FilterList>) msg.obj;
        assertEquals(206, lists.get(0).getModuleId());
        assertEquals(208, lists.get(0).getChildModules().get(1).getModuleId());
        FilterList page = lists.get(1);
        assertEquals(10, page.getEntries().size());
        assertEquals(2, page.getTotalPage());
        // The third entry's map id feeds the detail request, so the test follows an id from the
        // list instead of a fixed one.
        int mapId = page.getEntries().get(2).getContentInfo().getMapId();

        HttpUtil.requestLocalFilterDetail(activity, handler, mapId, false);
        final ContentInfo info = (ContentInfo) nextReply().obj;
        assertEquals("com.jb.zcamera.filter.cinema", info.getPackageName());
        // The preview images arrive as one string joined by ##, here two paths.
        assertEquals(2, info.getImagePath().split("##").length);

        final List<Integer> progress = new ArrayList<>();
        DownloadManager.getInstance().addListener(new DownloadListener2() {
            public String getPackageName() { return info.getPackageName(); }
            public void onProgress(String pkg, int p) { progress.add(p); }
            public String getListenerKey() { return "test"; }
        });
        // Completion is seen as progress 100 in the listener. Then the zip must contain
        // config.json, the manager must report progress 100, and the first broadcast must be
        // ACTION_DOWNLOAD_FINISH.
        DownloadManager.getInstance().download(info, 2);
        waitFor(() -> progress.contains(100));
        File zip = DownloadManager.getPackageFile(info.getPackageName());
        try (ZipFile file = new ZipFile(zip)) {
            assertTrue(file.getEntry("config.json") != null);
        }
        assertEquals(100, (int) DownloadManager.getInstance().getProgress(info.getPackageName()));
        Intent done = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(DownloadManager.ACTION_DOWNLOAD_FINISH, done.getAction());
        ArrayList<com.jb.zcamera.filterstore.FilterEntry> entries = page.getEntries();
        // processEntries must point the third entry's URL at the absolute path of the zip just
        // downloaded.
        HttpUtil.processEntries(entries);
        assertEquals(zip.getAbsolutePath(), entries.get(2).getContentInfo().getUrl());
        DownloadManager.getInstance().removeListenerByTag("test");
    }

    @Test
    public void themeDetailsByMapIdAndUnknownOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<ThemeItem> themes = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();
        LoadCallback<ThemeItem> callback = (flag, theme) -> {
            flags.add(flag);
            themes.add(theme);
        };
        StoreNetUtil.getInstance().loadThemeByMapId(activity, 4001, callback);
        // Both lookups run at once and may answer in either order, so the success flag 1 is found
        // with indexOf, and the other flag must be -1.
        StoreNetUtil.getInstance().loadThemeByMapId(activity, 1001, callback);
        waitFor(() -> flags.size() == 2);
        ThemeItem theme = themes.get(flags.indexOf(1));
        assertEquals("com.jb.zcamera.theme.night", theme.getPackageName());
        assertEquals(2, theme.getPreviewImages().length);
        assertTrue(flags.contains(-1));
    }

    @Test
    public void stickerDetailsRecommendationsAndPackDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<StickerItem> stickers = new ArrayList<>();
        // The sticker detail and the recommendations are requested together, and one waitFor
        // awaits both.
        StoreNetUtil.getInstance().loadStickerDetail(activity, 3002, (flag, item) -> stickers.add(item));
        final List<List<RecommendItem>> recommended = new ArrayList<>();
        LoadCallback<List<RecommendItem>> keep = (flag, list) -> recommended.add(list);
        // The callback is also held in the local variable keep, so it stays reachable through the
        // WeakReference until the reply arrives.
        StoreNetUtil.getInstance().loadRecommendStickers(new WeakReference<>(keep));
        waitFor(() -> stickers.size() == 1 && recommended.size() == 1);
        StickerItem sticker = stickers.get(0);
        assertEquals("com.jb.zcamera.sticker.hearts", sticker.getPackageName());
        assertEquals(3, recommended.get(0).size());

        final List<Integer> progress = new ArrayList<>();
        DownloadManager.getInstance().addListener(new DownloadListener2() {
            public String getPackageName() { return sticker.getPackageName(); }
            public void onProgress(String pkg, int p) { progress.add(p); }
            public String getListenerKey() { return "test"; }
        });
        DownloadManager.getInstance().download(sticker, 2);
        waitFor(() -> progress.contains(100));
        // For a sticker pack, a finished download must mark the item installed and leave its
        // source file on disk.
        assertTrue(sticker.isInstalled());
        assertTrue(new File(sticker.getSourcePath()).isFile());
        DownloadManager.getInstance().removeListenerByTag("test");
    }

    @Test
    public void storeFrontAndCategoryPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<ArrayList<StoreCategory>> replies = new ArrayList<>();
        // All three store requests share one callback, so the replies are told apart afterwards by
        // the id of their first category.
        DataCallback<ArrayList<StoreCategory>> callback = (code, data, id, page, total, isAll) -> replies.add(data);
        StoreNetUtil.getInstance().requestStoreData(callback, activity);
        StoreNetUtil.getInstance().requestData(callback, activity, 101, 1, 0, true);
        StoreNetUtil.getInstance().requestData(callback, activity, 102, 1, 0, true);
        final List<ArrayList<ExtraGroup>> groups = new ArrayList<>();
        ExtraNetUtil.getInstance().loadModules((code, data, total, perPage, pages, refresh) -> groups.add(data), activity);
        waitFor(() -> replies.size() == 3 && groups.size() == 1);
        assertEquals(102, groups.get(0).get(0).getItems().get(1).getModuleId());
        // A first category with id 100 must have 4 sections; with id 101, the list must hold 4
        // categories and the second must have type 13; any other id, here 102, must hold a
        // StickerItem in its first item.
        for (ArrayList<StoreCategory> data : replies) {
            StoreCategory first = data.get(0);
            if (first.getId() == 100) {
                assertEquals(4, first.getSections().size());
            } else if (first.getId() == 101) {
                assertEquals(4, data.size());
                assertEquals(13, data.get(1).getCategoryType());
            } else {
                assertTrue(first.getItems().get(0).getStoreItem() instanceof StickerItem);
            }
        }
    }

    @Test
    public void emojiPackDownloadEndsWithTheFileOrAFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String url = server.getUrl() + "/download/com.jb.zcamera.sticker.stars.zip";
        String bad = server.getUrl() + "/download/none.zip";
        final List<String> ends = new ArrayList<>();
        for (final String u : new String[]{url, bad}) {
            // u == url compares references, which works because the loop walks the same two String
            // objects; the bad URL is given the package name none.
            EmojiDownloadNotifier.startDownload(activity, u, u == url ? "com.jb.zcamera.sticker.stars" : "none", 1);
            // The task is looked up by URL right after it starts; the boolean passed to the
            // listener reports whether the load succeeded.
            EmojiDownloadNotifier.getTask(u).addLoadListener(ok -> ends.add(u + " " + ok));
        }
        waitFor(() -> ends.size() == 2);
        assertTrue(ends.contains(url + " true") && ends.contains(bad + " false"));
        assertTrue(EmojiDownloadNotifier.getPackFile("com.jb.zcamera.sticker.stars").isFile());
        // Once both ends are reported, the stars pack must no longer count as downloading.
        assertTrue(!EmojiDownloadNotifier.isDownloading(url, "com.jb.zcamera.sticker.stars", 1));
    }

    @Test
    public void failedDownloadTellsListenersAndLeavesNothingInstalled() throws Exception {
        ContentInfo info = new ContentInfo();
        info.setPackageName("com.jb.zcamera.filter.none");
        // This package has no file on the server, so the download is expected to end in onFailed.
        info.setDownloadUrl(server.getUrl() + "/download/com.jb.zcamera.filter.none.zip");
        final List<String> failed = new ArrayList<>();
        DownloadManager.getInstance().addListener(new DownloadListener2() {
            public String getPackageName() { return "com.jb.zcamera.filter.none"; }
            public void onProgress(String pkg, int p) { }
            public void onFailed(String pkg) { failed.add(pkg); }
            public String getListenerKey() { return "test"; }
        });
        DownloadManager.getInstance().download(info, 1);
        waitFor(() -> !failed.isEmpty());
        assertTrue(!DownloadManager.getPackageFile("com.jb.zcamera.filter.none").exists());
        // After the failure, no package file may exist, and the manager must report state 1 for
        // the package.
        assertEquals(1, DownloadManager.getInstance().getState("com.jb.zcamera.filter.none"));
        DownloadManager.getInstance().removeListenerByTag("test");
    }
}
