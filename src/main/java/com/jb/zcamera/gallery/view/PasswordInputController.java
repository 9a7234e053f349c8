package com.jb.zcamera.gallery.view;

import android.content.Context;
import android.os.Handler;

/**
 * Collects a four-digit PIN from the keypad and tells the screen's handler: 1 a digit was added,
 * 4 one was deleted, 2 the PIN is complete.
 */
public class PasswordInputController implements PasswordEntryKeyboardView.OnKeyListener {

    public static final int PIN_LENGTH = 4;

    private static final int ADD_NUMBER = 1;
    private static final int CONFIRM_PASSWORD = 2;
    private static final int DELETE_NUMBER = 4;

    private final Handler handler;
    private final StringBuilder input = new StringBuilder();

    public PasswordInputController(Context context, PasswordEntryKeyboardView keyboard, Handler handler) {
        this.handler = handler;
        keyboard.setOnKeyListener(this);
    }

    @Override
    public void onDigit(char digit) {
        if (input.length() >= PIN_LENGTH) {
            return;
        }
        input.append(digit);
        handler.sendEmptyMessage(ADD_NUMBER);
        if (input.length() == PIN_LENGTH) {
            handler.sendEmptyMessage(CONFIRM_PASSWORD);
        }
    }

    @Override
    public void onDelete() {
        if (input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
            handler.sendEmptyMessage(DELETE_NUMBER);
        }
    }

    /** The digits typed so far. */
    public String getInput() {
        return input.toString();
    }

    public void clear() {
        input.setLength(0);
    }
}
