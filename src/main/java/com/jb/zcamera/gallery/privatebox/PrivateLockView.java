package com.jb.zcamera.gallery.privatebox;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * What the private page shows instead of its items while the box is closed: in mode 1 (PIN set)
 * a button asking for the PIN, in mode 2 (no PIN) the inline PIN setting. State 3 means a PIN
 * reset is under way: the e-mailed recovery code is asked for.
 */
public class PrivateLockView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RESETTING = 3;

    private final TextView message;
    private final Button unlockButton;
    private final EditText codeInput;
    private final Button codeButton;
    private final SettingPasswordView settingView;
    private int mode;
    private int state;

    public PrivateLockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        unlockButton = new Button(context);
        unlockButton.setText(R.string.gallery_unlock);
        codeInput = new EditText(context);
        codeInput.setHint(R.string.gallery_recovery_code);
        codeButton = new Button(context);
        codeButton.setText(android.R.string.ok);
        settingView = (SettingPasswordView) android.view.LayoutInflater.from(context)
                .inflate(R.layout.setting_password_view, this, false);
        addView(message);
        addView(unlockButton);
        addView(codeInput);
        addView(codeButton);
        addView(settingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows what {@code mode} (1 PIN set, 2 no PIN) and {@code state} ask for. */
    public void setState(int mode, int state) {
        this.mode = mode;
        this.state = state;
        boolean resetting = state == STATE_RESETTING;
        message.setText(mode == 2 ? R.string.gallery_private_no_pin
                : resetting ? R.string.gallery_recovery_code : R.string.gallery_private_locked);
        unlockButton.setVisibility(mode == 1 && !resetting ? VISIBLE : GONE);
        codeInput.setVisibility(mode == 1 && resetting ? VISIBLE : GONE);
        codeButton.setVisibility(mode == 1 && resetting ? VISIBLE : GONE);
        settingView.setVisibility(mode == 2 ? VISIBLE : GONE);
        if (mode == 2) {
            settingView.reset();
        }
    }

    public int getMode() {
        return mode;
    }

    public int getState() {
        return state;
    }

    public Button getUnlockButton() {
        return unlockButton;
    }

    public EditText getCodeInput() {
        return codeInput;
    }

    public Button getCodeButton() {
        return codeButton;
    }

    public SettingPasswordView getSettingView() {
        return settingView;
    }
}
