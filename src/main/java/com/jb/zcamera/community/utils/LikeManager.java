/*
 * Handles liking and unliking a post shown in a list row: it wires the two buttons, updates the
 * post's counts and state, reports the change to the server and tells other screens through
 * EventBus. Both buttons need a non-empty display name, or they open login instead. They act only
 * while the post's state is 1000, so a row can be voted on once from here. The static helpers find
 * list entries by post id and replace, update or remove the first match.
 */
package com.jb.zcamera.community.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.seals.camera360.selfie.beauty.R;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.HotPost;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.filterstore.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;

import de.greenrobot.event.EventBus;

public class LikeManager {

    /**
     * Refreshes the icons and counts before setting listeners, so the row shows the post's current
     * state right away. The listeners capture this post and position for later clicks.
     */
    public void bindLikeButtons(final Activity activity, final CommunityViewHolder holder, final Post post, final int position) {

        updateLikeViews(holder, post);

        holder.likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty display name counts as logged out.
                if (TextUtils.isEmpty(CommunityUtils.getDisplayName())) {
                    CommunityUtils.goToLogin();

                } else {
                    if (post.getLikeState() == 1000) {
                        ProStatistics.logEvent("commu_click_like");
                        updateLikeState(post, 1001, position);
                        updateLikeViews(holder, post);

                    }
                }

            }
        });

        holder.unlikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(CommunityUtils.getDisplayName())) {
                    CommunityUtils.goToLogin();

                } else {
                    if (post.getLikeState() == 1000) {
                        ProStatistics.logEvent("commu_click_unlike");
                        updateLikeState(post, 1002, position);
                        updateLikeViews(holder, post);

                    }
                }
            }
        });

    }

    /**
     * States: 1000 none, 1001 liked, 1002 unliked.
     */
    private void updateLikeState(Post post, int type, int position) {

        // From state 1000, type 1001 raises likeCount and sends (1, -1, -1), while type 1002
        // raises unlikeCount and sends (-1, 1, -1). Any other type keeps its value with no count
        // change or report.
        if (post.getLikeState() == 1000) {

            if (type == 1001) {
                post.setLikeCount(post.getLikeCount() + 1);

                reportLikeStats(post, 1, -1, -1);

            } else if (type == 1002) {
                post.setUnlikeCount(post.getUnlikeCount() + 1);

                reportLikeStats(post, -1, 1, -1);
            }

        } else if (post.getLikeState() == 1001) {
            // From the liked state, likeCount always drops first. Then 1001 toggles back to 1000
            // and sends (0, -1, -1), 1002 moves to unliked with unlikeCount + 1 and sends (0, 1,
            // -1), and any other type falls back to 1000.
            post.setLikeCount(post.getLikeCount() - 1);

            if (type == 1001) {
                type = 1000;

                reportLikeStats(post, 0, -1, -1);

            } else if (type == 1002) {
                post.setUnlikeCount(post.getUnlikeCount() + 1);

                reportLikeStats(post, 0, 1, -1);

            } else {
                type = 1000;
            }

        } else {
            // Any other current state, such as 1002, resets to 1000 without changing counts or
            // reporting.
            type = 1000;
        }

        post.setLikeState(type);

        // Event 2002 is posted with the caller's list code as its source on every call, even when nothing changed.
        CommunityEvent event = new CommunityEvent();
        event.setType(2002);
        event.setSource(position);
        event.setPost(post);
        EventBus.getDefault().post(event);

    }

    /**
     * Sends the changes as "{key:flag,key:flag,key:flag}".
     */
    private void reportLikeStats(Post post, int flags1, int flags2, int flags3) {

        // Each row pairs one of the post's stat keys with its flag, in like, unlike, extra order.
        String[][] flags = new String[3][2];

        flags[0][0] = String.valueOf(post.getLikeStatKey());
        flags[1][0] = String.valueOf(post.getUnlikeStatKey());
        flags[2][0] = String.valueOf(post.getExtraStatKey());

        flags[0][1] = String.valueOf(flags1);
        flags[1][1] = String.valueOf(flags2);
        flags[2][1] = String.valueOf(flags3);

        String sid = "{";
        for (int i = 0; i < flags.length; i++) {
            sid += (flags[i][0] + ":" + flags[i][1] + ",");
        }

        // Drops the trailing comma. For example, keys 11, 12, 13 with flags 1, -1, -1 give
        // "{11:1,12:-1,13:-1," and then "{11:1,12:-1,13:-1}".
        sid = sid.substring(0, sid.length() - 1);
        sid = sid + "}";

        HttpUtil.likeInvolve(sid);
    }

    /**
     * Icons and like-count colour follow the state. A state other than 1000, 1001 or 1002 leaves
     * them as they were, but the counts are still written.
     */
    private void updateLikeViews(CommunityViewHolder holder, Post post) {
        if (post.getLikeState() == 1000) {
            holder.likeButton.setImageResource(R.drawable.community_like_normal);
            holder.unlikeButton.setImageResource(com.seals.camera360.selfie.beauty.R.drawable.community_unlike_normal);
            holder.likeCountText.setTextColor(CameraApp.getApplication().getResources()
                    .getColor(com.seals.camera360.selfie.beauty.R.color.community_color999999));

        } else if (post.getLikeState() == 1001) {
            holder.likeCountText.setTextColor(CameraApp.getApplication().getResources()
                    .getColor(com.seals.camera360.selfie.beauty.R.color.community_tab_strip_fg_tabs_light));
            holder.likeButton.setImageResource(R.drawable.community_like_selected);
            holder.unlikeButton.setImageResource(com.seals.camera360.selfie.beauty.R.drawable.community_unlike_normal);

        } else if (post.getLikeState() == 1002) { // already unlike
            holder.likeCountText.setTextColor(CameraApp.getApplication().getResources()
                    .getColor(com.seals.camera360.selfie.beauty.R.color.community_color999999));
            holder.likeButton.setImageResource(R.drawable.community_like_normal);
            holder.unlikeButton.setImageResource(com.seals.camera360.selfie.beauty.R.drawable.community_unlike_selected);

        }

        // Negative counts show as 0. The post's stored values are not changed.
        int like = post.getLikeCount() < 0 ? 0 : post.getLikeCount();
        int unlike = post.getUnlikeCount() < 0 ? 0 : post.getUnlikeCount();

        holder.likeCountText.setText(String.valueOf(like));
        // The unlike count is written into viewCountText.
        holder.viewCountText.setText(String.valueOf(unlike));

    }

    /**
     * 替换列表中某条信息的信息。
     */
    public static void replacePost(ArrayList<Post> list, Post p) {
        // Only the first entry with the same id is replaced. With no match, the list is unchanged.
        for (int i = 0; i < list.size(); i++) {
            Post temp = list.get(i);
            if (temp.getId() == p.getId()) {
                list.set(i, p);
                break;
            }
        }

    }

    /**
     * 更新帖子点赞信息。
     */
    public static void updateListItem(ArrayList<HotPost> list, Post post) {
        // Copies only the like-related fields and the comment count into the first matching
        // HotPost. All its other fields stay as they were.
        for (int i = 0; i < list.size(); i++) {
            HotPost p = list.get(i);
            if (p.getId() == post.getId()) {
                p.setLikeState(post.getLikeState());
                p.setCommentCount(post.getCommentCount());
                p.setLikeCount(post.getLikeCount());
                p.setLikeStatKey(post.getLikeStatKey());
                p.setLikeTime(post.getLikeTime());
                p.setUnlikeCount(post.getUnlikeCount());
                p.setUnlikeStatKey(post.getUnlikeStatKey());
                list.set(i, p);
                break;
            }
        }

    }

    /**
     * 从列表中删除与该帖子id相同的第一条。
     */
    public static ArrayList<HotPost> removeCommentItem(ArrayList<HotPost> list, Post p) {
        for (int i = 0; i < list.size(); i++) {
            HotPost post = list.get(i);
            if (post.getId() == p.getId()) {
                // Removal goes through remove(Object) on the found element, and the loop stops at
                // once so indices don't shift during the scan.
                list.remove(post);
                break;
            }
        }

        return list;
    }

    /**
     * 从列表中删除与该帖子id相同的第一条。
     */
    public static ArrayList<Post> removePost(ArrayList<Post> list, Post post) {

        for (int i = 0; i < list.size(); i++) {
            Post p = list.get(i);
            if (p.getId() == post.getId()) {
                list.remove(p);
                break;
            }
        }
        return list;
    }

    public static ArrayList<Post> removePostSafely(ArrayList<Post> list, Post post) {
        // A null or empty list is returned as it is, so nothing is dereferenced.
        if (list == null || list.size() <= 0) {
            return list;
        }

        // 遍历和删除同时使用
        Iterator<Post> it = list.iterator();
        // The break right after list.remove keeps the iterator from advancing over a list that was
        // changed behind its back, which ArrayList's iterator rejects.
        while (it.hasNext()) {
            Post p = it.next();
            if (post.getId() == p.getId()) {
                list.remove(p);
                break;
            }
        }

        return list;
    }

}
