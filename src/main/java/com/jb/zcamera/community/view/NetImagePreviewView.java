/*
 * Shows a swipeable full-screen preview of community posts (photos, GIFs and videos) in a
 * ViewPager. Every constructor calls initViews, which inflates the layout and builds the adapter.
 * On the data path it then starts a background task that turns sourceItems into BitmapBeans; the
 * task's UI-thread callback installs the adapter and selects the start page. The adapter builds
 * one page per bean. A video page either plays a finished local file or shows a cover and progress
 * bar handed to DownloadProgressManager, and refreshVideo later switches the current page to
 * playback or updates its progress. Each selected page posts a CommunityEvent for the matching
 * post; reads and writes of bitmapBeans in the adapter, the task callback, setData, getData and
 * onDestroy happen under lock.
 */
package com.jb.zcamera.community.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jb.zcamera.ad.AdImageView;
import com.jb.zcamera.ad.AdmobView;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.CommunityVideoInfo;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.community.utils.DownloadProgressManager;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.BitmapImageView;
import com.jb.zcamera.image.DepthPageTransformer;
import com.jb.zcamera.image.ImageCacheManager;
import com.jb.zcamera.image.ImageLoaderInterface;
import com.jb.zcamera.image.MediaTypes;
import com.jb.zcamera.image.PhotoView;
import com.jb.zcamera.image.PictureViewActivity;
import com.jb.zcamera.image.PlainImageLoader;
import com.jb.zcamera.image.PlayImageView;
import com.jb.zcamera.image.PreViewPager;
import com.jb.zcamera.image.RotatableImageView;
import com.jb.zcamera.image.VideoImageView;
import com.jb.zcamera.image.gl.GlTextureHelper;
import com.jb.zcamera.image.gl.GlTileCache;
import com.jb.zcamera.image.gl.TiledBitmapView;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;

public class NetImagePreviewView extends RelativeLayout implements View.OnClickListener,
        ThemeAware {

    /**
     * Builds one page view per entry of the outer bitmapBeans, using the outer lock, viewPager,
     * glHelper and photoLoader; the page view itself serves as the key object ViewPager tracks.
     */
    public class PagerImageAdapter extends PagerAdapter {
        private Context context;

        /**
         * Position whose view is reloaded after a data change; -1 (the value
         * set by {@link #notifyDataSetChanged()}) reloads every view.
         */
        private int notifiedPosition;

        public PagerImageAdapter(Context context) {
            this.context = context;
            this.notifiedPosition = -1;
        }

        /**
         * instantiateItem returns the page view itself, so identity is the right match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            this.notifiedPosition = -1;
            super.notifyDataSetChanged();
        }

        /**
         * While notifiedPosition is -1 every page reports POSITION_NONE, so ViewPager destroys and
         * rebuilds them all. Otherwise only the view whose getPosition equals notifiedPosition is
         * rebuilt: with notifiedPosition 3, the view at 3 gets POSITION_NONE and the view at 2
         * gets POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            if (notifiedPosition == -1) {
                return POSITION_NONE;
            }

            // Views of none of the listed types keep POSITION_NONE here, which cannot equal a set
            // position, so they are reported unchanged.
            int currentPosition = POSITION_NONE;
            if (object instanceof VideoImageView) {
                currentPosition = ((VideoImageView) object).getPosition();

            } else if (object instanceof AdImageView) {
                currentPosition = ((AdImageView) object).getPosition();

            } else if (object instanceof BitmapImageView) {
                currentPosition = ((BitmapImageView) object).getPosition();
            } else if (object instanceof TiledBitmapView) {
                currentPosition = ((TiledBitmapView) object).getPosition();
            } else if (object instanceof AdmobView) {
                currentPosition = ((AdmobView) object).getPosition();
            } else if (object instanceof PlayImageView) {
                currentPosition = ((PlayImageView) object).getPosition();
            }

            if (currentPosition != notifiedPosition) {
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        /**
         * Playback is stopped before the view is detached, and a TiledBitmapView is recycled only
         * after removal; the container and current page are then passed to
         * glHelper.recycleInvisible.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            View view = (View) object;
            if (object instanceof PlayImageView) {
                ((PlayImageView) object).stop();

            }
            container.removeView(view);
            if (view instanceof TiledBitmapView) {
                ((TiledBitmapView) view).recycle();
            }
            glHelper.recycleInvisible(container, viewPager.getCurrentItem());
        }

        /**
         * Runs under lock so the bean list cannot be swapped by the task callback, setData or
         * onDestroy while a page is being built. The media type picks the view: a photo gets a
         * PhotoView filled by displayPhoto, an image gets a RotatableImageView filled by
         * displayImage, and a video gets the inflated video page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            synchronized (lock) {

                BitmapBean info = bitmapBeans.get(position);

                int type = info.mType;

                View detailView = null;
                RelativeLayout rl_video = null;
                if (MediaTypes.isPhoto(type)) {
                    PhotoView photoView = new PhotoView(context);
                    String path = info.mPath;
                    photoLoader.displayPhoto(path, photoView);
                    // The current page is appended last and every other page is inserted at index
                    // 0, so the visible page sits at the end of the child order.
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(photoView);
                    } else {
                        container.addView(photoView, 0);
                    }
                    detailView = photoView;

                } else if (MediaTypes.isImage(type)) {

                    String path = info.mPath;
                    RotatableImageView rivCapture = new RotatableImageView(context);
                    detailView = rivCapture;
                    photoLoader.displayImage(activity, false, path, rivCapture);
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(rivCapture);
                    } else {
                        container.addView(rivCapture, 0);
                    }

                } else if (MediaTypes.isVideo(type)) {

                    detailView = LayoutInflater.from(context).inflate(R.layout.net_preview_video_page, null);
                    View preLayout = detailView.findViewById(R.id.rl_preload_layout);
                    preLayout.setVisibility(View.GONE);
                    rl_video = (RelativeLayout) detailView.findViewById(R.id.rl_video_frame);
                    rl_video.setVisibility(View.VISIBLE);
                    // Makes the video frame fill its parent in both directions.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rl_video.setLayoutParams(params);

                    TextureVideoView tv = (TextureVideoView) detailView.findViewById(R.id.video_image_view);
                    final ImageView cover = (ImageView) detailView.findViewById(R.id.img_picture_frame);
                    CircularProgressBar progressbar = (CircularProgressBar) detailView.findViewById(R.id.video_progress);

                    // the path holds "<video id>__<cover url>"
                    String url = info.mPath;
                    // For example "v1__cover.jpg" yields videoId "v1" and imgUrl "cover.jpg";
                    // convertToBitmapBeans builds video paths in this form.
                    String[] array = url.split("__");
                    String videoId = array[0];
                    final String imgUrl = array[1];
                    // The placeholder stays until Glide delivers the bitmap, which onResourceReady
                    // then puts in its place.
                    cover.setImageResource(R.drawable.filter_store_details_default);
                    Glide.with(activity).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            cover.setImageBitmap(bitmap);
                        }

                    });
                    CommunityVideoInfo videoInfo = LoginStateManager.getInstance().getVideoInfo(videoId);
                    boolean isLoaded = false;
                    // Plays the local file only when the stored state is 2 and the file on disk
                    // has exactly the recorded total size. A 5,000,000 byte file with a total of
                    // 5,000,000 plays at once; a shorter file falls through to the cover and
                    // progress bar.
                    if (videoInfo != null && videoInfo.getState() == 2) {
                        File file = new File(videoInfo.getPath());
                        if (file.exists() && file.length() == videoInfo.getTotalSize()) {
                            isLoaded = true;

                            cover.setVisibility(View.GONE);
                            progressbar.setVisibility(View.GONE);
                            tv.setVisibility(View.VISIBLE);
                            tv.setVideoPath(videoInfo.getPath());
                            tv.start();
                        }
                    }
                    if (!isLoaded) {
                        cover.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.GONE);

                        // Seeds the bar with the progress already known for this video, so a
                        // rebuilt page does not restart at zero.
                        progressbar.setProgress(DownloadProgressManager.getInstance().getProgress(videoId));

                        tv.setTag(videoId);

                        CommunityViewHolder holder = new CommunityViewHolder();
                        holder.videoView = tv;
                        holder.progressBar = progressbar;
                        holder.videoCover = cover;
                        holder.videoLayout = rl_video;

                        // Hands the page's views to DownloadProgressManager under the video id,
                        // together with the id tag on the texture view.
                        DownloadProgressManager.getInstance().addHolder(videoId, holder);
                    }
                    // refreshVideo finds the current page through
                    // viewPager.findViewById(position), so each video page must carry its pager
                    // position as its id.
                    detailView.setId(position);

                    if (viewPager.getCurrentItem() == position) {

                        container.addView(detailView);

                    } else {

                        container.addView(detailView, 0);

                    }
                }
                return detailView;
            }

        }

        /**
         * Reports 0 before the data task delivers a list and after onDestroy clears it.
         */
        @Override
        public int getCount() {

            synchronized (lock) {
                return bitmapBeans == null ? 0 : bitmapBeans.size();
            }

        }

    }

    /**
     * Set to a new PlainImageLoader on both initViews branches and released in onDestroy.
     */
    private ImageLoaderInterface imageLoader;

    private ImageLoader photoLoader;

    private View topBar;
    private View bottomBar;

    private ImageView actionButton;

    /**
     * When true, the top bar is never hidden and hidableTopBar stays null.
     */
    private boolean keepBars;

    /**
     * Top bar that can be hidden, only set when the bars are not kept
     */
    private View hidableTopBar;

    private Animation topBarShowAnim;
    private Animation bottomBarShowAnim;
    private Animation topBarHideAnim;
    private Animation bottomBarHideAnim;

    private PreViewPager viewPager;
    private ArrayList<BitmapBean> bitmapBeans;
    private PagerImageAdapter pagerAdapter;
    private ArrayList<Post> sourceItems = new ArrayList<>();

    /**
     * Updated from the drag direction in onPageScrolled.
     */
    private boolean scrollingRight = true;

    /**
     * Guards bitmapBeans across the task callback, the adapter and the public API.
     */
    private Object lock = new Object();

    /**
     * MSG_HIDE_CONTROLS is handled below; MSG_SET_PATH messages carry the title string built in
     * setData.
     */
    private final int MSG_HIDE_CONTROLS = 291;
    private final int MSG_SET_PATH = 837;
    /**
     * Choose which bar updateAnimations prepares.
     */
    private final int TYPE_TOP = 1;
    private final int TYPE_BOTTOM = 2;
    private final int TYPE_OTHER = 3;
    /**
     * Bound to the main looper, so handling runs on the UI thread whatever thread sends the
     * message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_HIDE_CONTROLS) {

                // keepBars is tested first so that hidableTopBar, null when bars are kept, is not
                // read.
                if (!keepBars && hidableTopBar.getVisibility() == View.VISIBLE) {
                    updateAnimations(TYPE_TOP, false);

                    // The top bar becomes GONE before its hide animation starts, while the bottom
                    // bar below is animated first and then hidden.
                    hidableTopBar.setVisibility(View.GONE);

                    hidableTopBar.startAnimation(topBarHideAnim);
                }

                if (bottomBar.getVisibility() == View.VISIBLE) {

                    updateAnimations(TYPE_BOTTOM, false);

                    bottomBar.startAnimation(bottomBarHideAnim);
                    bottomBar.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    };

    private ProgressDialog progressDialog;

    private GlTextureHelper glHelper;
    private GlTileCache glCache;

    /**
     * Used to load animations, for Glide requests, for theme colours and to finish the screen in
     * setData.
     */
    private CustomThemeActivity activity;

    /**
     * needReverseCamera is passed as initViews' gettingData flag; false leaves paging disabled
     * until setData enables it.
     */
    public NetImagePreviewView(PictureViewActivity activity, boolean needReverseCamera,
            boolean keepBars, boolean keepRotation, boolean keepScaleType) {
        super(activity);
        this.activity = activity;
        this.keepBars = keepBars;
        initViews(needReverseCamera, 0, false, false);
    }

    public NetImagePreviewView(CustomThemeActivity activity, boolean keepBars, int chooseType) {
        super(activity);
        this.activity = activity;
        this.keepBars = keepBars;
        initViews(true, chooseType, false, false);
    }

    /**
     * Only this constructor supplies posts; the others keep the empty list, so the data task
     * returns an empty list and no adapter is installed.
     */
    public NetImagePreviewView(CustomThemeActivity activity, boolean keepBars, int chooseType, ArrayList<Post> sourceItems) {
        super(activity);
        this.activity = activity;
        this.keepBars = keepBars;
        this.sourceItems = sourceItems;
        initViews(true, chooseType, false, false);
    }

    /**
     * showData is stored as keepBars.
     */
    public NetImagePreviewView(CustomThemeActivity activity, boolean showData, int chooseType,
            boolean keepRotation, boolean keepScaleType) {
        super(activity);
        this.activity = activity;
        this.keepBars = showData;

        initViews(true, chooseType, false, false);
    }

    /**
     * The layout must be inflated before the findViewById calls. The adapter and glCache are
     * created before the data task starts, and the task's result is applied later on the UI
     * thread.
     */
    private void initViews(boolean gettingData, int chooseType, boolean keepRotation, boolean keepScaleType) {
        photoLoader = ImageLoader.getInstance();

        glHelper = new GlTextureHelper(activity);

        LayoutInflater.from(getContext()).inflate(R.layout.net_image_preview, this, true);

        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        actionButton = (ImageView) findViewById(R.id.action_button);

        updateAnimations(TYPE_OTHER, true);
        updateAnimations(TYPE_OTHER, false);

        viewPager = (PreViewPager) findViewById(R.id.preview_pager);

        viewPager.setPageTransformer(true, new DepthPageTransformer());

        pagerAdapter = new PagerImageAdapter(getContext());

        glCache = new GlTileCache();

        // chooseType is passed on as the start position, which the data task's callback uses as
        // the page to select.
        if (gettingData) {

            gettingData(chooseType, true);

        } else {

            imageLoader = new PlainImageLoader();

            viewPager.setPagingEnabled(false);
        }

        if (!keepBars) {
            hidableTopBar = (View) findViewById(R.id.top_bar);
        }

        setupPageListener();

        doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
    }

    /**
     * doInBackground converts sourceItems and ignores its parameters. onPostExecute runs on the UI
     * thread under lock: it dismisses any showing dialog, stores the list, installs the adapter,
     * jumps to position and posts the event for that page directly. A null or empty result stores
     * the list but installs no adapter.
     */
    public AsyncTask<String, Integer, ArrayList<BitmapBean>> getGettingDataTask(final int position,
            final boolean keepScaleType) {
        return new AsyncTask<String, Integer, ArrayList<BitmapBean>>() {

            @Override
            protected ArrayList<BitmapBean> doInBackground(String... params) {

                return convertToBitmapBeans();
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> result) {
                synchronized (lock) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    bitmapBeans = result;

                    if (bitmapBeans != null && bitmapBeans.size() != 0) {

                        int currentPosition = position;

                        if (viewPager != null) {

                            viewPager.setAdapter(pagerAdapter);

                            viewPager.setCurrentItem(currentPosition);
                        }

                        notifyItemSelected(currentPosition);
                    }

                }

            }

        };
    }

    /**
     * Yields one bean per video, photo, multi-photo or GIF post and skips other post types. Size
     * and rotation are zeroed and the date is set to now. Video beans get the "videoId__url" path
     * that instantiateItem and refreshVideo split.
     */
    private ArrayList<BitmapBean> convertToBitmapBeans() {
        ArrayList<BitmapBean> bitmaps = new ArrayList<>();

        for (Post s : sourceItems) {

            BitmapBean bean = new BitmapBean();

            bean.mWidth = 0;
            bean.mHeight = 0;
            bean.mDate = System.currentTimeMillis();
            bean.mDegree = 0;

            // Each post of the four media types gets one page, so bean index and post index line
            // up, as postItemEvent and getCurrentUrl assume.
            if (s.getType() == Post.TYPE_VIDEO) {

                bean.mType = 4;
                bean.mPath = s.getVideoId() + "__" + s.getUrl();
                bitmaps.add(bean);

            } else if (s.getType() == Post.TYPE_PHOTO || s.getType() == Post.TYPE_MULTI_PHOTO) {

                bean.mType = 1;
                bean.mPath = s.getUrl();
                bitmaps.add(bean);

            } else if (s.getType() == Post.TYPE_GIF) {
                bean.mType = 3;
                bean.mPath = s.getUrl();
                bitmaps.add(bean);
            }

        }

        return bitmaps;
    }

    /**
     * Page selection posts the item event, and scroll callbacks record the drag direction.
     */
    private void setupPageListener() {

        actionButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean dragging = false;
            int lastOffset = 0;

            @Override
            public void onPageSelected(int position) {

                notifyItemSelected(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets are compared only while dragging, but lastOffset is updated every frame
                // so the settle frames after release do not count. For example, 120 px followed by
                // 80 px sets scrollingRight to false.
                if (dragging) {
                    if (lastOffset > positionOffsetPixels) {
                        scrollingRight = false;
                    } else if (lastOffset < positionOffsetPixels) {
                        scrollingRight = true;
                    }
                }
                lastOffset = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else {
                    dragging = false;
                }
            }
        });

        // Starts on the first page without animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_button) {
        }
    }

    /**
     * Restarts only the PlayImageView at the current item; the neighbouring pages stay stopped.
     */
    public void onStart() {
        int c = viewPager.getChildCount();
        View v;
        for (int i = 0; i < c; i++) {
            v = viewPager.getChildAt(i);
            if (v instanceof PlayImageView) {
                PlayImageView plv = (PlayImageView) v;
                if (plv.getPosition() == viewPager.getCurrentItem()) {
                    plv.start();
                }
            }
        }
    }

    /**
     * Stops every attached PlayImageView, the current one included.
     */
    public void onStop() {
        int c = viewPager.getChildCount();
        View v;
        for (int i = 0; i < c; i++) {
            v = viewPager.getChildAt(i);
            if (v instanceof PlayImageView) {
                PlayImageView plv = (PlayImageView) v;
                plv.stop();
            }
        }
    }

    /**
     * Under lock the tiles are recycled while the pages are still attached, then the adapter is
     * removed and the list cleared so getCount returns 0. imageLoader is assigned on both
     * initViews branches, so release has an object to act on.
     */
    public void onDestroy() {
        ImageCacheManager.getInstance().setListener(null);

        synchronized (lock) {
            if (viewPager != null) {
                recycleTiles();
                viewPager.setAdapter(null);
            }
            if (bitmapBeans != null) {
                bitmapBeans.clear();
                bitmapBeans = null;
            }
        }
        imageLoader.release();
        glCache.clear();
    }

    /**
     * Recycles the image inside each attached TiledBitmapView, whereas destroyItem recycles the
     * TiledBitmapView itself.
     */
    private void recycleTiles() {
        int c = viewPager.getChildCount();
        View v;
        for (int i = 0; i < c; i++) {
            v = viewPager.getChildAt(i);
            if (v != null && v instanceof TiledBitmapView) {
                TiledBitmapView tiledView = (TiledBitmapView) v;
                tiledView.getImageView().recycle();
            }
        }
    }

    /**
     * Top-bar animations are loaded once, cached, and only when bars are not kept. Bottom-bar
     * animations are reloaded on each call. All durations are forced to 200 ms whatever the
     * resource sets.
     */
    @SuppressWarnings("ResourceType")
    private void updateAnimations(int type, boolean show) {
        if (type == TYPE_TOP) {

            if (!keepBars) {
                if (show) {
                    if (topBarShowAnim == null) {
                        topBarShowAnim = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_in_top);
                        topBarShowAnim.setDuration(200);
                    }
                } else {
                    if (topBarHideAnim == null) {
                        topBarHideAnim = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_out_top);
                        topBarHideAnim.setDuration(200);
                    }
                }
            }
        } else if (type == TYPE_BOTTOM) {

            if (show) {
                bottomBarShowAnim = AnimationUtils.loadAnimation(activity,
                        R.anim.slide_in_bottom);
                bottomBarShowAnim.setDuration(200);
            } else {
                bottomBarHideAnim = AnimationUtils.loadAnimation(activity,
                        R.anim.slide_out_bottom);
                bottomBarHideAnim.setDuration(200);
            }

        }
    }

    private void notifyItemSelected(int position) {
        postItemEvent(position);
    }

    /**
     * Reads the post at the pager index, so this relies on bean and post indices lining up; the
     * event goes to the default EventBus.
     */
    private void postItemEvent(int position) {
        Post post = sourceItems.get(position);
        CommunityEvent event = new CommunityEvent();
        event.setType(2004);
        event.setPost(post);
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    /***********************************************/
    /********************** API ********************/
    /***********************************************/

    public ArrayList<BitmapBean> getData() {
        synchronized (lock) {
            if (bitmapBeans != null) {
                int size = bitmapBeans.size();
                ArrayList<BitmapBean> data = new ArrayList<BitmapBean>(size);
                for (int i = 0; i < size; i++) {
                    BitmapBean img = bitmapBeans.get(i);
                    data.add(img);
                }
                return data;
            }
            return null;
        }
    }

    public int getPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * A null or empty list finishes the activity. Otherwise paging is enabled, the adapter
     * installed and page 0 shown. The title is the last path segment: "/a/b/c.jpg" gives "c.jpg",
     * and a path with no separator is used whole. A null first bean or path also finishes the
     * activity.
     */
    public void setData(ArrayList<BitmapBean> result) {
        synchronized (lock) {

            bitmapBeans = result;

            if (bitmapBeans == null || bitmapBeans.size() == 0) {
                activity.finish();

            } else {
                viewPager.setPagingEnabled(true);
                viewPager.setAdapter(pagerAdapter);

                int maxPosition = 0;
                viewPager.setCurrentItem(maxPosition);

                BitmapBean bitmapBean = bitmapBeans.get(maxPosition);

                if (bitmapBean != null && bitmapBean.mPath != null) {
                    String title;

                    int index = bitmapBean.mPath.lastIndexOf(File.separator);
                    if (index == -1) {
                        title = bitmapBean.mPath;
                    } else {

                        title = bitmapBean.mPath.substring(index + 1,
                                bitmapBean.mPath.length());
                    }

                    Message message = Message.obtain(handler,
                            MSG_SET_PATH, title);

                    handler.sendMessage(message);

                } else {
                    activity.finish();
                }

            }

        }
    }

    /**
     * Replaces imageLoader with a new PlainImageLoader and runs the data task on
     * AsyncTask.EXECUTOR, passing the storage path as its parameter.
     */
    public void gettingData(final int position, final boolean keepScaleType) {

        imageLoader = new PlainImageLoader();

        String path = CameraFeatures.getStoragePath();
        getGettingDataTask(position, keepScaleType).executeOnExecutor(AsyncTask.EXECUTOR, path);

    }

    /**
     * Both bars take the primary colour.
     */
    @Override
    public void doColorUIChange(int primaryColor, int accentColor) {
        if (topBar != null) {
            topBar.setBackgroundColor(primaryColor);
        }

        if (bottomBar != null) {
            bottomBar.setBackgroundColor(primaryColor);
        }
    }

    public void doThemeChanged(int primaryColor, int accentColor) {

    }

    /**
     * notifyDataSetChanged resets notifiedPosition to -1, so every page is rebuilt.
     */
    public void refresh() {

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on bean and post indices lining up. For a video this returns the local file path from
     * the stored video info, or "" when no info exists; for other posts it returns the post URL.
     */
    public String getCurrentUrl() {
        int position = viewPager.getCurrentItem();
        Post post = sourceItems.get(position);
        String url = "";
        if (post.getType() == Post.TYPE_VIDEO) {
            CommunityVideoInfo cvi = LoginStateManager.getInstance().getVideoInfo(post.getVideoId());
            if (cvi != null) {
                url = cvi.getPath();
            }
        } else {
            url = post.getUrl();
        }

        return url;
    }

    /**
     * Finds the current page by the id that instantiateItem set to its position, and acts only
     * when that page's video id matches the update.
     */
    public void refreshVideo(CommunityVideoInfo videoInfo) {
        if (videoInfo != null) {
            int position = viewPager.getCurrentItem();

            View detailView = viewPager.findViewById(position);

            if (DebugLog.isEnabled()) {
                DebugLog.log("NetImagePreviewView", position + " __ " + detailView + " , " + viewPager.findViewById(position));
            }

            String localVideoId = bitmapBeans.get(position).mPath.split("__")[0];

            if (localVideoId.equals(videoInfo.getVideoId())) {
                // The positive total-size check keeps the progress division below from dividing by
                // zero.
                if (videoInfo.getTotalSize() > 0) {
                    // State 2 hides the cover and bar and plays the file, matching the check in
                    // instantiateItem.
                    if (videoInfo.getState() == 2) {

                        TextureVideoView tv = (TextureVideoView) detailView.findViewById(R.id.video_image_view);
                        ImageView cover = (ImageView) detailView.findViewById(R.id.img_picture_frame);

                        CircularProgressBar progressbar = (CircularProgressBar) detailView.findViewById(R.id.video_progress);

                        if (cover != null) {
                            cover.setVisibility(GONE);
                        }

                        if (progressbar != null) {
                            progressbar.setVisibility(GONE);
                        }
                        tv.setVisibility(VISIBLE);

                        tv.setVideoPath(videoInfo.getPath());
                        tv.start();

                    } else {

                        CircularProgressBar progressbar = (CircularProgressBar) detailView.findViewById(R.id.video_progress);

                        // The 100L makes the product a long, so large byte counts do not overflow
                        // int; for example, 3,000,000 of 12,000,000 bytes gives 25.
                        int progress = (int) (100L * videoInfo.getDownloadedSize() / videoInfo.getTotalSize());

                        progressbar.setProgress(progress);
                    }

                }
            }
        }
    }
}
