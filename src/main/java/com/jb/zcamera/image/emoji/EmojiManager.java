/*
 * Singleton that collects emoji sources into one ordered registry and turns it into a flat list of
 * picker pages. Those sources are the app's own set, a market pack, resource packs, installed
 * emoji packages, and stickers listed in cached server JSON. reload fills the sources map and the
 * sourceKeys order from ExtraConfig, a package scan and that JSON. buildEmojiPages walks
 * sourceKeys to emit pages plus per-package tab ranges, and getEmojiEntries fills each page's
 * items on demand and caches them on the page object. reset empties everything and sets dirty, so
 * the next getInstance builds a fresh bitmap loader and reloads. Default and recent emoji labels
 * share one "#"-joined preference string.
 */
package com.jb.zcamera.image.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.camera.photostick.model.PhotoSticker;
import com.jb.zcamera.camera.photostick.model.PhotoStickerSource;
import com.jb.zcamera.camera.photostick.util.PhotoStickerConfig;
import com.jb.zcamera.camera.photostick.util.PhotoStickerParser;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.image.emoji.bean.EmojiDownloadInfo;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.jb.zcamera.image.emoji.bean.EmojiPackageTab;
import com.jb.zcamera.image.emoji.source.EmojiData;
import com.jb.zcamera.image.emoji.source.MarketEmojiSource;
import com.jb.zcamera.image.emoji.source.OwnEmojiSource;
import com.jb.zcamera.image.emoji.source.PackageEmojiSource;
import com.jb.zcamera.image.emoji.source.ResourceEmojiSource;
import com.jb.zcamera.camera.photostick.EmojiBitmapLoader;
import com.jb.zcamera.image.emoji.util.EmojiPackageScanner;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class EmojiManager {
    /**
     * Package name to source; insertion order is kept. The app's own source is stored here under
     * the app package name but is never added to sourceKeys, so its pages come out only when the
     * market key is reached.
     */
    private LinkedHashMap<String, EmojiData> sources;
    /**
     * Order in which buildEmojiPages emits tabs and pages; duplicates are checked against this
     * list for server stickers.
     */
    private ArrayList<String> sourceKeys;
    private static EmojiManager instance;
    private EmojiBitmapLoader bitmapLoader;
    /**
     * Set by reset and consumed by getInstance, which reloads once and clears it.
     */
    private boolean dirty = false;

    private EmojiManager(Context context) {
        dirty = false;
        bitmapLoader = new EmojiBitmapLoader();
        reload(context);
    }

    /**
     * A dirty instance needs a new loader because reset called release on the old one; reload then
     * refills the cleared maps.
     */
    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager(CameraApp.getApplication());
        } else if (instance.dirty) {
            instance.dirty = false;
            instance.bitmapLoader = new EmojiBitmapLoader();
            instance.reload(CameraApp.getApplication());
        }
        return instance;
    }

    /**
     * Existing collections are cleared rather than replaced, so a list or map previously handed
     * out by getSourceKeys or getSourceMap shows the new contents. Order of filling is configured
     * infos, then newly found packages, then server stickers.
     */
    public synchronized void reload(Context context) {
        if (sources == null) {
            sources = new LinkedHashMap<String, EmojiData>();
        } else {
            sources.clear();
        }
        if (sourceKeys == null) {
            sourceKeys = new ArrayList<String>();
        } else {
            sourceKeys.clear();
        }
        ArrayList<ExtraEmojiInfo> infos = ExtraConfig.getInstance().getEmojiInfos();
        int size = infos.size();
        ExtraEmojiInfo info;
        for (int i = 0; i < size; ++i) {
            info = infos.get(i);
            // A type 2 info registers two sources at once: the own set under the app package name
            // and the market pack under its fixed key. Only the market key enters sourceKeys;
            // buildEmojiPages emits the own pages alongside it.
            if (info.isType(2)) {
                sources.put(context.getPackageName(), new OwnEmojiSource(context, R.drawable.emoji_icon));
                sources.put("com.jb.zcamera.extra.emoji",
                        new MarketEmojiSource(context, "com.jb.zcamera.extra.emoji",
                                "market://details?id=com.jb.zcamera.extra.emoji"));
                sourceKeys.add("com.jb.zcamera.extra.emoji");
            } else {
                String key = info.getPackageName();
                EmojiData source;
                // Resource packs that report unavailable are removed from ExtraConfig by key and
                // id instead of being listed.
                if (info.isSourceType(1)) {// extra包资源
                    source = new ResourceEmojiSource(context, key, info.getResourcePackage(), true);
                    if (source.isAvailable()) {
                        sources.put(key, source);
                        sourceKeys.add(key);
                    } else {
                        ExtraConfig.getInstance().removeEmojiInfo(key, info.getId());
                    }
                } else if (info.isSourceType(0)) {// 其他包资源
                    source = new PackageEmojiSource(context, key, true);
                    if (source.isAvailable()) {
                        // Skips a package already registered under the same key by an earlier
                        // info.
                        if (sources.get(key) == null) {// 去重
                            sources.put(key, source);
                            sourceKeys.add(key);
                        }
                    } else {
                        ExtraConfig.getInstance().removeEmojiInfo(key, info.getId());
                    }
                }
            }
        }
        // Packages found by the scan but not yet registered are added and also recorded in
        // ExtraConfig with a first-install flag of 1 or 0, so later reloads meet them in the
        // config loop instead.
        for (ResolveInfo resolveInfo : EmojiPackageScanner.queryEmojiApps(context)) {// 发现新包加入列表
            String packageName = resolveInfo.activityInfo.packageName;
            if (sources.get(packageName) == null) {
                PackageEmojiSource extre = new PackageEmojiSource(context, packageName, true);
                sources.put(packageName, extre);
                sourceKeys.add(packageName);
                boolean first = extre.isFirstInstall();
                ExtraConfig.getInstance().addEmojiInfo(ExtraEmojiInfo.create(extre.getName(), extre.getPackageName(), first ? 1 : 0, extre.getVersionCode()));
            }
        }
        String json = PhotoStickerConfig.getString("photosticker_req_data");
        // Stickers are only considered when a cached request string is stored; a server sticker
        // whose package is already a key is not added again.
        if (!json.equals("")) {//有本地数据
            try {
                ArrayList<PhotoSticker> serverList = PhotoStickerParser.parse(json);
                if (serverList.size() > 0) {
                    for (PhotoSticker photoSticker : serverList) {
                        String key = photoSticker.getPackageName();
                        // Listed under the sticker's package name, which its download is kept under.
                        if (!sourceKeys.contains(key)) {
                            sourceKeys.add(key);
                            sources.put(key, new PhotoStickerSource(key, photoSticker));
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure leaves out all server stickers but keeps the sources gathered
                // above.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one EmojiDownloadInfo per global page and refills folders with a tab per package
     * holding its start page and page count. totalPage and page start together and rise together,
     * so both track the next page index. Example: market pack of 50 emojis with page size 24 gives
     * 3 pages; starting at 0, default is page 0, own page 1, market pages 2 to 4, and the shared
     * tab has start 0 and count 5.
     */
    public synchronized ArrayList<EmojiDownloadInfo> buildEmojiPages(boolean grid, HashMap<String, EmojiPackageTab> folders) {
        ArrayList<EmojiDownloadInfo> infos = new ArrayList<EmojiDownloadInfo>();
        folders.clear();
        int totalPage = 0;
        int page = 0;
        EmojiPackageTab extraFolder;
        EmojiData source;
        int size, pages;
        OwnEmojiSource ownSource;
        PhotoStickerSource pSource;
        for (String key : sourceKeys) {
            // The market key and the app package both point at the same tab, so either name
            // selects the default, own and market pages.
            if (key.equals("com.jb.zcamera.extra.emoji")) {// 额外表情
                extraFolder = new EmojiPackageTab();
                extraFolder.setStartPage(totalPage);
                folders.put("com.jb.zcamera.extra.emoji", extraFolder);
                folders.put(CameraApp.getApplication().getPackageName(), extraFolder);
                ownSource = (OwnEmojiSource) sources.get(CameraApp.getApplication().getPackageName());
                // Type 7 page: its items come from the stored default label list in
                // getEmojiEntries.
                infos.add(new EmojiDownloadInfo(7, 0, ownSource.getPackageName(), ownSource.getColumnCount(), ownSource.getPageSize(), ownSource.getItemWidth(), ownSource.getItemHeight(), ownSource.getHorizontalSpacing(), ownSource.getVerticalSpacing(), ownSource.getPaddingLeft(), ownSource.getPaddingTop(), ownSource.getPaddingRight(), ownSource.getPaddingBottom()));
                totalPage++;
                page++;
                // A single type 1 page with index 0, so getEmojiEntries lists only the first
                // page-size run of the own set.
                infos.add(new EmojiDownloadInfo(1, 0, ownSource.getPackageName(), ownSource.getColumnCount(), ownSource.getPageSize(), ownSource.getItemWidth(), ownSource.getItemHeight(), ownSource.getHorizontalSpacing(), ownSource.getVerticalSpacing(), ownSource.getPaddingLeft(), ownSource.getPaddingTop(), ownSource.getPaddingRight(), ownSource.getPaddingBottom()));
                totalPage++;
                page++;
                source = sources.get("com.jb.zcamera.extra.emoji");
                MarketEmojiSource marketSource = (MarketEmojiSource) source;
                if (marketSource.isAvailable()) {
                    String[] texts = marketSource.getEmojis();
                    // Ceiling division: 50 items at 24 per page gives 2, and the remainder 2 adds
                    // a third page.
                    pages = texts.length / marketSource.getPageSize();
                    if (texts.length % marketSource.getPageSize() != 0) {
                        pages++;
                    }
                    for (int i = 0; i < pages; ++i) {
                        infos.add(new EmojiDownloadInfo(2, i, marketSource.getPackageName(), marketSource.getColumnCount(), marketSource.getPageSize(), marketSource.getItemWidth(), marketSource.getItemHeight(), marketSource.getHorizontalSpacing(), marketSource.getVerticalSpacing(), marketSource.getPaddingLeft(), marketSource.getPaddingTop(), marketSource.getPaddingRight(), marketSource.getPaddingBottom()));
                        totalPage++;
                        page++;
                    }
                } else {
                    // Without the market pack, one type 5 page carries the logo, text resources
                    // and market link for a download prompt.
                    EmojiDownloadInfo ed = new EmojiDownloadInfo(5, 0, marketSource.getPackageName());
                    ed.setDownloadInfo(R.drawable.emoji_logo, R.string.fc, R.string.rj, R.string.f6, "market://details?id=com.jb.zcamera.extra.emoji");
                    infos.add(ed);
                    totalPage++;
                    page++;
                }
                // Count spans from the tab's start to the current page, covering default, own and
                // market pages.
                extraFolder.setPageCount(page - extraFolder.getStartPage());
            } else {
                source = sources.get(key);
                // Unavailable package sources produce no pages and no tab.
                if (source instanceof PackageEmojiSource) {
                    PackageEmojiSource pes = (PackageEmojiSource) source;
                    if (pes.isAvailable()) {
                        //需要下载的表情
                        size = pes.getEmojis().length;
                        // Same ceiling division as the market pages; each page is type 3 with its
                        // index inside this package.
                        pages = size / pes.getPageSize();// 一共可以切成几页
                        if (size % pes.getPageSize() != 0) {
                            pages++;
                        }
                        EmojiPackageTab packageFolder = new EmojiPackageTab();
                        packageFolder.setStartPage(totalPage);
                        folders.put(pes.getPackageName(), packageFolder);
                        for (int i = 0; i < pages; ++i) {
                            infos.add(new EmojiDownloadInfo(3, i, pes.getPackageName(), pes.getColumnCount(), pes.getPageSize(), pes.getItemWidth(), pes.getItemHeight(), pes.getHorizontalSpacing(), pes.getVerticalSpacing(), pes.getPaddingLeft(), pes.getPaddingTop(), pes.getPaddingRight(), pes.getPaddingBottom()));
                            totalPage++;
                            page++;
                        }
                        packageFolder.setPageCount(page - packageFolder.getStartPage());
                    }
                } else if (source instanceof PhotoStickerSource) {
                    pSource = (PhotoStickerSource) source;
                    EmojiPackageTab photoStickerFolder = new EmojiPackageTab();
                    photoStickerFolder.setStartPage(totalPage);
                    folders.put(pSource.getPackageName(), photoStickerFolder);
                    EmojiDownloadInfo edItem = new EmojiDownloadInfo(8, 0, pSource.getPackageName());
                    PhotoSticker sticker = pSource.getPhotoSticker();
                    edItem.setPhotoStickerInfo(sticker.getIconUrl(), sticker.getTitle(), sticker.getDownloadUrl());
                    infos.add(edItem);
                    totalPage++;
                    page++;
                    photoStickerFolder.setPageCount(page - photoStickerFolder.getStartPage());
                } else if (source instanceof ResourceEmojiSource) {
                    ResourceEmojiSource res = (ResourceEmojiSource) source;
                    if (res.isAvailable()) {
                        size = res.getEmojis().length;
                        pages = size / res.getPageSize();
                        if (size % res.getPageSize() != 0) {
                            pages++;
                        }
                        EmojiPackageTab resourceFolder = new EmojiPackageTab();
                        resourceFolder.setStartPage(totalPage);
                        folders.put(res.getPackageName(), resourceFolder);
                        for (int i = 0; i < pages; ++i) {
                            infos.add(new EmojiDownloadInfo(4, i, res.getPackageName(), res.getColumnCount(), res.getPageSize(), res.getItemWidth(), res.getItemHeight(), res.getHorizontalSpacing(), res.getVerticalSpacing(), res.getPaddingLeft(), res.getPaddingTop(), res.getPaddingRight(), res.getPaddingBottom()));
                            totalPage++;
                            page++;
                        }
                        resourceFolder.setPageCount(page - resourceFolder.getStartPage());
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Items are cached on the page object; they are rebuilt when the page is marked dirty, has no
     * list yet, or has an empty one. Each branch casts the looked-up source to the class matching
     * the page type, so a type must agree with the source stored under its package name.
     */
    public synchronized ArrayList<EmojiItemData> getEmojiEntries(EmojiDownloadInfo info) {
        ArrayList<EmojiItemData> entriesList = info.getEntries();//取现有的entry
        if (info.isEntriesDirty() || entriesList == null || entriesList.size() == 0) {
            entriesList = new ArrayList<EmojiItemData>();
            if (info.isType(1)) {
                String key = info.getPackageName();
                if (!TextUtils.isEmpty(key)) {
                    EmojiData entry = sources.get(key);
                    if (entry != null) {
                        OwnEmojiSource source = (OwnEmojiSource) entry;
                        String[] texts = source.getEmojis();
                        int[] resIds = source.getResIds();
                        if (texts != null) {
                            // Page slice: pageIndex 2 with page size 24 over 50 labels gives start
                            // 48 and end min(72, 50) = 50, so two items.
                            int start = info.getPageIndex() * info.getPageSize();
                            int end = start + info.getPageSize();
                            end = end < texts.length ? end : texts.length;
                            for (int i = start; i < end; ++i) {
                                entriesList.add(new EmojiItemData(resIds[i], texts[i], source.getEmojiWidth(), source.getEmojiHeight()));
                            }
                        }
                    }
                }
            } else if (info.isType(2)) {//表情商店图片
                String key = info.getPackageName();
                if (!TextUtils.isEmpty(key)) {
                    EmojiData entry = sources.get(key);
                    if (entry != null) {
                        MarketEmojiSource source = (MarketEmojiSource) entry;
                        Resources rs = source.getResources();
                        String[] texts = source.getEmojis();
                        if (texts != null) {
                            int start = info.getPageIndex() * info.getPageSize();
                            int end = start + info.getPageSize();
                            end = end < texts.length ? end : texts.length;
                            for (int i = start; i < end; ++i) {
                                // Market items are tagged 2 here; findEmojiEntry tags market
                                // matches 3.
                                entriesList.add(new EmojiItemData(rs, texts[i], key, 2, source.getEmojiWidth(), source.getEmojiHeight()));
                            }
                        }
                    }
                }
            } else if (info.isType(3)) {// 外部表情
                String key = info.getPackageName();
                if (!TextUtils.isEmpty(key)) {
                    EmojiData entry = sources.get(key);
                    if (entry != null) {
                        PackageEmojiSource source = (PackageEmojiSource) entry;
                        Resources rs = source.getResources();
                        String[] texts = source.getEmojis();
                        if (texts != null) {
                            //每一页的内容
                            int start = info.getPageIndex() * info.getPageSize();
                            int end = start + info.getPageSize();
                            end = end < texts.length ? end : texts.length;
                            for (int i = start; i < end; ++i) {
                                entriesList.add(new EmojiItemData(rs, texts[i], key, 3, source.getEmojiWidth(), source.getEmojiHeight()));
                            }
                        }
                    }
                }
            } else if (info.isType(4)) {// extra包内的表情
                String key = info.getPackageName();
                if (!TextUtils.isEmpty(key)) {
                    EmojiData entry = sources.get(key);
                    if (entry != null) {
                        ResourceEmojiSource source = (ResourceEmojiSource) entry;
                        Resources rs = source.getResources();
                        String[] texts = source.getEmojis();
                        if (texts != null) {
                            int start = info.getPageIndex() * info.getPageSize();
                            int end = start + info.getPageSize();
                            end = end < texts.length ? end : texts.length;
                            for (int i = start; i < end; ++i) {
                                entriesList.add(new EmojiItemData(rs, texts[i], key, 4, source.getEmojiWidth(), source.getEmojiHeight()));
                            }
                        }
                    }
                }
            } else if (info.isType(7)) {//默认
                // Each stored label is resolved through findEmojiEntry; a label found in neither
                // the own set nor an available market pack yields null, and that null is added as
                // an entry.
                String[] defaultEmojis = getDefaultEmojis().split("#");
                if (defaultEmojis != null) {
                    for (String item : defaultEmojis) {
                        EmojiItemData entry = findEmojiEntry(item);
                        entriesList.add(entry);
                    }
                }
            }
            // An empty result still fails the size check next time, so such a page is rebuilt on
            // every call.
            info.setEntries(entriesList);
            info.setEntriesDirty(false);//取缓存
        }
        return entriesList;
    }

    /**
     * The market source uses the app's emoji icon; others load their icon id from their own
     * resources. Any throwable, including an unknown key leaving item null, falls back to the app
     * icon.
     */
    public synchronized Drawable getSourceDrawable(Context context, String key) {
        Drawable drawable;
        try {
            EmojiData item = sources.get(key);
            if (item instanceof MarketEmojiSource) {
                drawable = context.getResources().getDrawable(R.drawable.emoji_icon);
            } else {
                Resources rs = item.getResources();
                drawable = rs.getDrawable(item.getIconId());
            }

        } catch (Throwable e) {
            drawable = context.getResources().getDrawable(R.drawable.emoji_icon);
        }
        return drawable;
    }

    /**
     * Until getInstance is called again, sources and sourceKeys stay empty and the released loader
     * is still referenced.
     */
    public synchronized void reset() {
        bitmapLoader.release();
        dirty = true;
        sources.clear();
        sourceKeys.clear();
    }

    /**
     * Joins five own labels at indexes 0, 1, 3, 11 and 16 with "#", so the own set must hold at
     * least 17 labels.
     */
    public String buildDefaultEmojis() {
        StringBuffer sb = new StringBuffer();
        String[] sources = ((OwnEmojiSource) this.sources.get(CameraApp.getApplication().getPackageName())).getEmojis();
        sb.append(sources[0]).append("#");
        sb.append(sources[1]).append("#");
        sb.append(sources[3]).append("#");
        sb.append(sources[11]).append("#");
        sb.append(sources[16]);
        return sb.toString();
    }

    /**
     * The stored value falls back to the built default. When it differs and the market pack is
     * unavailable, labels missing from the own set are dropped and the shortened list is saved
     * back, or the built default when none is left. For example, stored "x#y#z" with y absent
     * becomes "x#z".
     */
    public String getDefaultEmojis() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
        String emoji = buildDefaultEmojis();
        String jins = sharedPreferences.getString("pref_default_emoji", emoji);
        // A stored value equal to the built default is returned without checks.
        if (!jins.equals(emoji)) {
            MarketEmojiSource marketEmojiSource = (MarketEmojiSource) this.sources.get("com.jb.zcamera.extra.emoji");
            if (!marketEmojiSource.isAvailable()) {// 如果表情商店里的表情是在的，则不做检测
                String[] presentEmojis = ((OwnEmojiSource) this.sources.get(CameraApp.getApplication().getPackageName())).getEmojis();
                String[] default_emoji = jins.split("#");
                StringBuffer sb = new StringBuffer();
                int default_emoji_length = default_emoji.length;
                int presenter_emoji_length = presentEmojis.length;
                boolean contain = false;
                boolean missing = false;
                // Kept labels are appended in their stored order, each followed by "#".
                for (int i = 0; i < default_emoji_length; ++i) {
                    contain = false;
                    for (int j = 0; j < presenter_emoji_length; ++j) {
                        if (default_emoji[i].equals(presentEmojis[j])) {
                            sb.append(default_emoji[i]).append("#");
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        missing = true;
                    }
                }
                if (missing) {
                    jins = sb.toString();
                    if (jins.length() > 0) {
                        // Drops the trailing "#" left by the loop.
                        jins = jins.substring(0, jins.length() - 1);
                    } else {
                        // Every stored label was missing, so the built default replaces the list
                        // and is saved.
                        jins = emoji;
                    }
                    saveDefaultEmojis(jins);
                }
            }
        }
        return jins;
    }

    /**
     * Writes under the same key that getDefaultEmojis reads, so the recent list becomes the
     * default list on the next read. Texts [a, b, c] are stored as "a#b#c"; an empty list stores
     * an empty string.
     */
    private void saveRecentEmojis(ArrayList<EmojiItemData> recentEmojiEntries) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
        StringBuffer sb = new StringBuffer();
        int size = recentEmojiEntries.size();
        for (int i = 0; i < size; i++) {
            if (i != size - 1) {
                sb.append(recentEmojiEntries.get(i).getText()).append("#");
            } else {
                sb.append(recentEmojiEntries.get(i).getText());
            }
        }
        // commit writes synchronously before returning.
        sharedPreferences.edit().putString("pref_default_emoji", sb.toString()).commit();
    }

    private void saveDefaultEmojis(String recentEmojis) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
        sharedPreferences.edit().putString("pref_default_emoji", recentEmojis).commit();
    }

    /**
     * Searches the own set first, then the market pack if it is available; returns null when the
     * label is in neither. The app's own source and the market source must both be registered,
     * since both are cast and used without a null check.
     */
    public EmojiItemData findEmojiEntry(String label) {
        EmojiItemData entry = null;
        OwnEmojiSource ownSource = (OwnEmojiSource) sources.get(CameraApp.getApplication().getPackageName());
        String[] texts = ownSource.getEmojis();
        int[] resIds = ownSource.getResIds();
        int size = texts.length;
        boolean find = false;
        for (int i = 0; i < size; ++i) {
            if (label.equals(texts[i])) {
                entry = new EmojiItemData(resIds[i], texts[i], ownSource.getEmojiWidth(), ownSource.getEmojiHeight(), true);
                find = true;
                break;
            }
        }
        if (!find) {
            MarketEmojiSource marketEmojiSource = (MarketEmojiSource) sources.get("com.jb.zcamera.extra.emoji");
            if (marketEmojiSource.isAvailable()) {
                String[] marketEmojis = marketEmojiSource.getEmojis();
                if (marketEmojis != null && marketEmojis.length != 0) {
                    size = marketEmojis.length;
                    for (int i = 0; i < size; ++i) {
                        if (label.equals(marketEmojis[i])) {
                            // Market matches are tagged with type 3 and the market package name,
                            // so getEmojiBitmap loads them through the market source's resources.
                            entry = new EmojiItemData(marketEmojiSource.getResources(), marketEmojis[i], marketEmojiSource.getPackageName(), 3, marketEmojiSource.getEmojiWidth(), marketEmojiSource.getEmojiHeight(), true);
                            break;
                        }
                    }
                }
            }
        }
        return entry;
    }

    /**
     * Entries are matched by text. A match already at the front returns false with nothing saved;
     * a match elsewhere moves the new item to the front and saves.
     */
    public synchronized boolean addRecentEmoji(ArrayList<EmojiItemData> recentEmojis, EmojiItemData item) {
        int size = recentEmojis.size();
        for (int i = 0; i < size; ++i) {
            if (recentEmojis.get(i).getText().equals(item.getText())) {
                if (i == 0) {
                    return false;
                } else {
                    // 先删除，再加入到表情列表的头部
                    recentEmojis.remove(i);
                    recentEmojis.add(0, item);
                    saveRecentEmojis(recentEmojis);
                    return true;
                }
            }
        }
        // New items go first and the list is capped at 21: with 21 entries, adding one makes 22
        // and the last is dropped.
        recentEmojis.add(0, item);// 新加入的表情放到列表头部
        if (recentEmojis.size() > 21) {
            recentEmojis.remove(recentEmojis.size() - 1);
        }
        saveRecentEmojis(recentEmojis);
        return true;
    }

    @Deprecated
    public synchronized HashMap<String, EmojiData> getSourceMap() {
        return sources;
    }

    public synchronized EmojiData getSource(String key) {
        return sources.get(key);
    }

    /**
     * Returns the live list that reload and reset clear in place.
     */
    public synchronized ArrayList<String> getSourceKeys() {
        return sourceKeys;
    }

    /**
     * Type 1 entries load from the app's resources; others use the resources of the source
     * registered under their package name, and an unregistered package yields null.
     */
    public synchronized Bitmap getEmojiBitmap(EmojiItemData entry) {
        Bitmap bitmap = null;
        if (entry == null) {
            return bitmap;
        }
        if (entry.isType(1)) {
            Resources rs = CameraApp.getApplication().getResources();
            bitmap = bitmapLoader.loadBitmap(entry, rs);
        } else {
            String key = entry.getPackageName();
            EmojiData emojiData = sources.get(key);
            if (emojiData != null) {
                bitmap = bitmapLoader.loadBitmap(entry, emojiData.getResources());
            }
        }
        return bitmap;
    }

    /**
     * Not synchronized; it uses whichever loader is current, including one reset has already
     * released.
     */
    public void loadEmojiIcon(EmojiItem view, EmojiItemData entry) {
        bitmapLoader.loadInto(view, entry);
    }

    /**
     * Delegates to the current loader, which getInstance replaces after a reset.
     */
    public void clearBitmapCache() {
        bitmapLoader.clearCache();
    }
}
