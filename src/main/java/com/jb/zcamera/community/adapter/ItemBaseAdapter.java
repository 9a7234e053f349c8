package com.jb.zcamera.community.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.jb.zcamera.community.utils.AvatarLoader;
import com.jb.zcamera.community.utils.MenuHelper;

/**
 * Base of the post lists: keeps the loader that opens a row's media, the type of the media last
 * opened, the screen's menu helper and a view shown while the list is empty.
 */
public abstract class ItemBaseAdapter extends BaseAdapter {

    private AvatarLoader avatarLoader;
    private int mediaType;
    private MenuHelper helper;
    private View emptyView;

    public AvatarLoader getAvatarLoader() {
        return avatarLoader;
    }

    public void setAvatarLoader(AvatarLoader avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** The menu of the screen; an open menu is closed when the rows change under it. */
    public void setHelper(MenuHelper helper) {
        this.helper = helper;
    }

    /** A view shown while the list has no rows and hidden once it has some. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void notifyDataSetChanged() {
        if (helper != null) {
            helper.dismiss();
        }
        super.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
