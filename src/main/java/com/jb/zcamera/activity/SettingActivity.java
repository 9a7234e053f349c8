/*
 * Builds a settings screen that ties switches and rows to stored preferences and opens other
 * screens or dialogs when rows are tapped. onCreate looks up the views, registers this activity as
 * the shared click and checked-change listener, restores switch states, and ends by calling
 * onThemeChanged so the colors match the current theme. onStart refreshes the charge-lock row each
 * time the screen becomes visible. A theme color dialog lets the user pick a primary color from a
 * cover flow and one of four emphasis colors. It previews the pick on this screen through a
 * delayed Handler message, and only the positive button stores it. Facebook invite results reach
 * the SDK because onActivityResult forwards them to the callback manager created in onCreate.
 */
package com.jb.zcamera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.locker.ChargeLockerManager;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.facebooksdk.FacebookShareHelper;
import com.jb.zcamera.image.compose.CircleColorView;
import com.jb.zcamera.image.folder.FolderSelectActivity;
import com.jb.zcamera.screenlock.setting.ScreenLockSettingActivity;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.RandomThemeManager;
import com.jb.zcamera.theme.ThemeColorUtils;
import com.jb.zcamera.ui.CustomSwitchCompat;
import com.jb.zcamera.ui.coverflow.CheckableCircleColorView;
import com.jb.zcamera.ui.coverflow.CircleReflectedColorView;
import com.jb.zcamera.ui.coverflow.CoverFlow;
import com.jb.zcamera.ui.coverflow.TwoWayAdapterView;
import com.jb.zcamera.ui.coverflow.ColorCoverFlowAdapter;
import com.jb.zcamera.utils.FeatureUtils;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.utils.AppInstallChecker;
import com.seals.camera360.selfie.beauty.R;

/**
 * One listener handles both clicks and switch changes. onClick and onCheckedChanged tell sources
 * apart by id or by comparing the view with a stored field, so a new row must be registered here
 * and also matched in those methods.
 */
public class SettingActivity extends CustomThemeActivity implements OnClickListener, OnCheckedChangeListener {
    private static final String logTag = SettingActivity.class.getSimpleName();

    /**
     * Taken from FacebookShareHelper in onCreate and passed to the invite dialog's callback.
     * onActivityResult forwards every result to it, so it must be set before any result can
     * arrive.
     */
    private CallbackManager callbackManager;
    private View headerDivider;
    private CustomSwitchCompat positionSwitch;
    private ImageView backButton;
    private TextView titleView;
    private View aboutView;
    private View concernView;
    private View savePathView;
    private View feedbackView;
    private LinearLayout inviteLayout;
    private View topPanel;
    private TextView primaryText;
    private TextView secondaryText;
    private TextView tertiaryText;

    private LinearLayout themeStoreLayout;

    private LinearLayout themeColorLayout;
    private View themeDivider;
    private View themeColorDivider;
    private CustomSwitchCompat randomThemeSwitch;
    private CircleColorView primaryColorView;
    private CircleColorView emphasisColorView;
    /**
     * Built on the first call to showColorDialog and reused afterwards. The cover flow, adapter
     * and option views created with it stay bound to it, so later openings only reset their colors
     * and selection.
     */
    private AlertDialog colorDialog;
    private CoverFlow coverFlow;
    private ColorCoverFlowAdapter coverFlowAdapter;
    /**
     * The four emphasis color choices for the primary color currently shown in the cover flow.
     * They are recolored whenever the cover flow selection changes.
     */
    private CheckableCircleColorView[] colorOptionViews;
    /**
     * Index into colorOptionViews of the chosen emphasis color. It stays at most 3 because the
     * value read from ThemeColorUtils is capped with Math.min and the click listener assigns only
     * 0 to 3.
     */
    private int selectedColorIndex;

    // {{ item锁（charge）
    private RelativeLayout lockSettingLayout;
    private View lockSettingDivider;
    private CustomSwitchCompat lockSettingSwitch;
    // }}

    private final int colorUpdateWhat = 100;
    /**
     * Delay in milliseconds before a preview is drawn. Picks made within 600 ms of each other
     * replace one another, so only the last one is applied.
     */
    private final int colorUpdateDelay = 600;
    // 延迟预览选中的主题颜色
    Handler colorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == colorUpdateWhat) {
                int primaryColor = msg.arg1;
                int emphasisColor = msg.arg2;

                topPanel.setBackgroundColor(primaryColor);
                primaryText.setTextColor(emphasisColor);
                secondaryText.setTextColor(emphasisColor);
                tertiaryText.setTextColor(emphasisColor);
                positionSwitch.doColorUIChange(primaryColor, emphasisColor);
                randomThemeSwitch.doColorUIChange(primaryColor, emphasisColor);
                lockSettingSwitch.doColorUIChange(primaryColor, emphasisColor);

                primaryColorView.setColor(primaryColor);
                emphasisColorView.setColor(emphasisColor);

            }
        }
    };

    public static final int TYPE_FRONT_PHOTO_FLAG = 1;
    public static final int TYPE_BACK_PHOTO_FLAG = 2;
    public static final int TYPE_FRONT_VIDEO_FLAG = 3;
    public static final int TYPE_BACK_VIDEO_FLAG = 4;

    private TextView homepageText;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_setting);

        topPanel = findViewById(R.id.j5);
        primaryText = (TextView) findViewById(R.id.fo);
        secondaryText = (TextView) findViewById(R.id.fz);
        tertiaryText = (TextView) findViewById(R.id.g3);

        headerDivider = findViewById(R.id.g2);
        positionSwitch = (CustomSwitchCompat) findViewById(R.id.g0);
        backButton = (ImageView) findViewById(R.id.j6);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.od);
        aboutView = findViewById(R.id.g7);
        feedbackView = findViewById(R.id.gc);
        concernView = findViewById(R.id.g8);
        savePathView = findViewById(R.id.g1);
        inviteLayout = (LinearLayout) findViewById(R.id.ga);

        themeStoreLayout = (LinearLayout) findViewById(R.id.fp);
        randomThemeSwitch = (CustomSwitchCompat) findViewById(R.id.fr);
        themeDivider = findViewById(R.id.fq);
        themeColorDivider = findViewById(R.id.fs);
        themeColorLayout = (LinearLayout) findViewById(R.id.ft);
        primaryColorView = (CircleColorView) findViewById(R.id.fu);
        emphasisColorView = (CircleColorView) findViewById(R.id.fv);

        themeColorLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        concernView.setOnClickListener(this);
        savePathView.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);

        // Switch states are restored before the listeners are attached. This way, restoring them
        // does not run onCheckedChanged, which would write the values back and log events.
        positionSwitch.setChecked(CameraFeatures.isPositionEnabled());

        randomThemeSwitch.setChecked(RandomThemeManager.getInstance().isRandomThemeEnabled());
        randomThemeSwitch.setOnCheckedChangeListener(this);
        positionSwitch.setOnCheckedChangeListener(this);

        // On the default theme the random theme switch is shown, and the manual color row is
        // hidden while random themes are on. On any other theme the whole color section is hidden.
        // onThemeChanged applies the same rule again.
        if (isDefaultTheme()) {
            randomThemeSwitch.setVisibility(View.VISIBLE);
            if (randomThemeSwitch.isChecked()) {
                themeColorLayout.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorLayout.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
        } else {
            randomThemeSwitch.setVisibility(View.GONE);
            themeColorLayout.setVisibility(View.GONE);
            themeDivider.setVisibility(View.GONE);
            themeColorDivider.setVisibility(View.GONE);
        }
        // The SDK is initialized before the share helper and the LikeView below use it.
        FacebookSdk.sdkInitialize(this);
        FacebookShareHelper facebookShareHelper = new FacebookShareHelper(SettingActivity.this);
        callbackManager = facebookShareHelper.getCallbackManager();
        LikeView likeView = (LikeView) findViewById(R.id.g_);
        // This listener only clears the concern hint flag; the view itself still handles the like
        // action.
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareRecorder.setShowConcernHint(false);
            }
        });
        likeView.setObjectIdAndType("https://www.facebook.com/exampleteam/likes", LikeView.ObjectType.DEFAULT);
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);

        View line = findViewById(R.id.fx);
        // FeatureUtils decides whether this separator is hidden; nothing else in this class
        // changes its visibility.
        if (FeatureUtils.shouldHideLine()) {
            line.setVisibility(View.GONE);
        }

        // {{ 初始化锁设置项
        lockSettingLayout = (RelativeLayout) findViewById(R.id.g4);
        lockSettingDivider = findViewById(R.id.g6);
        lockSettingSwitch = (CustomSwitchCompat) findViewById(R.id.g5);
        // Only the listener is attached here. The lock switch's visibility and checked state are
        // set in onStart through updateLockSettingVisibility, which runs after onCreate.
        lockSettingSwitch.setOnCheckedChangeListener(this);
        // }}

        // 默认主页
        homepageText = (TextView) findViewById(R.id.fn);
        // Sets the homepage label from the stored choice before the screen is first drawn.
        updateHomepageText();

        onThemeChanged();
    }

    /**
     * 点击事件
     * */
    @Override
    public void onClick(View view) {
        // Rows without a field are matched by id, and the others by equals against their field;
        // the first matching branch wins. The save path, concern and invite rows also clear their
        // hint flags in ShareRecorder once the row is used.
        int id = view.getId();
        if (id == R.id.fy) {// 进入锁屏锁屏设置界面的点击事件
            startActivity(new Intent(this, ScreenLockSettingActivity.class));
        } else if (id == R.id.fw) {// 进入拍摄设置界面的点击事件
            startActivity(new Intent(this, CameraSettingActivity.class));
        } else if (view.equals(backButton)) {
            finish();
        } else if (view.equals(aboutView)) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (view.equals(feedbackView)) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (view.equals(savePathView)) {
            ProStatistics.logEvent("custom_save_path");
            FolderSelectActivity.startFolderSelectActivity(this);

            ShareRecorder.setShowSavePathHint(false);
        } else if (view.equals(concernView)) {
            AppInstallChecker.openConcernPage(this);// 点击关注
            ProStatistics.logEvent("custom_cli_about_concern");

            ShareRecorder.setShowConcernHint(false);
        } else if (view.equals(inviteLayout)) {
            inviteFacebook();
            ShareRecorder.setShowInviteHint(false);
            ProStatistics.logEvent("facebook_sdk_invite_friends");
        } else if (view.equals(themeColorLayout)) {
            showColorDialog();
            ProStatistics.logEvent("custom_cli_theme_color");
        } else if (view.equals(themeStoreLayout)) {// 点击更多主题 进入主题商店的点击事件
            StoreNavigator.openStore(this, 3);
            ProStatistics.logEvent("custom_set_goto_theme");
        } else if (id == R.id.fm) {
            showHomepageDialog();
            ProStatistics.logEvent("custom_set_homepage_cli");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first. Returning from another screen therefore picks
        // up changes to whether the charge-lock option may be shown and to its stored state.
        updateLockSettingVisibility();
    }

    // 设置里拉邀请好友的入口路径
    private void inviteFacebook() {
        // Initializes the SDK with the application context before canShow is checked. If canShow
        // returns false, this method does nothing and shows no message.
        FacebookSdk.sdkInitialize(getApplicationContext());

        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APP_LINK_ID")
                    .setPreviewImageUrl(
                            "http://cdn.example/soft/app/facebook_preview.jpg")
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(this);
            // The dialog's outcome comes back through onActivityResult. That method forwards it to
            // callbackManager, which then calls these methods. A cancel is ignored.
            appInviteDialog.registerCallback(callbackManager,
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            handleResult(result);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {
                            // Errors are only written to the debug log, and only when debug
                            // logging is enabled; the user sees nothing.
                            if (DebugLog.isEnabled()) {
                                DebugLog.e(logTag,
                                        "inviteFacebook error : "
                                                + error.toString());
                            }
                        }

                        public void handleResult(AppInviteDialog.Result result) {
                        }
                    });
            appInviteDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including those from screens started here, is passed to callbackManager.
        // The manager acts only on the request codes its registered callbacks use.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();

        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        topPanel.setBackgroundColor(primaryColor);
        primaryText.setTextColor(emphasisColor);
        secondaryText.setTextColor(emphasisColor);
        tertiaryText.setTextColor(emphasisColor);
        homepageText.setTextColor(emphasisColor);
        positionSwitch.doColorUIChange(primaryColor, emphasisColor);
        randomThemeSwitch.doColorUIChange(primaryColor, emphasisColor);
        primaryColorView.setColor(primaryColor);
        emphasisColorView.setColor(emphasisColor);
        lockSettingSwitch.doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));

        primaryText.setTextColor(emphasisColor);
        secondaryText.setTextColor(emphasisColor);
        tertiaryText.setTextColor(emphasisColor);
        homepageText.setTextColor(emphasisColor);

        positionSwitch.doThemeChanged(primaryColor, emphasisColor);
        randomThemeSwitch.doThemeChanged(primaryColor, emphasisColor);

        primaryColorView.setColor(primaryColor);
        emphasisColorView.setColor(emphasisColor);

        lockSettingSwitch.doThemeChanged(primaryColor, emphasisColor);

        if (isDefaultTheme()) {
            randomThemeSwitch.setVisibility(View.VISIBLE);
            if (randomThemeSwitch.isChecked()) {
                themeColorLayout.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorLayout.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
        } else {
            randomThemeSwitch.setVisibility(View.GONE);
            themeColorLayout.setVisibility(View.GONE);
            themeDivider.setVisibility(View.GONE);
            themeColorDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the option at colorOptionIndex and unchecks the rest; for example, index 2
     * leaves only the third view checked. An index outside 0 to 3 unchecks all four.
     */
    private void selectColorOption(int colorOptionIndex) {
        for (int i = 0, length = colorOptionViews.length; i < length; i++) {
            if (colorOptionIndex == i) {
                colorOptionViews[i].setChecked(true);
            } else {
                colorOptionViews[i].setChecked(false);
            }
        }
    }

    /**
     * Opens the theme color picker. The first call builds the dialog, its cover flow of primary
     * colors and the four emphasis options, and wires previews and buttons. Later calls reset the
     * reused views to the stored colors and show the same dialog. Nothing is saved until the
     * positive button is pressed.
     */
    private void showColorDialog() {
        if (colorDialog == null) {
            Builder builder = new Builder(this);
            builder.setTitle(R.string.og);
            View contentView = getLayoutInflater().inflate(R.layout.iv, null, false);
            coverFlow = (CoverFlow) contentView.findViewById(R.id.aae);
            // The four option views take colors[0] to colors[3]. Every group array in
            // ThemeColorUtils.colorGroups therefore needs at least four entries.
            colorOptionViews = new CheckableCircleColorView[4];
            colorOptionViews[0] = (CheckableCircleColorView) contentView.findViewById(R.id.aaf);
            colorOptionViews[1] = (CheckableCircleColorView) contentView.findViewById(R.id.aag);
            colorOptionViews[2] = (CheckableCircleColorView) contentView.findViewById(R.id.aah);
            colorOptionViews[3] = (CheckableCircleColorView) contentView.findViewById(R.id.aai);
            int primaryColor = getPrimaryColor();
            int emphasisColor = getEmphasisColor();
            int primaryIndex = ThemeColorUtils.getPrimaryColorIndex(primaryColor);
            // colorGroups is looked up by the primary color value itself, so the stored primary
            // color must be one of its keys for colors to be usable.
            int[] colors = ThemeColorUtils.colorGroups.get(primaryColor);
            colorOptionViews[0].setColor(colors[0]);
            colorOptionViews[1].setColor(colors[1]);
            colorOptionViews[2].setColor(colors[2]);
            colorOptionViews[3].setColor(colors[3]);
            selectedColorIndex = ThemeColorUtils.getEmphasisColorIndex(primaryColor, emphasisColor);
            // Caps the index at the last option. For example, a returned 5 becomes 3, so an
            // emphasis index larger than the option count still checks the fourth view.
            selectedColorIndex = Math.min(colorOptionViews.length - 1, selectedColorIndex);
            selectColorOption(selectedColorIndex);

            OnClickListener onColorClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The primary color for the preview is read from the cover flow's current
                    // position. An emphasis pick is therefore previewed against the primary color
                    // the user is browsing, not the stored one.
                    int currentSelectedItemPosition = coverFlow.getSelectedItemPosition();
                    int newPrimaryColor = coverFlowAdapter.getColor(currentSelectedItemPosition);
                    if (v == colorOptionViews[0]) {
                        selectedColorIndex = 0;
                        selectColorOption(selectedColorIndex);
                        // Removing any pending preview before queueing a new one keeps at most one
                        // preview waiting, so fast taps draw only the last choice.
                        colorHandler.removeMessages(colorUpdateWhat);
                        Message message = Message.obtain(colorHandler, colorUpdateWhat, newPrimaryColor,
                                colorOptionViews[selectedColorIndex].getColor());
                        colorHandler.sendMessageDelayed(message, colorUpdateDelay);
                    } else if (v == colorOptionViews[1]) {
                        selectedColorIndex = 1;
                        selectColorOption(selectedColorIndex);
                        colorHandler.removeMessages(colorUpdateWhat);
                        Message message = Message.obtain(colorHandler, colorUpdateWhat, newPrimaryColor,
                                colorOptionViews[selectedColorIndex].getColor());
                        colorHandler.sendMessageDelayed(message, colorUpdateDelay);
                    } else if (v == colorOptionViews[2]) {
                        selectedColorIndex = 2;
                        selectColorOption(selectedColorIndex);
                        colorHandler.removeMessages(colorUpdateWhat);
                        Message message = Message.obtain(colorHandler, colorUpdateWhat, newPrimaryColor,
                                colorOptionViews[selectedColorIndex].getColor());
                        colorHandler.sendMessageDelayed(message, colorUpdateDelay);
                    } else if (v == colorOptionViews[3]) {
                        selectedColorIndex = 3;
                        selectColorOption(selectedColorIndex);
                        colorHandler.removeMessages(colorUpdateWhat);
                        Message message = Message.obtain(colorHandler, colorUpdateWhat, newPrimaryColor,
                                colorOptionViews[selectedColorIndex].getColor());
                        colorHandler.sendMessageDelayed(message, colorUpdateDelay);
                    }
                }
            };
            colorOptionViews[0].setOnClickListener(onColorClickListener);
            colorOptionViews[1].setOnClickListener(onColorClickListener);
            colorOptionViews[2].setOnClickListener(onColorClickListener);
            colorOptionViews[3].setOnClickListener(onColorClickListener);

            coverFlowAdapter = new ColorCoverFlowAdapter(this, ThemeColorUtils.colorGroups);
            coverFlow.setAdapter(coverFlowAdapter);
            // A negative spacing of this dimension's pixel size makes neighboring cover flow items
            // overlap.
            coverFlow.setSpacing(-this.getResources().getDimensionPixelSize(R.dimen.jr));
            coverFlow.setSelection(primaryIndex, false);
            coverFlow.setAnimationDuration(500);
            coverFlow.setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id) {
                    // The selected item view carries its own color, which picks the group used to
                    // recolor the four options. selectedColorIndex is kept as it is. If the third
                    // option was checked, it stays checked and its new color is previewed with the
                    // new primary color.
                    int primaryColor = ((CircleReflectedColorView) view).getColor();
                    int[] colors = ThemeColorUtils.colorGroups.get(primaryColor);
                    colorOptionViews[0].setColor(colors[0]);
                    colorOptionViews[1].setColor(colors[1]);
                    colorOptionViews[2].setColor(colors[2]);
                    colorOptionViews[3].setColor(colors[3]);

                    colorHandler.removeMessages(colorUpdateWhat);
                    Message message = Message.obtain(colorHandler, colorUpdateWhat, primaryColor,
                            colorOptionViews[selectedColorIndex].getColor());
                    colorHandler.sendMessageDelayed(message, colorUpdateDelay);
                }

                @Override
                public void onNothingSelected(TwoWayAdapterView<?> parent) {

                }
            });
            builder.setView(contentView);
            builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the primary color from the cover flow position and the emphasis color
                    // from the checked option, then stores both. onColorChanged then redraws the
                    // screen from the stored values.
                    int primaryColorIndex = coverFlow.getSelectedItemPosition();
                    int newPrimaryColor = coverFlowAdapter.getColor(primaryColorIndex);
                    int newEmphasisColor = colorOptionViews[selectedColorIndex].getColor();
                    setPrimaryColor(newPrimaryColor);
                    setEmphasisColor(newEmphasisColor);
                    primaryColorView.setColor(newPrimaryColor);
                    emphasisColorView.setColor(newEmphasisColor);
                    onColorChanged();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The pending preview is removed first so it cannot run after onColorChanged
                    // has restored the stored colors and overwrite them.
                    colorHandler.removeMessages(colorUpdateWhat);
                    onColorChanged();
                    colorDialog.dismiss();
                }
            });
            colorDialog = builder.create();
            // Touches outside the dialog do not close it, but the back key does. The back key
            // reaches the cancel listener below, which undoes the preview the same way the cancel
            // button does.
            colorDialog.setCanceledOnTouchOutside(false);
            colorDialog.setCancelable(true);
            colorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    colorHandler.removeMessages(colorUpdateWhat);
                    onColorChanged();
                }
            });
            colorDialog.show();
        } else {
            // On later openings, the option colors, the checked option and the cover flow position
            // are reset to the stored colors. Whatever the user browsed last time without saving
            // is discarded.
            int primaryColor = getPrimaryColor();
            int emphasisColor = getEmphasisColor();

            int primaryIndex = ThemeColorUtils.getPrimaryColorIndex(primaryColor);
            int[] colors = ThemeColorUtils.colorGroups.get(primaryColor);
            colorOptionViews[0].setColor(colors[0]);
            colorOptionViews[1].setColor(colors[1]);
            colorOptionViews[2].setColor(colors[2]);
            colorOptionViews[3].setColor(colors[3]);
            selectedColorIndex = ThemeColorUtils.getEmphasisColorIndex(primaryColor, emphasisColor);
            selectedColorIndex = Math.min(colorOptionViews.length - 1, selectedColorIndex);
            selectColorOption(selectedColorIndex);
            coverFlow.setSelection(primaryIndex, false);
            colorDialog.show();
        }
    }

    /**
     * Shows the lock row and its divider, and syncs the switch with the stored locker state, only
     * when ChargeLockerManager allows the user switch. Otherwise both views are hidden and the
     * switch is left untouched.
     */
    private void updateLockSettingVisibility() {
        if (ChargeLockerManager.getInstance().canShowUserSwitch()) {
            lockSettingLayout.setVisibility(View.VISIBLE);
            lockSettingDivider.setVisibility(View.VISIBLE);
            lockSettingSwitch.setChecked(ChargeLockerManager.getInstance()
                    .getLockerSwitch(), false);
        } else {
            lockSettingLayout.setVisibility(View.GONE);
            lockSettingDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes its own setting. The random theme switch also toggles the manual
        // color row, following the rule used in onCreate and onThemeChanged: the row shows only
        // while random themes are off. Only the position and random theme switches log an event.
        if (buttonView == positionSwitch) {
            CameraFeatures.setPositionEnabled(isChecked);
            ProStatistics.logEvent("custom_position");
        } else if (buttonView == lockSettingSwitch) {
            ChargeLockerManager.getInstance().setLockerSwitch(isChecked);
        } else if (buttonView == randomThemeSwitch) {
            RandomThemeManager.getInstance().setRandomThemeEnabled(isChecked);
            if (randomThemeSwitch.isChecked()) {
                themeColorLayout.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorLayout.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
            ProStatistics.logEvent("custom_cli_random_theme");
        }
    }

    /**
     * Shows a single-choice dialog whose preselected item is the stored homepage index. Picking an
     * item saves its index, closes the dialog and refreshes the label. Index 0 logs the home
     * event, and any other index logs the camera event.
     */
    private void showHomepageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.v5);
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The item order must match the index stored by ShareRecorder and the text chosen in
        // updateHomepageText: item 0 uses R.string.v7 and item 1 uses R.string.v6.
        String[] items = { getString(R.string.v7), getString(R.string.v6) };
        builder.setSingleChoiceItems(items, ShareRecorder.getHomepageIndex(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareRecorder.setHomepageIndex(which);

                dialog.dismiss();
                updateHomepageText();
                if (which == 0) {
                    ProStatistics.logEvent("custom_set_homepage_home_cli");
                } else {
                    ProStatistics.logEvent("custom_set_homepage_camera_cli");
                }
            }
        });
        builder.show();
    }

    private void updateHomepageText() {
        // Uses the same pairing as the dialog items: when isHomepageHome is true the label is
        // R.string.v7, item 0's text, and otherwise it is R.string.v6.
        if (ShareRecorder.isHomepageHome()) {
            homepageText.setText(getString(R.string.v7));
        } else {
            homepageText.setText(getString(R.string.v6));
        }
    }

}
