package com.jb.zcamera.extra.bean;

import java.io.Serializable;

/**
 * An item of the store (a sticker pack, a theme, a filter): its package, name, download address,
 * type and whether the user owns it and has it installed. Type 1 is a paid item, type 2 one that
 * comes with the app. Owning is one flag, named paid or bought by the screens.
 */
public class StoreItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String packageName;
    private String downloadUrl;
    private int type;
    private boolean paid;
    private boolean installed;
    private String icon;
    private String imageUrl;
    private int downloadType;
    private int badgeType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isBought() {
        return paid;
    }

    public void setBought(boolean bought) {
        this.paid = bought;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The picture the store's cells show. */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** 1 when the item's package downloads from the store; otherwise it installs from the market. */
    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    /** 1 shows the "new" badge on the item. */
    public int getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(int badgeType) {
        this.badgeType = badgeType;
    }

    public boolean hasPayType(int type) {
        return this.type == type;
    }

    /** Its price kind (1 paid); store items answer by their type. */
    public boolean isPayType(int type) {
        return hasPayType(type);
    }

    /** Owned: bought, or unlocked by other means where the item knows them. */
    public boolean isUnlocked() {
        return isBought();
    }

    public boolean isPurchased() {
        return paid;
    }
}
