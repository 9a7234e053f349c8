/*
 * Runs the community screen: a ViewPager with a topics feed, a hot-posts feed and, when a display
 * name is present, a personal page holding collection and following lists. Each feed asks HttpUtil
 * for its next page and passes a page key (0, 1, 2001 or 2002), which dispatchMessage expects back
 * in arg1 on messageHandler. dispatchMessage sends the result to the matching apply method, which
 * saves a PageState in pageStates and fills or extends that list's adapter. Load-more, tab
 * switches and retry clicks read pageStates to pick the next page number or to decide whether a
 * first load is still needed. EventBus events keep posts in step across adapters and add the
 * personal tab after login.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.adapter.CommunityFeedAdapter;
import com.jb.zcamera.community.adapter.CommunityHotAdapter;
import com.jb.zcamera.community.adapter.PostAdapter;
import com.jb.zcamera.community.bean.CollectionInfo;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.CommunityTopicList;
import com.jb.zcamera.community.bean.CountItem;
import com.jb.zcamera.community.bean.HotFeedResponse;
import com.jb.zcamera.community.bean.HotPost;
import com.jb.zcamera.community.bean.PageState;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicInfo;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.community.utils.AvatarLoader;
import com.jb.zcamera.community.utils.CommunityDialogs;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.community.utils.LikeManager;
import com.jb.zcamera.community.view.CircleImageView;
import com.jb.zcamera.community.view.PlayTabContainer;
import com.jb.zcamera.filterstore.adapter.CommunityPagerAdapter;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.ui.RedIconView;
import com.jb.zcamera.utils.AppInstallChecker;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the toolbar and popup items and as the XListView listener for
 * every list, so onLoadMore has to work out from the visible page which list is asking.
 */
public class CommunityMainActivity extends AppCompatActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * onActivityResult handles only request 3001, so a finished login changes this screen only
     * through the type 2001 event in onEvent.
     */
    public final static int LOGIN_REQ_CODE = 2001;
    /**
     * AccountSettingActivity, started with request 3001, must return this code with a "name" extra
     * for the shown name to change.
     */
    public final static int UPDATE_ACCOUNT_RESULT_CODE = 4001;
    /**
     * The broadcast's "fileName" extra names an image file that replaces the avatar on the
     * personal page.
     */
    public static final String UPDATE_HEAD_PORTRAIT_ACTION = "update_head_portrait_action";

    private View headerView;//热图顶部头部view

    private ImageView moreButton;

    private ProgressView loadingView;

    private PopupWindow morePopup;

    private List<String> tabTitles = new ArrayList<String>();

    private ViewPager viewPager;

    private PlayTabContainer tabContainer;

    private ArrayList<View> pageViews;

    private CommunityPagerAdapter pagerAdapter;

    /**
     * Index of the selected pager page, kept by PageChangeListener. onCreate uses it as the first
     * item, which is 0 on a fresh start.
     */
    private int currentPage;

    /**
     * Latest topics list, from the cache or the network. On the topics tab, updateEmptyState shows
     * the empty view only while this is null.
     */
    private CommunityTopicList pageData;

    private TextView nameView;

    private CircleImageView avatarView;

    private RelativeLayout personalHeader;

    private XListView followListView;

    private XListView postListView;

    private CommunityFeedAdapter topicAdapter;

    private CommunityHotAdapter hotAdapter;

    private CommunityFeedAdapter followAdapter;

    private AvatarLoader avatarLoader;

    /**
     * Handed to the post and hot adapters as their image helper, and released in onDestroy.
     */
    private ShareImageDialog thumbnailLoader;

    private RedIconView noticeRedIcon;
    private RedIconView moreRedIcon;

    public static String CACHE_TOPIC_ROOT = "cache_topic_root";

    /**
     * Selects the personal sub-list: 2001 for collection, 2002 for following. onLoadMore uses it
     * on page 2 to pick the request. It starts on collection.
     */
    private int currentTabType = 2001;

    private LinearLayout emptyLayout;

    private PostAdapter postAdapter;

    /**
     * Display name from CommunityUtils. It is sent as the user argument of the hot, collection and
     * following requests. Whether it is empty decides if the personal tab exists.
     */
    private String token;

    private Activity activity;

    /**
     * Receives the HttpUtil replies on the thread that built the activity. arg1 carries the page
     * key, and what == 1 marks a result in obj. Any other what counts as a failure and only
     * re-checks the empty view.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Stops the list spinners of the page visible now, which need not be the page this
            // reply belongs to.
            stopRefreshAnimation();
            int pageType = msg.arg1;
            if (pageType == 0 || pageType == 1
                    || pageType == 2001
                    || pageType == 2002) {
                // For the four known keys, the loading flag and the full-screen spinner are
                // cleared on success and failure alike, before any result is applied.
                setPageFlag(pageType, false);

                hideLoading();
            }

            if (msg.what == 1) {
                CommunityMainActivity.this.dispatchMessage(msg);
            } else {
                updateEmptyState();
            }
        }
    };

    private BroadcastReceiver headPortraitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (intentAction.equals(UPDATE_HEAD_PORTRAIT_ACTION)) {
                String fileName = intent.getStringExtra("fileName");
                // decodeFile returns null when the file can't be decoded, and the avatar is then
                // set to no bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                avatarView.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.community_main_activity);

        activity = this;
        ProStatistics.logEvent("commu_main_enter");
        ProStatistics.logEvent("commu_main_enter_t");

        avatarLoader = new AvatarLoader(this);
        thumbnailLoader = new ShareImageDialog(this);

        findViewById(R.id.ot).setOnClickListener(this);
        findViewById(R.id.ov).setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.ow);
        headerView = (View) findViewById(R.id.l1);
        loadingView = (ProgressView) findViewById(R.id.n6);
        emptyLayout = (LinearLayout) findViewById(R.id.lr);

        TextView titleView = (TextView) findViewById(R.id.ou);
        titleView.setVisibility(View.VISIBLE);
        String emaText = getResources().getString(R.string.de);
        titleView.setText(emaText);

        moreRedIcon = (RedIconView) findViewById(R.id.ox);
        moreButton.setOnClickListener(this);

        EventBus.getDefault().register(this);
        registerHeadPortraitBoradcast();

        // A non-empty display name counts as logged in. The login button ov is hidden, and the
        // more button ow and its red dot are shown.
        token = CommunityUtils.getDisplayName();

        if (!TextUtils.isEmpty(token)) {
            findViewById(R.id.ov).setVisibility(View.GONE);
            findViewById(R.id.ow).setVisibility(View.VISIBLE);
            showMoreRedDot();

        } else {
            findViewById(R.id.ov).setVisibility(View.VISIBLE);
        }
        tabContainer = (PlayTabContainer) findViewById(R.id.m7);
        viewPager = (ViewPager) findViewById(R.id.m8);
        // There are at most three pages, so a limit of two keeps every page in the ViewPager's
        // retained range whichever one is selected.
        viewPager.setOffscreenPageLimit(2);

        // Must run before loadCachedPage and any reply, because both look up list views through
        // pageViews.
        setupTabs();

        loadCachedPage();

        // With a cache, the saved counter is 0, so this asks for page 1. That reply then replaces
        // the cached items, or creates the adapter if none exists yet.
        requestTopicPage();


    }

    private void showMoreRedDot() {

        // The pref flag stays set until showMorePopup clears it, so the dot keeps coming back
        // until the popup has been opened once.
        if (moreRedIcon != null && ConfigPrefs.getBoolean("community_red_icon_more")) {
            moreRedIcon.setVisibility(View.VISIBLE);
        }
    }

    private void loadCachedPage() {
        // With no cached list, the full-screen spinner runs until the first reply. With a cached
        // list, its items show at once and the page counter is reset to 0.
        CommunityTopicList cachedTopics = CommunityUtils.loadTopicRoot();
        pageData = cachedTopics;

        if (cachedTopics != null) {
            applyTopicPage(cachedTopics, true, 0);
        } else {
            showLoading();
        }
    }

    /**
     * EventBus calls this for each posted CommunityEvent. Type 2001 adds the personal tab, 2003
     * re-checks the more dot, 2002 replaces an updated post and 2006 removes one, both in the hot
     * list and in the personal post list. Other types are ignored.
     */
    public void onEvent(CommunityEvent event) {
        Post post = event.getPost();
        int source = event.getSource();
        int eventType = event.getType();



        if (eventType == 2001) {
            onUserLoggedIn();

        } else if (eventType == 2003) {
            showMoreRedDot();

        } else if (eventType == 2002) {


            // Source 1001 leaves the hot list alone and source 1002 leaves the personal post list
            // alone. Any other source updates both lists.
            if (hotAdapter != null && source != 1001) {

                ArrayList<HotPost> hotList = hotAdapter.getItems();
                LikeManager.updateListItem(hotList, post);
                hotAdapter.setItems(hotList);
            }

            if (postAdapter != null && source != 1002) {

                ArrayList<Post> list = postAdapter.getItems();
                LikeManager.replacePost(list, post);
                postAdapter.notifyDataSetChanged();
            }

        } else if (eventType == 2006) {

            if (hotAdapter != null) {
                ArrayList<HotPost> hotPostList = hotAdapter.getItems();
                // Both remove helpers return the list to use, and that list is passed back to its
                // adapter.
                hotPostList = LikeManager.removeCommentItem(hotPostList, post);
                hotAdapter.setItems(hotPostList);
            }

            if (postAdapter != null) {
                ArrayList<Post> postList = postAdapter.getItems();
                postList = LikeManager.removePost(postList, post);

                postAdapter.setItems(postList);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Reverses the registrations made in onCreate (EventBus and the head-portrait receiver),
        // then clears the Glide and ImageLoader memory caches.
        super.onDestroy();
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
        EventBus.getDefault().unregister(this);

        if (headPortraitReceiver != null) {
            unregisterReceiver(headPortraitReceiver);
        }

        Glide.get(this).clearMemory();

        ImageLoader.getInstance().clearMemoryCache();

        CommunityUtils.forbidPublicAndAvatar();
    }


    /**
     * Asks for the page after the one last saved under key 0. For example, a saved counter of 2
     * requests page 3. The 0 passed along is the key dispatchMessage expects in arg1.
     */
    private void requestTopicPage() {
        PageState state = getPageState(0);
        int newPage = state.getCurrentPage() + 1;

        HttpUtil.requestAllTopics(messageHandler, 0, newPage);

    }

    /**
     * Same scheme under key 1, sending the display name with the request.
     */
    private void requestHotPage() {
        PageState state = getPageState(1);
        int newPage = state.getCurrentPage() + 1;
        HttpUtil.requestHotList(messageHandler, token, 1, newPage);
    }


    /**
     * Same scheme under key 2001 for the collection sub-list.
     */
    private void requestCollectionPage() {
        PageState state = getPageState(2001);
        int newPage = state.getCurrentPage() + 1;

        HttpUtil.requestCollection(messageHandler, token, token, 2001, newPage);
    }

    /**
     * Same scheme under key 2002 for the following sub-list.
     */
    private void requestFollowingPage() {
        PageState state = getPageState(2002);
        int newPage = state.getCurrentPage() + 1;

        HttpUtil.requestFollowingTopics(messageHandler, token, 2002, newPage);
    }

    /**
     * Titles must line up with pageViews. There are two fixed titles, plus the personal title only
     * under the same token check that makes setupViewPager add the personal page.
     */
    private void setupTabs() {

        tabTitles.add(getResources().getString(R.string.e2));
        tabTitles.add(getResources().getString(R.string.cx));


        if (!TextUtils.isEmpty(token)) {
            String mine = getResources().getString(R.string.cw);

            tabTitles.add(mine);
        }

        setupViewPager();
        bindTabs();
    }

    /**
     * The title count guards against a repeated login event adding a second personal tab. The tab
     * is added even if the re-read name is empty; only the toolbar buttons depend on the name.
     */
    private void onUserLoggedIn() {
        if (tabTitles.size() == 2) {

            token = CommunityUtils.getDisplayName();

            if (!TextUtils.isEmpty(token)) {
                findViewById(R.id.ov).setVisibility(View.GONE);
                findViewById(R.id.ow).setVisibility(View.VISIBLE);
                showMoreRedDot();

            }

            String mine = getResources().getString(R.string.cw);
            tabTitles.add(mine);

            addPersonalPage();

            bindTabs();
            // Lets the pager pick up the third view that addPersonalPage appended to pageViews.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds the tab strip to the current titles and marks the pager's current item, so it can
     * run again after a tab is added.
     */
    private void bindTabs() {

        tabContainer.setChildModules(tabTitles);
        tabContainer.setViewPager(viewPager);
        tabContainer.setVisibility(View.VISIBLE);
        tabContainer.onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Pages are added in the fixed order topics, hot, personal. Other methods use indexes 0, 1 and
     * 2 directly to reach them.
     */
    private void setupViewPager() {
        pageViews = new ArrayList<View>();

        addTopicPageView();
        addHotPageView();

        if (!TextUtils.isEmpty(token)) {
            addPersonalPage();
        }

        //创建适配器
        pagerAdapter = new CommunityPagerAdapter(pageViews);

        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(currentPage);

        viewPager.setOnPageChangeListener(new PageChangeListener());

    }


    /**
     * Both feed pages use list id o7 and report load-more to this activity. Pull-to-refresh is off
     * on both.
     */
    private void addTopicPageView() {
        View topicsView = getLayoutInflater().inflate(R.layout.c3, null);

        pageViews.add(topicsView);

        XListView listView = (XListView) topicsView.findViewById(R.id.o7);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setDivider(null);
        listView.setPullRefreshEnable(false);
    }

    private void addHotPageView() {
        View hotView = getLayoutInflater().inflate(R.layout.by, null);

        pageViews.add(hotView);

        RelativeLayout hotLayout = (RelativeLayout) hotView.findViewById(R.id.oc);
        // The hot page starts white. applyHotPage switches it to another color once page 1
        // arrives.
        hotLayout.setBackgroundColor(getResources().getColor(R.color.white));

        XListView listView = (XListView) hotView.findViewById(R.id.o7);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setDivider(null);
        listView.setPullRefreshEnable(false);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.start();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    private void showEmptyView() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any failure while building the personal page is caught and logged. Whatever was already
     * added to pageViews stays there.
     */
    private void addPersonalPage() {
        try {
            View mineView = getLayoutInflater().inflate(R.layout.community_tab_personal, null);

            pageViews.add(mineView);

            // This header holds the name, the avatar, the counts and the collection/following
            // switches. setupPersonalLists attaches it to the lists.
            View header = LayoutInflater.from(this).inflate(R.layout.c1, null);
            setupPersonalLists(mineView, header);

            nameView = (TextView) header.findViewById(R.id.ol);
            avatarView = (CircleImageView) header.findViewById(R.id.ok);

            // A local avatar file is used when it exists. Otherwise the remote URL is loaded and
            // kept as the view's tag. With no account, the header keeps its layout defaults.
            UserProfile account = CommunityUtils.loadAccount();

            if (account != null) {
                nameView.setText(account.getName());

                String localPath = account.getLocalAvatarPath();

                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    avatarView.setImageBitmap(BitmapFactory.decodeFile(localPath));
                } else {
                    String avatarUrl = account.getAvatarUrl();
                    avatarView.setTag(avatarUrl);
                    ImageLoader.getInstance().displayCircle(this, avatarUrl, avatarView);
                }
            }

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(CommunityMainActivity.this, AccountSettingActivity.class);
                    // Request 3001 links the settings screen to the name update in
                    // onActivityResult.
                    startActivityForResult(in, 3001);
                }
            });


            personalHeader = (RelativeLayout) mineView.findViewById(R.id.jt);

            TextView collectionTitle = (TextView) header.findViewById(R.id.op);
            ImageView collectionIndicator = (ImageView) header.findViewById(R.id.oq);
            TextView followingTitle = (TextView) header.findViewById(R.id.or);
            ImageView followingIndicator = (ImageView) header.findViewById(R.id.os);

            final RelativeLayout collectionList = (RelativeLayout) mineView.findViewById(R.id.of);
            final RelativeLayout followingList = (RelativeLayout) mineView.findViewById(R.id.oh);

            collectionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProStatistics.logEvent("commu_main_collection");
                    currentTabType = 2001;
                    followingList.setVisibility(View.GONE);
                    collectionList.setVisibility(View.VISIBLE);

                    collectionTitle.setTextColor(getResources().getColor(R.color.community_personal_title_selected));
                    followingTitle.setTextColor(getResources().getColor(R.color.community_personal_title_default));

                    followingIndicator.setVisibility(View.GONE);
                    collectionIndicator.setVisibility(View.VISIBLE);

                    // A sub-list is fetched only if it has never saved a total page count, so
                    // switching back and forth doesn't reload it. The counter is set to 0 so the
                    // request asks for page 1.
                    PageState state = getPageState(currentTabType);
                    if (state.getTotalPages() < 1) {
                        state.setCurrentPage(0);
                        loadingView.start();
                        requestCollectionPage();
                    }
                }
            });

            followingTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProStatistics.logEvent("commu_main_following");
                    currentTabType = 2002;
                    collectionList.setVisibility(View.GONE);
                    followingList.setVisibility(View.VISIBLE);

                    collectionTitle.setTextColor(getResources().getColor(R.color.community_personal_title_default));
                    followingTitle.setTextColor(getResources().getColor(R.color.community_personal_title_selected));

                    collectionIndicator.setVisibility(View.GONE);
                    followingIndicator.setVisibility(View.VISIBLE);

                    // Same first-load rule as collection, under key 2002.
                    PageState state = getPageState(currentTabType);

                    if (state.getTotalPages() < 1) {
                        state.setCurrentPage(0);
                        loadingView.start();
                        requestFollowingPage();
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * The header-count check stops the header from being added twice to the same list. Both
     * adapters start empty and are filled only by appending pages.
     */
    private void setupPersonalLists(View mineView, View header) {

        postListView = (XListView) mineView.findViewById(R.id.og);
        if (postListView.getHeaderViewsCount() < 1) {
            postListView.addHeaderView(header);
        }

        postListView.setPullLoadEnable(true);
        postListView.setXListViewListener(this);
        postListView.setDivider(null);
        postListView.setPullRefreshEnable(false);

        postAdapter = new PostAdapter(this, new ArrayList<Post>(), true, thumbnailLoader);
        postAdapter.setAvatarLoader(avatarLoader);
        postListView.setAdapter(postAdapter);

        followListView = (XListView) mineView.findViewById(R.id.oi);
        if (followListView.getHeaderViewsCount() < 1) {
            followListView.addHeaderView(header);
        }
        followListView.setPullLoadEnable(true);
        followListView.setXListViewListener(this);
        followListView.setDivider(null);
        followListView.setPullRefreshEnable(false);


        followAdapter = new CommunityFeedAdapter(this, new ArrayList<TopicInfo>(), followListView);
        followAdapter.setType(1);

        followListView.setAdapter(followAdapter);

    }

    /**
     * isInitedValue marks cached data. Its counter is saved as 0 so the next request fetches page
     * 1 again, while network data saves the page it reports. type is the pager index, and every
     * caller passes 0.
     */
    private void applyTopicPage(CommunityTopicList topicList, boolean isInitedValue, int type) {
        try {
            loadingView.stop();
            PageState state = new PageState();

            if (isInitedValue) {
                state.setCurrentPage(0);
            } else {
                int currentPage = topicList.getPage();
                state.setCurrentPage(currentPage);
            }

            int page = topicList.getTotalPages();

            state.setTotalPages(page);

            savePageState(0, state);

            ArrayList<TopicInfo> topics = topicList.getTopics();
            int currentPage = topicList.getPage();

            View topicsPage = pageViews.get(type);
            XListView listView = (XListView) topicsPage.findViewById(R.id.o7);


            // Page 1 starts the list over: it creates the adapter on first use and otherwise
            // replaces its items. Later pages append. For example, replies for pages 1 then 2
            // replace, then append. A later page that arrives while no adapter exists is dropped.
            if (currentPage == 1) {
                if (topicAdapter == null) {
                    topicAdapter = new CommunityFeedAdapter(this, topics, listView);
                    topicAdapter.setType(1);
                    listView.setAdapter(topicAdapter);
                } else {
                    topicAdapter.replaceItems(topics);
                }
            } else {
                if (topicAdapter != null) {
                    topicAdapter.appendItems(topics);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the reply's own page numbers under key 1. type is the pager index of the hot page.
     */
    private void applyHotPage(HotFeedResponse result, int type) {
        try {
            ArrayList<HotPost> hotPosts = result.getHotPosts();

            PageState state = new PageState();
            int currentPage = result.getPage();

            state.setCurrentPage(currentPage);

            int page = result.getTotalPages();

            state.setTotalPages(page);

            savePageState(1, state);

            View hotPage = pageViews.get(type);
            XListView listView = (XListView) hotPage.findViewById(R.id.o7);


            // Page 1 always builds a new adapter, dropping earlier items, and attaches headerView
            // to it. Later pages are added to that adapter.
            if (state.getCurrentPage() == 1) {

                RelativeLayout hotLayout = (RelativeLayout) hotPage.findViewById(R.id.oc);
                hotLayout.setBackgroundColor(getResources().getColor(R.color.community_bg555555));
                hotAdapter = new CommunityHotAdapter(this, hotPosts, thumbnailLoader);
                hotAdapter.setHeaderView(headerView);
                hotAdapter.setAvatarLoader(avatarLoader);
                listView.setAdapter(hotAdapter);
            } else {
                hotAdapter.addItems(hotPosts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pages are only appended to postAdapter. The count views are looked up in pageViews index 2,
     * the personal page.
     */
    private void applyCollectionPage(CollectionInfo postList) {
        try {
            PageState state = new PageState();
            int currentPage = postList.getPage();

            state.setCurrentPage(currentPage);

            int page = postList.getTotalPages();

            state.setTotalPages(page);

            savePageState(2001, state);

            View pageView = pageViews.get(2);

            ArrayList<Post> posts = postList.getPosts();
            int type = postList.getPage();
            ArrayList<CountItem> counts = postList.getCountItems();

            TextView mLikedPostTitle = (TextView) pageView.findViewById(R.id.le);
            TextView mSharedPostTitle = (TextView) pageView.findViewById(R.id.om);
            // A count item with id 1001 fills the liked-post number and one with id 1002 the
            // shared-post number. Other ids are ignored.
            for (CountItem count : counts) {
                long itemId = count.getId();
                if (itemId == 1001L) {
                    mLikedPostTitle.setText(String.valueOf(count.getCount()));
                } else if (itemId == 1002L) {
                    mSharedPostTitle.setText(String.valueOf(count.getCount()));
                }
            }

            if (posts != null && posts.size() > 0) {
                postAdapter.addItems(posts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pages are only appended, so the list grows in reply order. An empty or missing topic list
     * adds nothing but still updates the saved page numbers.
     */
    private void applyFollowingPage(CommunityTopicList topicList) {
        try {
            PageState state = new PageState();
            int currentPage = topicList.getPage();

            state.setCurrentPage(currentPage);

            int page = topicList.getTotalPages();

            state.setTotalPages(page);

            savePageState(2002, state);

            ArrayList<TopicInfo> list = topicList.getTopics();

            if (list != null && list.size() > 0) {
                followAdapter.appendItems(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after a failed reply and shows the empty view only for a visible page that has loaded
     * nothing. That means the topics page with no cached or fetched list, the hot page with
     * counter 0, or the personal page when either sub-list's counter is 0.
     */
    private void updateEmptyState() {
        int currentPage = viewPager.getCurrentItem();

        if (currentPage == 0 && getPageState(0).getCurrentPage() == 0) {
            if (pageData == null) {
                showEmptyView();
            }
        } else if (currentPage == 1 && getPageState(1).getCurrentPage() == 0) {
            //无热图时显示空页面
            showEmptyView();
        } else if (currentPage == 2) {

            if (getPageState(2001).getCurrentPage() == 0) {

                showEmptyView();
            } else if (getPageState(2002).getCurrentPage() == 0) {
                showEmptyView();
            }
        }
    }

    /**
     * Casts obj by the key in arg1. Key 0 and key 2002 must carry a CommunityTopicList, key 1 a
     * HotFeedResponse and key 2001 a CollectionInfo. Unknown keys are ignored.
     */
    private void dispatchMessage(android.os.Message msg) {

        int pageType = msg.arg1;

        if (pageType == 0) {
            CommunityTopicList result = (CommunityTopicList) msg.obj;
            pageData = result;
            // Every topic reply, whatever its page, goes to cacheTopicRoot before it is applied.
            CommunityUtils.cacheTopicRoot(result);
            applyTopicPage(result, false, pageType);
        } else if (pageType == 1) {

            HotFeedResponse result = (HotFeedResponse) msg.obj;

            applyHotPage(result, pageType);
        } else if (pageType == 2001) {
            CollectionInfo postList = (CollectionInfo) msg.obj;
            applyCollectionPage(postList);

        } else if (pageType == 2002) {
            CommunityTopicList topicList = (CommunityTopicList) msg.obj;
            applyFollowingPage(topicList);

        }


    }

    /**
     * ot closes the screen, ov opens login and ow opens the more popup. n7, n_ and na are the
     * popup's items. A click on any other view using this listener retries the visible page.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ot) {
            finish();
        } else if (v.getId() == R.id.ov) {
            ProStatistics.logEvent("commu_main_log_in");
            startActivityForResult(new Intent(this, CommunityLoginActivity.class), LOGIN_REQ_CODE);
        } else if (v.getId() == R.id.ow) {
            ProStatistics.logEvent("commu_main_more");
            showMorePopup();

        } else if (v.getId() == R.id.n7) {
            ProStatistics.logEvent("commu_main_notices");
            openNotices();
            // morePopup is set only by showMorePopup, the only place these popup items get this
            // listener.
            morePopup.dismiss();

        } else if (v.getId() == R.id.n_) {
            ProStatistics.logEvent("commu_main_facebook");
            AppInstallChecker.openConcernPage(this);
            morePopup.dismiss();

        } else if (v.getId() == R.id.na) {
            ProStatistics.logEvent("commu_main_log_out");
            morePopup.dismiss();
            CommunityDialogs.getInstance().showExitConfirm(this);
        } else {
            refreshCurrentPage();
        }
    }

    /**
     * Each open builds a new popup and clears the more red dot on screen and in prefs. The notices
     * dot shows only while its flag is still set.
     */
    private void showMorePopup() {

        try {
            View view = getLayoutInflater().inflate(R.layout.bj, null, false);
            int width = (int) getResources().getDimension(R.dimen.da);

            view.findViewById(R.id.n7).setOnClickListener(this);
            view.findViewById(R.id.n_).setOnClickListener(this);
            view.findViewById(R.id.na).setOnClickListener(this);

            noticeRedIcon = (RedIconView) view.findViewById(R.id.n9);

            ConfigPrefs.putBoolean("community_red_icon_more", false);
            moreRedIcon.setVisibility(View.GONE);

            if (ConfigPrefs.getBoolean("community_red_icon_notice")) {
                noticeRedIcon.setVisibility(View.VISIBLE);
            }

            morePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            // A background drawable is set so that the outside-touchable setting can dismiss the
            // popup.
            morePopup.setBackgroundDrawable(new BitmapDrawable());

            int[] location = new int[2];
            moreButton.getLocationOnScreen(location);
            // With NO_GRAVITY the coordinates place the popup's top-left corner, so it opens over
            // the more button itself.
            morePopup.showAtLocation(moreButton, Gravity.NO_GRAVITY, location[0], location[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the notices red flag. Login type 0 opens LikeMessageActivity and any other type opens
     * CommunityMessageActivity.
     */
    private void openNotices() {
        ConfigPrefs.putBoolean("community_red_icon_notice", false);
        noticeRedIcon.setVisibility(View.GONE);

        if (LoginStateManager.getInstance().getLoginType() == 0) {
            startActivity(new Intent(this, LikeMessageActivity.class));
        } else {

            startActivity(new Intent(this, CommunityMessageActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the account-settings result is handled, and its data carries the new name.
        if (requestCode == 3001 && resultCode == UPDATE_ACCOUNT_RESULT_CODE) {

            String name = data.getStringExtra("name");

            nameView.setText(name);
        }

    }

    /**
     * Runs on every page selection and on retry clicks. It fetches the visible page only while
     * that page has loaded nothing (counter 0), so a filled tab costs no request. On the personal
     * page only the collection counter is checked.
     */
    private void refreshCurrentPage() {
        hideEmptyView();
        int currentPage = viewPager.getCurrentItem();

        if (currentPage == 1) {
            ProStatistics.logEvent("commu_hot_click");
        }

        if (currentPage == 1 && getPageState(1).getCurrentPage() == 0) {
            if (loadingView != null) {
                loadingView.start();
            }
            requestHotPage();
        } else if (currentPage == 0 && getPageState(0).getCurrentPage() == 0) {
            if (loadingView != null) {
                loadingView.start();
            }
            requestTopicPage();
        } else if (currentPage == 2) {

            if (getPageState(2001).getCurrentPage() == 0) {
                View pageView = pageViews.get(currentPage);
                loadingView.start();
                requestCollectionPage();
            }
        }
    }

    /**
     * Left empty, since every list set up here has pull-to-refresh turned off.
     */
    public void onRefresh() {
    }

    /**
     * Starts the spinner with id l0 inside the visible page, if that page has one.
     */
    private void startLoadMoreAnimation() {
        int currentPage = viewPager.getCurrentItem();
        View pageView = pageViews.get(currentPage);

        if (pageView != null) {
            ProgressView loading = (ProgressView) pageView.findViewById(R.id.l0);

            if (loading != null) {
                loading.start();
            }
        }
    }

    /**
     * Every list reports here, so the visible page, and on page 2 currentTabType, decides which
     * feed loads. A request goes out only while the saved counter is below the total. For example,
     * 2 of 3 requests page 3, while 3 of 3 requests nothing.
     */
    @Override
    public void onLoadMore() {
        int currentPage = viewPager.getCurrentItem();

        if (currentPage == 0) {
            PageState state = getPageState(0);
            int maxPage = state.getTotalPages();
            int minPage = state.getCurrentPage();

            if (minPage < maxPage) {
                startLoadMoreAnimation();
                requestTopicPage();
            }

        } else if (currentPage == 1) {

            PageState state = getPageState(1);
            int maxPage = state.getTotalPages();
            int minPage = state.getCurrentPage();

            if (minPage < maxPage) {
                ProStatistics.logEvent("commu_hot_page");
                startLoadMoreAnimation();
                requestHotPage();
            }

        } else if (currentPage == 2) {

            if (currentTabType == 2001) {

                PageState state = getPageState(2001);
                int maxPage = state.getTotalPages();
                int minPage = state.getCurrentPage();

                if (minPage < maxPage) {
                    startLoadMoreAnimation();
                    requestCollectionPage();
                }
            } else if (currentTabType == 2002) {

                PageState state = getPageState(2002);
                int maxPage = state.getTotalPages();
                int minPage = state.getCurrentPage();

                if (minPage < maxPage) {
                    startLoadMoreAnimation();
                    requestFollowingPage();
                }
            }
        }
    }

    /**
     * Stops the spinner and the XListView loading states on the visible page. On the personal page
     * both sub-lists are stopped, because the reply may belong to either.
     */
    private void stopRefreshAnimation() {
        int currentPage = viewPager.getCurrentItem();

        View pageView = pageViews.get(currentPage);

        if (pageView != null) {
            ProgressView loading = (ProgressView) pageView.findViewById(R.id.l0);

            if (loading != null) {
                loading.stop();
            }
        }

        XListView listView = (XListView) pageView.findViewById(R.id.o7);

        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }

        if (currentPage == 2) {

            if (postListView != null) {
                postListView.stopRefresh();
                postListView.stopLoadMore();
            }

            if (followListView != null) {
                followListView.stopRefresh();
                followListView.stopLoadMore();
            }
        }

    }


    /**
     * Called once from onCreate, and onDestroy unregisters the same receiver.
     */
    public void registerHeadPortraitBoradcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_HEAD_PORTRAIT_ACTION);
        registerReceiver(headPortraitReceiver, intentFilter);
    }


    /**
     * Paging state per key: 0 topics, 1 hot, 2001 collection, 2002 following. Each apply method
     * replaces the entry with a fresh PageState.
     */
    private HashMap<Integer, PageState> pageStates = new HashMap<Integer, PageState>();

    /**
     * Forwards scroll events to the tab strip. On selection it saves the index and tries a first
     * load of that page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            if (currentPage == 0) {

            } else {


            }

            tabContainer.onPageSelected(position);

            refreshCurrentPage();

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            tabContainer.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabContainer.onPageScrollStateChanged(state);
        }

    }



    private void savePageState(int type, PageState state) {
        pageStates.put(type, state);
    }

    /**
     * Sets the flag on the stored state. For a key with no stored state, the flag goes onto a
     * temporary object and is not kept.
     */
    private void setPageFlag(int type, boolean flag) {
        PageState state = getPageState(type);
        state.setFlag(flag);

    }

    /**
     * Never returns null. A missing key gives a new PageState that is not put into the map, so
     * changing it leaves pageStates as it was.
     */
    private PageState getPageState(int type) {
        PageState state = pageStates.get(type);
        if (state == null) {
            state = new PageState();
            return state;
        } else {
            return state;
        }
    }



}
