/*
 * Builds and drives the app's home screen. onCreateView inflates the layout, caches its views,
 * shows either the VIP entry or the gallery entry, and sizes the banner; applyTheme then paints
 * those views from the current theme. The lifecycle callbacks start and stop the banner, refresh
 * the store icon from saved preferences, and run two timed loops through a weak-referenced
 * Handler: message 6 spins the lottery icon and message 13 blinks the lottery button.
 * clickedButton routes taps to other screens and records statistics. handleKeyDown lets a back
 * press close the store guide or show a rating dialog first. setActivity must be called before the
 * view is created, because onCreateView uses the stored activity.
 */
package com.jb.zcamera.camera.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.activity.SettingActivity;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.charge.ChargeConfig;
import com.jb.zcamera.community.activity.CommunityMainActivity;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.extra.util.EditPrefs;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gift.LotteryWheelActivity;
import com.jb.zcamera.image.collage.view.ShapeImageView;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.mainbanner.BannerConfig;
import com.jb.zcamera.mainbanner.MainBanner;
import com.jb.zcamera.pip.activity.pip.PipRealTimeCameraActivity;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.ui.TipCoverView;
import com.jb.zcamera.ui.TipVisibleListener;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.DimenUtils;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.utils.RectUtils;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.utils.StoreIconLoader;
import com.jb.zcamera.vip.VipMainActivity;
import com.seals.camera360.selfie.beauty.R;

import java.lang.ref.WeakReference;

public class HomePageFragment extends BaseCameraFragment {

    /**
     * Tag for the debug log line written in initMainBanner.
     */
    private static final String logTag = HomePageFragment.class.getSimpleName();
    /**
     * Host activity supplied through setActivity. It is used for display metrics, resources, image
     * loading and some launches, so it must be set before onCreateView runs.
     */
    private Activity activity;

    /**
     * Records which lottery drawable is currently shown; toggleLotteryLight flips it on each
     * blink.
     */
    private boolean lotteryHighlighted = false;

    /**
     * Set true in onResume. startRotation and updateLotteryVisibility check it, so a spin is only
     * created or rescheduled once the fragment has resumed.
     */
    private boolean resumed = false;

    /**
     * Main-thread handler that runs the two timed loops. It holds the fragment only weakly, so
     * queued delayed messages do not keep a discarded fragment alive; a message that arrives after
     * the fragment is collected is dropped.
     */
    private static class UIHanlder extends Handler {

        private final WeakReference<HomePageFragment> fragmentRef;

        public UIHanlder(HomePageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomePageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 6:
                        fragment.restartRotation(); // 转图标
                        break;
                    case 13:
                        fragment.toggleLotteryLight(); // 抽奖图标
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView dereferences this
     * field without a null check.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private RelativeLayout rootLayout;
    private View communityButton;
    private View editButton;
    private View collageButton;
    private View vipButton;
    private View galleryButton;
    private View pipButton;
    private ImageView storeIcon;
    private ShapeImageView storeImage;
    private ImageView storeImageFrame;
    private TextView storeLabel;
    private View storeButton;
    private ImageView lotteryButton;
    private ImageView svipBadge;
    private ImageView communityBadge;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView settingButton;
    private ImageView cameraButton;
    private ImageView vipIcon;
    private TextView vipLabel;
    private ImageView galleryIcon;
    private TextView galleryLabel;
    private ImageView collageIcon;
    private TextView collageLabel;
    private ImageView editIcon;
    private TextView editLabel;
    private ImageView communityIcon;
    private TextView communityLabel;
    private TextView pipLabel;
    private ImageView pipIcon;
    private View touchOverlay;
    private ImageView rotatingIcon;
    /**
     * Holder for the banner. onCreateView forces its height from BannerConfig before MainBanner is
     * attached to it.
     */
    private View bannerContainer;
    private MainBanner mainBanner;
    /**
     * Store guide overlay, inflated from a ViewStub on the first showGuideTip and reused
     * afterwards. It stays null until then, which handleKeyDown checks.
     */
    private TipCoverView tipCover;
    /**
     * Becomes true in onActivityCreated. Until then, onShow skips the entrance event.
     */
    private boolean activityCreated;
    private Handler handler = new UIHanlder(this);
    /**
     * Five-turn spin of rotatingIcon. It is built lazily in onResume or startRotation and reused
     * for every later spin.
     */
    private ObjectAnimator rotateAnimator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen density read from the display metrics and passed to adjustTextSizes below.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        rootLayout = (RelativeLayout) inflater
                .inflate(R.layout.dy, container, false);
        titleText = (TextView) rootLayout.findViewById(R.id.vv);
        subtitleText = (TextView) rootLayout.findViewById(R.id.vw);
        settingButton = (ImageView) rootLayout.findViewById(R.id.vz);
        cameraButton = (ImageView) rootLayout.findViewById(R.id.w0);
        storeButton = rootLayout.findViewById(R.id.w1);
        collageButton = rootLayout.findViewById(R.id.wb);
        editButton = rootLayout.findViewById(R.id.we);
        communityButton = rootLayout.findViewById(R.id.wk);
        storeIcon = (ImageView) rootLayout.findViewById(R.id.w2);
        storeLabel = (TextView) rootLayout.findViewById(R.id.w5);
        storeImage = (ShapeImageView) rootLayout.findViewById(R.id.w3);
        storeImage.setShapeResouce(R.drawable.store_shape_image);
        storeImageFrame = (ImageView) rootLayout.findViewById(R.id.w4);
        vipIcon = (ImageView) rootLayout.findViewById(R.id.w7);
        vipLabel = (TextView) rootLayout.findViewById(R.id.w8);
        galleryIcon = (ImageView) rootLayout.findViewById(R.id.w_);
        galleryLabel = (TextView) rootLayout.findViewById(R.id.wa);
        collageIcon = (ImageView) rootLayout.findViewById(R.id.wc);
        collageLabel = (TextView) rootLayout.findViewById(R.id.wd);
        editIcon = (ImageView) rootLayout.findViewById(R.id.wf);
        editLabel = (TextView) rootLayout.findViewById(R.id.wg);
        communityIcon = (ImageView) rootLayout.findViewById(R.id.wl);
        communityLabel = (TextView) rootLayout.findViewById(R.id.wn);
        pipIcon = (ImageView) rootLayout.findViewById(R.id.wi);
        pipLabel = (TextView) rootLayout.findViewById(R.id.wj);
        communityBadge = (ImageView) rootLayout.findViewById(R.id.wm);
        rotatingIcon = (ImageView) rootLayout.findViewById(R.id.vy);
        lotteryButton = (ImageView) rootLayout.findViewById(R.id.vx);
        // This is the only place the community badge is made visible; the community tap in
        // clickedButton hides it and clears the saved flag.
        if (ShareRecorder.shouldShowCommunityBadge()) {
            communityBadge.setVisibility(View.VISIBLE);
        }

        vipButton = rootLayout.findViewById(R.id.w6);
        galleryButton = rootLayout.findViewById(R.id.w9);
        pipButton = rootLayout.findViewById(R.id.wh);

        // Exactly one of the VIP and gallery entries is shown: VIP users get the gallery entry,
        // everyone else gets the VIP entry. updateSvipBadge depends on this, because it only
        // places its badge while vipButton is visible.
        if (PaymentUtil.isVipUser()) {
            vipButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.VISIBLE);
        } else {
            vipButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.GONE);
        }

        // The touch overlay appears at most once. The saved flag is set before the overlay is
        // shown, so later launches skip it even if it is never touched.
        boolean touchOverlayShown = ShareRecorder.isTouchOverlayShown();
        if (!touchOverlayShown) {
            if (ShareRecorder.needsTouchOverlay()) {
                ShareRecorder.setTouchOverlayShown(true);
                showTouchOverlay(rootLayout);
            }
        }

        adjustTextSizes(density);

        bannerContainer = rootLayout.findViewById(R.id.wr);
        // Built as LinearLayout params for the container's parent. The width fills the parent and
        // the height is taken from BannerConfig.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BannerConfig.getBannerHeight());
        bannerContainer.setLayoutParams(params);
        // Runs after bannerContainer is sized, because initMainBanner attaches the banner to that
        // container. mainBanner must exist before onStart, onStop and onDestroy use it.
        initMainBanner();
        return rootLayout;
    }

    /**
     * Shrinks every item label to 10 sp at densities up to 1.5, which covers hdpi and below;
     * higher densities keep the layout's sizes. For example, a density of 1.5 gives 10 sp labels,
     * while 2.0 leaves them unchanged.
     */
    private void adjustTextSizes(float density) {
        if (density <= 1.5) {
            storeLabel.setTextSize(10.0f);
            vipLabel.setTextSize(10.0f);
            galleryLabel.setTextSize(10.0f);
            collageLabel.setTextSize(10.0f);
            editLabel.setTextSize(10.0f);
            communityLabel.setTextSize(10.0f);
            pipLabel.setTextSize(10.0f);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The theme is applied here, after onCreateView has cached every view that applyTheme
        // paints. activityCreated is set only after that.
        applyTheme();
        activityCreated = true;
    }

    @Override
    public synchronized void onStart() {
        super.onStart();
        // The badge update is posted instead of called directly, so it runs on a later pass of the
        // main loop. This matters because updateSvipBadge reads the on-screen rectangles of
        // vipButton and rootLayout to place the badge.
        vipButton.post(new Runnable() {
            @Override
            public void run() {
                updateSvipBadge();
            }
        });
        refreshStoreIcon();
        // The banner runs only between here and onStop, which stops it.
        mainBanner.startBanner();
        updateLotteryVisibility();
    }

    /**
     * Loads an image from url for the store tile. On success the default icon is hidden and the
     * bitmap is shown in the shaped view with its frame. On failure the themed default icon comes
     * back and both image views are hidden. Nothing happens before the views exist, because
     * storeIcon is still null then.
     */
    public void loadStoreImage(int type, String url) {
        if (storeIcon != null) {
            StoreIconLoader.load(activity, url, new StoreIconLoader.Callback() {
                @Override
                public void onLoaded(Bitmap btp) {
                    storeIcon.setVisibility(View.GONE);
                    storeImage.setImageBitmap(btp);
                    StoreIconLoader.showImage(storeImage, storeImageFrame);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeImage.setVisibility(View.GONE);
                    storeImageFrame.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Follows the same display rules as loadStoreImage, but takes the icon URL from EditPrefs and
     * only loads while a new store item is flagged; with no flag the default icon is shown at
     * once. It runs on every onStart, so a flag cleared elsewhere shows up when the page returns.
     */
    public void refreshStoreIcon() {
        if (EditPrefs.hasNewStoreItem()) {
            StoreIconLoader.load(activity, EditPrefs.getNewStoreItemIcon(), new StoreIconLoader.Callback() {

                @Override
                public void onLoaded(Bitmap btp) {
                    storeIcon.setVisibility(View.GONE);
                    storeImage.setImageBitmap(btp);
                    StoreIconLoader.showImage(storeImage, storeImageFrame);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeImage.setVisibility(View.GONE);
                    storeImageFrame.setVisibility(View.GONE);
                }
            });
        } else {
            storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
            storeIcon.setVisibility(View.VISIBLE);
            storeImage.setVisibility(View.GONE);
            storeImageFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the sale badge only when ChargeConfig is enabled, the ad switch is on and vipButton is
     * visible; otherwise any existing badge is hidden. The badge view is created once and only
     * toggled afterwards, so its position comes from the layout at the moment it was first shown.
     */
    public void updateSvipBadge() {
        if (ChargeConfig.getInstance().isEnabled() && AdSwitch.isOn() && vipButton.getVisibility() == View.VISIBLE) {
            // 显示vip徽章
            if (svipBadge == null) {
                svipBadge = new ImageView(rootLayout.getContext());
                svipBadge.setImageResource(R.drawable.svip_state_sale);
                // The badge is a 53 dp square positioned from the parent's top-right corner.
                int size = DimenUtils.dpToPx(activity, 53.0f);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                RectF vipRect = RectUtils.getViewRect(vipButton);
                RectF bannerRect = RectUtils.getViewRect(rootLayout);
                // Centres the badge vertically on vipButton's top edge, then lowers it by 2 dp.
                // size / 2 is integer division, and the 0.5 rounds the value before the int cast.
                // Example: with size 106 px, a 4 px offset and vipRect.top of 400, topMargin is
                // (int)(400.5 - 53 + 4) = 351.
                params.topMargin = (int) (vipRect.top + 0.5f - size / 2 + DimenUtils.dpToPx(activity, 2.0f));
                // The gap from vipButton's right edge to the root's right edge, plus 12 dp, so the
                // badge's right edge sits inside the button. Example: a root right of 1080, a VIP
                // right of 1040 and a 24 px offset give (int)(40.5 + 24) = 64.
                params.rightMargin = (int) (bannerRect.right - vipRect.right + 0.5f + DimenUtils.dpToPx(activity, 12.0f));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // Inserted just before the last child, so that last child still draws above the
                // badge.
                rootLayout.addView(svipBadge, rootLayout.getChildCount() - 1, params);
            } else {
                svipBadge.setVisibility(View.VISIBLE);
            }
        } else {
            // 隐藏vip徽章
            if (svipBadge != null) {
                svipBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        resumed = true;
        // On the first resume with a visible icon, the animator is built with its pivot at the
        // centre of the square icon sized by dimension g7. The first spin is queued 2 s out and
        // blinking starts immediately. Each send is preceded by a remove, so at most one message
        // of each kind is ever queued.
        if (rotateAnimator == null && rotatingIcon.getVisibility() == View.VISIBLE) {
            int size = getResources().getDimensionPixelSize(R.dimen.g7);
            rotatingIcon.setPivotX(size / 2.0f);
            rotatingIcon.setPivotY(size / 2.0f);
            // Rotating from 0 to 1800 degrees is five full turns, run in 2 s and eased in and out.
            rotateAnimator = ObjectAnimator.ofFloat(rotatingIcon, "rotation", 0.0f, 1800.0f).setDuration(2000L);
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 2000L);
            handler.removeMessages(13);
            handler.sendEmptyMessageDelayed(13, 0L);
        } else if (rotatingIcon.getVisibility() == View.VISIBLE) {
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 2000L);
            handler.removeMessages(13);
            handler.sendEmptyMessageDelayed(13, 0L);
        }
    }

    @Override
    public synchronized void onStop() {
        // Ends the spin (ObjectAnimator.end jumps to the final value) and cancels both queued
        // messages, so neither loop fires while stopped. onResume starts them again.
        super.onStop();
        mainBanner.stopBanner();
        if (rotatingIcon != null) {
            rotatingIcon.clearAnimation();
        }
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
        handler.removeMessages(6);
        handler.removeMessages(13);
    }

    @Override
    public synchronized void onDestroy() {
        // Releases the store icon loader and the banner; the shown code does not use mainBanner
        // after this.
        super.onDestroy();
        StoreIconLoader.release();
        mainBanner.doOnDestroy();
    }

    @Override
    public synchronized void onShow() {
        // Repeated show calls are ignored while the page is already showing, so the entrance event
        // is counted once per appearance. It is sent only after onActivityCreated has run.
        if (isPageShowing()) {
            return;
        }
        super.onShow();
        if (activityCreated) {
            ProStatistics.uploadEvent("home_entrance");
        }
    }

    @Override
    public void clickedButton(View view) {
        // Routes taps by view id. The ids match the views cached in onCreateView; for example,
        // R.id.vz is settingButton and R.id.w1 is storeButton.
        final int resId = view.getId();
        if (resId == R.id.vz) {
            ProStatistics.uploadEvent("home_cli_setting");
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            getActivity().startActivity(intent);
        } else if (resId == R.id.w1) {
            // Store tab opened when no new item is flagged.
            int start = 1;
            // With a flagged new item, the store opens on that item's tab, and tab 1 first calls
            // FilterUtils.reset. The flag is then cleared and the tile reverts to the default icon
            // at once. Both paths use request code 1006 and upload the same two events.
            if (EditPrefs.hasNewStoreItem()) {
                final int startDefaultTab = EditPrefs.getNewStoreItemTab();
                switch (startDefaultTab) {
                    case 1:
                        FilterUtils.reset();
                        break;
                    default:
                        break;
                }
                EditPrefs.setHasNewStoreItem(false);
                StoreNavigator.startStoreForResult(getActivity(), 1006, startDefaultTab);
                storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                storeIcon.setVisibility(View.VISIBLE);
                storeImage.setVisibility(View.GONE);
                storeImageFrame.setVisibility(View.GONE);
            } else {
                StoreNavigator.startStoreForResult(getActivity(), 1006, start);
            }
            ProStatistics.uploadEvent("home_cli_store");
            ProStatistics.uploadEntrance("click_fstore", "-1", 6);
        } else if (resId == R.id.w6) {
            ProStatistics.uploadEvent("home_cli_vip");
            ProStatistics.uploadCustomEvent("vip_click_menu");
            VipMainActivity.startVipAcitivity(getActivity(),true,10);
        } else if (resId == R.id.wb) {
            ProStatistics.uploadEvent("home_cli_collage");
            ActivityUtil.startCollage(getActivity());
        } else if (resId == R.id.we) {
            ProStatistics.uploadEvent("home_cli_edit");
            ActivityUtil.startEdit(getActivity());
        } else if (resId == R.id.wk) {
            ProStatistics.uploadEvent("home_cli_community");
            Intent intent = new Intent(getActivity(), CommunityMainActivity.class);
            getActivity().startActivity(intent);
            // Hides the badge now and clears the saved flag, so onCreateView does not show it
            // again.
            communityBadge.setVisibility(View.GONE);
            ShareRecorder.setShowCommunityBadge(false);

        } else if (resId == R.id.w9) {
            ProStatistics.uploadEvent("home_cli_gallery");
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            getActivity().startActivity(intent);
        } else if (resId == R.id.wh) {
            // Launched through the fragment rather than the activity, and no statistics event is
            // uploaded for this tap.
            startActivity(new Intent(getActivity(), PipRealTimeCameraActivity.class));
        } else if (resId == R.id.vx) {
            // Started through the activity with request code 1006, so the result goes to the
            // activity's onActivityResult, not this fragment's.
            Intent intent = new Intent(activity, LotteryWheelActivity.class);
            getActivity().startActivityForResult(intent, 1006);
            ProStatistics.uploadCustomEvent("custom_cli_main_lottery");
        }
    }

    /**
     * Returns true when the back press is consumed. Order matters: a visible store guide is closed
     * first and turned off permanently. Only after that may the rating dialog appear, provided the
     * user has not rated and RateDialogHelper allows it. Any other case returns false so the
     * caller handles the key.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tipCover != null && tipCover.getVisibility() == View.VISIBLE) {
                ShareRecorder.setShowStoreGuide(false);
                tipCover.setVisibility(View.GONE);
                return true;
            }

            if (!RateDialogHelper.hasRated() && RateDialogHelper.shouldShow(activity)) {
                RateDialogHelper.show(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the fragment's view to exist, because getView() is dereferenced. A ViewStub can be
     * inflated only once, so the overlay is inflated on the first call and reused after that.
     */
    public void showGuideTip() {
        if (!ShareRecorder.shouldShowStoreGuide()) return;

        if (tipCover == null) {
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.wo);
            tipCover = (TipCoverView) viewStub.inflate();
            tipCover.setVisibleListener(new TipVisibleListener() {

                @Override
                public void onDismiss() {
                }

                @Override
                public void onClick() {
                    // Mirrors the store tile. With a flagged item it opens the store for result on
                    // that item's tab and resets the tile icon; otherwise startStore opens tab 1.
                    // Unlike clickedButton, this path does not call FilterUtils.reset. In both
                    // cases the guide is turned off permanently.
                    if (EditPrefs.hasNewStoreItem()) {
                        final int startDefaultTab = EditPrefs.getNewStoreItemTab();
                        EditPrefs.setHasNewStoreItem(false);
                        StoreNavigator.startStoreForResult(getActivity(), 1006, startDefaultTab);
                        storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                        storeIcon.setVisibility(View.VISIBLE);
                        storeImage.setVisibility(View.GONE);
                        storeImageFrame.setVisibility(View.GONE);
                    } else {
                        StoreNavigator.startStore(activity, 1);
                    }
                    ShareRecorder.setShowStoreGuide(false);
                }
            });
        }

        Resources resources = getResources();
        Drawable arrow = resources.getDrawable(R.drawable.homepage_guide_image);

        // y is the store button's bottom raised by dimension f1. The arrow is drawn at y, and the
        // text sits above it by the arrow's intrinsic height plus f2. Example: a bottom of 600, f1
        // of 20, an arrow of 80 and f2 of 10 give y = 580 and text at 490.
        int offset = resources.getDimensionPixelSize(R.dimen.f1);
        RectF rect = RectUtils.getViewRect(storeButton);
        float y = rect.bottom - offset;
        tipCover.setTransparentRect(rect);
        tipCover.setBgColor(getResources().getColor(R.color.homepage_guide_overlayout));
        tipCover.setText(R.string.im, -1.0f, y - arrow.getIntrinsicHeight() - resources.getDimensionPixelSize(R.dimen.f2));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // The arrow's horizontal value comes from f0 at densities up to 1.5 and from ez above
        // that; a density of zero also takes the ez branch.
        if (0 < density && density <= 1.5) {
            tipCover.setDrawable(arrow, resources.getDimensionPixelSize(R.dimen.f0), y);
        } else {
            tipCover.setDrawable(arrow, resources.getDimensionPixelSize(R.dimen.ez), y);
        }
        tipCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if (ThemeManager.getInstance().isDefaultTheme()) {
            rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_bg));
        }
        titleText.setTextColor(getThemeColor(R.color.homepage_title_color));
        titleText.getPaint().setFakeBoldText(true);
        subtitleText.setTextColor(getThemeColor(R.color.homepage_sub_title_color));
        settingButton.setImageDrawable(getThemeDrawable(R.drawable.homepage_setting_selector));
        cameraButton.setImageDrawable(getThemeDrawable(R.drawable.homepage_camera_selector));
        storeButton.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_store_background_selector, R.drawable.homepage_item_background_selector));
        collageButton.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_collage_background_selector, R.drawable.homepage_item_background_selector));
        editButton.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_edit_background_selector, R.drawable.homepage_item_background_selector));
        communityButton.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_facebook_background_selector, R.drawable.homepage_item_background_selector));
        vipButton.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_vip_background_selector, R.drawable.homepage_item_background_selector));
        galleryButton.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_gallery_background_selector, R.drawable.homepage_item_background_selector));
        pipButton.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_gosms_background_selector, R.drawable.homepage_item_background_selector));
        pipLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        if (EditPrefs.hasNewStoreItem()) {
            StoreIconLoader.load(activity, EditPrefs.getNewStoreItemIcon(), new StoreIconLoader.Callback() {
                @Override
                public void onLoaded(Bitmap btp) {
                    storeIcon.setVisibility(View.GONE);
                    storeImage.setImageBitmap(btp);
                    StoreIconLoader.showImage(storeImage, storeImageFrame);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeImage.setVisibility(View.GONE);
                    storeImageFrame.setVisibility(View.GONE);
                }
            });
        } else {
            storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
            storeIcon.setVisibility(View.VISIBLE);
            storeImage.setVisibility(View.GONE);
            storeImageFrame.setVisibility(View.GONE);
        }
        storeLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        vipIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_vip));
        vipLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        galleryIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_gallery));
        galleryLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        collageIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_collage));
        collageLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        editIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_edit));
        editLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        communityIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_community));
        communityLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        pipIcon.setImageDrawable(getThemeDrawable(R.drawable.home_page_icon_pip));
    }

    /**
     * Inflates the first-run overlay lazily. The first touch anywhere on it hides it and drops the
     * reference, and returning true keeps that touch from reaching the views underneath.
     */
    private void showTouchOverlay(View layout) {
        if (touchOverlay == null) {
            ViewStub viewStub = (ViewStub) layout.findViewById(R.id.wq);
            touchOverlay = viewStub.inflate();
            touchOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (touchOverlay != null) {
                        touchOverlay.setVisibility(View.GONE);
                        touchOverlay = null;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Creates a MainBanner for the activity and attaches it to bannerContainer, so bannerContainer
     * must already be set.
     */
    private void initMainBanner() {
        if (DebugLog.isEnabled()) {
            DebugLog.log(logTag, "HomePageFrame initMainBanner");
        }

        mainBanner = new MainBanner(activity);
        mainBanner.initBanner(bannerContainer);
    }

    private void updateLotteryVisibility() {
        // The lottery entry is shown only when the ad switch is on and no minutes remain before the next spin.
        if (AdSwitch.isOn() && ShareRecorder.getSpinCount() <= 0) {
            // When the entry is shown after resume, the next spin is pushed 2 s out.
            if (resumed) {
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 2000L);
            }
            lotteryButton.setVisibility(View.VISIBLE);
            rotatingIcon.setVisibility(View.VISIBLE);
        } else {
            // When the entry is hidden, the spin is ended and both loops are cancelled, so neither
            // message runs again until onResume schedules them.
            if (rotatingIcon.getVisibility() == View.VISIBLE) {
                rotatingIcon.setVisibility(View.GONE);
            }
            if (lotteryButton.getVisibility() == View.VISIBLE) {
                lotteryButton.setVisibility(View.GONE);
            }
            rotatingIcon.clearAnimation();
            if (rotateAnimator != null) {
                rotateAnimator.end();
            }
            handler.removeMessages(6);
            handler.removeMessages(13);
        }
    }

    /**
     * The animator is built only when the icon is visible and the fragment has resumed. Each run
     * then starts one 2 s spin and queues the next, so spins begin 15 s apart until message 6 is
     * removed in onStop or updateLotteryVisibility. If the animator is still null, nothing is
     * queued and the loop ends.
     */
    private void startRotation() {
        if (rotateAnimator == null && rotatingIcon.getVisibility() == View.VISIBLE && resumed) {
            int size = getResources().getDimensionPixelSize(R.dimen.g7);
            rotatingIcon.setPivotX(size / 2.0f);
            rotatingIcon.setPivotY(size / 2.0f);
            rotateAnimator = ObjectAnimator.ofFloat(rotatingIcon, "rotation", 0.0f, 1800.0f).setDuration(2000L);
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        if (rotateAnimator != null) {
            rotateAnimator.start();
            handler.removeMessages(6);
            // 延迟15s后再触发
            handler.sendEmptyMessageDelayed(6, 15000L);
        }
    }

    private void restartRotation() {
        startRotation();
    }

    /**
     * Blinks the lottery button. Each call swaps between the light and plain selectors and queues
     * itself again 700 ms later, so from the first call after creation the button is light at 0
     * ms, plain at 700 ms, light at 1400 ms, and so on. Only removeMessages(13) in onStop or
     * updateLotteryVisibility ends the loop.
     */
    private void toggleLotteryLight() {
        lotteryHighlighted = !lotteryHighlighted;
        if (lotteryHighlighted) {
            lotteryButton.setImageResource(R.drawable.main_lottery_light_selector);
        } else {
            lotteryButton.setImageResource(R.drawable.main_lottery_selector);
        }

        handler.removeMessages(13);
        handler.sendEmptyMessageDelayed(13, 700L);
    }
}
