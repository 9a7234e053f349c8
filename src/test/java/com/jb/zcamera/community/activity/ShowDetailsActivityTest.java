/*
 * Runs the like flow of ShowDetailsActivity against the ServerTestBase server. The test signs in,
 * uploads a photo into topic 1 and fetches that topic's posts through HttpUtil. It then opens the
 * detail screen through CommunityUtils.openShowDetails and clicks the like controls. Both the
 * count shown on screen and the count the server reports are checked.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailsActivityTest extends ServerTestBase {

    @Test
    public void aPostIsLikedOnceFromItsDetailPage() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setThirdPartyId("fb-ann");
        profile.setDisplayName("Ann");
        HttpUtil.loginCommunity(profile, handler, 1001);
        // nextReply is called after each request so that step's reply is consumed before the next
        // step starts; where needed, its obj carries the parsed result.
        nextReply();
        File photo = folder.newFile("p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Element 0 of uploadFile's result is passed on as the post's image, and a photo post gets
        // an empty string as its last argument.
        HttpUtil.uploadInvolveImage(handler, 1, Post.TYPE_IMAGE, HttpUtil.uploadFile(Post.TYPE_IMAGE, photo.getPath())[0], "");
        nextReply();
        HttpUtil.requestTopicDetail(1, handler, 1001, 1);
        ArrayList<Post> posts = ((TopicDetailResult) nextReply().obj).getList();

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityUtils.openShowDetails(list, posts, "Sunsets", 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.o5)).getText().toString());

        // After two taps on R.id.ld and one on R.id.lf, R.id.le is expected to show 1, and the
        // server is expected to record one like and no unlike.
        activity.findViewById(R.id.ld).performClick();
        activity.findViewById(R.id.ld).performClick();
        activity.findViewById(R.id.lf).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.le)).getText().toString());
        // The like goes to the server without a reply: ask until it is counted.
        Post post = posts.get(0);
        // The poll gives up after five seconds; the assertions below then report the last counts
        // seen.
        long end = System.currentTimeMillis() + 5000;
        do {
            HttpUtil.requestTopicDetail(1, handler, 1001, 1);
            post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        } while (post.getLikeCount() == 0 && System.currentTimeMillis() < end);
        assertEquals(1, post.getLikeCount());
        assertEquals(0, post.getUnlikeCount());
    }
}
