package com.jb.zcamera.extra.util;

/**
 * Told when a page of store data has been loaded from the server: code 1 with the data, any other
 * code when it failed; with the category asked for, the page, the number of pages and whether it
 * was a full load (false for the next page of a list).
 */
public interface DataCallback<T> {

    void onResult(int code, T data, int categoryId, int page, int total, boolean isAll);
}
