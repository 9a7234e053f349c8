/*
 * Unlike Google's screen, it shows nothing and returns a fixed local account at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google's sign-in screen: signs in the device's local account at once and returns
 * it as RESULT_OK.
 */
public class SignInHubActivity extends Activity {

    public static final String EXTRA_EMAIL = "gms.request_email";
    public static final String EXTRA_ID = "gms.account_id";
    public static final String EXTRA_NAME = "gms.account_name";
    public static final String EXTRA_EMAIL_VALUE = "gms.account_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, "local");
        data.putExtra(EXTRA_NAME, getString(android.R.string.unknownName));
        if (getIntent().getBooleanExtra(EXTRA_EMAIL, false)) {
            data.putExtra(EXTRA_EMAIL_VALUE, "local@localhost");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
