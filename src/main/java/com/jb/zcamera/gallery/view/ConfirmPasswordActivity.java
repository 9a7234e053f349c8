/*
 * Asks for the four-digit private box password and checks it against stored bytes before letting
 * the caller go on. The bytes come from the "password" intent extra. A broadcast receiver replaces
 * them whenever the password update action arrives. Key presses on the keyboard view reach a
 * Handler through PasswordInputController. The handler shows the typed length in four dot images
 * and, on a confirm message, checks the text with PasswordHasher.matches. A match clears the
 * static LockState.needUnlock flag, which SetPasswordActivity also reads and writes, and finishes
 * with RESULT_OK.
 */
package com.jb.zcamera.gallery.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.background.util.DeviceCapability;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

public class ConfirmPasswordActivity extends CustomThemeActivity {
    private PasswordEntryKeyboardView keyboard;

    private PasswordInputController inputController;
    private Handler handler;
    private TextView subtitle;
    private TextView title;
    private ImageView backButton;

    private ImageView[] pinDots;

    /**
     * Bytes the typed text is checked against. This is null when the intent has no "password"
     * extra, and then onStart makes no lock request.
     */
    private byte[] storedPassword;

    /**
     * Last text read from the input controller on an add or delete message. It starts empty, so a
     * confirm before any key press still compares a non-null string.
     */
    private String enteredPassword;

    /**
     * Set from is_from_private_box. When true, back just ends this screen; otherwise back brings
     * up GalleryActivity.
     */
    private boolean fromPrivateBox;

    private View topPanel;

    /**
     * Makes the check use a password that changed while this screen is open. A null record leaves
     * the previous bytes in place.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PasswordRecord passwordRecord = EncryptManager2.getInstance().getPasswordRecord();
            if (passwordRecord != null) {
                storedPassword = passwordRecord.getPassword();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jb.zcamera.update.password_action");
        try {
            // Registering here and unregistering in onDestroy are both wrapped in catch-all
            // blocks. A failed registration does not stop the screen, and the
            // IllegalArgumentException from unregistering a receiver that was never registered is
            // ignored.
            registerReceiver(unlockReceiver, intentFilter);
        } catch (Throwable e) {
        }

        // 先要初始化界面，这个代码放到initViews后面
        onThemeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(unlockReceiver);
        } catch (Throwable e) {
        }
    }

    /**
     * Writes to subtitle, so it must run after subtitle is looked up; initViews calls it last for
     * that reason. It also assigns title, which onThemeChanged later recolors.
     */
    protected void setupTitle() {
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.mh));
        subtitle.setText(R.string.jp);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        storedPassword = intent.getByteArrayExtra("password");
        fromPrivateBox = intent.getBooleanExtra("is_from_private_box", false);

        enteredPassword = "";
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The larger layout is used only when the screen is taller than 480 pixels and the device
        // is not low-end. An 800-pixel screen gets gz; a 480-pixel screen gets h0.
        if (dm.heightPixels > 480
                && !DeviceCapability.isLowEndDevice()) {
            setContentView(R.layout.gz);
        } else {
            setContentView(R.layout.h0);
        }

        // Keeps the system soft keyboard from showing, so digits are typed on the keyboard view in
        // the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The controller below receives the handler field as it is when built, so the handler must
        // be created first.
        initHandler();

        topPanel = findViewById(R.id.j5);

        keyboard = (PasswordEntryKeyboardView) findViewById(R.id.tx);
        inputController = new PasswordInputController(this, keyboard, handler);

        backButton = (ImageView) findViewById(R.id.j6);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the private box the screen simply closes. Otherwise GalleryActivity is
                // started with CLEAR_TOP and SINGLE_TOP, so an instance already in the task is
                // reused and activities above it are removed. The extra marks where the request
                // came from.
                if (fromPrivateBox) {
                    finish();
                } else {
                    Intent intent = new Intent(ConfirmPasswordActivity.this,
                            GalleryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_from_confirm_pwd_activity", true);
                    startActivity(intent);
                }
            }
        });

        subtitle = (TextView) findViewById(R.id.a77);

        pinDots = new ImageView[4];
        pinDots[0] = (ImageView) findViewById(R.id.a79);
        pinDots[1] = (ImageView) findViewById(R.id.a7_);
        pinDots[2] = (ImageView) findViewById(R.id.a7a);
        pinDots[3] = (ImageView) findViewById(R.id.a7b);
        // All four dots from the start: the first focused, the others empty.
        updateDots(-1);

        setupTitle();
    }

    // 基于pos位置来显示输入的密码点
    private void updateDots(int pos) {
        // pos is the index of the last typed digit, that is, length minus one. Values above 3 are
        // clamped, so extra digits keep the last dot filled. Example: after "12", pos is 1, so dot
        // 1 is filled and dot 2 takes focus. After "1234", pos is 3 and there is no next dot to
        // focus. Only the dots at pos and pos+1 change.
        if (pos > 3)
            pos = 3;
        if (pos == -1) {
            // 重置：第一个显示焦点，其余为空
            pinDots[0]
                    .setImageResource(R.drawable.private_box_input_foucs);

            for (int i = 1; i < pinDots.length; i++)
                pinDots[i]
                        .setImageResource(R.drawable.private_box_input_empty);
        } else {
            pinDots[pos]
                    .setImageResource(R.drawable.private_box_input_fill);

            if (pos < 3) {
                pinDots[pos + 1]
                        .setImageResource(R.drawable.private_box_input_foucs);
            }
        }

    }

    // 只显示焦点，不输入密码
    private void updateDotsFocus(int pos) {
        // Called after a deletion with the new length, which is the index of the dot just emptied.
        // Example: going from "123" to "12" gives pos 2, so dot 3 is set empty and dot 2 becomes
        // the focused slot. At length 0, dot 0 gets focus and dot 1 is cleared.
        if (pos > 3)
            pos = 3;
        if (pos < 3) {
            pinDots[pos + 1]
                    .setImageResource(R.drawable.private_box_input_empty);
        }

        pinDots[pos]
                .setImageResource(R.drawable.private_box_input_foucs);
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case SetPasswordActivity.ADD_NUMBER:
                        // Reads the whole input rather than counting key presses, so the dots
                        // follow the controller's length. A length of 0 gives -1, which resets all
                        // dots.
                        enteredPassword = inputController.getInput();
                        updateDots(enteredPassword.length() - 1);

                        break;
                    case SetPasswordActivity.CONFIRM_PASSWORD:
                        // Checks the last text seen on an add or delete message. On a mismatch the
                        // subtitle shows a hint, the controller is emptied and the dots return to
                        // their starting state, so all four digits must be typed again.
                        if (PasswordHasher.matches(enteredPassword,
                                storedPassword)) {
                            // This shared static flag is what SetPasswordActivity.onStart checks
                            // before showing the unlock screen in modify mode.
                            LockState.needUnlock = false;

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showHint(R.string.re);
                            inputController.clear();
                            updateDots(-1);
                        }

                        break;

                    case SetPasswordActivity.DELETE_NUMBER:
                        enteredPassword = inputController.getInput();
                        updateDotsFocus(enteredPassword.length());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void showHint(int id) {
        subtitle.setText(id);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and is always consumed by returning true; other keys go to the
        // superclass. In the private-box case the screen finishes with RESULT_CANCELED; otherwise
        // GalleryActivity opens, as with the back button.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!fromPrivateBox) {
                Intent intent = new Intent(ConfirmPasswordActivity.this, GalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_from_confirm_pwd_activity", true);
                startActivity(intent);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 当密码不为空且开关打开时，弹出锁定界面
        if (storedPassword != null) {
            if (FeatureChecker.isEnabled()) {
                // onStart runs on every return to the foreground, not only the first show, so this
                // request repeats each time.
                LockState.lockActivity(this);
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
