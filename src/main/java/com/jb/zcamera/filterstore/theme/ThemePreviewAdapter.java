/*
 * Supplies preview images for a theme's detail gallery in one of three modes, fixed at
 * construction. Type 2 themes show the bundled default logo, other ResourceTheme objects load
 * images through a ThemeIconLoader, and everything else uses network images. Because the mode
 * never changes, recycled views always have the type that getView casts them to. release frees the
 * icon loader, which exists only in the ResourceTheme mode.
 */
package com.jb.zcamera.filterstore.theme;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.store.ThemeIconLoader;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.ui.coverflow.TwoWayGallery;
import com.seals.camera360.selfie.beauty.R;

public class ThemePreviewAdapter extends BaseAdapter{

    private boolean isThemeItem, isPreset;
    private ThemeItem theme;
    private String[] imageUrls;
    private ThemeIconLoader iconLoader;
    private Context context;
    private Resources resources;
    private final int defaultIcons[] = {R.drawable.default_theme_logo};

    public ThemePreviewAdapter(ThemeItem theme, Context context) {
        this.theme = theme;
        isThemeItem = theme instanceof ResourceTheme;
        // Preset mode ignores the preview URLs and counts the bundled array instead, so getCount
        // returns 1 for it.
        isPreset = theme.isType(2);
        imageUrls = theme.getPreviewUrls();
        if(!isPreset) {
            if(isThemeItem) iconLoader = new ThemeIconLoader((ResourceTheme) theme);
        }
        this.context = context;
        resources = this.context.getResources();
    }

    @Override
    public int getCount() {
        if(theme != null) {
            if(isPreset) {
                return defaultIcons.length;
            }else if(imageUrls != null) {
                return imageUrls.length;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are addressed by position only; getItem and getItemId carry no data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if(isPreset) {
            if(convertView == null) {
                imageView = new ImageView(context);
                convertView = imageView;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each image spans the screen width minus the jh dimension; all three modes use
                // the same sizing.
                imageView.setLayoutParams(new TwoWayGallery.GalleryLayoutParams(ImageUtils.screenWidth - resources.getDimensionPixelSize(R.dimen.jh) , -1));
            }
            imageView = (ImageView) convertView;
            imageView.setImageResource(defaultIcons[position]);
        } else if(isThemeItem) {
            if(convertView == null) {
                imageView = new ImageView(context);
                convertView = imageView;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new TwoWayGallery.GalleryLayoutParams(ImageUtils.screenWidth - resources.getDimensionPixelSize(R.dimen.jh) , -1));
            }
            imageView = (ImageView) convertView;
            // The view carries the URL it is now bound to, since recycled views are rebound to new
            // positions.
            convertView.setTag(imageUrls[position]);
            iconLoader.loadIcon(imageView, imageUrls[position]);
        } else {
            KPNetworkImageView networkView = null;
            if(convertView == null) {
                networkView = new KPNetworkImageView(context);
                convertView = networkView;
                networkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The view shows the store default color until the network image arrives.
                networkView.setDefaultImageResId(R.color.store_default_color);
                networkView.setLayoutParams(new TwoWayGallery.GalleryLayoutParams(ImageUtils.screenWidth - resources.getDimensionPixelSize(R.dimen.jh) , -1));
            }
            networkView = (KPNetworkImageView) convertView;
            networkView.setImageUrl(imageUrls[position]);
        }
        return convertView;
    }

    public void release() {
        if(iconLoader != null) iconLoader.release();
    }
}
