package com.jb.zcamera.camera.photostick.model;

/**
 * A photo sticker pack the server offers: its id, name, the store entrance (package) it belongs
 * to, icon, preview and download addresses.
 */
public class PhotoSticker {

    private final String id;
    private final String name;
    private final String entrance;
    private final String icon;
    private final String preview;
    private final String url;
    private final int version;

    public PhotoSticker(String id, String name, String entrance, String icon, String preview, String url,
            int version) {
        this.id = id;
        this.name = name;
        this.entrance = entrance;
        this.icon = icon;
        this.preview = preview;
        this.url = url;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The package whose tab, if present, already shows this pack. */
    public String getEntrance() {
        return entrance;
    }

    /**
     * The key the editor keeps the pack under (its sticker panel tab, and the downloaded pack's
     * record): its package, the entrance the server names.
     */
    public String getPackageName() {
        return entrance;
    }

    /** The editor's name for {@link #getName()}. */
    public String getTitle() {
        return name;
    }

    /** The editor's name for {@link #getIcon()}. */
    public String getIconUrl() {
        return icon;
    }

    /** The editor's name for {@link #getUrl()}. */
    public String getDownloadUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreview() {
        return preview;
    }

    /** Where the pack is downloaded from. */
    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }
}
