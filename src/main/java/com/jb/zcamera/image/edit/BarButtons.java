package com.jb.zcamera.image.edit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills a tool bar with one text button per name, each tagged with its index.
 */
class BarButtons {

    /** Adds the buttons once; a bar that has them already is left as it is. */
    static void addOnce(LinearLayout bar, String[] names, View.OnClickListener listener) {
        if (bar.getChildCount() > 0) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            TextView button = new TextView(bar.getContext());
            button.setText(names[i]);
            button.setTag(i);
            button.setPadding(16, 16, 16, 16);
            button.setOnClickListener(listener);
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
