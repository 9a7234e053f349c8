package com.jb.zcamera.store.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.store.module.StoreCategory;
import com.jb.zcamera.store.view.item.StoreHeaderItem;

import java.util.ArrayList;

/**
 * A page of the store: loads its category from the server and shows it, and follows the items'
 * purchases and installs.
 */
public abstract class IStorePage extends FrameLayout {

    /** Told when the user taps an item, its download button or a section's "more". */
    public interface StorePageListener {

        void onItemClick(StoreItem item, ImageView imageView, boolean fromBanner);

        void onDownloadClick(StoreItem item, ImageView imageView);

        void onMoreClick(StoreHeaderItem header);
    }

    public IStorePage(Context context) {
        super(context);
    }

    public abstract void getData(int categoryId, int page, boolean isAll);

    public abstract void setShowData(int resultCode, ArrayList<StoreCategory> data, int categoryId, int page,
            int total, boolean isAll);

    public abstract void dealPayOver(String packageName);

    public abstract void dealInstall(String packageName, boolean isTj);

    public abstract void dealUninstall(String packageName, boolean isTj);

    public abstract void showErrorView();

    public abstract void showNoDataView();

    public abstract void startCenterProgressView();

    public abstract void stopCenterProgressView();

    public abstract void startBottomProgressView();

    public abstract void stopBottomProgressView();

    public abstract void pageSelect();

    public abstract void pageUnselect();

    public abstract void destory();
}
