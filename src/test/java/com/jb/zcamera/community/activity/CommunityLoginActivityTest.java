package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;
import com.seals.camera360.selfie.beauty.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityLoginActivityTest extends ServerTestBase {

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookSignInNeedsTheAgreementThenSavesTheAccount() throws Exception {
        install("com.facebook.katana");
        final CommunityLoginActivity activity = Robolectric.buildActivity(CommunityLoginActivity.class).setup().get();

        activity.findViewById(R.id.lw).performClick();
        assertEquals(activity.getString(R.string.e1), ShadowToast.getTextOfLatestToast());
        assertEquals("", CommunityUtils.getDisplayName());

        ((CheckBox) activity.findViewById(R.id.m5)).setChecked(true);
        activity.findViewById(R.id.lw).performClick();
        waitFor(activity::isFinishing);
        assertFalse(CommunityUtils.getDisplayName().isEmpty());
        assertEquals(CommunityLoginActivity.LOGIN_TYPE_FACEBOOK,
                com.jb.zcamera.community.manager.LoginStateManager.getInstance().getLoginType());
    }

    @Test
    public void weChatSignInExchangesTheCodeAtTheServer() throws Exception {
        install("com.tencent.mm");
        final CommunityLoginActivity activity = Robolectric.buildActivity(CommunityLoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.m5)).setChecked(true);

        activity.findViewById(R.id.m2).performClick();
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();

        waitFor(activity::isFinishing);
        assertTrue(entry.isFinishing());
        assertEquals("WeChat local", CommunityUtils.loadAccount().getDisplayName());
    }
}
