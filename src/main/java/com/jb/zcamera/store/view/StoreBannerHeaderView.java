package com.jb.zcamera.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.jb.zcamera.store.adapter.StoreBannerAdapter;
import com.jb.zcamera.store.module.BannerInfo;

import java.util.ArrayList;

/**
 * The banner at the head of a store page: its entries in an endless pager; a tap on one is passed
 * to the listener.
 */
public class StoreBannerHeaderView extends FrameLayout {

    public interface BannerClickListener {

        void onBannerClick(BannerInfo banner);
    }

    private final ViewPager pager;
    private StoreBannerAdapter adapter;
    private BannerClickListener listener;

    public StoreBannerHeaderView(Context context) {
        super(context);
        pager = new ViewPager(context);
        int height = context.getResources().getDisplayMetrics().widthPixels / 2;
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<BannerInfo> banners) {
        if (adapter == null) {
            adapter = new StoreBannerAdapter(getContext(), banners, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBannerClick((BannerInfo) view.getTag());
                    }
                }
            });
            pager.setAdapter(adapter);
        } else {
            adapter.setItems(banners);
        }
        // Starts far from position 0, a multiple of the count, so the first banner shows and the
        // user can swipe both ways.
        pager.setCurrentItem(banners.size() * 1000, false);
    }

    public void destroy() {
        pager.setAdapter(null);
        adapter = null;
        listener = null;
    }
}
