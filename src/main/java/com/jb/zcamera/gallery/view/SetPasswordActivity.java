/*
 * Lets the user choose a new four-digit private box password by typing it twice, on two pages of a
 * ViewPager. One keyboard view and one PasswordInputController serve both pages. Key messages
 * reach a Handler, which stores the text for the page showing and updates that page's four dots. A
 * confirm on page one moves to page two; a confirm on page two compares the two entries. Matching
 * entries are hashed, saved through EncryptManager2 and returned in the "password" result extra; a
 * mismatch sends the user back to page one. The mode extra picks the title and decides whether the
 * static LockState.needUnlock flag is set on leaving the app and checked in onStart.
 */
package com.jb.zcamera.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.background.util.DeviceCapability;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.AppInstallChecker;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置或修改私密箱密码的界面
 *
 */
public class SetPasswordActivity extends CustomThemeActivity implements View.OnTouchListener {

    /**
     * 当前显示的页面索引
     */
    private int currentPage;

    /**
     * True only in MODE_MODIFY_PASSWORD. It turns on setting needUnlock in onStop and the unlock
     * check in onStart.
     */
    private boolean modifyMode;

    /**
     * 密码输入页面的列表
     */
    private List<View> pages;

    /**
     * 分页对应的Adapter
     */
    private ImagePagerAdapter pagerAdapter;

    /**
     * 分页对应的ViewPager
     */
    private ViewPager pager;

    private PasswordEntryKeyboardView keyboard;

    private PasswordInputController inputController;
    private Handler handler;

    private TextView page1Subtitle;
    private ImageView[] page1Dots;

    private TextView page2Subtitle;
    private ImageView[] page2Dots;
    private ImageView backButton;
    private TextView title;

    /**
     * Filled from the controller on each add or delete message while page two shows. It is
     * compared with firstPassword when page two is confirmed.
     */
    private String secondPassword;
    private String firstPassword;

    // 输入数字
    public static final int ADD_NUMBER = 1;
    /**
     * ConfirmPasswordActivity's handler switches on these same three message codes.
     */
    public static final int CONFIRM_PASSWORD = 2;
    // 删除数字
    public static final int DELETE_NUMBER = 4;

    /**
     * 用于设置密码
     */
    public static final int MODE_SETTING_PASSWORD = 1;
    // 用于修改密码
    public static final int MODE_MODIFY_PASSWORD = 2;

    /**
     * Shares the modify title in setupTitle. Unlike modify, it leaves modifyMode false and clears
     * LockState.needUnlock on success.
     */
    public static final int MODE_RESET_PASSWORD = 3;

    /**
     * ViewPager indices of the two pages. The dot methods also take -1 as a page index, meaning
     * both pages at once.
     */
    private final int pageFirst = 0;
    private final int pageSecond = 1;

    private View topPanel;

    /**
     * readIntentExtras replaces this, and also falls back to modify when the intent has no mode
     * extra.
     */
    private int mode = MODE_MODIFY_PASSWORD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();

        // 先要初始化界面，这个代码放到initViews后面
        onThemeChanged();
    }

    /**
     * Uses the pager and both page subtitles, so initViews calls it after they exist. Both
     * branches start on page one and differ only in the title string. For a mode other than 1, 2
     * or 3 neither branch runs, but title is still looked up here, which onThemeChanged needs.
     */
    protected void setupTitle() {
        title = (TextView) findViewById(R.id.title);

        // 设置密码
        if (mode == MODE_SETTING_PASSWORD) {
            currentPage = pageFirst;
            pager.setCurrentItem(pageFirst);
            title.setText(R.string.nh);
            page1Subtitle.setText(R.string.jo);
            page2Subtitle.setText(R.string.ee);
        }
        // 修改或重置密码
        else if (mode == MODE_MODIFY_PASSWORD || mode == MODE_RESET_PASSWORD) {
            currentPage = pageFirst;
            pager.setCurrentItem(pageFirst);
            title.setText(R.string.c7);
            page1Subtitle.setText(R.string.jo);
            page2Subtitle.setText(R.string.ee);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", MODE_MODIFY_PASSWORD);

        if (mode == MODE_MODIFY_PASSWORD) {
            modifyMode = true;
        } else {
            modifyMode = false;
        }

        secondPassword = "";
        firstPassword = "";
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 基于分辨率的动态布局方案
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int tmpHeightPixels = dm.heightPixels;
        LayoutInflater inflater = getLayoutInflater();
        pages = new ArrayList<View>();
        setContentView(R.layout.dl);

        topPanel = findViewById(R.id.j5);

        pager = (ViewPager) findViewById(R.id.tz);

        // Both pages are inflated from the same layout, so each holds its own copy of the subtitle
        // and dot ids. Screens taller than 480 pixels on devices that are not low-end get ho; all
        // others get hp.
        if (tmpHeightPixels > 480
                && !DeviceCapability.isLowEndDevice()) {
            View page1 = inflater.inflate(R.layout.ho, null);
            View page2 = inflater.inflate(R.layout.ho, null);
            pages.add(page1);
            pages.add(page2);
        } else {
            View page1 = inflater.inflate(R.layout.hp, null);
            View page2 = inflater.inflate(R.layout.hp, null);
            pages.add(page1);
            pages.add(page2);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The controller receives the handler field as it is when built, so the handler must exist
        // first.
        initHandler();

        pagerAdapter = new ImagePagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        pager.setOnTouchListener(this);
        pager.setAnimationCacheEnabled(true);
        keyboard = (PasswordEntryKeyboardView) findViewById(R.id.tx);
        inputController = new PasswordInputController(this, keyboard, handler);

        backButton = (ImageView) findViewById(R.id.j6);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On page one this cancels the whole screen. On page two it empties the controller
                // and returns to page one, where switchPage also clears the first entry, so both
                // entries must be typed again.
                if (currentPage == 0) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    inputController.clear();
                    switchPage(0);
                }
            }
        });

        // Looked up through each page's view rather than the activity, because the two pages reuse
        // the same ids.
        page1Subtitle = (TextView) pages.get(0).findViewById(R.id.a77);
        page2Subtitle = (TextView) pages.get(1).findViewById(R.id.a77);

        page1Dots = new ImageView[4];
        page1Dots[0] = (ImageView) pages.get(0).findViewById(R.id.a79);
        page1Dots[1] = (ImageView) pages.get(0).findViewById(R.id.a7_);
        page1Dots[2] = (ImageView) pages.get(0).findViewById(R.id.a7a);
        page1Dots[3] = (ImageView) pages.get(0).findViewById(R.id.a7b);

        page2Dots = new ImageView[4];
        page2Dots[0] = (ImageView) pages.get(1).findViewById(R.id.a79);
        page2Dots[1] = (ImageView) pages.get(1).findViewById(R.id.a7_);
        page2Dots[2] = (ImageView) pages.get(1).findViewById(R.id.a7a);
        page2Dots[3] = (ImageView) pages.get(1).findViewById(R.id.a7b);

        setupTitle();

        // 默认显示焦点
        page1Dots[0]
                .setImageResource(R.drawable.private_box_input_foucs);
        // Only dot 0 of each page is set here. The other dots keep the layout's image until a
        // reset through updateDots with -1.
        page2Dots[0]
                .setImageResource(R.drawable.private_box_input_foucs);
    }

    /**
     * 左右切换
     */
    private void switchPage(int pageIndex) {

        // Going to page one resets both pages' dots and both entries. Going to page two resets
        // only page two, so page one keeps its filled dots and firstPassword keeps its text for
        // the comparison.
        if (pageIndex == pageFirst) {
            pager.setCurrentItem(pageFirst);
            currentPage = pageFirst;
            updateDots(-1, -1);
            firstPassword = "";
            secondPassword = "";
        } else {
            pager.setCurrentItem(pageSecond);
            currentPage = pageSecond;
            updateDots(-1, pageSecond);
            secondPassword = "";
        }

    }

    // 基于pos位置来显示输入的密码点
    private void updateDots(int pos, int pageIndex) {
        // pos is length minus one, clamped to 3. pageIndex selects page one (0), page two (1) or
        // both (-1). Example: typing the third digit on page two gives updateDots(2, 1), which
        // fills dot 2 and focuses dot 3 there. A pos of -1 instead resets the chosen pages to one
        // focused dot and three empty ones.
        if (pos > 3)
            pos = 3;

        // 第一页
        if (pageIndex == pageFirst) {
            if (pos == -1) {
                page1Dots[0]
                        .setImageResource(R.drawable.private_box_input_foucs);
                for (int i = 1; i < page1Dots.length; i++)
                    page1Dots[i].setImageResource(R.drawable.private_box_input_empty);
            } else {
                page1Dots[pos]
                        .setImageResource(R.drawable.private_box_input_fill);
                if (pos < 3)
                    page1Dots[pos + 1].setImageResource(R.drawable.private_box_input_foucs);
            }
        }
        // 第二页
        else if (pageIndex == pageSecond) {
            if (pos == -1) {
                page2Dots[0]
                        .setImageResource(R.drawable.private_box_input_foucs);
                for (int i = 1; i < page2Dots.length; i++)
                    page2Dots[i].setImageResource(R.drawable.private_box_input_empty);
            } else {
                page2Dots[pos]
                        .setImageResource(R.drawable.private_box_input_fill);
                if (pos < 3)
                    page2Dots[pos + 1].setImageResource(R.drawable.private_box_input_foucs);
            }
        }
        // 两页同时
        else if (pageIndex == -1) {
            // 重置：第一个显示焦点，其余为空
            if (pos == -1) {
                page1Dots[0]
                        .setImageResource(R.drawable.private_box_input_foucs);
                page2Dots[0]
                        .setImageResource(R.drawable.private_box_input_foucs);
                // Both arrays hold four dots, so looping over page2Dots' length covers page1Dots
                // too.
                for (int i = 1; i < page2Dots.length; i++) {
                    page1Dots[i].setImageResource(R.drawable.private_box_input_empty);
                    page2Dots[i].setImageResource(R.drawable.private_box_input_empty);
                }
            } else {
                page1Dots[pos]
                        .setImageResource(R.drawable.private_box_input_fill);
                page2Dots[pos]
                        .setImageResource(R.drawable.private_box_input_fill);

                if (pos < 3) {
                    page1Dots[pos + 1]
                            .setImageResource(R.drawable.private_box_input_foucs);
                    page2Dots[pos + 1]
                            .setImageResource(R.drawable.private_box_input_foucs);
                }
            }
        }
    }

    /**
     * Called with the new length after a deletion, which is the index of the dot just emptied.
     * Example: deleting from three digits to two on page one gives pos 2, so dot 3 is cleared and
     * dot 2 becomes the focused slot. A pageIndex other than 0, 1 or -1 changes nothing.
     */
    private void updateDotsFocus(int pos, int pageIndex) {
        if (pos > 3)
            pos = 3;
        // 第一页
        if (pageIndex == pageFirst) {
            if (pos < 3)
                page1Dots[pos + 1].setImageResource(R.drawable.private_box_input_empty);
            page1Dots[pos]
                    .setImageResource(R.drawable.private_box_input_foucs);
        }
        // 第二页
        else if (pageIndex == pageSecond) {
            if (pos < 3)
                page2Dots[pos + 1].setImageResource(R.drawable.private_box_input_empty);
            page2Dots[pos]
            .setImageResource(R.drawable.private_box_input_foucs);
        }
        // 两页同时
        else if (pageIndex == -1) {
            if (pos < 3) {
                page1Dots[pos + 1]
                        .setImageResource(R.drawable.private_box_input_empty);
                page2Dots[pos + 1]
                        .setImageResource(R.drawable.private_box_input_empty);
            }
            page1Dots[pos]
                    .setImageResource(R.drawable.private_box_input_foucs);
            page2Dots[pos]
            .setImageResource(R.drawable.private_box_input_foucs);
        }
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 有数字按下
                    case ADD_NUMBER:
                        // currentPage decides which entry the controller's text belongs to. The
                        // controller is emptied before each switchPage call, so each page's entry
                        // starts fresh.
                        if (currentPage == pageFirst) {
                            firstPassword = inputController.getInput();
                            updateDots(firstPassword.length() - 1, pageFirst);
                        } else {
                            secondPassword = inputController.getInput();
                            updateDots(secondPassword.length() - 1, pageSecond);
                        }
                        break;

                    case CONFIRM_PASSWORD:
                        if (currentPage == pageFirst) {
                            inputController.clear();
                            switchPage(pageSecond);
                        } else {
                            // Plain string equality of the two typed entries. Hashing happens only
                            // after they match, both for the saved record and for the result
                            // extra.
                            if (secondPassword.equals(firstPassword)) {
                                storePassword(secondPassword,
                                                SetPasswordActivity.this);
                                Intent result = new Intent();
                                result.putExtra("password", PasswordHasher
                                        .hash(firstPassword));
                                setResult(Activity.RESULT_OK, result);

                                if (mode == SetPasswordActivity.MODE_RESET_PASSWORD) {
                                    // In reset mode the shared flag is cleared, as
                                    // ConfirmPasswordActivity does after a correct password.
                                    LockState.needUnlock = false;
                                }
                                finish();
                            } else {
                                // A mismatch drops both entries: switching to page one empties
                                // firstPassword and secondPassword and resets the dots on both
                                // pages before the toast appears.
                                inputController.clear();
                                switchPage(pageFirst);
                                Toast.makeText(SetPasswordActivity.this, getString(R.string.jy),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    case DELETE_NUMBER:
                        if (currentPage == pageFirst) {
                            firstPassword = inputController.getInput();
                            updateDotsFocus(firstPassword.length(), pageFirst);
                        } else {
                            secondPassword = inputController.getInput();
                            updateDotsFocus(secondPassword.length(), pageSecond);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds a PasswordRecord from the hash of the text, not the plain text, and hands it to the
     * EncryptManager2 singleton.
     */
    public void storePassword(String password, Context context) {
        PasswordRecord passwordRecord = new PasswordRecord(true,
                PasswordHasher.hash(password));
        EncryptManager2.getInstance().savePasswordRecord(passwordRecord);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back works like the back button: it cancels on page one and returns to page one
        // otherwise. The key is consumed either way; other keys go to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage == pageFirst) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else {
                inputController.clear();
                switchPage(pageFirst);
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch on the pager blocks swiping, so the page changes only through
        // switchPage and setupTitle.
        return true;
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen. In modify mode, a needUnlock flag left set by onStop
        // makes LockState show the unlock screen again.
        super.onStart();

        // 开关打开时，弹出锁定界面
        if (FeatureChecker.isEnabled()) {
            LockState.lockActivity(this);
        }

        // 修改密码模式下，离开后回来需要再次输入密码
        if (modifyMode) {
            if (LockState.needUnlock) {
                LockState.showUnlock(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 修改密码模式下离开界面，标记需要再次输入密码
        if (modifyMode) {
            // The flag is set only when AppInstallChecker.isAppForeground reports false. Moving to
            // another screen of the app therefore does not force the password again.
            if (!AppInstallChecker.isAppForeground(this)) {
                LockState.needUnlock = true;
            }
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();

        // Only the top panel follows the primary color, while onThemeChanged also redraws the back
        // button and title. Both methods use views assigned in initViews.
        topPanel.setBackgroundColor(getPrimaryColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        topPanel.setBackgroundDrawable(getThemeDrawable(
                R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));

        title.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
    }
}
