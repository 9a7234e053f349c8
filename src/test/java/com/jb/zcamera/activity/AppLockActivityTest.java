/*
 * Single Robolectric test for AppLockActivity. After setup it checks the title text, the
 * background colour of view j5, and a counter stored in the pro_statistics preferences. It then
 * checks the market intent started by a click and that a second click finishes the screen.
 */
package com.jb.zcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    @Test
    public void opensUnderThemeBackFinishesAndTapOpensMarket() {
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        AppLockActivity activity = controller.get();

        TextView title = activity.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.bd), title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.primary_color),
                ((ColorDrawable) activity.findViewById(R.id.j5).getBackground()).getColor());
        // setup creates the activity once, so the custom_applock_ad_enter counter must read
        // exactly 1; the default of 0 would mean opening the screen counted nothing.
        assertEquals(1, activity.getSharedPreferences("pro_statistics", Context.MODE_PRIVATE)
                .getInt("custom_applock_ad_enter", 0));

        activity.findViewById(R.id.gd).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Only the package prefix and the start of the referrer parameter are fixed; the referrer
        // value itself is not checked.
        assertTrue(market.getDataString().startsWith("market://details?id=com.example.applock&referrer="));

        activity.findViewById(R.id.j6).performClick();
        assertTrue(activity.isFinishing());
    }
}
