/*
 * Shows a screen promoting a separate app-lock app. The back button closes it, and the promo view
 * opens that app's store listing with referral parameters and logs a click event. An entry event
 * is logged each time onCreate runs, including after recreation. Theme and color hooks restyle the
 * header, back button and title.
 */
package com.jb.zcamera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.MarketLauncher;
import com.seals.camera360.selfie.beauty.R;

public class AppLockActivity extends CustomThemeActivity {

    private ImageView backButton;
    private TextView titleView;
    private View lockAdView;
    private View headerPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);

        headerPanel = findViewById(R.id.j5);
        backButton = (ImageView) findViewById(R.id.j6);
        lockAdView = findViewById(R.id.gd);
        backButton.setOnClickListener(clickListener);
        lockAdView.setOnClickListener(clickListener);
        ProStatistics.logEvent("custom_applock_ad_enter");

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.bd);

        // Runs after the header, back button and title are looked up, because the theme hook uses
        // all three and would throw on a null field.
        onThemeChanged();

    }

    /**
     * Tells the two clickable views apart by resource id; any other view that shares this listener
     * is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.j6) {
                finish();
            } else if (v.getId() == R.id.gd) {
                String url = "market://details?id=com.example.applock&referrer=utm_source%3DCameraGallery%26utm_medium%3DHyperlink%26utm_campaign%3DSetting";
                MarketLauncher.openMarket(AppLockActivity.this, url, false);
                ProStatistics.logEvent("custom_applock_ad_click");
            }
        }
    };

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        headerPanel.setBackgroundColor(getPrimaryColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        headerPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
    }
}
