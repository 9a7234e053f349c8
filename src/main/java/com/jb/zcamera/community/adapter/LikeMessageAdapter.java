/*
 * Lists like notifications in rows built in code, without a layout file: an avatar, a line naming
 * who liked, the relative time of the like, and the liked picture. The adapter copies the messages
 * into its own list, so updateItems can only append and nothing is ever removed. Both images go
 * through one loader that falls back to a placeholder colour.
 */
package com.jb.zcamera.community.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jb.zcamera.community.bean.AuthorInfo;
import com.jb.zcamera.community.bean.CommunityMessage;
import com.jb.zcamera.community.bean.UserProfile;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * Rows of the likes the signed-in user's posts received: who liked, when, and the liked picture.
 * Later pages are appended with updateItems.
 */
public class LikeMessageAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Owned by the adapter; the constructor and updateItems copy elements in, so the caller's
     * lists are never held.
     */
    private final ArrayList<CommunityMessage> items = new ArrayList<CommunityMessage>();
    private final AuthorInfo author;

    public LikeMessageAdapter(Activity activity, ArrayList<CommunityMessage> messages, AuthorInfo author) {
        this.activity = activity;
        this.author = author;
        if (messages != null) {
            items.addAll(messages);
        }
    }

    /** Appends a further page of likes. */
    public void updateItems(ArrayList<CommunityMessage> messages) {
        if (messages != null) {
            items.addAll(messages);
        }
        // Redraws even when messages is null.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CommunityMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the message ids, not positions.
        return items.get(position).getMessageId();
    }

    private static class RowHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        ImageView picture;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            // 48 dp in pixels: at a density of 2.0 this is 96 px, giving 96 px avatar and picture
            // squares and 24 px paddings.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(size / 4, size / 4, size / 4, size / 4);
            holder = new RowHolder();
            holder.avatar = new ImageView(activity);
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(size / 4, 0, size / 4, 0);
            holder.name = new TextView(activity);
            holder.time = new TextView(activity);
            texts.addView(holder.name);
            texts.addView(holder.time);
            // Width 0 with weight 1 lets the text column take the space left between the two
            // fixed-size images.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.picture = new ImageView(activity);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.picture, new LinearLayout.LayoutParams(size, size));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        CommunityMessage message = items.get(position);
        UserProfile user = message.getUser();
        // A message with no user, or a user with no display name, still gets a row, with an empty
        // name in the text.
        String name = user == null ? "" : user.getDisplayName();
        holder.name.setText(activity.getString(R.string.community_liked_your_post, name == null ? "" : name));
        // getRelativeTimeSpanString reads the create time as milliseconds since the epoch and
        // prints it relative to now, such as 5 minutes ago.
        holder.time.setText(DateUtils.getRelativeTimeSpanString(message.getCreateTime()));
        // Both images load on every bind, so a recycled row's images are replaced by this
        // message's or by the placeholder.
        load(user == null ? null : user.getImageUrl(), holder.avatar);
        load(message.getImageUrl(), holder.picture);
        return convertView;
    }

    private void load(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.color.community_placeholder);
        } else {
            // Glide shows the placeholder colour until the picture arrives.
            Glide.with(activity).load(url).placeholder(R.color.community_placeholder).into(view);
        }
    }
}
