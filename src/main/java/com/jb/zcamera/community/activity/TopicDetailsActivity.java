/*
 * Shows one community topic: a header with the topic's banner, cover, dates, description and a
 * winners-or-join link, above a paged list of its posts, plus a popup for adding a photo from
 * recent images, the gallery or the camera. The topic arrives in the launching intent either as a
 * Topic object or as a numeric id string. onCreate then fires two independent HttpUtil requests,
 * one for a page of posts and one for the winner list, and both answer through messageHandler. The
 * handler stores paging state, builds the header once and refreshes the winners link whichever
 * reply lands first. CommunityEvents received through EventBus patch or reload the list and
 * winners while the screen is open.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jb.zcamera.background.util.NetworkUtils;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.adapter.ImageGridAdapter;
import com.jb.zcamera.community.adapter.TopicAdapter;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.LocalImage;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.Topic;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.TopicImage;
import com.jb.zcamera.community.manager.CommunityTaskManager;
import com.jb.zcamera.community.utils.BitmapCacheHelper;
import com.jb.zcamera.community.utils.CommunityDialogs;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.LikeManager;
import com.jb.zcamera.community.utils.MenuHelper;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.mainbanner.BannerChecker;
import com.jb.zcamera.mainbanner.BannerNavigator;
import com.jb.zcamera.mainbanner.MainBanner;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.utils.ActivityUtil;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements XListViewListener so the list's pull-to-load-more calls onLoadMore; pull refresh is
 * switched off in onCreate.
 */
public class TopicDetailsActivity extends AppCompatActivity implements View.OnClickListener, XListView.XListViewListener {
    private ProgressView loadingProgress;
    private XListView listView;
    private TopicAdapter adapter;
    /**
     * Zero means no id extra was given; onCreate then copies the id from the passed Topic, so
     * after setup it holds the id the requests use.
     */
    private int topicId;
    private View headerView;
    private TextView authorNameView;
    private LinearLayout authorLayout;
    private TextView descriptionView;
    private LinearLayout descriptionLayout;
    private TextView dateRangeView;
    private LinearLayout prizeLayout;
    private TextView prizeView;
    /**
     * Set only from a Topic passed in the intent; it stays null when only an id is given, and the
     * adapter later gets the title through setTopicId.
     */
    private String topicTitle;
    private LinearLayout popupLayout;
    private ImageView addButton;
    /**
     * Same object as this, kept so anonymous callbacks can hand the activity to other code.
     */
    private Activity activity;
    private TextView winnersLinkView;
    private MenuHelper menuHelper;
    private ImageView bannerImage;
    private Topic topic;
    /**
     * Winner posts from the second request; null until that reply arrives, and read by the winners
     * link to choose between joining and viewing winners.
     */
    private ArrayList<Post> winners;
    private ProgressView loadMoreProgress;
    private LinearLayout rulesLayout;
    private LinearLayout menuMask;
    /**
     * Last page number the server reported; 0 before any page loads, and reset to 0 to reload from
     * the start, since loadTopicPage always asks for currentPage + 1.
     */
    private int currentPage;
    private int totalPages;
    private ImageView coverImage;
    private int mode = 0; // 0:normal 1:specified banner entry
    private ImageGridAdapter photoPicker;
    private ImageView arrowIcon;
    /**
     * Flipped on each tap of the header's expand bar.
     */
    private boolean expanded = false;
    private LinearLayout detailsPanel;
    private ShareImageDialog shareImageManager;
    /**
     * Tags passed with each HttpUtil request; the handler compares them with msg.arg1 to tell the
     * post-page reply from the winners reply.
     */
    private static int topicLoadWhat = 1001;
    private static int winnersLoadWhat = 2001;
    /**
     * msg.what == 1 marks success, with a TopicDetailResult in msg.obj; any other value is handled
     * as a failure.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for both outcomes, so a failed page still hides the spinners and ends the
            // list's load-more state.
            if(msg.arg1 == topicLoadWhat) {
                stopLoading();
            }
            if (msg.what == 1) {
                if (msg.arg1 == topicLoadWhat) {
                    TopicDetailResult data = (TopicDetailResult) msg.obj;
                    ArrayList<Post> items = data.getList();
                    currentPage = data.getCurrentPage();
                    totalPages = data.getTotalPages();
                    // Once onCreate has run, topicId is nonzero in both launch paths unless the
                    // topic's own id is 0, so the server's Topic replaces the intent's. initHeader
                    // builds only if no header exists yet, and setupWinnersLink must come after it
                    // because it writes to a view the header creates.
                    if (topicId != 0) {
                        topic = data.getTopic();
                        adapter.setTopicId(topic.getTitle());
                        initHeader();
                        setupWinnersLink();
                    }
                    showTopicList(items);
                } else if (msg.arg1 == winnersLoadWhat) {
                    TopicDetailResult data = (TopicDetailResult) msg.obj;
                    // Either reply may arrive first, so both branches refresh the link text.
                    winners = data.getList();
                    setupWinnersLink();
                }
            } else {
                // Only a failed first page of posts shows the toast; failures of later pages or of
                // the winner list are silent.
                if (currentPage < 1) {
                    if (msg.arg1 == topicLoadWhat) {
                        Toast.makeText(activity, getResources().getString(R.string.cu), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c5);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (DebugLog.isEnabled()) {
            DebugLog.debug("TopicDetailsActivity", "onCreate ");
        }
        activity = this;
        Intent intent = getIntent();
        // The id comes as a string extra; an empty or absent value leaves topicId at 0, and the
        // Topic extra must then supply it.
        String topicIdStr = getIntent().getStringExtra("topicId");
        if (!TextUtils.isEmpty(topicIdStr)) {
            topicId = Integer.parseInt(topicIdStr);
        }
        topic = (Topic) intent.getSerializableExtra("topic");
        boolean netWorkOpen = NetworkUtils.isNetworkAvailable(this);
        // Without a network, or with neither an id nor a Topic, the screen closes at once and none
        // of the setup below runs.
        if (!netWorkOpen) {
            Toast.makeText(activity, getResources().getString(R.string.gj), Toast.LENGTH_LONG).show();
            finish();
        } else if (topicId == 0 && topic == null) {
            Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (topicId == 0) {
                topicTitle = topic.getTitle();
                // Statistics are counted per topic id and also under one shared key.
                ProStatistics.upload("commu_topic_details" + topic.getId());
            } else {
                ProStatistics.upload("commu_topic_details" + topicId);
            }
            ProStatistics.upload("commu_topic_details");
            menuHelper = new MenuHelper(TopicDetailsActivity.this);
            shareImageManager = new ShareImageDialog(this);
            // Registered here and unregistered in onDestroy; onEvent receives the posted
            // CommunityEvents.
            EventBus.getDefault().register(this);
            listView = (XListView) findViewById(R.id.oy);
            loadMoreProgress = (ProgressView) findViewById(R.id.p0);
            loadingProgress = (ProgressView) findViewById(R.id.n6);
            loadingProgress.start();
            menuMask = (LinearLayout) findViewById(R.id.m_);
            popupLayout = (LinearLayout) findViewById(R.id.k5);
            menuMask.setOnClickListener(this);
            findViewById(R.id.ng).setOnClickListener(this);
            findViewById(R.id.ne).setOnClickListener(this);
            // Only load-more is enabled, so onLoadMore drives paging and onRefresh stays empty.
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);
            listView.setDivider(null);
            listView.setPullRefreshEnable(false);
            View emptyView = findViewById(R.id.l1);
            // The adapter starts empty; showTopicList fills it when the first page arrives.
            adapter = new TopicAdapter(this, new ArrayList<Post>(), topicTitle, shareImageManager);
            adapter.setEmptyView(emptyView);
            adapter.setHelper(menuHelper);
            listView.setAdapter(adapter);
            addButton = (ImageView) findViewById(R.id.oz);
            addButton.setOnClickListener(this);
            findViewById(R.id.ni).setOnClickListener(this);
            // With a Topic passed in, the header can be built now from it. addButton must already
            // be looked up above, because initHeader may hide it.
            if (topicId == 0) {
                topicId = topic.getId();
                initHeader();
            }
            ensureAvatarUploaded();
            loadTopicPage(topicId);
            loadWinners(topicId);
        }
    }

    /**
     * Calls HttpUtil.reportForbiddenAccount with the display name when one exists and the
     * community_forbidden_avatar flag is not set, and does nothing otherwise. Runs at start and
     * again on event type 2001.
     */
    private void ensureAvatarUploaded() {
        String avatarName = CommunityUtils.getDisplayName();
        if(!TextUtils.isEmpty(avatarName) && !ConfigPrefs.getBoolean("community_forbidden_avatar")) {
            HttpUtil.reportForbiddenAccount(avatarName);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the share dialog, clears the in-memory image caches of Glide, ImageLoader and
     * BitmapCacheHelper, and calls stopAll on CommunityTaskManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareImageManager != null) {
            shareImageManager.release();
        }
        EventBus.getDefault().unregister(this);
        Glide.get(this).clearMemory();
        ImageLoader.getInstance().clearMemoryCache();
        CommunityTaskManager.getInstance().stopAll();
        BitmapCacheHelper.getInstance().clear();
    }

    /**
     * Called by EventBus for each posted CommunityEvent, and the type picks the action. Posts are
     * swapped or removed in both the adapter's items and winners, so the list and the winners link
     * see the same state.
     */
    public void onEvent(CommunityEvent event) {
        Post post = event.getPost();
        event.getPosition();
        int eventType = event.getType();
        // Replaces the changed post in both lists, then redraws.
        if (eventType == 2002) {
            if (adapter != null) {
                ArrayList<Post> items = adapter.getItems();
                LikeManager.replacePost(items, post);
                LikeManager.replacePost(winners, post);
                adapter.notifyDataSetChanged();
            }
        } else if (eventType == 2005) {
            // Resetting currentPage makes loadTopicPage request page 1, and showTopicList then
            // replaces the items instead of appending.
            currentPage = 0;
            loadTopicPage(topic.getId());
        } else if (eventType == 2001) {
            // The same reload, after re-running the display-name report.
            ensureAvatarUploaded();
            currentPage = 0;
            loadTopicPage(topic.getId());
        } else if (eventType == 2006) {
            if (adapter != null) {
                // Both lists are rebuilt from removePostSafely's return value and assigned back.
                ArrayList<Post> result = LikeManager.removePostSafely(adapter.getItems(), post);
                adapter.setItems(result);
            }
            winners = LikeManager.removePostSafely(winners, post);
        } else if(eventType == 2008) {
            // Only redraws the list; no item data change here.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the add-photo popup and builds a fresh ImageGridAdapter on each call over the newest
     * photos. type becomes mode (0 from the add button, 1 from a banner join) and bannerId is
     * passed as the extra id. The callback lets the grid close the popup through hideMenu.
     */
    private void showMenu(int type, int bannerId) {
        menuMask.setVisibility(View.VISIBLE);
        popupLayout.setVisibility(View.VISIBLE);
        mode = type;
        ListView photoGrid = (ListView) findViewById(R.id.nd);
        photoGrid.setVisibility(View.VISIBLE);
        ArrayList<TopicImage> recentImages = loadRecentPhotos();
        photoPicker = new ImageGridAdapter(this, recentImages, photoGrid, topic.getId(), new MenuCallback() {
            @Override
            public void onMenuAction() {
                hideMenu();
            }
        });
        photoPicker.setColumnCount(4);
        photoPicker.setMode(type);
        photoPicker.setExtraId(bannerId);
        // One dimension sets the column spacing, row spacing and item padding alike.
        int padding = (int) getResources().getDimension(R.dimen.dq);
        photoPicker.setColumnSpacing(padding);
        photoPicker.setRowSpacing(padding);
        photoPicker.setItemPadding(padding);
        photoGrid.setAdapter(photoPicker);
    }

    // Returns up to four of the newest images from the media store that still exist on disk.
    private ArrayList<TopicImage> loadRecentPhotos() {
        ArrayList<TopicImage> recentImages = new ArrayList<>();
        // The limit and offset are appended to the sort order, which caps the query at 100 rows
        // sorted newest DATE_TAKEN first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC" + " limit " + 100 + " offset " + 0);
        int size = 0;
        // Rows whose file is gone are skipped without being counted, so if only 2 of the 100 rows
        // exist on disk the result holds 2 images.
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(path);
            if (file.exists()) {
                // LocalImage is added to a TopicImage list, so it is a TopicImage subtype.
                LocalImage image = new LocalImage();
                image.setPath(path);
                image.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                image.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                image.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                recentImages.add(image);
                size++;
                if (size >= 4) {
                    break;
                }
            }
        }
        cursor.close();
        return recentImages;
    }

    /**
     * Back first closes an open menu, either when menuHelper reports state 0 or when the popup is
     * showing. In both cases super.onKeyUp is skipped so the press goes no further; with nothing
     * open, back falls through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuHelper.getState() == 0) {
                hideMenu();
                return false;
            }
            if (popupLayout.getVisibility() == View.VISIBLE) {
                menuMask.setVisibility(View.GONE);
                popupLayout.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Can be called with the popup already hidden; it still clears and dismisses menuHelper and
     * hides the mask.
     */
    private void hideMenu() {
        if (popupLayout.getVisibility() == View.VISIBLE) {
            popupLayout.setVisibility(View.GONE);
        }
        menuHelper.clear();
        menuHelper.dismiss();
        if (menuMask != null) {
            menuMask.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the popup's photo, camera and cancel buttons, the mask and the add button. Any
     * exception thrown in a branch is caught and printed.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ne) {
                ProStatistics.upload("commu_td_photo");
                hideMenu();
                // mode 0 opens the topic's photo flow. mode 1, set by a banner join, hands the
                // banner's action to BannerNavigator instead and does nothing if the topic has no
                // banner.
                if (mode == 0) {
                    ActivityUtil.openTopicPhoto(this, topic.getId());
                } else if (mode == 1) {
                    MainBanner banner = topic.getBanner();
                    if (banner != null) {
                        BannerNavigator.open(activity, banner.getActionId(), banner.getActionParam(), 2, banner.getActionType());
                    }
                }
            } else if (v.getId() == R.id.ng) {
                ProStatistics.upload("commu_td_camera");
                hideMenu();
                // mode 0 passes -1 as the last argument; mode 1 passes the banner's action id.
                if (mode == 0) {
                    ActivityUtil.openTopicCamera(this, false, topic.getId(), -1);
                } else if (mode == 1) {
                    MainBanner banner = topic.getBanner();
                    if (banner != null) {
                        ActivityUtil.openTopicCamera(activity, false, topic.getId(), banner.getActionId());
                    }
                }
            } else if (v.getId() == R.id.ni) {
                ProStatistics.upload("commu_td_cancel");
                hideMenu();
            } else if (v.getId() == R.id.m_) {
                hideMenu();
            } else if (v.getId() == R.id.oz) {
                // Records the entry point "d" before the login and ban checks; the join link
                // records "j" instead.
                ConfigPrefs.setValue("commu_photograph_default", "d");
                ProStatistics.upload("commu_td_add");
                ProStatistics.upload("commu_td_add_t");
                String displayName = CommunityUtils.getDisplayName();
                // An empty display name sends the user to login instead.
                if(!TextUtils.isEmpty(displayName)) {
                    if(ConfigPrefs.getBoolean("community_forbidden_public")) {
                        CommunityDialogs.getInstance().showCustomDialog(activity);
                        ProStatistics.upload("commu_forbidden_dialog");
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("TopicDetailsActivity", "BlacklistForbidden");
                        }
                    } else {
                        // The first tap builds the picker and later taps reuse it, switching it
                        // back to mode 0 in case a banner join left it at 1.
                        if (null == photoPicker) {
                            showMenu(0, 0);
                        } else {
                            mode = 0;
                            photoPicker.setMode(mode);
                            menuMask.setVisibility(View.VISIBLE);
                            popupLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    CommunityUtils.goToLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns winnersLinkView into one clickable, colored span. With no winners (null or empty) it
     * shows the join text and a tap joins the topic; otherwise a tap opens WinnersActivity with
     * the list and the title. Does nothing while topic is null.
     */
    private void setupWinnersLink() {
        if (topic != null) {
            winnersLinkView.setVisibility(View.VISIBLE);
            String linkText;
            if (winners == null || winners.size() < 1) {
                linkText = getResources().getString(R.string.ui);
            } else {
                linkText = getResources().getString(R.string.e9);
            }
            ClickableSpan winnersSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // Reads winners at tap time, not when the span was built.
                        if (winners == null || winners.size() < 1) {
                            ConfigPrefs.setValue("commu_photograph_default", "j");
                            ProStatistics.upload("commu_topic_join");
                            // A valid banner requires a display name before joining; without a
                            // valid banner, joining goes ahead directly.
                            if (BannerChecker.isValid(topic.getBanner())) {
                                String displayName = CommunityUtils.getDisplayName();
                                if(!TextUtils.isEmpty(displayName)) {
                                    joinTopic();
                                } else {
                                    CommunityUtils.goToLogin();
                                }
                            } else {
                                joinTopic();
                            }
                        } else {
                            Intent intent = new Intent(activity, WinnersActivity.class);
                            // The list goes into the intent as a Serializable extra.
                            intent.putExtra("list", winners);
                            intent.putExtra("title", topic.getTitle());
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(linkText);
            // Both spans cover the whole text; the LinkMovementMethod set below is what makes the
            // ClickableSpan receive taps.
            ssb.setSpan(winnersSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.community_topic_top_winner)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            winnersLinkView.setText(ssb);
            winnersLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * BannerChecker.check decides when the topic's banner is ready, and only its onReady callback
     * opens the picker in mode 1 with the banner's action id.
     */
    private void joinTopic() throws Exception {
        BannerChecker.check(activity, 2, topic.getBanner(), new BannerChecker.BannerCallback() {
            @Override
            public void onReady() {
                showMenu(1, topic.getBanner().getActionId());
            }
        });
    }

    /**
     * Builds the list header from topic at most once: the guard skips it when topic is null, the
     * header already exists, or the list already has a header. Also hides addButton outside the
     * topic's date range and loads the banner and cover images.
     */
    private void initHeader() {
        if (topic != null && headerView == null && listView.getHeaderViewsCount() < 1) {
            LayoutInflater inflater = LayoutInflater.from(this);
            headerView = inflater.inflate(R.layout.c7, null);
            authorNameView = (TextView) headerView.findViewById(R.id.pa);
            authorLayout = (LinearLayout) headerView.findViewById(R.id.p_);
            descriptionView = (TextView) headerView.findViewById(R.id.pe);
            descriptionLayout = (LinearLayout) headerView.findViewById(R.id.n1);
            dateRangeView = (TextView) headerView.findViewById(R.id.pf);
            prizeLayout = (LinearLayout) headerView.findViewById(R.id.n3);
            prizeView = (TextView) headerView.findViewById(R.id.pd);
            rulesLayout = (LinearLayout) headerView.findViewById(R.id.mz);
            bannerImage = (ImageView) headerView.findViewById(R.id.p5);
            coverImage = (ImageView) headerView.findViewById(R.id.pc);
            winnersLinkView = (TextView) headerView.findViewById(R.id.pg);
            TextView titleView = (TextView) headerView.findViewById(R.id.p7);
            TextView daysLeftView = (TextView) headerView.findViewById(R.id.p9);
            ImageView clockIcon = (ImageView) headerView.findViewById(R.id.p8);
            detailsPanel = (LinearLayout) headerView.findViewById(R.id.pb);

            LinearLayout expandPanel = (LinearLayout) headerView.findViewById(R.id.ph);
            arrowIcon = (ImageView) headerView.findViewById(R.id.pi);
            View backButton = headerView.findViewById(R.id.p6);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Keyed per topic id: on the first visit the details panel starts open and the flag is
            // saved, and later visits start with it closed.
            if (ConfigPrefs.getBoolean("community_first_enter_topic_details" + topic.getId())) {
                detailsPanel.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.community_topic_arrow_down);
            } else {
                detailsPanel.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.community_topic_arrow_up);
                ConfigPrefs.setValue("community_first_enter_topic_details" + topic.getId(), Boolean.valueOf(true));
            }

            expandPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        detailsPanel.setVisibility(View.GONE);
                        arrowIcon.setImageResource(R.drawable.community_topic_arrow_down);
                    } else {
                        detailsPanel.setVisibility(View.VISIBLE);
                        arrowIcon.setImageResource(R.drawable.community_topic_arrow_up);
                    }
                    expanded = !expanded;
                }
            });

            // Sections hide on empty data: the description layout on description, the prize layout
            // on start time, the author layout on author, the rules layout on prize.
            if (TextUtils.isEmpty(topic.getDescription())) {
                descriptionLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(topic.getStartTime())) {
                prizeLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(topic.getAuthor())) {
                authorLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(topic.getPrize())) {
                rulesLayout.setVisibility(View.GONE);
            }

            // -1 shows the e5 text with no clock. A value above 0 and up to 3 rounds up to a
            // label, so 2.4 gives "3 day left" and 0.5 gives "1 day left". Anything else, such as
            // 0 or 7, hides both the label and the clock.
            float daysLeft = CommunityUtils.getRemainingDays(topic.getStartTime(), topic.getEndTime());
            if (daysLeft == -1) {
                daysLeftView.setText(getResources().getString(R.string.e5));
                clockIcon.setVisibility(View.GONE);
            } else if (daysLeft > 0 && daysLeft <= 3) {
                if (daysLeft > 0 && daysLeft <= 1) {
                    daysLeftView.setText("1 day left");
                } else if (daysLeft > 1 && daysLeft <= 2) {
                    daysLeftView.setText("2 day left");
                } else if (daysLeft > 2 && daysLeft <= 3) {
                    daysLeftView.setText("3 day left");
                }
            } else {
                daysLeftView.setVisibility(View.GONE);
                clockIcon.setVisibility(View.GONE);
            }
            titleView.setText(topic.getTitle());

            dateRangeView.setText(CommunityUtils.formatDateDot(topic.getStartTime()) + " - " + CommunityUtils.formatDateDot(topic.getEndTime()));
            descriptionView.setText(topic.getDescription());
            authorNameView.setText(topic.getAuthor());
            prizeView.setText(topic.getPrize());
            // addButton is hidden whenever isDateInRange is false for the topic's start and end.
            if (!CommunityUtils.isDateInRange(topic.getStartTime(), topic.getEndTime())) {
                addButton.setVisibility(View.GONE);
            }
            // The banner shows the default drawable while loading and on error; the cover is
            // loaded as a Bitmap so its size can drive the layout.
            Glide.with(activity).load(topic.getBannerUrl()).placeholder(R.drawable.filter_store_details_default).error(R.drawable.filter_store_details_default).into(bannerImage);
            Glide.with(activity).load(topic.getCoverUrl()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    int imageWidth = resource.getWidth();
                    int imageHeight = resource.getHeight();
                    // Landscape or over-wide images are scaled to the screen width
                    if (resource.getWidth() >= resource.getHeight() || resource.getWidth() >= ScreenUtils.getScreenWidth()) {
                        // Example: a 2160×1080 cover on a 1080-wide screen gives scale 2.0 and a
                        // size of 1080×540, while a 600×900 portrait cover on the same screen
                        // keeps 600×900. Twice the margin is then subtracted from both width and
                        // height.
                        float scale = Float.valueOf(resource.getWidth()) / ScreenUtils.getScreenWidth();
                        imageWidth = ScreenUtils.getScreenWidth();
                        imageHeight = (int) (imageHeight / scale);
                    }
                    int margin = (int) getResources().getDimension(R.dimen.db);
                    LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(imageWidth - margin * 2, imageHeight - margin * 2);
                    coverImage.setLayoutParams(linearLayout);
                    coverImage.setImageBitmap(resource);
                }
            });
            // Added only after it is fully set up; the guard above keeps a second header from
            // being added.
            listView.addHeaderView(headerView);
        }
    }

    /**
     * Called only from onCreate; the reply comes back tagged winnersLoadWhat.
     */
    private void loadWinners(int topicId) {
        HttpUtil.requestWinnerList(topicId, messageHandler, winnersLoadWhat);
    }

    /**
     * Always asks for currentPage + 1: 0 gives page 1 (first load or reload) and 1 gives page 2.
     */
    private void loadTopicPage(int topicId) {
        int pageNo = currentPage + 1;
        HttpUtil.requestTopicDetail(topicId, messageHandler, topicLoadWhat, pageNo);
    }

    /**
     * Pull refresh is disabled in onCreate, so this has nothing to do.
     */
    public void onRefresh() {
    }

    /**
     * Asks for the next page only while currentPage < totalPages, for example at page 2 of 3. At
     * page 3 of 3 nothing is requested and the spinner is not shown.
     */
    @Override
    public void onLoadMore() {
        if (currentPage < totalPages) {
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreProgress.start();
            loadTopicPage(topic.getId());
        }
    }

    /**
     * Hides both spinners and ends XListView's refresh and load-more states.
     */
    private void stopLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
            loadingProgress.stop();
        }
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreProgress.stop();
        }
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * currentPage has already been updated from the reply: page 1 replaces the adapter's items,
     * and any later page appends to them.
     */
    private void showTopicList(ArrayList<Post> items) {
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.stop();
        if (currentPage == 1) {
            adapter.setItems(items);
        } else {
            adapter.addItems(items);
        }
    }

    /**
     * Lets ImageGridAdapter ask this screen to close the add-photo popup; the implementation in
     * showMenu calls hideMenu.
     */
    public interface MenuCallback {
        void onMenuAction();
    }
}
