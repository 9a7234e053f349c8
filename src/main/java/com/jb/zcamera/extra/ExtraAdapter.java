package com.jb.zcamera.extra;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jb.zcamera.extra.bean.StoreItem;

import java.util.List;

/**
 * The adapter of a store page's grid: the page's items, one cell each. The page adds the items
 * the server sends and finds them again by package when one is installed or bought.
 */
public abstract class ExtraAdapter extends ArrayAdapter<StoreItem> {

    @SuppressWarnings("unchecked")
    public ExtraAdapter(Context context, List<? extends StoreItem> items) {
        super(context, 0, (List<StoreItem>) items);
    }
}
