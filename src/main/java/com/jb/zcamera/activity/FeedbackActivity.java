/*
 * Collects a feedback message and hands it to a mail app. Pressing send checks that the message is
 * not blank, then builds a mailto intent. Its subject carries the app name and version plus the
 * device model and Android release, and its body is the message. The screen closes only after a
 * mail app has been started.
 */
package com.jb.zcamera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.info.AppUtil;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

/**
 * The feedback screen: the user writes a message and sends it by e-mail to the app's team, with
 * the app version and the device in the subject.
 */
public class FeedbackActivity extends CustomThemeActivity {

    public static final String FEEDBACK_ADDRESS = "feedback@example.com";

    private EditText messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.title)).setText(R.string.settings_feedback);
        messageView = (EditText) findViewById(R.id.feedback_message);
        findViewById(R.id.j6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed so that a message of only spaces or newlines counts as empty and is refused.
        String message = messageView.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.settings_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps, unlike ACTION_SEND.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + AppUtil.getAppVersion()
                + " (" + android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE + ")");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // finish runs only if startActivity returns, so on failure the typed message stays on
        // screen.
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles mailto links.
            Toast.makeText(this, R.string.settings_feedback_no_mail, Toast.LENGTH_SHORT).show();
        }
    }
}
