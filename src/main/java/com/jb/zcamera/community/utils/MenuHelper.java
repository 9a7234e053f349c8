package com.jb.zcamera.community.utils;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * Keeps the state of a screen's pop-up menu: STATE_SHOWN (0) while a menu is open, STATE_CLOSED
 * otherwise.
 */
public class MenuHelper {

    public static final int STATE_SHOWN = 0;
    public static final int STATE_CLOSED = 1;

    private final Activity activity;
    private PopupWindow popupWindow;
    private int state = STATE_CLOSED;

    public MenuHelper(Activity activity) {
        this.activity = activity;
    }

    public int getState() {
        return state;
    }

    /** Forgets the open menu's state. */
    public void clear() {
        state = STATE_CLOSED;
    }

    /** Closes the menu window if one is showing. */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing() && !activity.isFinishing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
