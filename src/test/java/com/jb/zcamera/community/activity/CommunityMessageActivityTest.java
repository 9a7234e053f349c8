/*
 * Drives the community message screens in Robolectric against the server reached through the
 * inherited ServerTestBase members (handler, nextReply, folder, waitFor). The first test checks
 * that the likes-received list demands a sign-in, then has two users like one post and expects
 * only the other user's like to be listed. The second test delivers two pushed messages through
 * launch intents into MainActivity and follows clicks down to the message list, checking the
 * unread dots, where each row leads and that read marks outlast the screen. Sign-ins through
 * HttpUtil.loginCommunity are shared state: each one changes the current user for every later
 * request.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jb.zcamera.camera.MainActivity;

import com.jb.zcamera.community.bean.CommunityMessage;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.wecloudpush.PushMessage;
import com.jb.zcamera.wecloudpush.core.WecloudPushManager;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommunityMessageActivityTest extends ServerTestBase {

    @Test
    public void likesReceivedListTheLikersAndNeedSignIn() throws Exception {
        // With nobody signed in, setup leaves the screen finishing and the login screen is the
        // next activity started on the application, which is where the test reads it.
        LikeMessageActivity signedOut = Robolectric.buildActivity(LikeMessageActivity.class).setup().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(CommunityLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        UserProfile profile = new UserProfile();
        profile.setThirdPartyId("fb-ann");
        profile.setDisplayName("Ann");
        // loginCommunity answers through the handler; a reply whose what is 1 is taken as a
        // successful sign-in here and at each later sign-in.
        HttpUtil.loginCommunity(profile, handler, 1001);
        assertEquals(1, nextReply().what);
        File photo = folder.newFile("p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The first element of the array uploadFile returns is the reference handed to
        // uploadInvolveImage for topic 2; nextReply waits for that publish so the post exists
        // before the topic is read.
        String[] uploaded = HttpUtil.uploadFile(Post.TYPE_IMAGE, photo.getPath());
        HttpUtil.uploadInvolveImage(handler, 2, Post.TYPE_IMAGE, uploaded[0], "");
        nextReply();
        // Read while Ann is still the signed-in user, before Bob signs in.
        String ann = CommunityUtils.getDisplayName();
        // Page 1 of topic 2; the test takes its first item as Ann's post and keeps its like key.
        HttpUtil.requestTopicDetail(2, handler, 1001, 1);
        Post post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        // Ann and Bob like Ann's post; Ann's own like is not one she received
        HttpUtil.likeInvolve("{" + post.getLikeStatKey() + ":1}");
        profile.setThirdPartyId("fb-bob");
        profile.setDisplayName("Bob");
        HttpUtil.loginCommunity(profile, handler, 1001);
        assertEquals(1, nextReply().what);
        // The like body is a JSON object mapping the post's like key to 1, the same for both
        // users.
        HttpUtil.likeInvolve("{" + post.getLikeStatKey() + ":1}");
        // The likes are sent without a reply: ask until they are counted.
        long end = System.currentTimeMillis() + 30000;
        // Ends once two likes are counted or after 30 seconds; nothing asserts the count, so a
        // timeout only shows up in the list check below.
        while (post.getLikeCount() < 2 && System.currentTimeMillis() < end) {
            HttpUtil.requestTopicDetail(2, handler, 1001, 1);
            post = ((TopicDetailResult) nextReply().obj).getList().get(0);
        }

        // Set before the message screen is built, so the screen is opened for the value saved
        // while Ann was signed in.
        ConfigPrefs.putString("community_account_id", ann);
        CommunityMessageActivity messages = Robolectric.buildActivity(CommunityMessageActivity.class).setup().get();
        // Clicking mo starts LikeMessageActivity from the message screen, so the intent is read
        // from that activity's shadow.
        messages.findViewById(R.id.mo).performClick();
        Intent likes = shadowOf(messages).getNextStartedActivity();
        assertEquals(LikeMessageActivity.class.getName(), likes.getComponent().getClassName());

        LikeMessageActivity activity = Robolectric.buildActivity(LikeMessageActivity.class, likes).setup().get();
        final XListView list = activity.findViewById(R.id.lk);
        // The list gets its adapter only after the server answers, so the test polls rather than
        // reading it at once.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // XListView can wrap the adapter in a HeaderViewListAdapter; unwrapping counts message
        // rows only, not header or footer views.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // One row, Bob's: Ann's own like on her post is left out.
        assertEquals(1, adapter.getCount());
        assertEquals("Bob", ((CommunityMessage) adapter.getItem(0)).getUser().getDisplayName());
    }

    /** The launch intent of a notification that carries a pushed message. */
    private static Intent notification(String type, String content) {
        // Every message built here has video as its media type; only its type and content vary, as
        // in "1" with text for a notice and "1001" with empty content for a report in the second
        // test.
        PushMessage message = new PushMessage();
        message.setType(type);
        message.setContent(content);
        message.setMediaType(Post.TYPE_VIDEO);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives the app's own launcher intent, and each putExtra returns
        // that same intent, so the chain yields it with both push extras.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(WecloudPushManager.EXTRA_WECLOUD_ENTER, true)
                .putExtra(WecloudPushManager.EXTRA_PUSH_MESSAGE, message);
    }

    @Test
    public void pushedMessagesAreNoticesWithDotsThatOpenTheScreenOfTheirType() throws Exception {
        // Signs in with a login type set and no display name.
        UserProfile google = new UserProfile();
        google.setThirdPartyId("g-ann");
        google.setLoginType(CommunityLoginActivity.LOGIN_TYPE_GOOGLE);
        HttpUtil.loginCommunity(google, handler, 1001);
        assertEquals(1, nextReply().what);

        // a notice opens the app, then a report arrives while it runs
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                notification("1", "New topic: Sunsets")).setup();
        // newIntent hands the second push to the MainActivity already running, as when a
        // notification is tapped while the app is open.
        controller.newIntent(notification("1001", ""));
        MainActivity main = controller.get();
        // Clicking wk starts CommunityMainActivity, which is built from the intent MainActivity
        // started.
        main.findViewById(R.id.wk).performClick();
        CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // ox is shown on the community home because unread messages came in.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ox).getVisibility());
        home.findViewById(R.id.ow).performClick();
        // Clicking ow opens a popup window; its n9 is shown for the unread messages and its n7
        // opens the message list.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.n9).getVisibility());
        menu.findViewById(R.id.n7).performClick();
        Intent notices = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityMessageActivity.class.getName(), notices.getComponent().getClassName());

        CommunityMessageActivity activity = Robolectric.buildActivity(CommunityMessageActivity.class, notices).setup().get();
        ListAdapter adapter = ((XListView) activity.findViewById(R.id.mp)).getAdapter();
        adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // Two rows, with the report that arrived later at position 0 and the notice at position 1.
        assertEquals(2, adapter.getCount());
        // A throwaway parent so getView can inflate the rows outside the list.
        FrameLayout parent = new FrameLayout(activity);
        View report = adapter.getView(0, null, parent);
        // The report row's title is string dd; its dot mt is shown until the row's mq is clicked,
        // which hides it and opens ShowReportActivity.
        assertEquals(activity.getString(R.string.dd), ((TextView) report.findViewById(R.id.ms)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.mt).getVisibility());
        report.findViewById(R.id.mq).performClick();
        assertEquals(View.GONE, report.findViewById(R.id.mt).getVisibility());
        assertEquals(ShowReportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        View notice = adapter.getView(1, null, parent);
        // The notice row shows the pushed content; clicking it opens MessageWebActivity with the
        // PushMessage under the "messageBO" extra.
        assertEquals("New topic: Sunsets", ((TextView) notice.findViewById(R.id.mu)).getText().toString());
        notice.findViewById(R.id.mq).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("New topic: Sunsets", ((PushMessage) web.getSerializableExtra("messageBO")).getContent());

        // read marks stay when the notices are opened again
        CommunityMessageActivity again = Robolectric.buildActivity(CommunityMessageActivity.class).setup().get();
        adapter = ((HeaderViewListAdapter) ((XListView) again.findViewById(R.id.mp)).getAdapter()).getWrappedAdapter();
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.mt).getVisibility());
    }
}
