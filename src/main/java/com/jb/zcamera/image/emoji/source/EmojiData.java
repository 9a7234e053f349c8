package com.jb.zcamera.image.emoji.source;

import android.content.Context;
import android.content.res.Resources;

/**
 * A source of emoji stickers: the app's own set, a sticker app, a downloaded pack or a paid photo
 * sticker. It names its stickers (drawables of its resources), its icon, whether it is free, and
 * how a page of it is laid out in the sticker panel.
 */
public abstract class EmojiData {

    protected static final int COLUMNS = 4;
    protected static final int ROWS = 2;

    protected final Context context;
    protected final String packageName;
    protected Resources resources;
    protected String[] emojiNames = new String[0];
    protected boolean loaded;
    private boolean downloaded;

    protected EmojiData(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The resources its stickers are drawn from. */
    public Resources getResources() {
        return resources;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The drawable names of its stickers. */
    public String[] getEmojiNames() {
        return emojiNames;
    }

    /** Its tab icon in {@link #getResources()}, 0 for none. */
    public int getIconResId() {
        return 0;
    }

    public String getName() {
        return getTitle();
    }

    public String getTitle() {
        return packageName;
    }

    /** Free to use, or bought. */
    public boolean isFree() {
        return true;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /** Recorded when the pack is bought or installed. */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Only a subscription unlocks it. */
    public boolean isSubscriptionOnly() {
        return false;
    }

    /** Its price as the store shows it, "" when free. */
    public String getPrice() {
        return "";
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The size a sticker is first placed at. */
    public int getEmojiWidth() {
        return dp(96);
    }

    public int getEmojiHeight() {
        return dp(96);
    }

    public int getPageSize() {
        return getColumnCount() * getRowCount();
    }

    public int getColumnCount() {
        return COLUMNS;
    }

    public int getRowCount() {
        return ROWS;
    }

    public int getCellWidth() {
        return dp(64);
    }

    public int getCellHeight() {
        return dp(64);
    }

    public int getHorizontalSpacing() {
        return dp(8);
    }

    public int getVerticalSpacing() {
        return dp(8);
    }

    public int getPagePadding() {
        return dp(8);
    }

    public int getBackgroundColor() {
        return 0;
    }

    /** The drawable id of a sticker in {@link #getResources()}, 0 if there is none. */
    public int getResourceId(String name) {
        return resources != null ? resources.getIdentifier(name, "drawable", resourcePackage()) : 0;
    }

    /** Its stickers can be shown (the pack was found and read). */
    public boolean isAvailable() {
        return isLoaded();
    }

    /** The editor's name for {@link #getEmojiNames()}. */
    public String[] getEmojis() {
        return getEmojiNames();
    }

    /** The editor's name for {@link #getIconResId()}. */
    public int getIconId() {
        return getIconResId();
    }

    /** The address of its icon in the store, null when it has none. */
    public String getIcon() {
        return null;
    }

    /** Installed as an app of its own. */
    public boolean isApk() {
        return false;
    }

    /** The editor's name for {@link #isFree()}: free, or bought. */
    public boolean isPurchased() {
        return isFree();
    }

    /** The editor's name for {@link #setDownloaded(boolean)}. */
    public void setPurchased(boolean purchased) {
        setDownloaded(purchased);
    }

    public int getItemWidth() {
        return getCellWidth();
    }

    public int getItemHeight() {
        return getCellHeight();
    }

    public int getPaddingLeft() {
        return getPagePadding();
    }

    public int getPaddingTop() {
        return getPagePadding();
    }

    public int getPaddingRight() {
        return getPagePadding();
    }

    public int getPaddingBottom() {
        return getPagePadding();
    }

    /** The package the resources are looked up in. */
    protected String resourcePackage() {
        return packageName;
    }
}
