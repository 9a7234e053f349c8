package com.jb.zcamera.extra.bean;

/**
 * A sticker pack the editor offers as emoji: its name, package, icon, whether it is bought and its
 * state (1 shown, 0 removed).
 */
public class ExtraEmojiInfo {

    private String name;
    private String packageName;
    private String icon;
    private boolean paid;
    private int state = 1;

    public static ExtraEmojiInfo create(String name, String packageName, String icon, boolean paid) {
        ExtraEmojiInfo info = new ExtraEmojiInfo();
        info.name = name;
        info.packageName = packageName;
        info.icon = icon;
        info.paid = paid;
        return info;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isPaid() {
        return paid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
