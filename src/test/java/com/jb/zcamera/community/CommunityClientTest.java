/*
 * Exercises the community HTTP client end to end against the test server. It signs in, uploads a
 * photo and publishes it to topic 1, reads it back, then likes and reports it, checking counts and
 * like state through the collection and topic requests. Replies arrive as Messages read in order
 * with nextReply, so each request is followed by exactly one read before the next request. A like
 * gets no reply, which is why like counts are polled.
 */
package com.jb.zcamera.community;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.jb.zcamera.community.bean.CollectionInfo;
import com.jb.zcamera.community.bean.HotFeedResponse;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.pref.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommunityClientTest extends ServerTestBase {

    @Test
    public void publishedPostIsListedAndLikesAndReportsCount() throws Exception {
        UserProfile google = new UserProfile();
        google.setThirdPartyId("g-1");
        google.setDisplayName("Ann");
        // Login type 70 is passed as a raw number. A successful login replies with what 1 and
        // echoes the request code 1001 in arg1.
        google.setLoginType(70);
        HttpUtil.loginCommunity(google, handler, 1001);
        Message msg = nextReply();
        assertEquals(1, msg.what);
        assertEquals(1001, msg.arg1);
        UserProfile user = (UserProfile) msg.obj;
        assertEquals("Ann", user.getDisplayName());
        ConfigPrefs.putString("community_account_id", user.getAccountId());

        File photo = folder.newFile("photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // uploadFile yields the stored file's URL at index 0. That URL is then published as an
        // image post in topic 1, and the reply's obj echoes it back.
        String[] uploaded = HttpUtil.uploadFile(Post.TYPE_IMAGE, photo.getPath());
        HttpUtil.uploadInvolveImage(handler, 1, Post.TYPE_IMAGE, uploaded[0], photo.getPath());
        msg = nextReply();
        assertEquals(1, msg.what);
        assertEquals(uploaded[0], msg.obj);

        HttpUtil.requestTopicDetail(1, handler, 1001, 1);
        Post post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        assertEquals(uploaded[0], post.getUrl());
        assertEquals("Ann", post.getUserName());

        // The like body is an object keyed by the post's three stat keys, here like 1, unlike 0
        // and extra 0.
        HttpUtil.likeInvolve("{" + post.getLikeStatKey() + ":1," + post.getUnlikeStatKey() + ":0,"
                + post.getExtraStatKey() + ":0}");
        HttpUtil.reportInvolve("9", post.getUserId(), String.valueOf(post.getId()), 1, handler, 1002);
        // The first report of the post replies with arg2 set to 1. The identical second report
        // replies with 0, so a repeated report is not counted again.
        assertEquals(1, nextReply().arg2);
        HttpUtil.reportInvolve("9", post.getUserId(), String.valueOf(post.getId()), 1, handler, 1002);
        assertEquals(0, nextReply().arg2);
        // The like has no reply: ask again until it is counted, at most 5 s.
        CollectionInfo mine;
        long end = System.currentTimeMillis() + 5000;
        do {
            HttpUtil.requestCollection(handler, user.getAccountId(), user.getAccountId(), 2001, 1);
            mine = (CollectionInfo) nextReply().obj;
        } while (mine.getPosts().get(0).getLikeCount() == 0 && System.currentTimeMillis() < end);
        assertEquals(1, mine.getPosts().get(0).getLikeCount());
        // the post comes back liked by its liker; liking again counts once, a cleared like is gone
        assertEquals(1001, mine.getPosts().get(0).getLikeState());
        // Sending like 1 again together with unlike 1 is expected to leave likes at 1 and raise
        // unlikes to 1.
        HttpUtil.likeInvolve("{" + post.getLikeStatKey() + ":1," + post.getUnlikeStatKey() + ":1}");
        post = waitForPost(1, 1, 1);
        assertEquals(1001, post.getLikeState());
        // The expected outcome of like 0 with unlike -1 is 0 likes and 1 unlike, with the state
        // reported as 1002.
        HttpUtil.likeInvolve("{" + post.getLikeStatKey() + ":0," + post.getUnlikeStatKey() + ":-1}");
        post = waitForPost(1, 0, 1);
        assertEquals(1002, post.getLikeState());
        HttpUtil.requestHotList(handler, user.getAccountId(), 1, 1);
        // Once its like is cleared the post has no likes, and the account's first hot page comes
        // back empty.
        assertEquals(0, ((HotFeedResponse) nextReply().obj).getHotPosts().size());
    }

    /** Asks for the topic's newest post until it has the like and unlike counts (a like has no reply), 30 s at most. */
    private Post waitForPost(int topicId, int likes, int unlikes) throws Exception {
        // Polls for up to 30 s and stops as soon as both counts match. If they never match, the
        // assertions after the loop fail with the last counts seen.
        long end = System.currentTimeMillis() + 30000;
        Post post;
        do {
            HttpUtil.requestTopicDetail(topicId, handler, 1001, 1);
            post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        } while ((post.getLikeCount() != likes || post.getUnlikeCount() != unlikes) && System.currentTimeMillis() < end);
        assertEquals(likes, post.getLikeCount());
        assertEquals(unlikes, post.getUnlikeCount());
        return post;
    }
}
