/*
 * Checks that becoming a VIP turns ads off from start to finish. Ads are loaded and held while the
 * screen is started but not resumed, and a second load is left pending. The purchase is then
 * reported. Held ads must be dropped, nothing may pop up on resume, and a new load must fail with
 * FAIL_ADS_OFF. Answer records the load callbacks so that last check can read them.
 */
package com.jb.zcamera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.image.shareimage.ShareAdManager;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.vip.VipStatus;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsOffTest {

    /** Keeps the last answer of a load. */
    private static class Answer implements AdSdkManager.ILoadAdvertDataListener {
        /**
         * Stays null until onAdFail runs, so null means no failure was reported. Being boxed keeps
         * that apart from any real code.
         */
        Integer failCode;
        AdModuleInfoBean bean;

        public void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean) {
            // Stays null unless ad info arrived.
            bean = adModuleInfoBean;
        }

        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        }

        public void onAdFail(int statusCode) {
            failCode = statusCode;
        }

        public void onAdShowed(Object ad) {
        }

        public void onAdClicked(Object ad) {
        }

        public void onAdClosed(Object ad) {
        }
    }

    @Test
    public void vipPurchaseDropsHeldAdsAndNoAdLoadsAfterIt() {
        // Loaded while ads are on, with the screen not in front: the pop-up ad is only held.
        ActivityController<CustomThemeActivity> controller = Robolectric.buildActivity(CustomThemeActivity.class).create().start();
        CustomThemeActivity activity = controller.get();
        PrestrainAdUtil.getInstance().preloadAd(activity, true);
        ShareAdManager.getInstance().loadAd(activity, true);
        // Runs the posted load work, so the share ad is held before the purchase.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShareAdManager.getInstance().hasAdLoaded());
        // A store pop-up load is still on its way when the user becomes a VIP.
        PrestrainAdUtil2.getInstance().loadAd(activity, true);

        VipStatus.setVip(true);
        AdManager.getInstance().onVipPurchased(CameraApp.getApplication());
        // Runs the work posted by the purchase, which must turn the ad switch off and drop the
        // held share ad.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdSwitch.isEnabled());
        assertFalse(ShareAdManager.getInstance().hasAdLoaded());

        // The activity is only resumed now, so the show paths are tried after the purchase.
        // Resetting the dialog records means the null check sees only dialogs made after this
        // point.
        controller.resume();
        ShadowDialog.reset();
        PrestrainAdUtil.getInstance().resumeAd(activity, false);
        PrestrainAdUtil2.getInstance().showAdIfReady(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        Answer answer = new Answer();
        AdManager.getInstance().loadStickerDetailAd(new AdRequest(answer));
        shadowOf(Looper.getMainLooper()).idle();
        // Integer.valueOf makes assertEquals compare two Integers, and the null bean shows no ad
        // info arrived.
        assertEquals(Integer.valueOf(AdManager.FAIL_ADS_OFF), answer.failCode);
        assertNull(answer.bean);
        // Detaches the activity from both singletons so their listeners do not outlive the test.
        PrestrainAdUtil.getInstance().clearListener(activity);
        PrestrainAdUtil2.getInstance().clearListener(activity);
    }
}
