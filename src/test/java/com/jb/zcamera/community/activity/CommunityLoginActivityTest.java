/*
 * Covers the sign-in screen with its Facebook, WeChat and Google providers. A provider app is made
 * present by installing a bare PackageInfo in the shadow package manager, and the agreement check
 * box must be ticked before a sign-in proceeds. Success shows as the screen finishing with a saved
 * display name and login type. WeChat is driven by building WXEntryActivity from the started
 * intent or from a hand-made one carrying a code. Google is driven by running SignInHubActivity
 * and passing its result back.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;
import com.seals.camera360.selfie.beauty.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityLoginActivityTest extends ServerTestBase {

    /**
     * Only the package name is set, which is enough for the shadow package manager to list the app
     * as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookSignInNeedsTheAgreementThenSavesTheAccount() throws Exception {
        install("com.facebook.katana");
        final CommunityLoginActivity activity = Robolectric.buildActivity(CommunityLoginActivity.class).setup().get();

        // With the agreement unticked, the click only shows the R.string.e1 toast, and no display
        // name is saved.
        activity.findViewById(R.id.lw).performClick();
        assertEquals(activity.getString(R.string.e1), ShadowToast.getTextOfLatestToast());
        assertEquals("", CommunityUtils.getDisplayName());

        ((CheckBox) activity.findViewById(R.id.m5)).setChecked(true);
        activity.findViewById(R.id.lw).performClick();
        // The exact name is not checked, only that one was stored, along with the Facebook login
        // type.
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
        // The application-level shadow records the intent the sign-in screen started. It must
        // target WXEntryActivity, and building that activity from it lets the code exchange run.
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();

        // Both screens end up finishing, and the saved account's display name is the one the
        // server gave for the exchanged code.
        waitFor(activity::isFinishing);
        assertTrue(entry.isFinishing());
        assertEquals("WeChat local", CommunityUtils.loadAccount().getDisplayName());
    }

    @Test
    public void weChatSignInWithoutTheNetworkClosesWeChatsScreenAndSaysSo() throws Exception {
        install("com.tencent.mm");
        final CommunityLoginActivity activity = Robolectric.buildActivity(CommunityLoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.m5)).setChecked(true);

        activity.findViewById(R.id.m2).performClick();
        // WeChat answers with its sign-in code, and the server cannot be reached then.
        Intent wechat = new Intent(activity, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_CODE, "local");
        server.stop();
        server = null;
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();

        // On failure the WeChat entry screen closes and the R.string.mz toast appears. The sign-in
        // screen stays open and no name is saved.
        waitFor(() -> entry.isFinishing() && activity.getString(R.string.mz).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", CommunityUtils.getDisplayName());
    }

    @Test
    public void googleSignInTwiceGivesTheSameAccount() throws Exception {
        String first = null;
        // Runs two full rounds, each with a fresh sign-in screen. The name from the first round is
        // kept and compared after the second, so the same Google identity must map to the same
        // account.
        for (int i = 0; i < 2; i++) {
            final CommunityLoginActivity activity = Robolectric.buildActivity(CommunityLoginActivity.class).setup().get();
            ((CheckBox) activity.findViewById(R.id.m5)).setChecked(true);
            activity.findViewById(R.id.lz).performClick();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            Activity google = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
            // The hub's result code and intent are handed back unchanged to the requesting screen,
            // as the system would deliver them.
            shadowOf(activity).receiveResult(request.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
            waitFor(activity::isFinishing);
            if (first == null) {
                first = CommunityUtils.getDisplayName();
            }
        }
        assertEquals(first, CommunityUtils.getDisplayName());
        assertEquals(CommunityLoginActivity.LOGIN_TYPE_GOOGLE,
                com.jb.zcamera.community.manager.LoginStateManager.getInstance().getLoginType());
    }

    /** Opens the sign-in screen from the home page's Community entry, signed out. */
    private static CommunityLoginActivity loginFromHome() {
        // Launching with the package's launch intent opens MainActivity as the launcher would. A
        // click on R.id.wk starts the community home, and a click on R.id.ov there starts the
        // sign-in screen for a result; each is built from the recorded intent.
        android.content.Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        main.findViewById(R.id.wk).performClick();
        CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.ov).performClick();
        CommunityLoginActivity login = Robolectric.buildActivity(CommunityLoginActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ((CheckBox) login.findViewById(R.id.m5)).setChecked(true);
        return login;
    }

    @Test
    public void facebookAndGoogleFromCommunityHomeSignInToTheirOwnAccounts() throws Exception {
        install("com.facebook.katana");
        final CommunityLoginActivity facebook = loginFromHome();
        facebook.findViewById(R.id.lw).performClick();
        waitFor(facebook::isFinishing);
        String facebookAccount = CommunityUtils.getDisplayName();
        assertFalse(facebookAccount.isEmpty());

        // logged out from the home's menu, the user signs in with Google
        CommunityMainActivity home = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        // Logout goes through the popup that R.id.ow opens. R.id.na inside its content brings up
        // an AlertDialog, and after its positive button and an idle looper the display name must
        // be empty.
        home.findViewById(R.id.ow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.na).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", CommunityUtils.getDisplayName());
        final CommunityLoginActivity google = loginFromHome();
        google.findViewById(R.id.lz).performClick();
        ShadowActivity.IntentForResult request = shadowOf(google).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        shadowOf(google).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        waitFor(google::isFinishing);
        assertFalse(CommunityUtils.getDisplayName().isEmpty());
        // The Google sign-in must yield a non-empty name different from the Facebook one, so the
        // two providers do not share an account.
        assertNotEquals(facebookAccount, CommunityUtils.getDisplayName());
    }
}
