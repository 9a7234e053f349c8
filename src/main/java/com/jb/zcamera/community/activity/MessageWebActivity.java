package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jb.zcamera.wecloudpush.PushMessage;

/**
 * Shows a notice (extra "messageBO", a PushMessage): its link in a web view, or its text when it
 * has no link. The notice's title is the screen title.
 */
public class MessageWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushMessage message = (PushMessage) getIntent().getSerializableExtra("messageBO");
        if (message == null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(message.getTitle())) {
            setTitle(message.getTitle());
        }
        if (TextUtils.isEmpty(message.getLink())) {
            TextView text = new TextView(this);
            text.setText(message.getContent());
            setContentView(text);
            return;
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(message.getLink());
    }
}
