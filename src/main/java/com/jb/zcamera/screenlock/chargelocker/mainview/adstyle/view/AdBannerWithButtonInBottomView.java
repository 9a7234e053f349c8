/*
 * Builds the ad card's layout in code and creates the four views that FacebookAdBaseView.setFbInfo
 * writes to, so setFbInfo only works after this constructor has set them.
 */
package com.jb.zcamera.screenlock.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The lock screen's ad card: icon and title in a row, the text below, the action button at the
 * bottom.
 */
public class AdBannerWithButtonInBottomView extends FacebookAdBaseView {

    public AdBannerWithButtonInBottomView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The 0xCC alpha makes the white background about 80% opaque.
        setBackgroundColor(0xCCFFFFFF);
        // 12 dp in pixels, used as padding on every side; the icon is four times this, 48 dp
        // square.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        iconView = new ImageView(context);
        int iconSize = padding * 4;
        header.addView(iconView, new LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, 0, 0, 0);
        header.addView(titleView);
        addView(header);

        bodyView = new TextView(context);
        bodyView.setTextColor(Color.DKGRAY);
        addView(bodyView);

        actionButton = new Button(context);
        addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
