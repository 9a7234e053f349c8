package com.jb.zcamera.store.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * The store's row of sections: filters (page key 1, which also stands for its featured pages 6
 * and 7), stickers (2), themes (3) and PiP (4). Selecting a key marks its section and tells the
 * listener, which shows the page.
 */
public class StoreSelectBanner extends LinearLayout {

    /** Told the page key the user or the screen selected. */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private static final int[] KEYS = {1, 2, 3, 4};
    private static final int[] LABELS = {R.string.pa, R.string.po, R.string.ps, R.string.pl};

    private final TextView[] items = new TextView[KEYS.length];
    private OnItemClickListener listener;
    private int selectedKey = -1;
    private int textColor = Color.WHITE;
    private int selectedColor = Color.YELLOW;

    public StoreSelectBanner(Context context) {
        this(context, null);
    }

    public StoreSelectBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < KEYS.length; i++) {
            final int key = KEYS[i];
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(key);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            items[i] = item;
        }
        updateColors();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Marks the section of {@code key} and tells the listener the key. */
    public void select(int key) {
        selectedKey = key;
        updateColors();
        if (listener != null) {
            listener.onItemClick(key);
        }
    }

    private void updateColors() {
        int shown = (selectedKey == 6 || selectedKey == 7) ? 1 : selectedKey;
        for (int i = 0; i < KEYS.length; i++) {
            items[i].setTextColor(KEYS[i] == shown ? selectedColor : textColor);
        }
    }

    /** The bar in the primary colour; the selected section in the emphasis colour. */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
        selectedColor = emphasisColor;
        updateColors();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
