/*
 * Holds one gallery entry: file path, date, checked flag, address, turn in degrees and media kind.
 * The full constructor sets them all, and each setter replaces one. GalleryItem reads the path and
 * degree to load the thumbnail, and the checked flag and type to pick its tint.
 * SelectionController flips the checked flag.
 */
package com.jb.zcamera.gallery.common;

import android.net.Uri;

/**
 * One cell of a gallery page: a picture or video with its date, turn and kind.
 */
public class ThumbnailBean {

    private String path;
    private long date;
    /**
     * The selection and the cell read this same flag, so after it changes, the cell must call
     * updateChecked before the change shows.
     */
    private boolean checked;
    private Uri uri;
    private int degree;
    /** One of {@link com.jb.zcamera.image.MediaTypes}. */
    private int type;

    public ThumbnailBean() {
    }

    public ThumbnailBean(String path, long date, boolean checked, Uri uri, int degree, int type) {
        this.path = path;
        this.date = date;
        this.checked = checked;
        this.uri = uri;
        this.degree = degree;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
