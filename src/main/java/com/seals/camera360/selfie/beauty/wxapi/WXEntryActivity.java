package com.seals.camera360.selfie.beauty.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.jb.zcamera.community.utils.CommunityUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with the answer to a sign-in request: its code is exchanged for the
 * WeChat user by CommunityUtils, which closes this screen and tells the sign-in screen.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(WXAPIFactory.EXTRA_CODE);
        if (TextUtils.isEmpty(code)) {
            finish();
            return;
        }
        CommunityUtils.loginWithWechatCode(code, this);
    }
}
