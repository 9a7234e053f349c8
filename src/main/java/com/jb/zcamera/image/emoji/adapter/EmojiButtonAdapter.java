package com.jb.zcamera.image.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.jb.zcamera.image.emoji.EmojiCheckableItem;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * The editor's sticker pack tabs, one per source key (a package name, or a photo sticker's key;
 * keys starting with "http" are icon addresses). The context must be a CustomThemeActivity.
 */
public class EmojiButtonAdapter extends ArrayAdapter<String> implements ThemeAware {

    private final ArrayList<String> items;
    private final CustomThemeActivity activity;
    private final int itemSize;
    private int selectedPosition = -1;

    public EmojiButtonAdapter(Context context, ArrayList<String> items) {
        super(context, 0, items);
        this.activity = (CustomThemeActivity) context;
        this.items = items;
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.fs);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiCheckableItem item;
        if (convertView instanceof EmojiCheckableItem) {
            item = (EmojiCheckableItem) convertView;
        } else {
            item = new EmojiCheckableItem(activity);
            item.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        }
        String key = getItem(position);
        item.setTag(key);
        if (key.startsWith("http")) {
            item.setPkgName(key);
            Glide.with(activity).load(key).into(item.mIcon);
        } else {
            item.setPackageName(key);
        }
        item.setChecked(position == selectedPosition);
        if (position == selectedPosition && activity.isDefaultTheme()) {
            item.doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
        }
        return item;
    }

    /**
     * The tab of a package; the app's own package shares the market pack's tab. -1 when there is
     * none.
     */
    public int getPositionOf(String packageName) {
        if (packageName == null) {
            return -1;
        }
        if (packageName.equals(activity.getPackageName())) {
            return items.indexOf("com.jb.zcamera.extra.emoji");
        }
        return items.indexOf(packageName);
    }

    /** Marks a tab as selected; -1 clears the selection. */
    public void setSelectedIndex(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /** Checks the tapped tab at once and unchecks the others on screen. */
    public void setCheckedItem(View view, int position) {
        selectedPosition = position;
        EmojiCheckableItem item = (EmojiCheckableItem) view;
        item.setChecked(true);
        item.doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != view && child instanceof EmojiCheckableItem) {
                ((EmojiCheckableItem) child).setChecked(false);
            }
        }
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        notifyDataSetChanged();
    }

    /** The tabs are drawn again in the theme's colours. */
    public void applyThemeColors(int primaryColor, int emphasisColor) {
        notifyDataSetChanged();
    }
}
