/*
 * Shows the page passed in the "link" extra inside a themed WebView screen. Market-scheme links
 * open through MarketLauncher while the start page is reloaded. Play Store web links load in place
 * but set fromPlayStore, so the back key reloads the start page instead of stepping back.
 * Otherwise, back finishes the activity when there is no history or the current page is the start
 * page, and steps back in history in any other case. Downloads go to an ACTION_VIEW intent.
 */
package com.jb.zcamera.ad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.MarketLauncher;
import com.seals.camera360.selfie.beauty.R;

public class UcWebActivity extends CustomThemeActivity {

	private WebView webView;
	private View topPanel;
	public String mUrl = null;
	private ImageView backButton;
	public static final String LINK = "link";
	private TextView titleView;
	private final String marketScheme = "market://";
	private final String playStoreUrl = "https://play.google.com";
	/**
	 * Set only when the latest overridden navigation began with playStoreUrl; onKeyDown reads it.
	 */
	private boolean fromPlayStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jg);
		initViews();
		// Runs after initViews, because it styles topPanel, backButton and titleView, which are
		// looked up there.
		onThemeChanged();
	}
	
	@SuppressLint("NewApi")
	private void initViews(){
		fromPlayStore = false;
		topPanel = findViewById(R.id.j5);
		webView = (WebView)findViewById(R.id.ac6);
		// Uses a cached copy when one exists, even if it is stale, and the network only when
		// nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setJavaScriptEnabled(true);
		// Downloads are not handled by the WebView; the URL is opened by whichever app handles
		// ACTION_VIEW for it.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Reset on every overridden navigation, so the flag reflects only the most recent
				// link.
				fromPlayStore = false;
				// Returning true for market links stops the WebView from loading them.
				boolean result = true;
				if(url.startsWith(marketScheme)){
					// 市场链接交给外部应用打开，并重新加载原页面
					webView.loadUrl(mUrl);
					MarketLauncher.openMarket(getApplicationContext(), url, true);
				} else if (url.startsWith(playStoreUrl)){
					fromPlayStore = true;
					// The default WebViewClient returns false here, so the WebView loads the Play
					// Store page itself.
					result = super.shouldOverrideUrlLoading(view, url);
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});
		// The start URL is read once; both the market-link branch and the back key reload it.
		mUrl = getIntent().getStringExtra(LINK);
		webView.loadUrl(mUrl);
		backButton = (ImageView)findViewById(R.id.j6);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.rd);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every branch; other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				// After a Play Store page, back reloads the start page instead of walking back
				// through history.
				if(fromPlayStore){
					fromPlayStore = false;
					webView.loadUrl(mUrl);
					return result;
				}
				
				String url = webView.getUrl();
				// With history A then B, back on B goes to A, and back on A, the start page,
				// finishes the activity.
				if (url.equals(mUrl)) {
					finish();
				} else {
					webView.goBack();
				}
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public void onColorChanged() {
		super.onColorChanged();
		// Only the top panel follows the primary colour; the other views are styled in
		// onThemeChanged.
		topPanel.setBackgroundColor(getPrimaryColor());
	}
	

	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
		backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
		backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
		titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
	}
}
