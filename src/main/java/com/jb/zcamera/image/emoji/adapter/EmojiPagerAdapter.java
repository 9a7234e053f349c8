package com.jb.zcamera.image.emoji.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.camera.photostick.PhotoStickManager;
import com.jb.zcamera.image.emoji.EmojiGuideView;
import com.jb.zcamera.image.emoji.EmojiItem;
import com.jb.zcamera.image.emoji.EmojiManager;
import com.jb.zcamera.image.emoji.bean.EmojiDownloadInfo;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;

import java.util.ArrayList;

/**
 * The pages of the sticker panel: a grid of stickers for each page of a source, or a page that
 * offers a pack to get (page types 5 and 8). A sticker tap goes to the given listener with the
 * {@link EmojiItem} as the clicked view. Entries come from the camera's manager in the camera
 * screen and from the editor's manager elsewhere, as {@link EmojiItem} loads its icons.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private final Context context;
    private ArrayList<EmojiDownloadInfo> downloadInfos;
    private final AdapterView.OnItemClickListener clickListener;
    private final SparseArray<PageAdapter> pages = new SparseArray<PageAdapter>();

    public EmojiPagerAdapter(Context context, ArrayList<EmojiDownloadInfo> downloadInfos,
            AdapterView.OnItemClickListener clickListener) {
        this.context = context;
        this.downloadInfos = downloadInfos;
        this.clickListener = clickListener;
    }

    public void setDownloadInfos(ArrayList<EmojiDownloadInfo> downloadInfos) {
        this.downloadInfos = downloadInfos;
        pages.clear();
        notifyDataSetChanged();
    }

    /** The camera's name for {@link #setDownloadInfos(ArrayList)}. */
    public void setItems(ArrayList<EmojiDownloadInfo> downloadInfos) {
        setDownloadInfos(downloadInfos);
    }

    /** Shows the page's stickers again (its list may have changed, e.g. the recent page). */
    public void refreshPage(int position) {
        PageAdapter page = pages.get(position);
        if (page != null) {
            page.entries = loadEntries(downloadInfos.get(position));
            page.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return downloadInfos == null ? 0 : downloadInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiDownloadInfo info = downloadInfos.get(position);
        View page;
        if (info.isPageType(5) || info.isPageType(8)) {
            EmojiGuideView guide = new EmojiGuideView(context);
            guide.setRes(EmojiGuideView.MODE_DOWNLOAD, info);
            page = guide;
        } else {
            GridView grid = new GridView(context);
            grid.setNumColumns(Math.max(1, info.getColumnCount()));
            grid.setHorizontalSpacing(info.getHorizontalSpacing());
            grid.setVerticalSpacing(info.getVerticalSpacing());
            int padding = info.getPagePadding();
            grid.setPadding(padding, padding, padding, padding);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setBackgroundColor(info.getBackgroundColor());
            PageAdapter adapter = new PageAdapter(info, loadEntries(info));
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(clickListener);
            pages.put(position, adapter);
            page = grid;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    private ArrayList<EmojiItemData> loadEntries(EmojiDownloadInfo info) {
        ArrayList<EmojiItemData> list = context instanceof MainActivity
                ? PhotoStickManager.getInstance().getItemBitmap(info)
                : EmojiManager.getInstance().getEmojiEntries(info);
        // The recent page may name stickers whose pack is gone; they are not shown.
        ArrayList<EmojiItemData> shown = new ArrayList<EmojiItemData>();
        for (EmojiItemData data : list) {
            if (data != null) {
                shown.add(data);
            }
        }
        return shown;
    }

    /** The stickers of one page. */
    private class PageAdapter extends BaseAdapter {

        private final EmojiDownloadInfo info;
        private ArrayList<EmojiItemData> entries;

        PageAdapter(EmojiDownloadInfo info, ArrayList<EmojiItemData> entries) {
            this.info = info;
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiItem item = convertView instanceof EmojiItem ? (EmojiItem) convertView
                    : new EmojiItem(context, info.getCellWidth(), info.getCellHeight());
            item.setItemData(entries.get(position));
            return item;
        }
    }
}
