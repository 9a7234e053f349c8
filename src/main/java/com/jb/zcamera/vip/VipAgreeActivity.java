/*
 * Sets up the agreement screen from its layout, then acts on two boolean intent extras, both off
 * by default: one shows the loading bar only until the main thread runs its next queued task, the
 * other moves focus to the text.
 */
package com.jb.zcamera.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * The subscription agreement. Extras: "show_loading" shows the loading bar while the page opens,
 * "request_focus" puts the focus on the text.
 */
public class VipAgreeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_agree);
        final View loading = findViewById(R.id.vip_agree_loading);
        TextView text = (TextView) findViewById(R.id.vip_agree_text);
        if (getIntent().getBooleanExtra("show_loading", false)) {
            loading.setVisibility(View.VISIBLE);
            // The hide is posted instead of run here, so it happens on the main thread after
            // onCreate returns and the bar stays shown at least until then.
            text.post(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(View.GONE);
                }
            });
        }
        if (getIntent().getBooleanExtra("request_focus", false)) {
            text.requestFocus();
        }
    }
}
