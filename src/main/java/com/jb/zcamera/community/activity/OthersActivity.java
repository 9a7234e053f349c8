/*
 * Shows another user's profile as two paged lists, a collection list and a following list, which
 * share one header view holding the avatar, nickname, counters and tab buttons. Requests go out
 * through HttpUtil with a type code (2001 for collection, 2002 for following) and a page number.
 * Replies come back to messageHandler, which clears loading flags and spinners, then routes
 * msg.obj by msg.arg1 to the matching response handler. Page progress for each type lives in
 * pageStates, which onLoadMore reads to decide whether another page may be requested. Post updates
 * posted on the EventBus are applied to the collection list.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.adapter.CommunityFeedAdapter;
import com.jb.zcamera.community.adapter.PostAdapter;
import com.jb.zcamera.community.bean.CollectionInfo;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.CommunityTopicList;
import com.jb.zcamera.community.bean.CountItem;
import com.jb.zcamera.community.bean.PageState;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.utils.AvatarLoader;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.community.utils.LikeManager;
import com.jb.zcamera.community.view.CircleImageView;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OthersActivity extends AppCompatActivity implements XListView.XListViewListener {

    private Activity activity;
    private String accountId;
    private String imageUrl;
    private String userName;
    private String userToken;
    private AvatarLoader communityHelper;
    private PostAdapter collectionAdapter;
    private CircleImageView avatarView;
    private CommunityFeedAdapter followingAdapter;
    /**
     * Selected tab, 2001 or 2002; onLoadMore pages only the list this names, and it starts on the
     * collection tab that onCreate loads.
     */
    private int currentTab = 2001;
    private XListView collectionListView;
    private XListView followingListView;
    private ShareImageDialog shareHelper;
    private ProgressView collectionProgress;
    private ProgressView followingProgress;
    private TextView nicknameView;
    private View headerView;
    /**
     * Keyed by type code 2001 or 2002; each successful response replaces the entry with a new
     * PageState.
     */
    private HashMap<Integer, PageState> pageStates = new HashMap<>();

    /**
     * Built with the activity, so it runs on the main thread's looper and may touch views
     * directly.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The following spinner is stopped on every reply, whatever its type or outcome.
            hideFollowingProgress();

            int type = msg.arg1;
            // Clearing the pending flag before the outcome is checked lets onLoadMore try again
            // even after a failed request.
            if (type == 2001
                    || type == 2002) {
                // 请求回来就允许再次进行加载了
                setLoadMore(type, false);

                if (collectionProgress != null) {
                    collectionProgress.stop();
                }

                if (followingProgress != null) {
                    followingProgress.stop();
                }
            }

            // what == 1 marks success; any other value only shows the error toast and leaves the
            // lists and page state as they were.
            if (msg.what == 1) {
                handleMessageResult(msg);
            } else {
                String errorInfo = getResources().getString(R.string.cu);
                Toast.makeText(activity, errorInfo, Toast.LENGTH_LONG).show();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_others);

        activity = this;

        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.j5);
        CommunityUtils.setupTitleBar(activity, rootView, getResources().getString(R.string.dn));

        // A missing id comes back as the long default 0, which becomes "0" and is rejected below.
        accountId = String.valueOf(getIntent().getLongExtra("othersAccountId", 0));
        imageUrl = getIntent().getStringExtra("imageUrl");
        userName = getIntent().getStringExtra("userName");

        //登录用户token
        userToken = CommunityUtils.getDisplayName();
        // Without a login token or a real account id the screen closes before any view, request or
        // EventBus registration is set up.
        if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(accountId) || "0".equals(accountId)) {
            finish();
            return;
        }

        shareHelper = new ShareImageDialog(this);
        communityHelper = new AvatarLoader(this);

        // Must run before the first load, because it builds the adapters that the reply handlers
        // write into.
        initHeaderView();

        startCollectionLoading();
        loadCollection();
        // Registration lets onEvent receive CommunityEvent posts; onDestroy unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    public void onRefresh() {
        // 不会触发刷新
    }

    /**
     * Requests the next page of the visible tab only when the stored state is not at its end, more
     * pages remain and no request is pending. For example, current 2 of total 5 with nothing
     * pending requests page 3. The pending flag set here is cleared by messageHandler when the
     * reply arrives.
     */
    @Override
    public void onLoadMore() {
        if (currentTab == 2001) {
            PageState currentPage = getPageState(2001);
            boolean canLoadMore = currentPage.getCurrentPage() < currentPage.getTotalPages();
            if (!currentPage.isEnd() && canLoadMore && !currentPage.isLoadingMore()) {
                startCollectionLoading();
                loadCollection();
                setLoadMore(2001, true);
            }
        } else if (currentTab == 2002) {
            PageState currentPage = getPageState(2002);
            boolean canLoadMore = currentPage.getCurrentPage() < currentPage.getTotalPages();
            if (!currentPage.isEnd() && canLoadMore && !currentPage.isLoadingMore()) {
                startFollowingLoading();
                loadFollowing();
                setLoadMore(2002, true);
            }
        }
    }

    /**
     * Called by EventBus for each posted CommunityEvent. Only type 2002 is handled, and only once
     * the collection adapter exists: its items and the event's post go to LikeManager.replacePost,
     * then the list is redrawn.
     */
    public void onEvent(CommunityEvent event) {
        Post dataItem = event.getPost();
        event.getExtra();

        if (event.getType() == 2002
                && collectionAdapter != null) {
            LikeManager.replacePost(collectionAdapter.getItems(), dataItem);
            collectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The spinner view is looked up once and cached; start is called on every load.
     */
    private void startCollectionLoading() {
        if (collectionProgress == null) {
            collectionProgress = (ProgressView) findViewById(R.id.ls);
        }
        collectionProgress.start();
    }

    private void startFollowingLoading() {
        if (followingProgress == null) {
            followingProgress = (ProgressView) findViewById(R.id.l0);
        }
        followingProgress.start();
    }

    /**
     * Inflates the shared header, attaches it to both lists, fills in the nickname and avatar, and
     * wires the two tab buttons that swap the visible list container.
     */
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.c1, null);

        initListViews(headerView);

        nicknameView = (TextView) headerView.findViewById(R.id.ol);
        avatarView = (CircleImageView) headerView.findViewById(R.id.ok);
        nicknameView.setText(userName);
        if (!TextUtils.isEmpty(imageUrl)) {
            avatarView.setTag(imageUrl);
            ImageLoader.getInstance().displayCircle(
                    activity,
                    imageUrl,
                    avatarView);
        }

        final TextView collectionButton = (TextView) headerView.findViewById(R.id.op);
        final ImageView collectionIcon = (ImageView) headerView.findViewById(R.id.oq);
        final TextView followingButton = (TextView) headerView.findViewById(R.id.or);
        final ImageView followingIcon = (ImageView) headerView.findViewById(R.id.os);

        final RelativeLayout collectionContainer = (RelativeLayout) findViewById(R.id.of);
        final RelativeLayout followingContainer = (RelativeLayout) findViewById(R.id.oh);

        // 收集列表
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProStatistics.logEvent("commu_others_collection");
                currentTab = 2001;

                collectionContainer.setVisibility(View.VISIBLE);
                followingContainer.setVisibility(View.GONE);

                collectionButton.setTextColor(getResources().getColor(R.color.community_personal_title_selected));
                followingButton.setTextColor(getResources().getColor(R.color.community_personal_title_default));

                collectionIcon.setVisibility(View.VISIBLE);
                followingIcon.setVisibility(View.GONE);

                // A tab fetches on switch only while its stored total is below 1, that is, before
                // any reply for it has arrived; later switches reuse the items already loaded.
                PageState pageState = getPageState(2001);
                if (pageState.getTotalPages() < 1) {
                    pageState.setCurrentPage(0);

                    startCollectionLoading();
                    loadCollection();
                }
            }
        });

        // 关注列表
        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProStatistics.logEvent("commu_others_following");
                currentTab = 2002;

                collectionContainer.setVisibility(View.GONE);
                followingContainer.setVisibility(View.VISIBLE);

                collectionButton.setTextColor(getResources().getColor(R.color.community_personal_title_default));
                followingButton.setTextColor(getResources().getColor(R.color.community_personal_title_selected));

                collectionIcon.setVisibility(View.GONE);
                followingIcon.setVisibility(View.VISIBLE);

                PageState pageState = getPageState(2002);
                if (pageState.getTotalPages() < 1) {
                    pageState.setCurrentPage(0);

                    startFollowingLoading();
                    loadFollowing();
                }
            }
        });
    }

    /**
     * Both lists get the same header view, and the header count check stops it from being added
     * twice. Refresh is off and load-more is on, so onLoadMore is the only paging path.
     */
    private void initListViews(View headerView) {
        collectionListView = (XListView) findViewById(R.id.og);
        if (collectionListView.getHeaderViewsCount() < 1) {
            collectionListView.addHeaderView(headerView);
        }

        // 添加更多事件
        collectionListView.setPullLoadEnable(true);
        collectionListView.setXListViewListener(this);
        collectionListView.setDivider(null);
        // 不允许刷新
        collectionListView.setPullRefreshEnable(false);

        collectionAdapter = new PostAdapter(this, new ArrayList<Post>(), false, shareHelper);
        collectionAdapter.setAvatarLoader(communityHelper);

        collectionListView.setAdapter(collectionAdapter);

        followingListView = (XListView) findViewById(R.id.oi);
        if (followingListView.getHeaderViewsCount() < 1) {
            followingListView.addHeaderView(headerView);
        }
        // 添加更多事件
        followingListView.setPullLoadEnable(true);
        followingListView.setXListViewListener(this);
        followingListView.setDivider(null);
        // 不允许刷新
        followingListView.setPullRefreshEnable(false);

        followingAdapter = new CommunityFeedAdapter(this, new ArrayList<>(),
                followingListView);
        followingAdapter.setType(1);

        followingListView.setAdapter(followingAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        if (shareHelper != null) {
            shareHelper.release();
        }
    }

    /**
     * Asks for the page after the stored current page, e.g. page 1 loaded gives pageIndex 2; the
     * reply reaches messageHandler tagged 2001.
     */
    private void loadCollection() {
        int pageIndex = getPageState(2001).getCurrentPage() + 1;
        HttpUtil.requestCollection(messageHandler, accountId,
                userToken, 2001, pageIndex);
    }

    private void loadFollowing() {
        int pageIndex = getPageState(2002).getCurrentPage() + 1;
        // Unlike the collection request, this one is sent without the user token.
        HttpUtil.requestFollowingTopics(messageHandler, accountId, 2002, pageIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the reply's page numbers as the new 2001 state, writes the counters into the header,
     * and appends the posts. Unlike the following list, page 1 is appended as well. Any exception
     * is printed and the remaining steps are skipped.
     */
    private void handleCollectionResponse(CollectionInfo collectionInfo) {
        try {
            PageState pageState = new PageState();
            pageState.setCurrentPage(collectionInfo.getCurrentPage());
            pageState.setTotalPages(collectionInfo.getTotalPages());
            putPageState(2001, pageState);

            ArrayList<Post> posts = collectionInfo.getPosts();

            ArrayList<CountItem> counts = collectionInfo.getCountItems();
            TextView collectionCountView = (TextView) headerView.findViewById(R.id.le);
            TextView followNumberView = (TextView) headerView.findViewById(R.id.om);
            // Counter id 1001 fills collectionCountView and 1002 fills followNumberView; other ids
            // are ignored.
            for (CountItem item : counts) {
                if (item.getId() == 1001L) {
                    collectionCountView.setText(String.valueOf(item.getValue()));
                } else if (item.getId() == 1002L) {
                    followNumberView.setText(String.valueOf(item.getValue()));
                }
            }

            if (posts != null && posts.size() > 0) {
                collectionAdapter.addItems(posts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 1 replaces the adapter's items and later pages are appended to them. A null or empty
     * topic list keeps the items already shown.
     */
    private void handleFollowingResponse(CommunityTopicList communityData) {
        try {
            PageState pageState = new PageState();
            pageState.setCurrentPage(communityData.getCurrentPage());
            pageState.setTotalPages(communityData.getTotalPages());
            putPageState(2002, pageState);

            List topics = communityData.getTopics();

            if (topics != null && topics.size() > 0) {
                if (communityData.getCurrentPage() == 1) {
                    followingAdapter.replaceItems(topics);
                } else {
                    followingAdapter.appendItems(topics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The casts rely on HttpUtil placing the object that matches the type code in msg.obj; unknown
     * type codes are ignored.
     */
    private void handleMessageResult(Message msg) {
        int type = msg.arg1;
        if (type == 2001) {
            CollectionInfo collectionInfo = (CollectionInfo) msg.obj;
            handleCollectionResponse(collectionInfo);
        } else if (type == 2002) {
            CommunityTopicList list = (CommunityTopicList) msg.obj;
            handleFollowingResponse(list);
        }
    }

    private void hideFollowingProgress() {
        // Looked up anew here, so it works even before startFollowingLoading has cached the field.
        ProgressView followingProgress = (ProgressView) findViewById(R.id.l0);
        if (followingProgress != null) {
            followingProgress.stop();
        }
    }

    private void putPageState(int type, PageState pageState) {
        pageStates.put(type, pageState);
    }

    private void setLoadMore(int type, boolean isLoadMore) {
        PageState pageState = getPageState(type);
        pageState.setLoadingMore(isLoadMore);
    }

    /**
     * Returns the stored state, or a fresh one that is not put into the map, so changes made to a
     * fresh one are not kept.
     */
    private PageState getPageState(int type) {
        PageState pageState = pageStates.get(type);
        if (pageState == null) {
            pageState = new PageState();
        }
        return pageState;
    }
}
