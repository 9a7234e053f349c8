package com.jb.zcamera.extra.util;

/**
 * Told when a page of store data has been loaded from the server.
 */
public interface DataCallback<T> {

    /**
     * @param resultCode 1 on success, -1 when the server could not be reached or refused
     * @param data the loaded data, null on failure
     * @param id the category or module the request named
     * @param page the page requested
     * @param total the number of items of the category on the server
     * @param isAll true when the whole category was loaded, false for a further page
     */
    void onResult(int resultCode, T data, int id, int page, int total, boolean isAll);
}
