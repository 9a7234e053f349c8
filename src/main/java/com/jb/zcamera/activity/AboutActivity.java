/*
 * Builds an about screen whose rows share the app, check for updates, rate it, open the legal or
 * ad-choices page, open feedback, or go back. A single click handler tells these rows apart by
 * view identity. An update check goes through the shared AdLoader, and its answer comes back
 * asynchronously through a callback registered only between onStart and onStop. A loaded result is
 * shown; a failure shows a message dialog. Theme and color hooks recolor the header and the
 * emphasis-colored text rows.
 */
package com.jb.zcamera.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.feedback.ConfigManager;
import com.jb.zcamera.info.AdConfig;
import com.jb.zcamera.info.AppUtil;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.MessageDialog;
import com.jb.zcamera.update.AdInfo2;
import com.jb.zcamera.update.AdLoader;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.PaymentUtil;
import com.seals.camera360.selfie.beauty.R;

public class AboutActivity extends CustomThemeActivity implements View.OnClickListener {

    /**
     * openLegalPage picks this constant for non-Chinese locales and the companion constant for
     * Chinese locales.
     */
    public static final String about_webbrlegal_url_en = "http://service.example/camera/Service_en.html";
    public static final String about_webbrlegal_url_ch = "http://service.example/camera/Service.html";
    private View updateView;
    private View shareView;

    /**
     * showUpdateDialog creates this lazily and reuses it afterwards, so it stays null until the
     * first failed update check.
     */
    MessageDialog progressDialog;
    private View rateView;
    private View headerPanel;
    private TextView titleView;
    private ImageView backButton;
    private TextView versionText;
    private TextView legalView;
    private View adChoicesView;
    private TextView feedbackView;
    /**
     * Created together with the activity, so it is bound to the thread that constructs it; it is
     * passed to the feedback flow.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        headerPanel = findViewById(R.id.ds);
        rateView = findViewById(R.id.dx);
        shareView = findViewById(R.id.dz);
        updateView = findViewById(R.id.dy);
        backButton = (ImageView) findViewById(R.id.j6);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.b5);
        rateView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.dw);
        // The format string receives three values in this order: app version, channel, then the ad
        // configuration value.
        String appVersion = String.format(getString(R.string.sx), AppUtil.getAppVersion(), AppUtil.getChannel(), AdConfig.getConfigValue());
        versionText.setText(appVersion);

        feedbackView = (TextView) findViewById(R.id.dv);
        feedbackView.setOnClickListener(this);

        legalView = (TextView) findViewById(R.id.e1);
        legalView.setOnClickListener(this);

        adChoicesView = findViewById(R.id.e0);
        adChoicesView.setOnClickListener(this);

        // This call must come after every view lookup above. The theme hook touches the header,
        // back button, title, legal and feedback views and would throw on any field still null.
        onThemeChanged();
    }


    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.b4));
        String text = getShareText();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Any failure while starting the chooser is swallowed, so the about screen stays open.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.b0)));
        } catch (Throwable e) {
            // no app can handle the share intent
        }
    }

    private String getShareText() {
        Resources resources = getResources();
        String shareContent = resources.getString(R.string.b3);
        // Region here comes from PaymentUtil.isChinaRegion, a different test from the locale check
        // used for the legal page, so the two choices can differ on the same device.
        if (PaymentUtil.isChinaRegion()) {
            return shareContent + "http://t.cn/RAsvWhy";
        } else {
            return shareContent + "https://goo.gl/TosZOe";
        }
    }

    /**
     * AdLoader delivers results for every request to each registered callback, so both methods
     * ignore types other than AD_TYPE_ABOUT. Both move to the UI thread before touching the dialog
     * or showing anything.
     */
    private AdLoader.AdLoadCallback updateListener = new AdLoader.AdLoadCallback() {
        @Override
        public void onLoaded(AdInfo2 adInfo2, int type) {
            if (type == AdLoader.AD_TYPE_ABOUT) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog only exists after an earlier failed check, so this closes one
                        // that may still be open before the loaded result is shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AdLoader.getInstance().show(AboutActivity.this, adInfo2);
                    }
                });
            }
        }

        @Override
        public void onLoadFailed(int type) {
            if (type == AdLoader.AD_TYPE_ABOUT) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showUpdateDialog();
                    }
                });
            }
        }
    };

    /**
     * Reuses the single dialog instance, so repeated failures reset its title and message instead
     * of stacking new dialogs.
     */
    private void showUpdateDialog() {
        if (progressDialog == null) {
            progressDialog = new MessageDialog(this);
        }
        progressDialog.setTitle(R.string.mq);
        progressDialog.setMessage(getResources().getString(R.string.l4));
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == shareView) {
            shareApp();
            ProStatistics.logEvent("custom_cli_about_share");
        } else if (v == updateView) {
            // Only starts the check; the outcome arrives later in updateListener, and only if the
            // activity is still between onStart and onStop by then.
            AdLoader.getInstance().checkUpdate();
            ProStatistics.logEvent("custom_cli_about_update");
        } else if (v == backButton) {
            finish();
        } else if (v == legalView) {
            openLegalPage();
        } else if (v == rateView) {
            // Passes the application context rather than the activity.
            MarketLauncher.openRatePage(getApplicationContext());
            ProStatistics.logEvent("custom_rate_tips_click");
        } else if (v == adChoicesView) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://m.facebook.com/ads/ad_choices"));
            startActivity(intent);
        } else if (v == feedbackView) {
            ConfigManager.getInstance().openFeedback(this, handler);
        }
    }

    private void openLegalPage() {
        String legalUrl;
        if (PaymentUtil.isChineseLocale()) {
            legalUrl = about_webbrlegal_url_ch;
        } else {
            legalUrl = about_webbrlegal_url_en;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(legalUrl));
        startActivity(intent);
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int emphasisColor = getEmphasisColor();
        headerPanel.setBackgroundColor(getPrimaryColor());
        legalView.setTextColor(emphasisColor);
        feedbackView.setTextColor(emphasisColor);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int emphasisColor = getEmphasisColor();
        headerPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
        // The legal and feedback rows share the emphasis color here and in onColorChanged, so both
        // hooks must be updated together when a row is added.
        legalView.setTextColor(emphasisColor);
        feedbackView.setTextColor(emphasisColor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so update results reach this screen only while it
        // is started; a check started and then left behind loses its answer here.
        AdLoader.getInstance().addCallback(updateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdLoader.getInstance().removeCallback(updateListener);
    }

    public static final String PREF_KEY_ABOUT_SHOW_REDPOINT = "pref_key_about_show_redpoint";

}
