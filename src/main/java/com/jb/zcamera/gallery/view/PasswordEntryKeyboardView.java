/*
 * Builds a four-row, three-column keypad in code and forwards each press to one OnKeyListener.
 * Digit keys call onDigit with their character, and the delete key calls onDelete.
 */
package com.jb.zcamera.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The PIN keypad: digits 1-9, 0 and a delete key. Each key is tagged with its digit, the delete
 * key with "del".
 */
public class PasswordEntryKeyboardView extends LinearLayout {

    public static final String KEY_DELETE = "del";

    /** Hears the keypad's keys. */
    public interface OnKeyListener {
        void onDigit(char digit);

        void onDelete();
    }

    private OnKeyListener keyListener;

    public PasswordEntryKeyboardView(Context context) {
        this(context, null);
    }

    public PasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The empty entry fills the lower left cell, so 0 sits under 8 and delete sits under 9.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", KEY_DELETE}};
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (String key : keys) {
                // Zero width with weight 1 gives each key an equal third of the row.
                row.addView(createKey(context, key), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View createKey(Context context, final String key) {
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);
        if (key.length() == 0) {
            // Invisible rather than gone, so the blank cell still takes its third of the row and
            // keeps 0 in the middle column.
            button.setVisibility(INVISIBLE);
            return button;
        }
        button.setTag(key);
        // The delete key shows a symbol instead of its tag text, while its tag stays "del".
        button.setText(KEY_DELETE.equals(key) ? "\u232b" : key);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses before a listener is set, or after it is set to null, are dropped.
                if (keyListener == null) {
                    return;
                }
                if (KEY_DELETE.equals(key)) {
                    keyListener.onDelete();
                } else {
                    keyListener.onDigit(key.charAt(0));
                }
            }
        });
        return button;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        keyListener = listener;
    }
}
