/*
 * Robolectric tests for three settings screens. The feedback screen composes a mail only when text
 * has been entered. The camera settings screen stores its grid switch. The lock-screen settings
 * screen stores its ad switch. Each stored value is checked through its settings class and through
 * a newly built activity.
 */
package com.jb.zcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.screenlock.setting.LockerSettings;
import com.jb.zcamera.screenlock.setting.ScreenLockSettingActivity;
import com.jb.zcamera.ui.CustomSwitchCompat;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void feedbackIsMailedWithTheAppVersionAndAnEmptyOneIsNot() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With an empty message, send starts nothing and the screen stays open.
        activity.findViewById(R.id.feedback_send).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.feedback_message)).setText("Love the filters");
        activity.findViewById(R.id.feedback_send).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail is a SENDTO intent to the mailto address of FEEDBACK_ADDRESS, with the typed
        // text as its body.
        assertEquals("mailto:" + FeedbackActivity.FEEDBACK_ADDRESS, mail.getDataString());
        assertEquals("Love the filters", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The subject must carry the app's version string, checked here as containing "1.0".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraSettingsPersist() {
        CameraSettingActivity activity = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        // The grid state is read before the click, so the test holds for either default.
        boolean grid = CameraFeatures.isGridOn();
        activity.findViewById(R.id.camera_setting_grid).performClick();
        assertEquals(!grid, CameraFeatures.isGridOn());
        CameraSettingActivity again = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        assertEquals(!grid, ((CustomSwitchCompat) again.findViewById(R.id.camera_setting_grid)).isChecked());
    }

    @Test
    public void lockScreenSettingsPersist() {
        ScreenLockSettingActivity activity = Robolectric.buildActivity(ScreenLockSettingActivity.class).setup().get();
        activity.findViewById(R.id.lock_setting_ad).performClick();
        // Turning the switch on disables lock-screen ads. A new screen shows that stored state as
        // an unchecked switch.
        assertTrue(LockerSettings.isAdDisabled());
        ScreenLockSettingActivity again = Robolectric.buildActivity(ScreenLockSettingActivity.class).setup().get();
        assertEquals(false, ((CustomSwitchCompat) again.findViewById(R.id.lock_setting_ad)).isChecked());
    }
}
