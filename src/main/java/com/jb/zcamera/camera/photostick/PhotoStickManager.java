/*
 * Process-wide singleton that gathers emoji and photo-sticker sources from three places, in this
 * order: extras recorded by ExtraManager, installed emoji apps found by EmojiPackageScanner, and
 * sticker JSON cached in PhotoStickerConfig. The sources go into an insertion-ordered map keyed by
 * package name or sticker id, and a separate list sets the tab order. getPageItems flattens that
 * list into pager page descriptors and records each tab's page range. getItemBitmap fills a page's
 * items lazily, and the "recent" emoji list is kept in default SharedPreferences as names joined
 * by '#'. reset empties everything and flags a reload, which the next getInstance performs.
 */
package com.jb.zcamera.camera.photostick;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.extra.model.ExtraPackageInfo;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.image.emoji.EmojiItem;
import com.jb.zcamera.image.emoji.source.MarketEmojiSource;
import com.jb.zcamera.image.emoji.source.OwnEmojiSource;
import com.jb.zcamera.image.emoji.source.PackageEmojiSource;
import com.jb.zcamera.image.emoji.source.EmojiData;
import com.jb.zcamera.image.emoji.source.ResourceEmojiSource;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.jb.zcamera.image.emoji.bean.EmojiDownloadInfo;
import com.jb.zcamera.image.emoji.bean.EmojiPackageTab;
import com.jb.zcamera.image.emoji.util.EmojiPackageScanner;
import com.jb.zcamera.camera.photostick.model.PhotoSticker;
import com.jb.zcamera.camera.photostick.model.PhotoStickerSource;
import com.jb.zcamera.camera.photostick.util.PhotoStickerConfig;
import com.jb.zcamera.camera.photostick.util.PhotoStickerParser;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

public class PhotoStickManager {
	/**
	 * Keyed by package name or sticker id. The app's own package maps to the built-in
	 * OwnEmojiSource but never appears in packageList; it is reached only through the market emoji
	 * tab.
	 */
	private LinkedHashMap<String, EmojiData> emojiMap;
	/**
	 * Tab order for getPageItems. Every entry must also be a key in emojiMap.
	 */
	private ArrayList<String> packageList;
	private static PhotoStickManager instance;
	/**
	 * Set by reset and consumed by getInstance, which then reloads with a fresh bitmap loader.
	 */
	private boolean needsReload = false;
	private EmojiBitmapLoader helper;

	private PhotoStickManager(Context context) {
		helper = new EmojiBitmapLoader();
		load(context);
	}
	
	/**
	 * Synchronized on the class so that creation and the deferred reload happen at most once per
	 * call.
	 */
	public static synchronized PhotoStickManager getInstance() {
		if (instance == null) {
			instance = new PhotoStickManager(
					CameraApp.getApplication());
		} else {
			if (instance.needsReload) {
				instance.needsReload = false;
				instance.helper = new EmojiBitmapLoader();
				instance.load(
								CameraApp.getApplication());
			}
		}

		return instance;
	}

	/**
	 * Clears and rebuilds both collections in place, so any list handed out earlier by
	 * getPackageList sees the new contents.
	 */
	public synchronized void load(Context context) {
		if (emojiMap == null) {
			emojiMap = new LinkedHashMap<String, EmojiData>();
		} else {
			emojiMap.clear();
		}

		if (packageList == null) {
			packageList = new ArrayList<String>();
		} else {
			packageList.clear();
		}

		// 1.处理后台下载的路径
		ArrayList<ExtraPackageInfo> downloadedList = ExtraManager.getInstance().getExtraList();
		for (int i = 0, len = downloadedList.size(); i < len; i++) {
			ExtraPackageInfo info = downloadedList.get(i);
			// A type-2 extra registers the built-in source under the app's package and the market
			// source under the market key. Only the market key goes into packageList, so both end
			// up in one tab.
			if (info.isType(2)) {
				emojiMap.put((context.getPackageName()),
						new OwnEmojiSource(context, R.drawable.emoji_icon));
				
				emojiMap.put(("com.jb.zcamera.extra.emoji"),
						new MarketEmojiSource(context,
								("com.jb.zcamera.extra.emoji"),
								("market://details?id=com.jb.zcamera.extra.emoji")));
				
				packageList
						.add(("com.jb.zcamera.extra.emoji"));
			} else {
				String packagePre = info.getPackageName();
				if (info.isPackageType(1)) {
					ResourceEmojiSource source = new ResourceEmojiSource(
							context, packagePre, info.getResourcePath(), true);
					// A source that fails to load is removed from ExtraManager as well, so it is
					// not retried on the next load.
					if (source.isLoaded()) {
						emojiMap.put(packagePre, source);
						packageList.add(packagePre);
					} else {
						ExtraManager.getInstance().remove((packagePre), info.getType());
					}
				} else if (info.isPackageType(0)) {
					PackageEmojiSource source = new PackageEmojiSource(
							context, packagePre, true);
					if (source.isLoaded()) {
						// If a package was already registered, the first source is kept and no
						// duplicate tab is added.
						if(emojiMap.get(packagePre)==null){
							emojiMap.put(packagePre, source);
							packageList.add(packagePre);
						}
					} else {
						ExtraManager.getInstance().remove((packagePre), info.getType());
					}
				}
			}

		}

		// 2.处理外部安装的路径
		List<ResolveInfo> pkgAppsList = EmojiPackageScanner.queryEmojiApps(context);
		ResolveInfo resolveInfo;
		String packageName;

		for (int i = 0, len = pkgAppsList.size(); i < len; i++) {
			resolveInfo = pkgAppsList.get(i);

			packageName = resolveInfo.activityInfo.packageName;
			// Installed emoji apps are added only when the downloaded list has not already
			// registered them. Each one is then recorded in ExtraManager with package type 1 if it
			// reports an asterisk, and 0 otherwise.
			if (emojiMap.get(packageName) == null) {
				PackageEmojiSource source = new PackageEmojiSource(context,
						packageName, true);
				emojiMap.put(packageName, source);
				packageList.add(packageName);

				boolean isAsterisk = source.isAsterisk();
				ExtraManager.getInstance().add(
						ExtraPackageInfo.create(source.getAppName(), source.getPackageName(),
								(isAsterisk ? 1 : 0), source.getVersionCode()));

			}
		}
		
		//处理照片贴纸
		String cacheJson = PhotoStickerConfig.getString("photosticker_req_data");
		// An empty cache string means no sticker data has been saved, so no sticker tabs are
		// added.
		if(!cacheJson.equals("")){
			try {
				ArrayList<PhotoSticker> stickList = PhotoStickerParser.parse(cacheJson);
				if(stickList.size()>0){
					
					for(PhotoSticker sticker : stickList){
						String entrance = sticker.getEntrance();
						// The presence check uses the sticker's entrance, but the tab is stored
						// under the sticker id, so a sticker is skipped when its entrance package
						// already has a tab.
						boolean havethis = packageList.contains(entrance);
						
						if(!havethis){
							packageList.add(sticker.getId());
							emojiMap.put(sticker.getId(), new PhotoStickerSource(sticker.getId(), sticker));
						}
					}
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	/**
	 * Each returned entry is one pager page. startIndex counts pages, so each tab in packagePages
	 * records its first page and its page count. packagePages is cleared first, so callers get
	 * only this call's ranges.
	 */
	public synchronized ArrayList<EmojiDownloadInfo> getPageItems(
			boolean isReset, HashMap<String, EmojiPackageTab> packagePages) {
		ArrayList<EmojiDownloadInfo> retList = new ArrayList<EmojiDownloadInfo>();

		packagePages.clear();

		EmojiPackageTab page = null;
		int startIndex = 0;
		for (String k : packageList) {
			// The market tab always starts with a type-7 page for the saved emoji and one type-1
			// page for the built-in set. It then has either one type-5 download prompt or all the
			// market pages. Both the market key and the app package point to this one tab.
			if (k.equals(("com.jb.zcamera.extra.emoji"))) {
				page = new EmojiPackageTab();
				page.setStartIndex(startIndex);

				packagePages.put(
						("com.jb.zcamera.extra.emoji"), page);
				packagePages.put(CameraApp.getApplication().getPackageName(), page);

				EmojiDownloadInfo info = null;
				OwnEmojiSource source = (OwnEmojiSource) emojiMap
						.get(CameraApp.getApplication().getPackageName());
				info = new EmojiDownloadInfo(7,
						0, source.getPackageName(), source.getTitle(), source.getPageSize(),
						source.getColumnCount(), source.getRowCount(), source.getCellWidth(),
						source.getCellHeight(), source.getHorizontalSpacing(),
						source.getVerticalSpacing(), source.getPagePadding(), source.getBackgroundColor());
				retList.add(info);

				startIndex++;

				info = new EmojiDownloadInfo(1,
						0, source.getPackageName(), source.getTitle(), source.getPageSize(),
						source.getColumnCount(), source.getRowCount(), source.getCellWidth(),
						source.getCellHeight(), source.getHorizontalSpacing(),
						source.getVerticalSpacing(), source.getPagePadding(), source.getBackgroundColor());
				retList.add(info);

				startIndex++;

				MarketEmojiSource marketSource = (MarketEmojiSource) emojiMap.get(("com.jb.zcamera.extra.emoji"));

				if (!marketSource.isLoaded()) {
					// 表示没有load成功时

					info = new EmojiDownloadInfo(
							5, 0,
							marketSource.getPackageName());
					info.setMarketInfo(R.drawable.emoji_logo,
							R.string.fc, R.string.rj,
							R.string.f6,
							"market://details?id=com.jb.zcamera.extra.emoji");
					retList.add(info);

					startIndex++;

				} else {

					String[] srcStringArr = marketSource.getEmojiNames();

					int bestTotalCount = srcStringArr.length;
					// Ceiling division, for example 50 names with a page size of 24 gives 2, plus
					// 1 for the remainder, so 3 pages.
					int bestPageTotal = bestTotalCount / marketSource.getPageSize();
					if (bestTotalCount % marketSource.getPageSize() != 0) {
						// +1表示最后一页不够用
						bestPageTotal += 1;
					}

					for (int c = 0; c < bestPageTotal; c++) {
						info = new EmojiDownloadInfo(
								2, c, marketSource.getPackageName(),
								marketSource.getTitle(), marketSource.getPageSize(),
								marketSource.getColumnCount(), marketSource.getRowCount(), marketSource.getCellWidth(),
								marketSource.getCellHeight(), marketSource.getHorizontalSpacing(),
								marketSource.getVerticalSpacing(), marketSource.getPagePadding(), marketSource.getBackgroundColor());
						retList.add(info);

						startIndex++;
					}
				}

				// 处理页面数据

				page.setPageCount(startIndex - page.getStartIndex());

			} else {
				EmojiData emojiData = emojiMap.get(k);
				if (emojiData instanceof  PackageEmojiSource){
					PackageEmojiSource source = (PackageEmojiSource) emojiData;
					// A package source that did not load gets no tab and no pages, so it never
					// appears in packagePages.
					if (source.isLoaded()) {

						String[] srcStringArr = source.getEmojiNames();
						int totalCount = srcStringArr.length;
						int pageTotal = totalCount / source.getPageSize();
						if (totalCount % source.getPageSize() != 0) {
							pageTotal += 1;// +1表示最后一页不够用
						}

						page = new EmojiPackageTab();
						page.setStartIndex(startIndex);
						packagePages.put(source.getPackageName(), page);

						for (int c = 0; c < pageTotal; c++) {
							EmojiDownloadInfo info = new EmojiDownloadInfo(
									3, c, source.getPackageName(),
									source.getTitle(), source.getPageSize(),
									source.getColumnCount(), source.getRowCount(), source.getCellWidth(),
									source.getCellHeight(), source.getHorizontalSpacing(),
									source.getVerticalSpacing(), source.getPagePadding(), source.getBackgroundColor());
							retList.add(info);

							startIndex++;

						}
						//处理页面数据
						int end = startIndex - page.getStartIndex();
						page.setPageCount(end);
					}


				}else if(emojiData instanceof PhotoStickerSource){
					PhotoStickerSource source = (PhotoStickerSource)emojiData;
					// Each sticker gets exactly one type-8 page that carries its icon, name and
					// URL.
					page = new EmojiPackageTab();
					page.setStartIndex(startIndex);
					packagePages.put(source.getPackageName(), page);
					EmojiDownloadInfo info = new EmojiDownloadInfo(
							8, 0, source.getPackageName());
					PhotoSticker target = source.getSticker();
					info.setStickerInfo(target.getIcon(),target.getName(),target.getUrl());
					retList.add(info);
					
					startIndex++;
					
					page.setPageCount(startIndex - page.getStartIndex());
				}
				else if(emojiData instanceof  ResourceEmojiSource){
					ResourceEmojiSource source = (ResourceEmojiSource) emojiData;

					if (source.isLoaded()) {


						String[] srcStringArr = source.getEmojiNames();
						int totalCount = srcStringArr.length;
						int pageTotal = totalCount / source.getPageSize();
						if (totalCount % source.getPageSize() != 0) {
							pageTotal += 1;// +1表示最后一页不够用
						}

						page = new EmojiPackageTab();
						page.setStartIndex(startIndex);
						packagePages.put(source.getPackageName(), page);

						for (int c = 0; c < pageTotal; c++) {
							EmojiDownloadInfo info = new EmojiDownloadInfo(
									4, c,
									source.getPackageName(), source.getTitle(),
									source.getPageSize(),
									source.getColumnCount(), source.getRowCount(), source.getCellWidth(),
									source.getCellHeight(), source.getHorizontalSpacing(),
									source.getVerticalSpacing(), source.getPagePadding(), source.getBackgroundColor());
							retList.add(info);

							startIndex++;

						}
						//处理页面数据
						int end = startIndex - page.getStartIndex();
						page.setPageCount(end);

					}

				}
			}
		}

		return retList;
	}

	/**
	 * 获取指定页面的表情资源
	 */
	public synchronized ArrayList<EmojiItemData> getItemBitmap(
			EmojiDownloadInfo downloadInfo) {
		// Items cached on the descriptor are reused unless it is marked dirty or the list is null
		// or empty.
		ArrayList<EmojiItemData> list = downloadInfo.getItems();

		if ((downloadInfo.isDirty()) || (list == null) || (list.size() == 0)) {
			// 当需要重新请求时, 重新获取新数据

			EmojiItemData itemData;

			list = new ArrayList<EmojiItemData>();

			// Each page type is tied to one source class, and the cast below relies on the page
			// type matching the source registered under that package name.
			if (downloadInfo.isPageType(1)) {
				String pkgName = (downloadInfo.getPackageName());

				EmojiData source;

				if (!TextUtils.isEmpty(pkgName)) {
					source = emojiMap.get(pkgName);
					if (source != null) {
						String[] srcStringArr = ((OwnEmojiSource) source)
								.getEmojiNames();
						int[] srcIntArr = ((OwnEmojiSource) source)
								.getEmojiResIds();
						if (srcStringArr != null) {
							// Page slice, for example pageIndex 2 with pageSize 24 covers names 48
							// to 71, cut short at the array length.
							int start = downloadInfo.getPageIndex()
									* downloadInfo.getPageSize();
							int end = start + downloadInfo.getPageSize();
							int totalCount = srcStringArr.length;

							for (int i = start; (i < totalCount)
									&& (i < (end)); i++) {
								itemData = new EmojiItemData(
										srcIntArr[i], srcStringArr[i],
										source.getEmojiWidth(), source.getEmojiHeight());
								list.add(itemData);
							}
						}
					}
				}

			} else if (downloadInfo
					.isPageType(2)) {
				String pkgName = (downloadInfo.getPackageName());

				EmojiData source;

				if (!TextUtils.isEmpty(pkgName)) {
					source = emojiMap.get(pkgName);
					if (source != null) {
						Resources res = ((MarketEmojiSource) source)
								.getResources();
						String[] srcStringArr = ((MarketEmojiSource) source)
								.getEmojiNames();

						if (srcStringArr != null) {
							int start = downloadInfo.getPageIndex()
									* downloadInfo.getPageSize();
							int end = start + downloadInfo.getPageSize();
							int totalCount = srcStringArr.length;

							for (int i = start; (i < totalCount)
									&& (i < (end)); i++) {
								// Market items are built with source type 2, while findItem builds
								// market items with type 3.
								itemData = new EmojiItemData(res,
										srcStringArr
												[i],
										pkgName,
										2,
										source.getEmojiWidth(),
										source.getEmojiHeight());
								list.add(itemData);
							}
						}
					}
				}

			} else if (downloadInfo
					.isPageType(3)) {
				String pkgName = (downloadInfo.getPackageName());

				EmojiData source;

				if (!TextUtils.isEmpty(pkgName)) {
					source = emojiMap.get(pkgName);
					if (source != null) {
						Resources res = ((PackageEmojiSource) source)
								.getResources();
						String[] srcStringArr = ((PackageEmojiSource) source)
								.getEmojiNames();

						if (srcStringArr != null) {
							int start = downloadInfo.getPageIndex()
									* downloadInfo.getPageSize();
							int end = start + downloadInfo.getPageSize();
							int totalCount = srcStringArr.length;

							for (int i = start; (i < totalCount)
									&& (i < (end)); i++) {
								itemData = new EmojiItemData(
										res,
										srcStringArr
												[i],
										pkgName,
										3,
										source.getEmojiWidth(),
										source.getEmojiHeight());
								list.add(itemData);
							}
						}
					}
				}

			} else if (downloadInfo
					.isPageType(4)) {
				String pkgName = downloadInfo.getPackageName();

				EmojiData source;

				if (!TextUtils.isEmpty(pkgName)) {
					source = emojiMap.get(pkgName);
					if (source != null) {
						Resources res = ((ResourceEmojiSource) source).getResources();
						String[] srcStringArr = ((ResourceEmojiSource) source)
								.getEmojiNames();

						if (srcStringArr != null) {
							int start = downloadInfo.getPageIndex()
									* downloadInfo.getPageSize();
							int end = start + downloadInfo.getPageSize();
							int totalCount = srcStringArr.length;

							for (int i = start; (i < totalCount)
									&& (i < (end)); i++) {
								itemData = new EmojiItemData(
										res,
										srcStringArr
												[i],
										pkgName,
										4,
										source.getEmojiWidth(),
										source.getEmojiHeight());
								list.add(itemData);
							}
						}
					}
				}

			} else if (downloadInfo
					.isPageType(7)) {
				String defaultStr = getSavedEmojiString();

				// Each saved name is resolved through findItem; a name found in neither source is
				// added as a null entry.
				String[] parts = defaultStr.split("#");
				EmojiItemData item;
				if (parts != null) {
					for (String part : parts) {
						item = findItem(part);
						list.add(item);
					}
				}

			}

			// The list is stored back and the descriptor marked clean, so later calls return the
			// same list until it is made dirty again.
			downloadInfo.setItems(list);
			downloadInfo.setDirty(false);
		}

		return list;
	}

	public synchronized Drawable getIconDrawable(Context context, String key) {
		Drawable ret;

		try {
			EmojiData source = emojiMap.get(key);
			// Market sources and any failure, including a key with no source (a null source throws
			// on the next line), fall back to the built-in emoji icon.
			if (source instanceof MarketEmojiSource) {
				ret = context.getResources().getDrawable(R.drawable.emoji_icon);
			} else {
				Resources res = source.getResources();
				ret = res.getDrawable(source.getIconResId());
			}
		} catch (Throwable e) {
			ret = context.getResources().getDrawable(R.drawable.emoji_icon);
		}

		return ret;
	}

	/**
	 * The map and list are emptied right away, and the singleton stays empty until the next
	 * getInstance call reloads it.
	 */
	public synchronized void reset() {
		helper.clearCache();
		needsReload = true;
		emojiMap.clear();
		packageList.clear();
	}

	/**
	 * The default recent list is five fixed built-in names, at indices 0, 1, 3, 11 and 16 joined
	 * by '#', so the built-in set must have at least 17 names.
	 */
	public String getDefaultEmojiString() {
		StringBuffer defaultStr = new StringBuffer();
		OwnEmojiSource source = (OwnEmojiSource) emojiMap.get(CameraApp.getApplication()
				.getPackageName());

		String[] arr = source.getEmojiNames();
		defaultStr.append(arr[0]).append("#");
		defaultStr.append(arr[1]).append("#");
		defaultStr.append(arr[3]).append("#");
		defaultStr.append(arr[11]).append("#");
		defaultStr.append(arr[16]);

		return defaultStr.toString();
	}

	/**
	 * @功能描述 : 获取保存的表情列表
	 */
	public String getSavedEmojiString() {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(CameraApp
						.getApplication());

		// The pref falls back to the default string, so a value equal to it needs no check.
		String defaultStr = getDefaultEmojiString();
		String ret = mPreferences.getString(
				("pref_default_emoji"),
				defaultStr);

		if (!ret.equals(defaultStr)) {
			// 突然删掉市场表情

			boolean hasMarketEmojiDeleted = false;

			OwnEmojiSource ownSource = (OwnEmojiSource) emojiMap.get(CameraApp
					.getApplication().getPackageName());
			MarketEmojiSource marketSource = (MarketEmojiSource) emojiMap
					.get(("com.jb.zcamera.extra.emoji"));
			// When the market pack is not loaded, saved names missing from the built-in set are
			// dropped and the cleaned string is written back.
			if (!marketSource.isLoaded()) {
				String[] ownArr = ownSource.getEmojiNames();
				String[] retArr = ret.split("#");

				StringBuffer sb = new StringBuffer();
				int len0 = retArr.length;
				int len1 = ownArr.length;
				boolean hasValid = false;
				for (int i = 0; i < len0; i++) {
					hasValid = false;
					for (int j = 0; j < len1; j++) {
						if (retArr[i].equals(ownArr[j])) {
							hasValid = true;
							break;
						}
					}

					if (hasValid) {
						sb.append(retArr[i]).append("#");

						hasValid = false;
						continue;
					}
					hasMarketEmojiDeleted = true;
				}

				if (hasMarketEmojiDeleted) {
					// The trailing '#' is trimmed. For example, "a#x#b" with x only in the market
					// pack gives sb "a#b#", then "a#b". If nothing is valid, the default plus "#"
					// trims back to the default.
					defaultStr = sb.length() > 0 ? sb.toString() : defaultStr + "#";
					defaultStr = defaultStr.substring(0,
							defaultStr.length() - 1);

					ret = defaultStr;

					saveDefault(defaultStr);
				}
			}

		}

		return ret;
	}

	/**
	 * @功能描述 :保存排序的string
	 * @param currDataSource
	 */
	private void saveOrder(ArrayList<EmojiItemData> currDataSource) {
		// Names are joined with '#' and no separator after the last one, the same format
		// getSavedEmojiString splits.
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(CameraApp.getApplication());

		StringBuffer sb = new StringBuffer();
		EmojiItemData tempData;
		for (int i = 0, len = currDataSource.size(); i < len; i++) {
			tempData = currDataSource.get(i);
			if (i != (len - 1)) {
				sb.append(tempData.getName()).append("#");
			} else {
				sb.append(tempData.getName());
			}

		}

		mPreferences.edit()
				.putString(("pref_default_emoji"), sb.toString())
				.commit();
	}

	/**
	 * @功能描述 : 保存默认值
	 * @param val
	 */
	private void saveDefault(String val) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(CameraApp.getApplication());

		mPreferences.edit()
				.putString(("pref_default_emoji"), val).commit();

	}

	/**
	 * @功能描述 : 根据id找到1个item
	 * @param id
	 */
	public EmojiItemData findItem(String id) {
		EmojiItemData emojiItemData = null;

		// The built-in set is searched first, and the market pack only if it is loaded. Null is
		// returned when neither has the id.
		OwnEmojiSource ownSource = (OwnEmojiSource) emojiMap.get(CameraApp.getApplication()
				.getPackageName());

		String[] ownSrcStringArr = ownSource.getEmojiNames();
		int[] ownSrcIntArr = ownSource.getEmojiResIds();
		for (int i = 0, len = ownSrcStringArr.length; i < len; i++) {
			if (id.equals(ownSrcStringArr[i])) {
				emojiItemData = new EmojiItemData(ownSrcIntArr[i],
						ownSrcStringArr[i], ownSource.getEmojiWidth(),
						ownSource.getEmojiHeight(), true);
				break;
			}
		}

		if (emojiItemData == null) {
			MarketEmojiSource marketSource = (MarketEmojiSource) emojiMap
					.get(("com.jb.zcamera.extra.emoji"));
			if (marketSource.isLoaded()) {
				String[] marketSrcStringArr = marketSource.getEmojiNames();

				if ((marketSrcStringArr != null)
						&& (marketSrcStringArr.length != 0)) {
					for (int i = 0, len = marketSrcStringArr.length; i < len; i++) {
						if (id.equals(marketSrcStringArr[i])) {
							emojiItemData = new EmojiItemData(
									marketSource
											.getResources(),
									marketSrcStringArr[i],
									marketSource.getPackageName(),
									3,
									marketSource.getEmojiWidth(),
									marketSource.getEmojiHeight(), true);
							break;
						}
					}
				}
			}

		}

		return emojiItemData;
	}

	public synchronized boolean moveToFront(ArrayList<EmojiItemData> itemsList,
			EmojiItemData item) {
		// Returns false only when the item is already first, in which case nothing is saved.
		boolean ret = true;
		// 首先查找item的位置
		int index = -1;

		int len = itemsList.size();
		for (int i = 0; i < len; i++) {
			EmojiItemData data = itemsList.get(i);
			if (data.getName().equals(item.getName())) {
				index = i;
				break;
			}
		}

		// An item already in the list moves to the front. A new item is inserted at the front and
		// the list is cut to 21 by dropping the last entry; for example, a 21-item list plus a new
		// item drops the old 21st item. Either way, the new order is saved.
		if (index == 0) {
			// 已经存在最上端, 不需更新
			ret = false;
		} else {
			if (index != -1) {
				// 1.存在现有的数组list中, 此时需要把对应的idx的原生删除
				itemsList.remove(index);
				itemsList.add(0, item);
			} else {
				itemsList.add(0, item);

				if (itemsList.size() > 21) {
					// 最多保留21项
					itemsList.remove(itemsList.size() - 1);
				}
			}

			saveOrder(itemsList);
		}

		return ret;
	}

	/**
	 * These getters return the live collections, which load and reset change in place.
	 */
	public synchronized HashMap<String, EmojiData> getEmojiMap() {
		return emojiMap;
	}

	public synchronized EmojiData getEmojiEntry(String id) {
		return emojiMap.get(id);
	}

	public synchronized ArrayList<String> getPackageList() {
		return packageList;
	}

	public synchronized Bitmap getItemBitmap(EmojiItemData data) {
		Bitmap bitmap = null;

		if (data != null) {
			// Source type 1 items are drawn from the app's own resources. Other items use the
			// resources of the source registered under their package, and the result is null when
			// that package has no source.
			if (data.isSourceType(1)) {
				Resources res = CameraApp.getApplication()
						.getResources();
				bitmap = helper.loadBitmap(data, res);
			} else {
				String packageName = data.getPackageName();
				EmojiData emojiEntry = emojiMap.get(packageName);
				if (emojiEntry != null) {
					bitmap = helper.loadBitmap(data, emojiEntry.getResources());
				}
			}
		}

		return bitmap;
	}

	/**
	 * Loading and cache release are delegated to the bitmap loader, which getInstance replaces on
	 * reload.
	 */
	public void useItem(EmojiItem view, EmojiItemData data) {
		helper.loadInto(view, data);
	}

	public void release() {
		helper.release();
	}
}
