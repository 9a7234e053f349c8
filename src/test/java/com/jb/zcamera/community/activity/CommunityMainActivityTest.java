/*
 * Tests the community home screen against the test server. It is a three-page ViewPager: topics at
 * 0, hot posts at 1 and the signed-in user's own posts at 2. Each test first publishes through the
 * client as Ann, and publishPhotos likes the newest post once so that it appears on the hot page.
 * waitForLikes then polls the server, because a like gets no reply. The lists are XListViews with
 * header and footer views, so row counts subtract both and item positions start at the header
 * count.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.community.bean.CollectionInfo;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.TopicInfo;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.store.util.StoreUrlUtil;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommunityMainActivityTest extends ServerTestBase {

    /** Signs in Ann through the client and publishes one photo in topic 1; returns her account id. */
    private String publishPhoto() throws Exception {
        return publishPhotos(1);
    }

    /** Signs in Ann and publishes the photo count times in topic 1, the last one liked once. */
    private String publishPhotos(int count) throws Exception {
        // Signs in with the same login type 70 used by the client test. The returned account id is
        // what the collection requests in waitForLikes ask about.
        UserProfile google = new UserProfile();
        google.setThirdPartyId("g-1");
        google.setDisplayName("Ann");
        google.setLoginType(70);
        HttpUtil.loginCommunity(google, handler, 1001);
        String accountId = ((UserProfile) nextReply().obj).getAccountId();
        // An 8×8 JPEG is uploaded once and the same URL is published count times. Each publish
        // reply is read off so that the next nextReply lines up with the next request.
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String[] uploaded = HttpUtil.uploadFile(Post.TYPE_IMAGE, photo.getPath());
        for (int i = 0; i < count; i++) {
            HttpUtil.uploadInvolveImage(handler, 1, Post.TYPE_IMAGE, uploaded[0], photo.getPath());
            nextReply();
        }
        // one like, so the post is hot
        HttpUtil.requestTopicDetail(1, handler, 1001, 1);
        // The topic's first post is the newest, that is, the last one published, and only it is
        // liked.
        Post post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        HttpUtil.likeInvolve("{" + post.getLikeStatKey() + ":1}");
        waitForLikes(accountId, 1);
        return accountId;
    }

    /** The rows of a page's list, not counting its header and footer views. */
    private static int rowsOf(View page) {
        return rows((XListView) page.findViewById(R.id.o7));
    }

    private static int rows(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter means the list has not been filled yet and counts as zero rows. Otherwise
        // header and footer views are taken off the adapter count; for example, 1 header, 10 posts
        // and 1 footer give 10.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void homeFromMainListsTopicsAndHotPostsLikesOneAndKeepsTopicsForNextStart() throws Exception {
        final String accountId = publishPhoto();
        UserProfile bob = new UserProfile();
        bob.setThirdPartyId("g-2");
        bob.setDisplayName("Bob");
        bob.setLoginType(70);
        HttpUtil.loginCommunity(bob, handler, 1001);
        String bobId = ((UserProfile) nextReply().obj).getAccountId();

        // A click on R.id.wk starts the community home. Building the home from the recorded intent
        // opens it the same way the main screen does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.wk).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class, intent).setup().get();
        final ViewPager pager = home.findViewById(R.id.m8);

        // topics page: the server's topics, a tap opens the topic page
        waitFor(() -> rowsOf(pager.getChildAt(0)) > 0);
        XListView topics = pager.getChildAt(0).findViewById(R.id.o7);
        // The first real row sits at the header count, not at zero, because headers occupy the
        // first adapter positions.
        TopicInfo first = (TopicInfo) topics.getAdapter().getItem(topics.getHeaderViewsCount());
        topics.performItemClick(null, topics.getHeaderViewsCount(), 0);
        Intent topicPage = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), topicPage.getComponent().getClassName());
        // The topic page receives the tapped TopicInfo as the serializable extra "topic", compared
        // here by id.
        assertEquals(first.getId(), ((TopicInfo) topicPage.getSerializableExtra("topic")).getId());

        // hot page: Ann's post; Bob's signed-in tap on like counts it on the row and on the server, once
        pager.setCurrentItem(1);
        waitFor(() -> rowsOf(pager.getChildAt(1)) > 0);
        XListView hot = pager.getChildAt(1).findViewById(R.id.o7);
        // The row is built straight from the adapter into a throwaway parent, so the clicks below
        // act on this row's own views.
        View row = hot.getAdapter().getView(hot.getHeaderViewsCount(), null, new FrameLayout(home));
        assertEquals("Ann", ((TextView) row.findViewById(R.id.p3)).getText().toString());
        // signed out, a like asks for sign-in and counts nothing
        CommunityUtils.clearAccount();
        // Signed out, the like tap starts CommunityLoginActivity, and the count text stays at the
        // "1" from Ann's single like.
        row.findViewById(R.id.ld).performClick();
        assertEquals(CommunityLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", ((TextView) row.findViewById(R.id.le)).getText().toString());
        ConfigPrefs.putString("community_account_id", bobId);
        // Bob becomes the current account by writing his id to the config. His two taps raise the
        // count only from 1 to 2, and the server agrees, so the second tap adds nothing.
        row.findViewById(R.id.ld).performClick();
        row.findViewById(R.id.ld).performClick();
        assertEquals("2", ((TextView) row.findViewById(R.id.le)).getText().toString());
        waitForLikes(accountId, 2);
        // reopened, the post comes back liked by Bob: his tap counts nothing more
        CommunityMainActivity reopened = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        final ViewPager hotPager = reopened.findViewById(R.id.m8);
        hotPager.setCurrentItem(1);
        // The reopened screen has its own pager and adapters, so page 1 is selected again and its
        // list is awaited afresh before the row is built.
        waitFor(() -> rowsOf(hotPager.getChildAt(1)) > 0);
        hot = hotPager.getChildAt(1).findViewById(R.id.o7);
        row = hot.getAdapter().getView(hot.getHeaderViewsCount(), null, new FrameLayout(reopened));
        row.findViewById(R.id.ld).performClick();
        assertEquals("2", ((TextView) row.findViewById(R.id.le)).getText().toString());
        waitForLikes(accountId, 2);

        // the first topics page was kept: the next start shows it with the server out of reach
        System.setProperty(StoreUrlUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        CommunityMainActivity again = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        XListView cached = ((ViewPager) again.findViewById(R.id.m8)).getChildAt(0).findViewById(R.id.o7);
        assertEquals(first.getTitle(), ((TopicInfo) cached.getAdapter().getItem(cached.getHeaderViewsCount())).getTitle());
    }

    @Test
    public void mineTabListsMyPostsOpensOneThenListsTheTopicsIPostedIn() throws Exception {
        publishPhoto();
        CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.m8);
        // Signed in, the home has three pages, and R.id.ov, which started sign-in when signed out,
        // is GONE.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.ov).getVisibility());

        pager.setCurrentItem(2);
        final XListView posts = home.findViewById(R.id.og);
        waitFor(() -> rows(posts) > 0);
        Post mine = (Post) posts.getAdapter().getItem(posts.getHeaderViewsCount());
        // The first row is the post in topic 1, and the R.id.le text shows "1" from publishPhoto's
        // single like.
        assertEquals(1, mine.getTopicId());
        assertEquals("1", ((TextView) home.findViewById(R.id.le)).getText().toString());
        // my post's media opens in the share dialog
        posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts).findViewById(R.id.lh).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // A click on R.id.or switches to the second list. R.id.oh becomes visible, and the first
        // topic listed is topic 1, the one posted in.
        home.findViewById(R.id.or).performClick();
        final XListView following = home.findViewById(R.id.oi);
        waitFor(() -> rows(following) > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.oh).getVisibility());
        assertEquals(1, ((TopicInfo) following.getAdapter().getItem(following.getHeaderViewsCount())).getId());
    }

    @Test
    public void mineTabSwitchesBetweenMyPostsAndTheTopicsIPostedInMoreThanOnce() throws Exception {
        publishPhoto();
        CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.m8)).setCurrentItem(2);
        final XListView posts = home.findViewById(R.id.og);
        final XListView following = home.findViewById(R.id.oi);
        // Checks the list's laid-out children rather than its adapter, so it passes only once the
        // list is both shown and laid out.
        waitFor(() -> showsHeaderThenRow(posts));

        // each list shows the header with the sub-tab titles, then its row, every time it is chosen
        home.findViewById(R.id.or).performClick();
        waitFor(() -> showsHeaderThenRow(following));
        home.findViewById(R.id.op).performClick();
        waitFor(() -> showsHeaderThenRow(posts));
        home.findViewById(R.id.or).performClick();
        waitFor(() -> showsHeaderThenRow(following));
    }

    /** Whether the list has laid out the header with the sub-tab titles first and a row after it. */
    private static boolean showsHeaderThenRow(XListView list) {
        // isShown also requires every ancestor to be visible, so whichever of the two lists is
        // hidden fails the check even if it still holds children.
        return list.isShown() && list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.op) != null
                && list.getChildAt(1).findViewById(R.id.op) == null;
    }

    @Test
    public void moreMenuOpensNoticesClearingTheirDotsThenLogsOut() throws Exception {
        publishPhoto();
        // Both red-dot flags are set before the screen is created, so R.id.ox starts out VISIBLE.
        ConfigPrefs.putBoolean("community_red_icon_more", true);
        ConfigPrefs.putBoolean("community_red_icon_notice", true);
        CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ox).getVisibility());

        home.findViewById(R.id.ow).performClick();
        View menu = menuOf(home);
        // Opening the menu hides R.id.ox. The R.id.n9 view inside the menu stays visible until
        // R.id.n7 is clicked, which hides it, clears the notice flag and starts
        // CommunityMessageActivity.
        assertEquals(View.GONE, home.findViewById(R.id.ox).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.n9).getVisibility());
        menu.findViewById(R.id.n7).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.n9).getVisibility());
        assertFalse(ConfigPrefs.getBoolean("community_red_icon_notice"));
        assertEquals(CommunityMessageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ow).performClick();
        menuOf(home).findViewById(R.id.na).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmed logout. The display name must then be empty and the home must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", CommunityUtils.getDisplayName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void mineTabLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        // With eleven posts the first page shows ten rows, and the eleventh appears only after a
        // further page is loaded.
        publishPhotos(11);
        CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.m8)).setCurrentItem(2);
        final XListView posts = home.findViewById(R.id.og);
        waitFor(() -> rows(posts) == 10);
        // scrolled to its end, the list asks for the next page
        for (int i = 0; i < 20 && posts.getLastVisiblePosition() < posts.getAdapter().getCount() - 1; i++) {
            posts.scrollListBy(posts.getHeight() / 2);
        }
        waitFor(() -> rows(posts) == 11);
    }

    /** The content of the more menu the screen shows. */
    private static View menuOf(CommunityMainActivity home) {
        // Takes the application's latest popup window, so it is the home's menu only if nothing
        // else has opened a popup since the click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Asks for the account's posts until the first has the likes (a like has no reply), 5 s at most. */
    private void waitForLikes(String accountId, int likes) throws Exception {
        // Polls for up to 5 s and reads each reply so requests and replies stay paired. The loop
        // stops on an exact match, and otherwise the assertion reports the last count seen.
        long end = System.currentTimeMillis() + 5000;
        CollectionInfo mine;
        do {
            HttpUtil.requestCollection(handler, accountId, accountId, 2001, 1);
            mine = (CollectionInfo) nextReply().obj;
        } while (mine.getPosts().get(0).getLikeCount() != likes && System.currentTimeMillis() < end);
        assertEquals(likes, mine.getPosts().get(0).getLikeCount());
    }
}
