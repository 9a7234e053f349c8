/*
 * Exercises TopicDetailsActivity and the ShowDetailsActivity preview it opens, against the
 * ServerTestBase server. publish signs a user in and posts a photo or a video into topic 1.
 * openTopic reaches that topic the way a user would, from the first page of CommunityMainActivity,
 * and topicAdapter takes the TopicAdapter out of the header-wrapped list. The tests combine these
 * to check post rows, the publish entries, video download and playback, the load-error toast, the
 * preview's page kinds and the sign-in gate of a banner topic's join link. Views are mostly read
 * through waitFor, because the lists fill only after setup() returns.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.community.adapter.TopicAdapter;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.community.view.TextureVideoView;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.image.PhotoView;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.image.RotatableImageView;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailsActivityTest extends ServerTestBase {

    /** Signs Ann in through the client and publishes in topic 1 a photo, or a video with its still. */
    private void publish(boolean video) throws Exception {
        UserProfile google = new UserProfile();
        google.setThirdPartyId("g-1");
        google.setDisplayName("Ann");
        google.setLoginType(70);
        HttpUtil.loginCommunity(google, handler, 1001);
        nextReply();
        File still = folder.newFile("still.jpg");
        Files.write(still.toPath(), new byte[]{1, 2, 3});
        // The still is uploaded in both cases and element 0 of its result becomes the post's
        // image; a video's own upload supplies element 1 as the video key.
        String[] uploaded = HttpUtil.uploadFile(Post.TYPE_IMAGE, still.getPath());
        String videoKey = "";
        if (video) {
            File clip = folder.newFile("clip.mp4");
            // The 4096 zero bytes give the clip a known length, which the video test later
            // compares with the downloaded file.
            Files.write(clip.toPath(), new byte[4096]);
            videoKey = HttpUtil.uploadFile(Post.TYPE_VIDEO, clip.getPath())[1];
        }
        // Topic 1 is the second argument; a video post sends the still together with the video
        // key, and a photo post sends an empty key.
        HttpUtil.uploadInvolveImage(handler, 1, video ? Post.TYPE_VIDEO : Post.TYPE_IMAGE, uploaded[0], videoKey);
        nextReply();
    }

    /** Opens topic 1 from the community home's topic list and waits for its posts. */
    private TopicDetailsActivity openTopic() throws Exception {
        final CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        final ViewPager pager = home.findViewById(R.id.m8);
        // The wait lasts until the list on the pager's first page has an adapter, so the click
        // below has a topic to hit.
        waitFor(() -> ((XListView) pager.getChildAt(0).findViewById(R.id.o7)).getAdapter() != null);
        XListView topics = pager.getChildAt(0).findViewById(R.id.o7);
        // Position getHeaderViewsCount() is the first topic after the list's header rows; the item
        // listener runs with a null view.
        topics.performItemClick(null, topics.getHeaderViewsCount(), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        final TopicDetailsActivity page = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        // The page is returned only after its adapter holds at least one post, so callers can read
        // row 0.
        waitFor(() -> topicAdapter(page).getCount() > 0);
        return page;
    }

    private static TopicAdapter topicAdapter(TopicDetailsActivity page) {
        XListView list = page.findViewById(R.id.oy);
        // XListView wraps its adapter in a HeaderViewListAdapter for the header and footer views,
        // so the TopicAdapter has to be unwrapped before use.
        return (TopicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void topicPageListsItsPostsAndPreviewsAPhoto() throws Exception {
        publish(false);
        TopicDetailsActivity page = openTopic();

        assertEquals("Sunsets", ((TextView) page.findViewById(R.id.p7)).getText().toString());
        // Row 0 is built straight from the adapter with a throwaway parent, so its views can be
        // clicked without laying out the list.
        View row = topicAdapter(page).getView(0, null, new FrameLayout(page));
        assertEquals("Ann", ((TextView) row.findViewById(R.id.p3)).getText().toString());

        // the photo and camera entries publish into this topic
        page.findViewById(R.id.ne).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        // The gallery entry is an action Intent and the camera entry is an explicit Intent to
        // MainActivity; both carry the topic id as an int extra.
        assertEquals("com.jb.zcamera.action.PICK_TO_EDIT_AND_PUBLISH", gallery.getAction());
        assertEquals(1, gallery.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));
        page.findViewById(R.id.ng).performClick();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));

        // Clicking the row's R.id.mh view opens ShowDetailsActivity, and for a photo post the
        // pager's first page is expected to be a RotatableImageView.
        row.findViewById(R.id.mh).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowDetailsActivity.class.getName(), details.getComponent().getClassName());
        ShowDetailsActivity preview = Robolectric.buildActivity(ShowDetailsActivity.class, details).setup().get();
        final ViewPager pages = preview.findViewById(R.id.preview_pager);
        waitFor(() -> pages.getChildCount() > 0);
        assertTrue(pages.getChildAt(0) instanceof RotatableImageView);
    }

    @Test
    public void videoPostIsDownloadedThenPlayedInItsRowAndPreview() throws Exception {
        publish(true);
        TopicDetailsActivity page = openTopic();

        // The Post is read before the row is built so its video URL can be matched against
        // LoginStateManager's record of the download.
        Post post = topicAdapter(page).getItems().get(0);
        View row = topicAdapter(page).getView(0, null, new FrameLayout(page));
        final TextureVideoView video = row.findViewById(R.id.ml);
        // The wait ends when the row's TextureVideoView is visible, and R.id.mn is then expected
        // to be gone.
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.mn).getVisibility());
        File file = new File(video.getVideoPath());
        // 4096 is the size of the clip that publish uploaded, so an equal length shows that the
        // whole file came back.
        assertEquals(4096, file.length());
        // LoginStateManager is expected to map the post's video URL to the same local path the row
        // plays.
        assertEquals(file.getPath(), LoginStateManager.getInstance().getVideoInfo(post.getVideoUrl()).getFilePath());

        // the preview's video page plays the downloaded file at once
        row.findViewById(R.id.mh).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        ShowDetailsActivity preview = Robolectric.buildActivity(ShowDetailsActivity.class, details).setup().get();
        final ViewPager pages = preview.findViewById(R.id.preview_pager);
        waitFor(() -> pages.getChildCount() > 0);
        // The video page's TextureVideoView must be visible and must point at the path the row
        // downloaded.
        TextureVideoView played = pages.getChildAt(0).findViewById(R.id.video_image_view);
        assertEquals(View.VISIBLE, played.getVisibility());
        assertEquals(file.getPath(), played.getVideoPath());
    }

    @Test
    public void afterLeavingTheCommunityHomeTheUserCanStillPublish() throws Exception {
        publish(false);
        // A home screen is created and destroyed first, then openTopic builds a new one; the add
        // button R.id.oz must still show R.id.k5.
        Robolectric.buildActivity(CommunityMainActivity.class).setup().destroy();
        TopicDetailsActivity page = openTopic();

        page.findViewById(R.id.oz).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.k5).getVisibility());
    }

    @Test
    public void unknownTopicReportsTheLoadError() throws Exception {
        // The id is passed as a String extra under topicId, and topic 99 is expected to fail to
        // load.
        Intent intent = new Intent().putExtra("topicId", "99");
        final TopicDetailsActivity page = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        // The failure shows as a toast with string cu, R.id.n6 stays hidden and no posts are
        // listed.
        waitFor(() -> page.getString(R.string.cu).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.n6).getVisibility());
        assertEquals(0, topicAdapter(page).getCount());
    }

    @Test
    public void previewGivesGifAndMultiPhotoPostsTheirPages() throws Exception {
        // The posts are built locally rather than fetched: a GIF, a multi-photo and a photo, with
        // ids 1 to 3 and user names user0 to user2. Their image URLs name files under /uploads
        // that the test never uploads.
        ArrayList<Post> posts = new ArrayList<>();
        int[] types = {Post.TYPE_GIF, Post.TYPE_MULTI_PHOTO, Post.TYPE_PHOTO};
        for (int i = 0; i < types.length; i++) {
            Post post = new Post();
            post.setId(i + 1);
            post.setType(types[i]);
            post.setUserName("user" + i);
            post.setImageUrl(server.getUrl() + "/uploads/none" + i + ".jpg");
            posts.add(post);
        }
        // The preview reads the list, the start position and the title from these extras; position
        // 2 opens on the photo post.
        Intent intent = new Intent().putExtra("list", posts).putExtra("position", 2).putExtra("titleName", "Sunsets");
        ShowDetailsActivity preview = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        final ViewPager pages = preview.findViewById(R.id.preview_pager);
        waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        assertEquals("user2", ((TextView) preview.findViewById(R.id.o5)).getText().toString());
        // Moving to page 0 must change the name in R.id.o5 to that post's user.
        pages.setCurrentItem(0);
        waitFor(() -> "user0".equals(((TextView) preview.findViewById(R.id.o5)).getText().toString()));
        boolean gifPage = false;
        // The pager may hold several pages at once, so any child that is a PhotoView counts as the
        // GIF page.
        for (int i = 0; i < pages.getChildCount(); i++) {
            gifPage |= pages.getChildAt(i) instanceof PhotoView;
        }
        assertTrue(gifPage);
    }

    @Test
    public void joiningABannerTopicNeedsSignInThenOpensItsFunction() throws Exception {
        // Topic 2 is opened by id, and its header is expected to carry a join link.
        Intent intent = new Intent().putExtra("topicId", "2");
        final TopicDetailsActivity page = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        // The header holding the link is built once the topic has loaded.
        waitFor(() -> page.findViewById(R.id.pg) != null
                && page.getString(R.string.ui).equals(((TextView) page.findViewById(R.id.pg)).getText().toString()));
        final TextView join = page.findViewById(R.id.pg);
        // The join text holds a ClickableSpan, and calling its onClick directly runs what a tap on
        // the link would.
        ClickableSpan link = ((Spanned) join.getText()).getSpans(0, join.length(), ClickableSpan.class)[0];

        link.onClick(join);
        // Without an account id, the link starts CommunityLoginActivity, and the start is recorded
        // on the application rather than on the page.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommunityLoginActivity.class.getName(), login.getComponent().getClassName());

        // Storing an account id under community_account_id in ConfigPrefs is enough for the second
        // click to be treated as signed in.
        ConfigPrefs.putString("community_account_id", "10001");
        link.onClick(join);
        assertEquals(View.VISIBLE, page.findViewById(R.id.k5).getVisibility());
        page.findViewById(R.id.ne).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        // After sign-in, the gallery entry leads to the function-edit action with function id 10,
        // and that click hides R.id.k5.
        assertEquals("com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT", gallery.getAction());
        assertEquals(10, gallery.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 0));
        assertEquals(View.GONE, page.findViewById(R.id.k5).getVisibility());
    }
}
