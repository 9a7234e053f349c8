/*
 * Checks OthersActivity, the page that shows another user's posts and topics, as seen by Bob
 * looking at Ann. openAnnsPageAsBob has Ann publish one photo, signs Bob in last so he is the
 * current user, and opens her page the way a tap on her name does. The tests cover reporting her
 * post twice, switching between the posts and topics lists several times, and loading a second
 * page of topics from a small local HTTP server whose address is put into
 * StoreUrlUtil.SERVER_PROPERTY. The wrapped helper unwraps the XListView's HeaderViewListAdapter
 * so counts and items are data rows only.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicInfo;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.store.util.StoreUrlUtil;
import com.seals.camera360.selfie.beauty.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OthersActivityTest extends ServerTestBase {

    /**
     * Returns the profile the server sends back; its account id is what opens Ann's page.
     */
    private UserProfile signIn(String id, String name) throws Exception {
        UserProfile profile = new UserProfile();
        profile.setThirdPartyId(id);
        profile.setDisplayName(name);
        HttpUtil.loginCommunity(profile, handler, 1001);
        return (UserProfile) nextReply().obj;
    }

    @Test
    public void showsAnotherUsersPostsAndReportsOneOnce() throws Exception {
        final OthersActivity activity = openAnnsPageAsBob();
        final XListView list = activity.findViewById(R.id.og);
        // Polls until Ann's single post is listed, then checks her name in ol and the count 1 in
        // le.
        waitFor(() -> wrapped(list.getAdapter()).getCount() == 1);
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.ol)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.le)).getText().toString());

        // The row's menu offers only "report" on another user's post.
        View row = wrapped(list.getAdapter()).getView(0, null, list);
        // Two passes on the same post: the first report is answered with toast dy, the second with
        // dr. Each pass opens the row menu with l6, checks that nt is hidden so nu is the only
        // action, picks reason nq and confirms.
        for (int reply : new int[]{R.string.dy, R.string.dr}) {
            row.findViewById(R.id.l6).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals(View.GONE, menu.getContentView().findViewById(R.id.nt).getVisibility());
            menu.getContentView().findViewById(R.id.nu).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RadioButton) dialog.findViewById(R.id.nq)).setChecked(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // reply is effectively final in each pass, so the lambda can capture it.
            waitFor(() -> activity.getString(reply).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void switchesBetweenAnotherUsersPostsAndTopicsMoreThanOnce() throws Exception {
        OthersActivity activity = openAnnsPageAsBob();
        final XListView posts = activity.findViewById(R.id.og);
        final XListView topics = activity.findViewById(R.id.oi);
        waitFor(() -> showsHeaderThenRow(posts));

        // each list shows the header with the tab titles, then its row, every time it is chosen
        activity.findViewById(R.id.or).performClick();
        waitFor(() -> showsHeaderThenRow(topics));
        activity.findViewById(R.id.op).performClick();
        waitFor(() -> showsHeaderThenRow(posts));
        activity.findViewById(R.id.or).performClick();
        waitFor(() -> showsHeaderThenRow(topics));
    }

    @Test
    public void loadingMoreOfAnotherUsersTopicsKeepsTheTopicsAlreadyListed() throws Exception {
        final OthersActivity activity = openAnnsPageAsBob();
        final XListView posts = activity.findViewById(R.id.og);
        final XListView topics = activity.findViewById(R.id.oi);
        // Ann's post must be listed before the server address is switched, or the posts request
        // could go to the new server.
        waitFor(() -> wrapped(posts.getAdapter()).getCount() == 1);

        // Ann follows two pages of topics, one topic a page: topic 1 on page 1, topic 2 on page 2
        // (the stand-in server's three topics never fill a second page, so this one answers)
        HttpServer following = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // For each request the page number is taken from the request body and sent back as the
        // page, with totalPages 2 and one topic whose id and title use that number.
        following.createContext("/", exchange -> {
            // The whole body is replaced by the captured digits; for a body of uid=5&page=2 the
            // result is 2, while a body with no page= stays unchanged.
            String page = new String(exchange.getRequestBody().readAllBytes()).replaceAll(".*\\bpage=(\\d+).*", "$1");
            byte[] reply = ("{\"result\":1,\"page\":" + page + ",\"totalPages\":2,\"topics\":[{\"id\":" + page
                    + ",\"title\":\"Topic " + page + "\"}]}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        following.start();
        try {
            // Port 0 let the system choose a free port; the property points the app's requests at
            // this server for the rest of the test.
            System.setProperty(StoreUrlUtil.SERVER_PROPERTY, "http://127.0.0.1:" + following.getAddress().getPort());
            activity.findViewById(R.id.or).performClick();
            waitFor(() -> wrapped(topics.getAdapter()).getCount() == 1);
            // onLoadMore asks for page 2; the wait ends when the last listed topic has id 2.
            activity.onLoadMore();
            waitFor(() -> ((TopicInfo) wrapped(topics.getAdapter()).getItem(wrapped(topics.getAdapter()).getCount() - 1)).getId() == 2);
        } finally {
            // Stops at once, with no delay for requests still running.
            following.stop(0);
        }
        // Page 1's topic was kept: two topics, with id 1 first.
        assertEquals(2, wrapped(topics.getAdapter()).getCount());
        assertEquals(1, ((TopicInfo) wrapped(topics.getAdapter()).getItem(0)).getId());
    }

    /** Ann posts a photo; Bob, signed in, opens her page as a tap on her name does. */
    private OthersActivity openAnnsPageAsBob() throws Exception {
        UserProfile ann = signIn("fb-ann", "Ann");
        File photo = folder.newFile("p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Ann's photo goes into topic 1; nextReply waits for the publish before Bob signs in.
        HttpUtil.uploadInvolveImage(handler, 1, Post.TYPE_IMAGE, HttpUtil.uploadFile(Post.TYPE_IMAGE, photo.getPath())[0], "");
        nextReply();
        signIn("fb-bob", "Bob");

        // The account id comes back as a string and is parsed to a long; the page is started on
        // the application, so its intent is read from the application's shadow.
        CommunityUtils.openOthersPage(Long.parseLong(ann.getAccountId()), "", "Ann");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(OthersActivity.class, intent).setup().get();
    }

    /** Whether the list has laid out the header with the tab titles first and a row after it. */
    private static boolean showsHeaderThenRow(XListView list) {
        // The first child must hold op, as the header with the tab titles does, and the second
        // must not, so it is a data row; isShown is false while the list's tab is hidden.
        return list.isShown() && list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.op) != null
                && list.getChildAt(1).findViewById(R.id.op) == null;
    }

    private static ListAdapter wrapped(ListAdapter adapter) {
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
