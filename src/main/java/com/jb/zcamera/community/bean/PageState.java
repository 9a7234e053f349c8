package com.jb.zcamera.community.bean;

/**
 * Paging of one list: the last page loaded, how many there are, and whether a load is running.
 */
public class PageState implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private int currentPage;
    private int totalPages;
    private boolean loadingMore;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setFlag(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /** True once the last page has been loaded. */
    public boolean isEnd() {
        return currentPage >= totalPages;
    }
}
