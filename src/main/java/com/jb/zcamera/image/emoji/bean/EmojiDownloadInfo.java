package com.jb.zcamera.image.emoji.bean;

import com.jb.zcamera.CameraApp;

import java.util.ArrayList;

/**
 * One page of the sticker panel. Page types: 1 the app's own stickers, 2 the market app's, 3 a
 * sticker app's, 4 a downloaded pack's, 5 a link to get the market app, 7 the recently used, 8 a
 * photo sticker to buy or download. A page keeps its items once built until marked dirty.
 */
public class EmojiDownloadInfo {

    private final int type;
    private final int pageIndex;
    private final String packageName;
    private String title;
    private int pageSize;
    private int columnCount;
    private int rowCount;
    private int cellWidth;
    private int cellHeight;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int pagePadding;
    private int backgroundColor;

    private ArrayList<EmojiItemData> items;
    private boolean dirty;

    private int logoResId;
    private int titleResId;
    private int textResId;
    private int buttonResId;
    private String marketUrl;

    private String imageUrl;
    private String name;
    private String downloadUrl;
    private int version;

    public EmojiDownloadInfo(int type, int pageIndex, String packageName, String title, int pageSize,
            int columnCount, int rowCount, int cellWidth, int cellHeight, int horizontalSpacing,
            int verticalSpacing, int pagePadding, int backgroundColor) {
        this(type, pageIndex, packageName);
        this.title = title;
        this.pageSize = pageSize;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.pagePadding = pagePadding;
        this.backgroundColor = backgroundColor;
    }

    /** A page of stickers as the editor lays it out: item size, spacing and paddings. */
    public EmojiDownloadInfo(int type, int pageIndex, String packageName, int columnCount, int pageSize,
            int itemWidth, int itemHeight, int horizontalSpacing, int verticalSpacing, int paddingLeft,
            int paddingTop, int paddingRight, int paddingBottom) {
        this(type, pageIndex, packageName);
        this.columnCount = columnCount;
        this.pageSize = pageSize;
        this.rowCount = columnCount > 0 ? (pageSize + columnCount - 1) / columnCount : 0;
        this.cellWidth = itemWidth;
        this.cellHeight = itemHeight;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.pagePadding = paddingLeft;
    }

    public EmojiDownloadInfo(int type, int pageIndex, String packageName) {
        this.type = type;
        this.pageIndex = pageIndex;
        this.packageName = packageName;
    }

    /** The page that links to the market app: its logo, texts and address. */
    public void setMarketInfo(int logoResId, int titleResId, int textResId, int buttonResId, String marketUrl) {
        this.logoResId = logoResId;
        this.titleResId = titleResId;
        this.textResId = textResId;
        this.buttonResId = buttonResId;
        this.marketUrl = marketUrl;
    }

    /**
     * The editor's page that offers a pack to get: its icon, texts (string ids) and where it is
     * downloaded from (a market link or a pack file address).
     */
    public void setDownloadInfo(int iconResId, int titleResId, int descResId, int buttonResId, String downloadUrl) {
        setMarketInfo(iconResId, titleResId, descResId, buttonResId, downloadUrl);
        this.downloadUrl = downloadUrl;
    }

    /** The editor's name for {@link #setStickerInfo(String, String, String)}. */
    public void setPhotoStickerInfo(String imageUrl, String name, String downloadUrl) {
        setStickerInfo(imageUrl, name, downloadUrl);
    }

    /** The page of a photo sticker: its icon address, name and download address. */
    public void setStickerInfo(String imageUrl, String name, String downloadUrl) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.downloadUrl = downloadUrl;
    }

    /** A page's id: its package and page index. */
    public String getId() {
        return packageName + "#" + type + "#" + pageIndex;
    }

    /** The editor's name for {@link #isPageType(int)}. */
    public boolean isType(int pageType) {
        return type == pageType;
    }

    public boolean isPageType(int pageType) {
        return type == pageType;
    }

    public int getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Its title; for a page that offers a pack, the text of its title id. */
    public String getTitle() {
        if (title == null && titleResId != 0) {
            return CameraApp.getApplication().getString(titleResId);
        }
        return title != null ? title : name;
    }

    /** The text under the title of a page that offers a pack. */
    public String getDescription() {
        return textResId != 0 ? CameraApp.getApplication().getString(textResId) : "";
    }

    /** The editor's name for {@link #getLogoResId()}. */
    public int getIconResId() {
        return logoResId;
    }

    /** The package of the pack the page offers. */
    public String getPkgName() {
        return packageName;
    }

    /** The version of the pack the page offers. */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getPagePadding() {
        return pagePadding;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ArrayList<EmojiItemData> getItems() {
        return items;
    }

    public void setItems(ArrayList<EmojiItemData> items) {
        this.items = items;
    }

    /** The editor's name for {@link #getItems()}. */
    public ArrayList<EmojiItemData> getEntries() {
        return items;
    }

    public void setEntries(ArrayList<EmojiItemData> entries) {
        this.items = entries;
    }

    public boolean isEntriesDirty() {
        return dirty;
    }

    public void setEntriesDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getButtonResId() {
        return buttonResId;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** The text of the page's action button. */
    public String getButtonText() {
        if (buttonResId != 0) {
            return CameraApp.getApplication().getString(buttonResId);
        }
        return downloadUrl != null ? "Download" : "";
    }
}
