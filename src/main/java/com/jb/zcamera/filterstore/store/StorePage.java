package com.jb.zcamera.filterstore.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jb.zcamera.extra.bean.ExtraBean;

/**
 * A page of the filter store (stickers, themes, PiP templates): a pager of item grids.
 */
public abstract class StorePage extends RelativeLayout {

    /** Told when a cell of a page is tapped: its picture (enter) or its button (download). */
    public interface ItemActionListener {
        void onEnter(ExtraBean info);

        void onDownload(ExtraBean info);
    }

    public StorePage(Context context) {
        super(context);
    }

    public StorePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
