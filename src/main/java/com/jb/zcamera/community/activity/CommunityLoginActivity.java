/*
 * Runs a sign-in screen with three providers: Facebook, WeChat and Google. Each route first checks
 * the agreement checkbox and network availability; Facebook and WeChat also require their app to
 * be installed. When a provider succeeds, the callback or result handler stamps a login type on a
 * UserProfile and passes it to startLogin. startLogin records that type in loginType, attaches the
 * saved VIP email and sends the request through HttpUtil. The reply comes back to loginHandler,
 * which posts a CommunityEvent and closes the screen. Google and Facebook results arrive first
 * through onActivityResult.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jb.zcamera.background.util.NetworkUtils;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.utils.CommunityDialogs;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.LoginCallback;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.vip.VipAgreeActivity;
import com.seals.camera360.selfie.beauty.R;

public class CommunityLoginActivity extends AppCompatActivity
        implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    public static final int LOGIN_RESULT_CODE = 3001;

    private Activity activity;
    private TextView agreementText;


    private CheckBox agreeCheckBox;
    private CallbackManager callbackManager;

    /**
     * Passed to HttpUtil.loginCommunity and compared with msg.arg1 in loginHandler, so only
     * replies tagged 1001 are handled; onActivityResult's parameter of the same name hides this
     * field there.
     */
    private final int requestCode = 1001;
    private GoogleApiClient googleApiClient;
    /**
     * Both fields are used only by the WeChat tap debounce in onClick.
     */
    private boolean clickEnabled;
    private long lastClickTime;
    /**
     * The provider callbacks stamp these codes on each UserProfile; loginHandler compares them to
     * pick the success statistics event and startLogin uses them to decide whether a loading
     * dialog is shown.
     */
    public static int LOGIN_TYPE_WECHAT = 52;
    public static int LOGIN_TYPE_FACEBOOK = 71;
    public static int LOGIN_TYPE_GOOGLE = 70;

    /**
     * Written by startLogin and read by loginHandler; it stays 0 until the first attempt, so no
     * loading dialog is dismissed before one was shown.
     */
    private int loginType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_login);
        // The SDK is initialized before CallbackManager.Factory.create below and before any
        // Facebook login call that uses it.
        FacebookSdk.sdkInitialize(this);
        activity = this;
        agreementText = (TextView) findViewById(R.id.m6);
        agreeCheckBox = (CheckBox) findViewById(R.id.m5);
        TextView signTxt = (TextView) findViewById(R.id.ou);
        signTxt.setVisibility(View.VISIBLE);
        signTxt.setText(getResources().getString(R.string.d2));
        callbackManager = CallbackManager.Factory.create();
        // All four views share onClick, which dispatches on the view id.
        findViewById(R.id.ot).setOnClickListener(this);
        findViewById(R.id.lw).setOnClickListener(this);
        findViewById(R.id.m2).setOnClickListener(this);
        findViewById(R.id.lz).setOnClickListener(this);

        initAgreementText();

        syncSavedEmail();

    }

    /**
     * Binds the stored VIP purchase email to the community display name. It does so only when the
     * submit flag is false and both strings are non-empty; nothing here sets the flag, so the call
     * repeats on each onCreate until other code does.
     */
    private void syncSavedEmail() {
        String savedEmail = ConfigPrefs.getString("pref_buy_vip_email");
        boolean hadSubmitSavedEmail = ConfigPrefs.getBoolean("pref_community_goaccount_submit");
        String userName = CommunityUtils.getDisplayName();
        if (!hadSubmitSavedEmail && !TextUtils.isEmpty(savedEmail) && !TextUtils.isEmpty(userName)) {
            HttpUtil.bindCommunityAccount(userName, savedEmail);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Shows a loading dialog only for Facebook and Google; WeChat runs without one. The saved VIP
     * email is attached even when empty. The result arrives asynchronously in loginHandler tagged
     * with requestCode.
     */
    private void startLogin(UserProfile userProfile) {
        loginType = userProfile.getLoginType();
        if (userProfile.getLoginType() == LOGIN_TYPE_FACEBOOK || userProfile.getLoginType() == LOGIN_TYPE_GOOGLE) {
            CommunityDialogs.getInstance().showLoading(this);
        }
        String veriyifEmail = ConfigPrefs.getString("pref_buy_vip_email");
        userProfile.setVipEmail(veriyifEmail);
        HttpUtil.loginCommunity(userProfile, loginHandler, requestCode);
    }

    /**
     * Checks run in order: agreement, Facebook app installed, network. The first failure shows a
     * toast and returns; only the first two failures log a statistics event.
     */
    private void loginFacebook() {
        if (!agreeCheckBox.isChecked()) {
            ProStatistics.uploadEvent("commu_login_fb_no_a");
            Toast.makeText(activity, getResources().getString(R.string.e1), Toast.LENGTH_LONG).show();
            return;
        }
        if (!AppInstallChecker.isInstalled(activity, "com.facebook.katana")) {
            ProStatistics.uploadEvent("commu_login_fb_no_e");
            Toast.makeText(activity, getResources().getString(R.string.cy), Toast.LENGTH_LONG).show();
            return;
        }
        boolean isNetWorkUtil = NetworkUtils.isNetworkAvailable(activity);
        if (!isNetWorkUtil) {
            Toast.makeText(activity, getResources().getString(R.string.sc), Toast.LENGTH_LONG).show();
            return;
        }

        ProStatistics.uploadEvent("commu_login_fb_req");
        // On success the profile is tagged as Facebook before startLogin reads its type.
        CommunityUtils.facebookLogin(this, callbackManager, new LoginCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                userProfile.setLoginType(LOGIN_TYPE_FACEBOOK);
                startLogin(userProfile);
            }

            @Override
            public void onError() {
                Toast.makeText(activity, getResources().getString(R.string.d6), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Follows the same check order as loginFacebook, but requires the WeChat package instead.
     */
    private void loginWechat() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("CommunityLoginActivity", "loginWechat");
        }
        if (!agreeCheckBox.isChecked()) {
            ProStatistics.uploadEvent("commu_login_wechat_no_a");
            Toast.makeText(activity, getResources().getString(R.string.e1), Toast.LENGTH_LONG).show();
            return;
        }
        if (!AppInstallChecker.isInstalled(activity, "com.tencent.mm")) {
            ProStatistics.uploadEvent("commu_login_wechat_no_e");
            Toast.makeText(activity, getResources().getString(R.string.cz), Toast.LENGTH_LONG).show();
            return;
        }
        boolean isNetWorkUtil = NetworkUtils.isNetworkAvailable(activity);
        if (!isNetWorkUtil) {
            Toast.makeText(activity, getResources().getString(R.string.sc), Toast.LENGTH_LONG).show();
            return;
        }
        ProStatistics.uploadEvent("commu_login_wechat_req");
        CommunityUtils.wechatLogin(this, new LoginCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {

                if (DebugLog.isEnabled()) {
                    DebugLog.log("CommunityLoginActivity", "loginWechat onSuccess = " + userProfile);
                }

                userProfile.setLoginType(LOGIN_TYPE_WECHAT);
                startLogin(userProfile);

            }

            @Override
            public void onError() {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("CommunityLoginActivity", "loginWechat onError");
                }
                // The toast is posted with runOnUiThread so it is shown on the main thread
                // whichever thread calls onError.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, getResources().getString(R.string.mz), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }


    /**
     * Unlike the other routes, no app-install check is made; only the agreement and network checks
     * are.
     */
    private void checkGoogleLogin() {
        if (!agreeCheckBox.isChecked()) {
            ProStatistics.uploadEvent("commu_login_gmail_no_a");
            Toast.makeText(activity, getResources().getString(R.string.e1), Toast.LENGTH_LONG).show();
            return;
        }
        boolean isNetWorkUtil = NetworkUtils.isNetworkAvailable(activity);
        if (!isNetWorkUtil) {
            Toast.makeText(activity, getResources().getString(R.string.sc), Toast.LENGTH_LONG).show();
            return;
        }
        startGoogleSignIn();
    }

    /**
     * The client is built once and reused on later taps; enableAutoManage ties its connection to
     * this activity's lifecycle. The sign-in intent uses request code 9001, which onActivityResult
     * matches.
     */
    private void startGoogleSignIn() {
        ProStatistics.uploadEvent("commu_login_gmail_req");
        GoogleSignInOptions gSO = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gSO).build();

        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lw) {
            ProStatistics.uploadEvent("commu_login_facebook_click");
            loginFacebook();
        } else if (v.getId() == R.id.m2) {
            // Ignore repeated taps within 500 ms
            long nextClickTime = System.currentTimeMillis();
            if (nextClickTime - lastClickTime < 500L) {
                clickEnabled = false;
            } else {
                clickEnabled = true;
            }
            // The timestamp is updated even for ignored taps, so steady tapping keeps suppressing.
            // For example, taps at 0 ms then 300 ms then 600 ms: the first passes, then 300 is
            // under 500 and 600−300=300 is under 500, so both later taps are ignored.
            lastClickTime = nextClickTime;
            if (clickEnabled) {
                ProStatistics.uploadEvent("commu_login_wechat_click");
                loginWechat();
            }
        } else if (v.getId() == R.id.lz) {
            ProStatistics.uploadEvent("commu_login_gmail_click");
            checkGoogleLogin();
        } else if (v.getId() == R.id.ot) {
            finish();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs there. It dismisses the loading dialog before checking the outcome, so
     * the dialog closes on both success and failure.
     */
    private Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loginType == LOGIN_TYPE_FACEBOOK || loginType == LOGIN_TYPE_GOOGLE) {
                CommunityDialogs.getInstance().dismissLoading();
            }
            if (msg.arg1 == requestCode) {
                // what == 1 with a non-null UserProfile in obj is treated as success; any other
                // what, or a null profile, shows the same failure toast.
                if (msg.what == 1) {
                    UserProfile userProfile = (UserProfile) msg.obj;
                    if (userProfile != null) {
                        if (userProfile.getLoginType() == LOGIN_TYPE_WECHAT) {
                            ProStatistics.uploadEvent("commu_login_wechat_success");
                        } else if (userProfile.getLoginType() == LOGIN_TYPE_FACEBOOK) {
                            ProStatistics.uploadEvent("commu_login_facebook_success");
                        } else if (userProfile.getLoginType() == LOGIN_TYPE_GOOGLE) {
                            ProStatistics.uploadEvent("commu_login_gmail_success");
                        }
                        CommunityEvent communityEvent = new CommunityEvent();
                        // Event type 2001 is broadcast on the default EventBus before finish, so
                        // subscribers learn of the login as this screen closes.
                        communityEvent.setEventType(2001);
                        de.greenrobot.event.EventBus.getDefault().post(communityEvent);
                        finish();
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.d6), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.d6), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled sign-in shows no toast. Any code
        // other than 9001 is handed to the Facebook CallbackManager.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9001) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleGoogleResult(result);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Builds the profile from the Google account; a missing photo URL becomes an empty string
     * rather than null.
     */
    private void handleGoogleResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            UserProfile syncUserProfile = new UserProfile();
            syncUserProfile.setThirdPartyId(account.getId());
            syncUserProfile.setNickname(account.getDisplayName());
            syncUserProfile.setAvatarUrl(account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            syncUserProfile.setLoginType(LOGIN_TYPE_GOOGLE);
            syncUserProfile.setEmail(account.getEmail());
            startLogin(syncUserProfile);
        } else {
            Toast.makeText(activity, getResources().getString(R.string.d6), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The clickable span covers only the second string, from the end of the first to the end of
     * the builder. LinkMovementMethod is required for taps on the span to reach onClick.
     */
    private void initAgreementText() {
        String preText = "" + getString(R.string.d4);
        String clickText = getString(R.string.d5);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startWebBrDescInSelfBrowser();
            }
        };
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(preText).append(clickText);
        spannableStringBuilder.setSpan(clickableSpan, preText.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableStringBuilder);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens VipAgreeActivity with a loading indicator shown and without requesting focus.
     */
    public void startWebBrDescInSelfBrowser() {
        Intent intent = new Intent(this, VipAgreeActivity.class);
        intent.putExtra("show_loading", true);
        intent.putExtra("request_focus", false);
        startActivity(intent);
    }

}
