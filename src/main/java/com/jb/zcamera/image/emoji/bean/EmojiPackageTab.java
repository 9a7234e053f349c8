package com.jb.zcamera.image.emoji.bean;

/**
 * A source's tab in the sticker panel: its first page in the flat page list and how many pages.
 */
public class EmojiPackageTab {

    private int startIndex;
    private int pageCount;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /** The editor's name for {@link #getStartIndex()}. */
    public int getStartPage() {
        return startIndex;
    }

    public void setStartPage(int startPage) {
        this.startIndex = startPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
