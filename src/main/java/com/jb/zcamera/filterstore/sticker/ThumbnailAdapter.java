/*
 * Shows a StickerItem's GIF URL list as equally sized image cells. When the source is a
 * LocalStickerBean, cells load through a ThemeIconLoader built for that bean; otherwise each
 * KPNetworkImageView loads its URL itself over a default color. The owner releases the loader with
 * clearLoader, and getLoader returns null for sources that are not LocalStickerBean.
 */
package com.jb.zcamera.filterstore.sticker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.store.ThemeIconLoader;
import com.seals.camera360.selfie.beauty.R;

public class ThumbnailAdapter extends ArrayAdapter{
    private Activity activity;
    private int itemWidth;
    private int itemHeight;
    /**
     * Holds the same array passed to super; getCount, getUrl and getView read it directly.
     */
    private String[] urls;
    private ThemeIconLoader loader;
    private boolean storeBacked;
    private StickerItem source;
    @Override
    public Object getItem(int position) {
        // Returns the URL string for the position, or null past the end.
        return getUrl(position);
    }

    public ThumbnailAdapter(Activity activity, StickerItem source,int itemWidth, int itemHeight) {
        super(activity, 0, source.getGifList());
        this.activity = activity;
        this.urls = source.getGifList();
        this.source = source;
        if(source instanceof LocalStickerBean){
            this.loader = new ThemeIconLoader((LocalStickerBean)source);
            this.storeBacked = true;
        }else{
            // The loader stays null in this branch, so getLoader returns null and clearLoader does
            // nothing.
            this.storeBacked = false;
        }
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public int getCount() {
        // A source with no GIF list counts as zero cells instead of failing.
        return urls != null ? urls.length : 0;
    }

    public String getUrl(int position) {
        String url = null;
        if (position < urls.length) {
            url = urls[position];
        }
        return url;
    }

    public boolean isEmpty() {
        return urls == null || urls.length == 0;
    }

    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            KPNetworkImageView imageView = new KPNetworkImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            convertView = imageView;
            // Every cell gets the fixed width and height given at construction.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth , itemHeight);
            convertView.setLayoutParams(params);
        }

        String url = urls[position];
        KPNetworkImageView imageView = (KPNetworkImageView) convertView;
        // Tagging the view with its URL records which image a recycled cell is now meant to show.
        imageView.setTag(url);
        if(storeBacked){
            loader.loadIcon(imageView,url);
        }else{
            imageView.setDefaultImageResId(R.color.store_default_color);
            imageView.setImageUrl(null);
            imageView.setImageUrl(url);
        }

        return convertView;
    }

    public boolean isStoreBacked(){
        return storeBacked;
    }

    public ThemeIconLoader getLoader(){
        return loader;
    }

    public void clearLoader(){
        // Guarded because only LocalStickerBean sources create a loader.
        if(loader != null){
            loader.release();
        }
    }
}
