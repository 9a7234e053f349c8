/*
 * Binds a list of topics to an XListView and opens a topic when its row is tapped. Rows reuse an
 * inflated layout through a holder kept in the view's tag. setType chooses whether rows load cover
 * or banner pictures, and appendItems or replaceItems change the list and redraw it. The click
 * handler subtracts the list's header count, because click positions include header views while
 * adapter positions do not.
 */
package com.jb.zcamera.community.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.community.bean.TopicInfo;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of topics (all topics, or the ones a user follows): each row shows the topic's picture,
 * title and description, and a tap opens the topic page. Rows under the list's header views are
 * counted from the first topic.
 */
public class CommunityFeedAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /** Row picture: the topic's banner, or (type 1) its cover. */
    public static final int TYPE_BANNER = 0;
    /**
     * Any type other than TYPE_COVER falls back to banner pictures in getView.
     */
    public static final int TYPE_COVER = 1;

    private Activity activity;
    private ArrayList<TopicInfo> items;
    private XListView listView;
    private LayoutInflater inflater;
    private int type = TYPE_BANNER;

    public CommunityFeedAdapter(Activity activity, ArrayList<TopicInfo> items, XListView listView) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<TopicInfo>();
        this.listView = listView;
        inflater = LayoutInflater.from(activity);
        // The adapter registers itself as the list's click listener, replacing any earlier one.
        listView.setOnItemClickListener(this);
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public void appendItems(List<TopicInfo> newItems) {
        if (newItems != null) {
            // Appends in place into the list the adapter holds, which may be the caller's own list
            // passed to the constructor.
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void replaceItems(List<TopicInfo> newItems) {
        // Copies the given list, so the adapter no longer shares the caller's list; null clears
        // all rows.
        items = newItems != null ? new ArrayList<TopicInfo>(newItems) : new ArrayList<TopicInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.community_feed_item, parent, false);
            holder = new FeedHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.community_feed_picture);
            holder.title = (TextView) convertView.findViewById(R.id.community_feed_title);
            holder.description = (TextView) convertView.findViewById(R.id.community_feed_description);
            convertView.setTag(holder);
        } else {
            holder = (FeedHolder) convertView.getTag();
        }
        TopicInfo topic = items.get(position);
        holder.title.setText(topic.getTitle());
        holder.description.setText(topic.getDescription());
        // An empty or null description hides its view, so the row leaves no blank line.
        holder.description.setVisibility(TextUtils.isEmpty(topic.getDescription()) ? View.GONE : View.VISIBLE);
        String url = type == TYPE_COVER ? topic.getCoverUrl() : topic.getBannerUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(activity, true, url, holder.picture);
        } else {
            // Clearing the picture keeps a recycled row from showing the previous topic's image.
            holder.picture.setImageDrawable(null);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header, a tap on list position 1 opens topic 0; a tap on a header, or past the
        // last topic, gives an index out of range and is ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < items.size()) {
            CommunityUtils.openTopicDetails(activity, items.get(index));
        }
    }

    private static class FeedHolder {
        private ImageView picture;
        private TextView title;
        private TextView description;
    }
}
