/*
 * Builds each store grid cell from a StoreItem, sizing it with the widths and heights given at
 * construction, and forwards taps to the page's ItemActionListener. Cells are recycled, so every
 * call rebinds the image, name, label and both click handlers for the item at that position. The
 * sizes alone are set once, when a cell is inflated. The button label checks the install flag
 * first, then isLocked.
 */
package com.jb.zcamera.extra.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jb.zcamera.extra.ExtraAdapter;
import com.jb.zcamera.extra.bean.ExtraBean;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.store.StorePage;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

/**
 * The grid adapter of the sticker and theme store pages: each cell shows an item's picture, its
 * name and a button (open when installed, buy when it must be paid for first, otherwise get). The
 * picture tells the listener "enter", the button "download".
 */
public class StoreAdapter extends ExtraAdapter {

    private final Activity activity;
    private final int cellWidth;
    private final int cellHeight;
    private final int imageWidth;
    private final int imageHeight;
    private final StorePage.ItemActionListener listener;

    public StoreAdapter(Activity activity, List<? extends StoreItem> items, int cellWidth, int cellHeight,
            int imageWidth, int imageHeight, StorePage.ItemActionListener listener) {
        super(activity, items);
        this.activity = activity;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.store_extra_item, parent, false);
            // Sizes are applied only to a freshly inflated cell; a recycled cell keeps the ones it
            // got here.
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
            View image = convertView.findViewById(R.id.store_item_image);
            image.getLayoutParams().width = imageWidth;
            image.getLayoutParams().height = imageHeight;
        }
        final StoreItem item = getItem(position);
        // Views are looked up again on each call because the cell keeps no cached references to
        // them.
        KPNetworkImageView image = (KPNetworkImageView) convertView.findViewById(R.id.store_item_image);
        image.setDefaultImageResId(R.color.store_default_color);
        // A null or empty banner URL falls back to the item's icon.
        image.setImageUrl(item.getImageUrl() != null && item.getImageUrl().length() > 0 ? item.getImageUrl() : item.getIcon());
        ((TextView) convertView.findViewById(R.id.store_item_name)).setText(item.getName());
        TextView button = (TextView) convertView.findViewById(R.id.store_item_button);
        // Installed takes precedence, so an installed paid item still shows open rather than buy.
        if (item.isInstalled()) {
            button.setText(R.string.store_item_open);
        } else if (isLocked(item)) {
            button.setText(R.string.store_item_buy);
        } else {
            button.setText(R.string.store_item_get);
        }
        // Handlers are set anew on each call so that a recycled cell reports its current item, not
        // the one it showed before.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEnter((ExtraBean) item);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownload((ExtraBean) item);
                }
            }
        });
        return convertView;
    }

    /** A paid item not yet bought. */
    private static boolean isLocked(StoreItem item) {
        if (item instanceof StickerItem) {
            // Sticker items use their own pay type and unlocked flag: pay type 1 and not unlocked
            // means locked.
            return ((StickerItem) item).isPayType(1) && !((StickerItem) item).isUnlocked();
        }
        // Other items are locked when their type is 1 and isPaid is false; a type-0 item therefore
        // never shows buy.
        return item.isType(1) && !item.isPaid();
    }
}
