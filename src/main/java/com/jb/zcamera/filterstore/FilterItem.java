package com.jb.zcamera.filterstore;

/**
 * One entry of a filter list: a built-in filter, a filter from the store, the original picture,
 * or the store entry.
 */
public class FilterItem {

    /** A filter built into the app; {@link #getPresetName()} names it. */
    public static final int TYPE_PRESET = 1;
    /** A filter from the store, drawn from its code and parameters. */
    public static final int TYPE_DYNAMIC = 2;
    /** The store entry at the head of a list. */
    public static final int TYPE_TAKE_PHOTO = 3;
    /** No filter. */
    public static final int TYPE_ORIGINAL = 4;
    /** A filter kept in a file: the store's filters, each in its folder. */
    public static final int TYPE_FILE = TYPE_DYNAMIC;

    private final int type;
    private final String code;
    private final String name;
    private final String presetName;
    private final String param;
    private final int bgColor;

    public FilterItem(int type, String code, String name, String presetName, String param, int bgColor) {
        this.type = type;
        this.code = code;
        this.name = name;
        this.presetName = presetName;
        this.param = param;
        this.bgColor = bgColor;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    /** The filter's name, shown under its icon and sent back by the store. */
    public String getName() {
        return name;
    }

    /** The package of a filter installed from the store (its folder's name); null for the others. */
    public String getPackageName() {
        return type == TYPE_DYNAMIC ? code : null;
    }

    /** Where a store filter is kept (its folder); null for the others. */
    public String getPath() {
        if (type != TYPE_FILE) {
            return null;
        }
        return new java.io.File(com.jb.zcamera.image.filter.FilterUtils.getInstalledDir(
                com.jb.zcamera.CameraApp.getApplication()), code).getPath();
    }

    public String getPresetName() {
        return presetName;
    }

    public String getParam() {
        return param;
    }

    /** The colour of the filter's label and of its intensity bar. */
    public int getBgColor() {
        return bgColor;
    }
}
