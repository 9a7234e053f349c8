package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommunityMessageActivityTest extends ServerTestBase {

    @Test
    public void likesReceivedListTheLikedPostsAndNeedSignIn() throws Exception {
        LikeMessageActivity signedOut = Robolectric.buildActivity(LikeMessageActivity.class).setup().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(CommunityLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        UserProfile profile = new UserProfile();
        profile.setThirdPartyId("fb-ann");
        profile.setDisplayName("Ann");
        HttpUtil.loginCommunity(profile, handler, 1001);
        assertEquals(1, nextReply().what);
        File photo = folder.newFile("p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String[] uploaded = HttpUtil.uploadFile(Post.TYPE_IMAGE, photo.getPath());
        HttpUtil.uploadInvolveImage(handler, 2, Post.TYPE_IMAGE, uploaded[0], "");
        nextReply();
        HttpUtil.requestTopicDetail(2, handler, 1001, 1);
        Post post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        HttpUtil.likeInvolve("{" + post.getLikeStatKey() + ":1}");
        // The like is sent without a reply: ask until it is counted.
        long end = System.currentTimeMillis() + 5000;
        while (post.getLikeCount() == 0 && System.currentTimeMillis() < end) {
            HttpUtil.requestTopicDetail(2, handler, 1001, 1);
            post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        }

        CommunityMessageActivity messages = Robolectric.buildActivity(CommunityMessageActivity.class).setup().get();
        messages.findViewById(R.id.mo).performClick();
        Intent likes = shadowOf(messages).getNextStartedActivity();
        assertEquals(LikeMessageActivity.class.getName(), likes.getComponent().getClassName());

        LikeMessageActivity activity = Robolectric.buildActivity(LikeMessageActivity.class, likes).setup().get();
        final XListView list = activity.findViewById(R.id.lk);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        assertEquals(1, adapter.getCount());
    }
}
