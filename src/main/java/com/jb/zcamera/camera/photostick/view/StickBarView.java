/*
 * Shows a horizontal list of sticker packages and, in a paged panel inflated on demand, the
 * stickers of the selected package. A tap on a free sticker adds it to the canvas edit view; a
 * paid one opens a confirmation dialog that leads to purchase and subscription dialogs. Package
 * names and entries come from the PhotoStickManager singleton, and asyServerData merges cached
 * server sticker data into them before the pages are built. pageItems holds one entry per pager
 * page and packagePages maps each package to its start page and page count, so a pager position
 * converts to a package plus a page inside it. The host must call setCanvasEditEmojiView and
 * setContentView before init, and destory to undo the listener registrations made in the
 * constructor.
 */
package com.jb.zcamera.camera.photostick.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.camera.fragment.CameraFragment;
import com.jb.zcamera.camera.photostick.CloseStickerBarListener;
import com.jb.zcamera.camera.photostick.PhotoStickAdapter;
import com.jb.zcamera.camera.photostick.PhotoStickManager;
import com.jb.zcamera.camera.photostick.model.PhotoSticker;
import com.jb.zcamera.camera.photostick.model.PhotoStickerSource;
import com.jb.zcamera.camera.photostick.util.PhotoStickerConfig;
import com.jb.zcamera.camera.photostick.util.PhotoStickerParser;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.ExtraPayManager;
import com.jb.zcamera.filterstore.sticker.LocalStickerBean;
import com.jb.zcamera.image.compose.ComposeListener;
import com.jb.zcamera.image.emoji.EmojiItem;
import com.jb.zcamera.image.emoji.adapter.EmojiPagerAdapter;
import com.jb.zcamera.image.emoji.source.EmojiData;
import com.jb.zcamera.image.emoji.source.ResourceEmojiSource;
import com.jb.zcamera.image.emoji.bean.EmojiDownloadInfo;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.jb.zcamera.image.emoji.bean.EmojiPackageTab;
import com.jb.zcamera.image.emoji.util.EmojiPackageScanner;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class StickBarView extends LinearLayout implements ThemeAware {
    private CameraFragment cameraFragment;
    private AlertDialog confirmPayDialog; // 付款确认框
    private PurchaseDialog purchaseHelper; // 付款帮助调起类
    private SVipDialog svipDialog;
    private MainActivity mainActivity;

    /**
     * Keyed by package name, each tab holding the package's first global pager page and its page
     * count; getPageItems fills it, and insertion order decides the fallback package in
     * setupEmojiPanel.
     */
    private LinkedHashMap<String, EmojiPackageTab> packagePages; // 需要显示的Emoji图片页面
    /**
     * Set once onFinishInflate has run; refreshEmoji refreshes the recent page only after that.
     */
    private boolean inflated = false; // 标记是否已经加载过该控件
    private String selectedPackageName; // 当前选择的背包组名

    // view
    private View contentView; // 大的homeContent
    private LinearLayout operationLayout; // 底下表情包的编辑放大缩小等控制布局
    private PhotoStickerCanvasEditEmojiView canvasEditView; // 画布中的表情绘制编辑布局
    private HorizontalListView stickerListView; // 中间表情包列表控件
    private PhotoStickAdapter buttonAdapter; // 中间表情包列表控件的Adapter
    private ImageView stickerStoreButton;

    // 进入后对应表情包中的图片
    private View emojiPanel; // 表情总布局文件
    private ViewPager emojiPager; // 表情分页控件
    private EmojiPagerAdapter emojiPagerAdapter; // 表情列表适配器
    private LinearLayout indicatorLayout; // 表情分页的按钮图标布局
    private Animation showAnimation; // 显示动画
    private Animation hideAnimation; // 结束动画


    private boolean emojiNeedSave; // 表情包是否需要保存
    /**
     * One entry per ViewPager page, indexed by pager position; an entry's package name is the key
     * into packagePages.
     */
    private ArrayList<EmojiDownloadInfo> pageItems; // 页面项目集合

    /**
     * Stays -1 until the first onPageSelected; scrollToPage reads a negative value as "no previous
     * page".
     */
    private int currentPageIndex = -1; // 当前页面
    /**
     * Set when checkEmojiData runs while this view is hidden, so the next setVisibility(VISIBLE)
     * repeats the refresh.
     */
    private boolean emojiDataStale = false;
    /**
     * Counts outstanding showWaitingDialog calls; the dialog closes only when dismissWaitingDailog
     * brings it back to zero. For example, two shows and one dismiss leave 1 and the dialog stays
     * up; the second dismiss reaches 0 and closes it.
     */
    private AtomicInteger waitingDialogCount = new AtomicInteger(0);
    private ProgressDialog waitingDialog;

    // 监听
    private ExtraPayManager.InstallListener downloadListener = new ExtraPayManager.InstallListener() { // 下载下来之后
        // 更新相应表情为免费
        @Override
        public void onPurchaseResult(boolean installed, StoreItem item) {
            if (installed && item != null) {
                EmojiData data = PhotoStickManager.getInstance().getEmojiEntry(item.getPackageName());
                if (data != null) {
                    data.setDownloaded(true); // 下载成功更新表情为免费表情包
                }
            }
        }
    };
    /**
     * Registered in the constructor; on success it marks both the bean and the manager entry found
     * by the bean's id as downloaded. Failures change nothing.
     */
    private PurchaseDialog.ResultListener paymentListener = new PurchaseDialog.ResultListener() { // 付款结束或者下载结束

        @Override
        public void onSuccess(Object tag) {
            // The flag update is posted to the activity's UI thread, where the sticker taps that
            // read it also run.
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 刷新界面
                    if (tag != null && tag instanceof LocalStickerBean) {
                        LocalStickerBean data = (LocalStickerBean) tag;
                        data.setDownloaded(true); // 将其标为已下载状态
                        EmojiData dataEntry = PhotoStickManager.getInstance().getEmojiEntry(data.getId());
                        if (dataEntry != null) {
                            dataEntry.setDownloaded(true);
                        }
                    }
                }
            });
        }
        @Override
        public void onFailure(Object tag) {
        }
    };

    /**
     * Set as the select listener of the PurchaseDialog built in showConfirmPayDialog.
     */
    private PurchaseDialog.OptionListener purchaseCallback = new PurchaseDialog.OptionListener() { // 升级为vip结束或者编辑结束

        @Override
        public void onOptionSelected(int option, Object tag) {
            // Option 0 opens the subscription dialog. Option 1 buys the pack alone, but only when
            // the tag is a LocalStickerBean.
            if (option == 0) {
                if (svipDialog == null) {
                    svipDialog = new SVipDialog(mainActivity);
                }
                svipDialog.showSubscription(14);
            } else if (option == 1) {
                // Option 1 does nothing unless the tag is a LocalStickerBean.
                if (tag instanceof LocalStickerBean) {
                    // Created lazily on the first single-pack purchase; onActivityResult forwards
                    // results to it and destory releases it.
                    if (stickerEditor == null) {
                        stickerEditor = new ExtraPayManager(mainActivity);
                    }
                    LocalStickerBean stickerData = (LocalStickerBean) tag;
                    stickerEditor.purchase(stickerData);
                    ProStatistics.logEvent("custom_edit_cli_b_sticker");
                }
            }
        }
    };

    private ExtraPayManager stickerEditor; // 表情编辑

    public String getmCurrentselectPackageName() {
        return selectedPackageName;
    }

    public PhotoStickAdapter getButtonAdapter() {
        return buttonAdapter;
    }

    /**
     * The context is cast to MainActivity, so any other Context throws ClassCastException here.
     * Both listeners are added to static registries and stay there until destory removes them.
     */
    public StickBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainActivity = (MainActivity) context;
        packagePages = new LinkedHashMap<String,EmojiPackageTab>();
        ExtraPayManager.addInstallListener(downloadListener);
        PurchaseDialog.addResultListener(paymentListener);
    }

    public StickBarView(Context context) {
        this(context,null);
    }

    @Override
    protected void onFinishInflate() {
        // Child views only exist once inflation ends, so the lookups happen here rather than in
        // the constructor.
        super.onFinishInflate();
        inflated = true;
        operationLayout = (LinearLayout) findViewById(R.id.yy);
        stickerListView = (HorizontalListView) findViewById(R.id.yz);
        stickerStoreButton = (ImageView) findViewById(R.id.z0);
    }

    /**
     * Requires onFinishInflate to have found the store button and setCanvasEditEmojiView to have
     * run, since both are used without null checks; setupStickers also needs setContentView for
     * the panel stub.
     */
    public void init(){
        emojiNeedSave = false;
        stickerStoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreNavigator.openStore(mainActivity, 1006, 2, false);
                ProStatistics.logEventWithParams("click_fstore", "-1", 7);
                ProStatistics.logEvent("custom_click_camera_fstore");
            }
        });
        ComposeListener tempListener = new ComposeListener() {

            @Override
            public void onPinchBegin(float scale) {
            }

            @Override
            public void onPinchChange(float scale) {
            }

            @Override
            public void onPinchEnd(float scale) {
                // The end of a pinch hides the sticker panel with animation and clears the list
                // selection without scrolling the list back.
                setEmojiPanelVisible(false, true);
                restore(false);
            }

            @Override
            public void onGestureIdle() {
            }

            @Override
            public void onEditStateChanged(boolean needSave) {
                // Stored so the host can read the canvas's save state through getEmojiIsNeedSave.
                emojiNeedSave = needSave;
            }
        };

        CloseStickerBarListener closeListener = new CloseStickerBarListener() {
            @Override
            public void onCloseRequested() {
                // Closes only when a fragment was set and its sticker panel is currently shown.
                if (cameraFragment != null && cameraFragment.isStickerPanelShown()) {
                    cameraFragment.setStickerPanelVisible(false);
                }
            }
        };

        canvasEditView.setListener(tempListener);
        canvasEditView.setCloseStickerBarListener(closeListener);
        setupStickers();
    }

    /**
     * 1.首先从已经安装的贴图中加载
     * 2.从服务器中下载
     */
    private void setupStickers() {
        // When emoji loading has not finished, only the waiting dialog is shown; its dismiss
        // listener later runs the same setup, minus the server request.
        if (mainActivity.getLoadEmojiFinish()) {
            //加载的表情包信息
            if(PhotoStickerConfig.needRequest()){
                PhotoStickerConfig.request(mStickerhandler);
            }else{
                asyServerData();
            }
            buttonAdapter = new PhotoStickAdapter(mainActivity, PhotoStickManager.getInstance().getPackageList());
            stickerListView.setAdapter(buttonAdapter);
            stickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only PhotoEmojiCheckableItem rows react; the row's package name becomes the
                    // selection and its pages open without syncing the list (init false).
                    if (view instanceof PhotoEmojiCheckableItem) { // 左上角单个表情包布局
                        PhotoEmojiCheckableItem emojiItem = (PhotoEmojiCheckableItem) view;
                        buttonAdapter.selectView(view, position);
                        stickerListView.setSelection(position);
                        // Inflating the panel first makes sure emojiPager and packagePages exist
                        // before dealSelectEmojiTab reads them.
                        getEmojiPanel(); // 获得整个表情布局
                        selectedPackageName = emojiItem.getPackageName();
                        dealSelectEmojiTab(selectedPackageName, false); // 展示相关packageName表情包
                    }
                }
            });
            // Inflation runs setupEmojiPanel, which fills pageItems and packagePages; the lookups
            // below depend on that.
            getEmojiPanel();
            if (PhotoStickManager.getInstance().getPackageList().size() !=0){
                // A pending jump request is cleared before use so it happens once; a package
                // missing from packagePages falls back to the first package in the list.
                if(mainActivity.needGoToPkg()){/**及时更新表情后，需要跳转到在线素材表情*/
                    mainActivity.setNeedGoToPkgFalse();
                    String pkgName = mainActivity.getStickerPkgName();
                    if(packagePages.get(pkgName) != null){
                        dealSelectEmojiTab(pkgName, true);
                    }else{
                        //json以外的表情包备用
                        dealSelectEmojiTab(PhotoStickManager.getInstance().getPackageList().get(0), true);
                    }
                }else{
                    // With no jump requested, the first package in the list opens by default.
                    dealSelectEmojiTab(PhotoStickManager.getInstance().getPackageList().get(0), true); //默认加载第一次刷新表情
                }
            }
            // Theme is applied after the adapter exists, as both theme methods skip a null
            // adapter.
            doThemeChanged(mainActivity.getPrimaryColor(), mainActivity.getEmphasisColor());
            if (mainActivity.isDefaultTheme()) {
                doColorUIChange(mainActivity.getPrimaryColor(), mainActivity.getEmphasisColor());
            }
        } else {
            showWaitingDialog();
        }
    }

    /**
     * Merges the cached server response into the manager's package list and emoji map; an empty
     * string skips everything. For example, list [a, http-x] with stickers {id http-y, entrance a}
     * and {id http-z} becomes [a] after the removal step, then http-y is skipped because its
     * entrance a is present, and http-z is added.
     */
    public void asyServerData(){
        String response = PhotoStickerConfig.getString("photosticker_req_data");
        if(!response.equals("")){
            try {
                // Parsing runs before any change, so a JSONException leaves the list and map as
                // they were.
                ArrayList<PhotoSticker> stickers = PhotoStickerParser.parse(response);
                HashMap<String, EmojiData> emojiMap = PhotoStickManager.getInstance().getEmojiMap();
                // Old server entries are removed only when the new response has at least one
                // sticker, so an empty result keeps the previous ones.
                if(stickers.size() > 0){
                    ArrayList<String> pkgNameList = PhotoStickManager.getInstance().getPackageList();
                    // Names starting with "http" are gathered first and removed afterwards,
                    // because removing from pkgNameList while the for-each loop walks it would
                    // throw ConcurrentModificationException.
                    ArrayList<String> tmp = new ArrayList<>();
                    for(String name :pkgNameList){
                        if(name.startsWith("http")){
                            tmp.add(name);
                        }
                    }
                    for(String name : tmp){
                        pkgNameList.remove(name);
                        emojiMap.remove(name);
                    }

                    for(PhotoSticker sticker:stickers){
                        String pkgName = sticker.getId();
                        String alias = sticker.getEntrance();
                        // A sticker is skipped if either its id or its entrance name is already
                        // listed, so a package present under either name is never added twice.
                        if(!pkgNameList.contains(pkgName)  && !pkgNameList.contains(alias)){
                            pkgNameList.add(sticker.getId());
                            emojiMap.put(sticker.getId(), new PhotoStickerSource(sticker.getId(),sticker));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Refreshes immediately only while visible; otherwise it just marks the data stale. The
     * visible path expects buttonAdapter to exist already.
     */
    public void checkEmojiData(){
        if(this.getVisibility() == View.VISIBLE){
            emojiDataStale = false;
            if (mainActivity.getLoadEmojiFinish()) {
                buttonAdapter.notifyDataSetChanged();
                refreshEmoji();
            } else {
                showWaitingDialog();
            }
        }else{
            emojiDataStale = true;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first so checkEmojiData sees VISIBLE through getVisibility; otherwise it
        // would mark the data stale again instead of refreshing.
        super.setVisibility(visibility);
        if(visibility == VISIBLE && emojiDataStale){
            checkEmojiData();
        }
    }

    /**
     * The first call builds a non-cancelable spinner dialog with a custom layout and a dismiss
     * listener; later calls reuse and re-show it. Every call increments waitingDialogCount.
     */
    public void showWaitingDialog() {
        try {
            if (waitingDialog == null) {
                waitingDialogCount.incrementAndGet();
                LayoutInflater mLayoutInflater = mainActivity.getLayoutInflater();
                View inflate = mLayoutInflater.inflate(R.layout.h3, null, false);
                waitingDialog = new ProgressDialog(mainActivity, 1);
                waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitingDialog.setCancelable(false);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                // setContentView comes after show so the custom layout replaces the content the
                // dialog sets up when it is first shown.
                waitingDialog.show();
                waitingDialog.setContentView(inflate, params);
                // When the dialog closes, setup resumes, but only if emoji loading has finished by
                // then; otherwise nothing happens.
                waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mainActivity.getLoadEmojiFinish()) {
                            // No adapter yet means setupStickers stopped at the waiting dialog, so
                            // the same list, panel, default selection and theme setup runs here,
                            // without a server request.
                            if (buttonAdapter == null) { // 为空
                                buttonAdapter = new PhotoStickAdapter(mainActivity, PhotoStickManager.getInstance().getPackageList());
                                stickerListView.setAdapter(buttonAdapter); // 当前被选中的表情，初始化为空
                                stickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (view instanceof PhotoEmojiCheckableItem) {
                                            PhotoEmojiCheckableItem emojiItem = (PhotoEmojiCheckableItem) view;
                                            buttonAdapter.selectView(view, position);
                                            stickerListView.setSelection(position);
                                            getEmojiPanel(); // 获得整个表情布局
                                            selectedPackageName = emojiItem.getPackageName();
                                            dealSelectEmojiTab(selectedPackageName, false); // 展示相关packageName表情包
                                        }
                                    }
                                });
                                getEmojiPanel();
                                if (PhotoStickManager.getInstance().getPackageList().size() !=0){
                                    if(mainActivity.needGoToPkg()){/**及时更新表情后，需要跳转到在线素材表情*/
                                        mainActivity.setNeedGoToPkgFalse();
                                        String pkgName = mainActivity.getStickerPkgName();
                                        if(packagePages.get(pkgName) != null){
                                            dealSelectEmojiTab(pkgName, true);
                                        }else{
                                            //json以外的表情包备用
                                            dealSelectEmojiTab(PhotoStickManager.getInstance().getPackageList().get(0), true);
                                        }
                                    }else{
                                        dealSelectEmojiTab(PhotoStickManager.getInstance().getPackageList().get(0), true); //默认加载第一次刷新表情
                                    }
                                }
                                doThemeChanged(mainActivity.getPrimaryColor(), mainActivity.getEmphasisColor());
                                if (mainActivity.isDefaultTheme()) {
                                    doColorUIChange(mainActivity.getPrimaryColor(), mainActivity.getEmphasisColor());
                                }
                            } else {
                                // An existing adapter only needs new data; unlike the first-time
                                // path, no default package is selected unless a jump is pending.
                                buttonAdapter.notifyDataSetChanged();
                                refreshEmoji();
                                if (PhotoStickManager.getInstance().getPackageList().size() !=0){
                                    if(mainActivity.needGoToPkg()){/**及时更新表情后，需要跳转到在线素材表情*/
                                        mainActivity.setNeedGoToPkgFalse();
                                        String pkgName = mainActivity.getStickerPkgName();
                                        if(packagePages.get(pkgName) != null){
                                            dealSelectEmojiTab(pkgName, true);
                                        }else{
                                            //json以外的表情包备用
                                            dealSelectEmojiTab(PhotoStickManager.getInstance().getPackageList().get(0), true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                // Reusing the dialog still counts the call, so each show needs a matching
                // dismissWaitingDailog.
                waitingDialogCount.incrementAndGet();
                waitingDialog.show();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Decrements only while the dialog is showing, and dismisses it when the count reaches zero.
     */
    public void dismissWaitingDailog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            if (waitingDialogCount.decrementAndGet() == 0) {
                waitingDialog.dismiss();
            }
        }
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds this
     * view.
     */
    public Handler mStickerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.what;
            switch (status){
                // Status 200 and 404 both merge the cached response and refresh the list and
                // pages; other codes are ignored, as is any message that arrives before emoji
                // loading finishes.
                case 200:
                case 404:
                    if (mainActivity.getLoadEmojiFinish()) {
                        asyServerData();
                        buttonAdapter.notifyDataSetChanged();
                        refreshEmoji();
                    }
                    break;
            }
        }
    };

    /**
     * 获得贴纸视图
     */
    public View getEmojiPanel() {
        // The ViewStub inside contentView can be inflated only once, so the inflated panel is
        // cached and setupEmojiPanel runs on first creation only; setContentView must have been
        // called before this.
        if (emojiPanel == null) {
            ViewStub mViewStub = (ViewStub) contentView
                    .findViewById(R.id.yx);
            emojiPanel = mViewStub.inflate();
            setupEmojiPanel(emojiPanel);
        }
        return emojiPanel;
    }

    /**
     * 设置贴纸视图布局 路径，图片控件
     *
     * @param panel
     */
    private void setupEmojiPanel(View panel) {
        // A null pager means first setup and builds the pager, indicator and adapter; otherwise
        // pages are rebuilt, keeping the package and inner page the user was on.
        if (emojiPager == null) {
            emojiPager = (ViewPager) panel.findViewById(R.id.tz);
            indicatorLayout = (LinearLayout) panel.findViewById(R.id.a0d);
            // Returning true consumes every touch on the indicator row, so touches there go no
            // further.
            indicatorLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // scrollToPage runs before currentPageIndex is updated, so it can compare the
                    // previous page with the new one.
                    scrollToPage(position);
                    currentPageIndex = position;
                }

            });
            AdapterView.OnItemClickListener emojiOtemClickListener = new AdapterView.OnItemClickListener() { // 单个表情的点击

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    // Free packages add the sticker to the canvas; a non-free package is kept in
                    // pendingEmoji and the pay confirmation opens.
                    if (view instanceof EmojiItem) {
                        EmojiItem emojiItem = (EmojiItem) view;
                        EmojiItemData itemData = emojiItem.getItemData();
                        EmojiData data = PhotoStickManager.getInstance().getEmojiEntry(itemData.getPackageName());
                        if(data.isFree()){
                            canvasEditView.addEmoji(itemData);
                            // Pager page 0 is treated as the recent page, so taps made there do
                            // not reorder it.
                            boolean isRecent = (emojiPager.getCurrentItem() == 0);
                            // Only items with flag 1 or 2, tapped outside page 0, are passed to
                            // moveToFront on page 0's items, and page 0 is refreshed when that
                            // call returns true.
                            if (!isRecent
                                    && (itemData.hasFlag(1)
                                    || itemData.hasFlag(2))) {
                                // 最近使用贴纸增加
                                setEmojiItemData(PhotoStickManager.getInstance().moveToFront(pageItems
                                        .get(0).getItems(), itemData));
                            }
                        }else{
                            // Read later by the confirmation dialog's positive button to build the
                            // purchase item.
                            pendingEmoji = data;
                            showConfirmPayDialog();
                        }
                    }
                }
            };

            // getPageItems receives packagePages and fills it alongside the returned page list, so
            // both describe the same page layout.
            pageItems = PhotoStickManager.getInstance().getPageItems(EmojiPackageScanner.scanPackages(mainActivity), packagePages);

            // Bitmaps for page 0 are requested before the adapter is attached.
            PhotoStickManager.getInstance().getItemBitmap(pageItems.get(0));
            emojiPagerAdapter = new EmojiPagerAdapter(getContext(), pageItems, emojiOtemClickListener);
            emojiPager.setAdapter(emojiPagerAdapter);
        } else { // 说明下载过新版表情
            // Remembers the package and the page inside it. For example, current item 7 in a
            // package starting at 5 gives inner page 2; if that package starts at 9 after the
            // rescan, page 11 is selected.
            int previousSelectedPage = emojiPager.getCurrentItem();
            String previousPackageName = pageItems.get(previousSelectedPage).getPackageName();
            int previousSelectedInnerPage = previousSelectedPage
                    - packagePages.get(previousPackageName).getStartIndex();

            pageItems = PhotoStickManager.getInstance().getPageItems(EmojiPackageScanner.scanPackages(mainActivity), packagePages); // 获得界面列表信息
            // Detaching and reattaching the adapter makes the ViewPager drop its cached pages and
            // rebuild them from the new items.
            emojiPager.setAdapter(null);
            emojiPagerAdapter.setItems(pageItems); // 设置相关界面列表信息
            emojiPager.setAdapter(emojiPagerAdapter);

            EmojiPackageTab packageTab = packagePages.get(previousPackageName);
            if (packageTab != null) {
                selectPackagePage(previousPackageName,
                        packageTab.getStartIndex()
                                + previousSelectedInnerPage);
            } else {
                // If the previous package is gone, the activity's own package name is tried, then
                // the first key in packagePages; with an empty map no page is selected.
                String defalutPkg = mainActivity.getPackageName();
                packageTab = packagePages.get(defalutPkg);
                if (packageTab == null) {
                    Set<String> packages = packagePages.keySet();
                    for (String name : packages) {
                        defalutPkg = name;
                        packageTab = packagePages.get(defalutPkg);
                        break;
                    }
                }
                if (packageTab != null) {
                    selectPackagePage(defalutPkg, 0);
                }
            }
            canvasEditView.refreshUselessEmoji();
        }
    }

    public void refreshEmoji() {
        if (inflated) {
            // setEmojiItemData(true) refreshes page 0 of the pager adapter.
            setEmojiItemData(true);
        }
        if (emojiPanel != null) {
            // Only an already inflated panel is rebuilt; without one, refreshEmoji never inflates
            // it.
            setupEmojiPanel(emojiPanel);
        }
    }

    // 更改页面要刷新的数据
    private void setEmojiItemData(boolean isRecent) {
        // true refreshes page 0; false does nothing.
        if (isRecent) {
            emojiPagerAdapter.refreshPage(isRecent ? 0 : 1);
        }
    }

    /**
     * 底下表情栏布局
     *
     * @param visible
     *            是否显示
     * @param showAnimation
     *            动画
     */
    public void setEmojiPanelVisible(boolean visible, boolean showAnimation) {
        // Both directions inflate the panel if needed and act only when its visibility actually
        // changes; animations are loaded on first use and reused. The canvas is told whether the
        // panel covers it, and the operation bar's background switches with it.
        if (visible) {
            View panel = getEmojiPanel();
            if (panel.getVisibility() != View.VISIBLE) {
                if (this.showAnimation == null) {
                    this.showAnimation = AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.sticker_bar_in);
                }
                panel.setVisibility(View.VISIBLE);
                if (showAnimation) {
                    panel.startAnimation(this.showAnimation);
                }
                canvasEditView.setHasPopView(true);
                if (operationLayout != null) {
                    operationLayout.setBackgroundColor(CameraApp.getApplication().getResources()
                            .getColor(R.color.photosticker_operation_background_color));
                }
            }
        } else {
            View panel = getEmojiPanel();
            if (panel.getVisibility() == View.VISIBLE) {
                if (this.hideAnimation == null) {
                    this.hideAnimation = AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.sticker_bar_out);
                }
                // Hiding uses INVISIBLE, so the panel keeps its layout space.
                panel.setVisibility(View.INVISIBLE);
                // The showAnimation parameter also decides whether the hide animation plays.
                if (showAnimation) {
                    panel.startAnimation(this.hideAnimation);
                }
                canvasEditView.setHasPopView(false);
                if (operationLayout != null) {
                    operationLayout.setBackgroundColor(CameraApp.getApplication().getResources()
                            .getColor(R.color.photosticker_recommond_emoji_pannel_default_background_color));
                }
            }
        }
    }

    public void setCanvasEditEmojiView(
            PhotoStickerCanvasEditEmojiView canvasEditEmojiView) {
        this.canvasEditView = canvasEditEmojiView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public boolean getEmojiIsNeedSave() {
        return emojiNeedSave;
    }

    public View getEmojiPanelButNotInit() {
        return emojiPanel;
    }

    /**
     * With no previous page, only the dots are redrawn for the page's offset in its package. A
     * previous index past the end of pageItems rebuilds the dots for the new page's package.
     * Otherwise two pages belong to the same package when their start indices match: then only the
     * dots change, else the new package is selected. For example, with A on pages 0 to 2 and B
     * starting at 3, moving from 2 to 3 compares 0 with 3 and selects B at inner page 0.
     */
    private void scrollToPage(int page) { // 确认左上角表情选中的页面+滑动时
        // 确认中间previousPackage对象默认是选从0开始
        if (currentPageIndex >= 0) {
            if (currentPageIndex >= pageItems.size()) {
                EmojiDownloadInfo downloadInfo = pageItems.get(page);
                int inEmojiPageIndex = page - packagePages.get(downloadInfo.getPackageName()).getStartIndex(); // 第几个表情包内的第几个界面
                selectPackage(downloadInfo.getPackageName(), inEmojiPageIndex,
                        true);
            } else {
                EmojiDownloadInfo previousPackage = pageItems.get(currentPageIndex);
                EmojiDownloadInfo currentPackage = pageItems.get(page);

                if (packagePages.get(previousPackage.getPackageName()).getStartIndex() == packagePages.get(currentPackage.getPackageName()).getStartIndex()) {
                    updateIndicators(page
                            - packagePages.get(currentPackage
                            .getPackageName()).getStartIndex());
                } else {
                    selectPackage(currentPackage.getPackageName(), page
                            - packagePages
                            .get(currentPackage.getPackageName())
                            .getStartIndex(), true);
                }
            }
        } else {
            EmojiDownloadInfo downloadInfo = pageItems.get(page); // 获得存储的当前表情包对象
            updateIndicators(page
                    - packagePages.get(downloadInfo.getPackageName())
                    .getStartIndex());
        }
    }

    /**
     * index is the page offset inside the current package; the matching dot is marked current.
     * Page 0 of the extra emoji package or of the app's own package uses the recent dot images.
     */
    private void updateIndicators(int index) { // 更新分页索引
        int childCount = indicatorLayout.getChildCount();
        boolean isRecent = pageItems.get(emojiPager.getCurrentItem()).getPackageName().equals("com.jb.zcamera.extra.emoji") || pageItems.get(emojiPager.getCurrentItem()).getPackageName().equals(mainActivity.getPackageName());
        for (int i = 0; i < childCount; i++) {
            if (i == index) {
                if (isRecent && i == 0) {
                    ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_recent_current);
                } else {
                    ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_current);
                }
            } else {
                if (isRecent && i == 0) {
                    ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_recent_not_current);
                } else {
                    ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_not_current);
                }
            }
        }
    }

    /**
     * Builds the dots with the package's first page marked, shows the panel, then smooth-scrolls
     * to the package's first page. packageName must be a key in packagePages, and init decides
     * whether the list selection is synced.
     */
    public void dealSelectEmojiTab(String packageName, boolean init) {
        selectPackage(packageName, 0, init);
        setEmojiPanelVisible(true, true);
        int packageStartIndex = packagePages.get(packageName).getStartIndex();
        emojiPager.setCurrentItem(packageStartIndex, true);
    }

    public void checkListButton(String packageName) {
        // The list position comes from the adapter's own lookup of the package name.
        int position = buttonAdapter.indexOfPackage(packageName);
        stickerListView.setSelection(position);
    }

    /**
     * page is a global pager index; it is turned into an inner page for the dots, and the pager
     * jumps to it without animation.
     */
    private void selectPackagePage(String packageName, int page) {
        selectPackage(packageName, page
                - packagePages.get(packageName).getStartIndex(), true);
        emojiPager.setCurrentItem(page, false);
    }

    // 更新表情选择按钮
    private void selectPackage(String packageName, int inEmojiPageIndex,
                               boolean reflected) {
        // reflected true also moves the package list to this package.
        if (reflected) {
            checkListButton(packageName);
        }
        EmojiPackageTab tabPage = packagePages.get(packageName); // 当前表情分类页面对象
        int pageCount = tabPage.getPageCount();// 表情包内界面数量
        int spandding = getResources().getDimensionPixelSize(R.dimen.f9);
        // Dots are cleared before the page-count check, so a one-page package ends up with none.
        indicatorLayout.removeAllViews(); // 按钮图标列表
        boolean isRecent = packageName.equals("com.jb.zcamera.extra.emoji") || packageName.equals(mainActivity.getPackageName());
        ImageView imageView;
        if (pageCount == 1) { // 此表情分包下只有一页
            return;
        } else {
            // One dot per page; every dot except the last gets a right margin of spandding. For
            // pageCount 3, dots 0 and 1 get the margin and dot 2 does not.
            for (int i = 0; i < pageCount; i++) {
                if (i != pageCount - 1) { // 除去最后一个页面图标
                    imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    if (i == inEmojiPageIndex) {
                        // The first dot of the extra emoji package or the app's own package uses
                        // the recent image.
                        if (isRecent && i == 0) {
                            imageView
                                    .setImageResource(R.drawable.indicator_recent_current);
                        } else {
                            imageView
                                    .setImageResource(R.drawable.indicator_current);
                        }
                    } else {
                        if (isRecent && i == 0) {
                            imageView
                                    .setImageResource(R.drawable.indicator_recent_not_current);
                        } else {
                            imageView
                                    .setImageResource(R.drawable.indicator_not_current);
                        }
                    }

                    LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    mLp.rightMargin = spandding;

                    indicatorLayout.addView(imageView, mLp);
                } else { // 最后一个页面图标
                    imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    if (i == inEmojiPageIndex) {

                        if (isRecent && i == 0) {
                            imageView
                                    .setImageResource(R.drawable.indicator_recent_current);
                        } else {
                            imageView
                                    .setImageResource(R.drawable.indicator_current);
                        }
                    } else {
                        if (isRecent && i == 0) {
                            imageView
                                    .setImageResource(R.drawable.indicator_recent_not_current);
                        } else {
                            imageView
                                    .setImageResource(R.drawable.indicator_not_current);
                        }
                    }
                    LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    indicatorLayout.addView(imageView, mLp);
                }
            }
        }
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Skipped until the adapter exists.
        if (buttonAdapter != null) {
            buttonAdapter.doColorUIChange(primaryColor, emphasisColor);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {

        // The store icon is taken from the activity's current theme drawable, and the list items
        // are redrawn with the new colours.
        if (stickerStoreButton != null) {
            stickerStoreButton.setImageDrawable(mainActivity.getThemeDrawable(R.drawable.image_edit_tool_sticker_store_selector));
        }
        if (buttonAdapter != null) {
            buttonAdapter.refreshAll(primaryColor, emphasisColor);
        }
    }

    /**
     * Clears the list selection; back also scrolls the list to its start. Does nothing before the
     * adapter exists.
     */
    public void restore(boolean back) {
        if (buttonAdapter == null) {
            return;
        }
        buttonAdapter.setSelected(-1);
        if (back) {
            stickerListView.setSelection(0);
        }
    }

    private EmojiData pendingEmoji; // 当前选中的表情包

    /**
     * The dialog is built once and reused. Its positive button reads pendingEmoji when clicked, so
     * a reused dialog always acts on the most recently tapped paid package.
     */
    public void showConfirmPayDialog() { // 处理付费表情包

        if (confirmPayDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.qa);
            builder.setMessage(R.string.pp);
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmPayDialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.ed,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (purchaseHelper == null) {
                                purchaseHelper = new PurchaseDialog(mainActivity);
                                purchaseHelper.setSelectListener(purchaseCallback);
                            }
                            // Resource-backed packages also pass their resource id and two further
                            // 1 arguments; the subscription-only flag becomes 1, else 0.
                            if (pendingEmoji instanceof ResourceEmojiSource) {
                                purchaseHelper.show3(new LocalStickerBean(
                                        ExtraEmojiInfo
                                                .create(pendingEmoji.getName(),
                                                        pendingEmoji.getPackageName(),
                                                        pendingEmoji.isSubscriptionOnly() ? 1
                                                                : 0, pendingEmoji.getPrice(),
                                                1, 1,
                                                ((ResourceEmojiSource) pendingEmoji)
                                                        .getResourceId())));
                            } else {
                                purchaseHelper.show3(new LocalStickerBean(
                                        ExtraEmojiInfo.create(pendingEmoji.getName(),
                                                pendingEmoji.getPackageName(),
                                                pendingEmoji.isSubscriptionOnly() ? 1 : 0, pendingEmoji.getPrice())));
                            }
                            confirmPayDialog.dismiss();
                        }
                    });
            confirmPayDialog = builder.create();
            // Back can close the dialog, but a touch outside it cannot.
            confirmPayDialog.setCancelable(true);
            confirmPayDialog.setCanceledOnTouchOutside(false);
            confirmPayDialog.show();
        } else {
            confirmPayDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after a single-pack purchase has created stickerEditor.
        if (stickerEditor != null) {
            stickerEditor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onSVipDialogActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no subscription dialog was ever created.
        return (svipDialog != null && svipDialog.handleActivityResult(requestCode, resultCode, data));
    }

    public void destory() {
        // Undoes both registrations made in the constructor, then releases or dismisses any helper
        // that was created.
        ExtraPayManager.removeInstallListener(downloadListener);
        PurchaseDialog.removeResultListener(paymentListener);
        if (stickerEditor != null) {
            stickerEditor.release();
        }
        if (purchaseHelper != null) {
            purchaseHelper.release();
        }
        if (svipDialog != null) {
            svipDialog.dismiss();
        }
    }

    /*
    移动时请求父布局不拦截触摸事件，抬起或取消时恢复
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the finger moves, the parent is asked not to intercept; up or cancel lets it
        // intercept again. The result is super's, so this view's own interception does not change.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL: // 向父类请求允许使用事件拦截
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE: // 向父类请求不允许使用事件拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCameraFragment(CameraFragment cameraFragment) {
        this.cameraFragment = cameraFragment;
    }
}
