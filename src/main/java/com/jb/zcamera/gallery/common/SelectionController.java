package com.jb.zcamera.gallery.common;

import com.jb.zcamera.gallery.util.SelectionListener;
import com.jb.zcamera.image.MediaTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's multi-selection: whether items are being checked, which, and telling the gallery.
 */
public class SelectionController {

    private final SelectionListener listener;
    private final Runnable onChanged;
    private List<ThumbnailBean> items = new ArrayList<ThumbnailBean>();
    private boolean checkMode;
    private ArrayList<ThumbnailBean> lastChecked = new ArrayList<ThumbnailBean>();

    public SelectionController(SelectionListener listener, Runnable onChanged) {
        this.listener = listener;
        this.onChanged = onChanged;
    }

    public void setItems(List<ThumbnailBean> items) {
        this.items = items;
        notifyCount();
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * Starts or ends checking; ending it unchecks everything but remembers what was checked, as
     * the gallery ends checking before it runs share, move or delete on the items.
     */
    public void setCheckMode(boolean checkMode) {
        if (this.checkMode == checkMode) {
            return;
        }
        lastChecked = checkMode ? new ArrayList<ThumbnailBean>() : checked();
        if (!checkMode) {
            for (ThumbnailBean bean : items) {
                bean.setChecked(false);
            }
        }
        this.checkMode = checkMode;
        listener.onCheckModeChanged(checkMode);
        notifyCount();
    }

    public void setAllChecked(boolean checked) {
        for (ThumbnailBean bean : items) {
            bean.setChecked(checked);
        }
        // Checking all (re)starts checking: the gallery ends it on every page just before.
        if (checked && !checkMode) {
            checkMode = true;
            lastChecked = new ArrayList<ThumbnailBean>();
            listener.onCheckModeChanged(true);
        }
        listener.onAllCheckedChanged(checked);
        notifyCount();
    }

    /** Checks or unchecks {@code bean}; the first check starts checking. */
    public void toggle(ThumbnailBean bean) {
        bean.setChecked(!bean.isChecked());
        if (!checkMode) {
            checkMode = true;
            lastChecked = new ArrayList<ThumbnailBean>();
            listener.onCheckModeChanged(true);
        }
        notifyCount();
    }

    /** The checked items; once checking has ended, those checked when it ended. */
    public ArrayList<ThumbnailBean> getChecked() {
        return checkMode ? checked() : new ArrayList<ThumbnailBean>(lastChecked);
    }

    private ArrayList<ThumbnailBean> checked() {
        ArrayList<ThumbnailBean> checked = new ArrayList<ThumbnailBean>();
        for (ThumbnailBean bean : items) {
            if (bean.isChecked()) {
                checked.add(bean);
            }
        }
        return checked;
    }

    /** Tells the gallery the count while checking (ending it with none checked ends checking). */
    private void notifyCount() {
        if (onChanged != null) {
            onChanged.run();
        }
        if (!checkMode) {
            return;
        }
        ArrayList<ThumbnailBean> checked = checked();
        int videos = 0;
        for (ThumbnailBean bean : checked) {
            if (MediaTypes.isVideo(bean.getType())) {
                videos++;
            }
        }
        listener.onVideoCheckedChanged(videos > 0, videos);
        listener.onCheckedCountChanged(checked.isEmpty(), checked.size());
    }
}
