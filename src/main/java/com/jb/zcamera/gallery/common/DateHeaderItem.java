package com.jb.zcamera.gallery.common;

/**
 * A section heading in a gallery page's list; the key names the section in the item-count map.
 */
public class DateHeaderItem {

    private final String text;
    private final String key;

    public DateHeaderItem(String text) {
        this(text, text);
    }

    public DateHeaderItem(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }
}
