/*
 * The lock screen's settings screen. Two switches write the tip and ad flags to LockerSettings as
 * soon as they change. One row starts LockScreenActivity, and another sends the saved backgrounds
 * to whatever activity handles ACTION_SELECT_BACKGROUND so it can preselect them. Switch states
 * are read from LockerSettings once, when the screen is created.
 */
package com.jb.zcamera.screenlock.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jb.zcamera.screenlock.LockScreenActivity;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.CustomSwitchCompat;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * The lock screen's settings: whether its tip shows and whether its ad card shows; its
 * backgrounds (picked in the gallery) and a row that shows the lock screen.
 */
public class ScreenLockSettingActivity extends CustomThemeActivity {

    /** The gallery's pick of lock screen backgrounds, with the current ones preselected. */
    public static final String ACTION_SELECT_BACKGROUND = "com.jb.zcamera.action.SELECT_SCREEN_LOCK_BG";
    /**
     * Key under which the current background URIs travel, as a parcelable array list.
     */
    public static final String EXTRA_URI_ARRAY = "com.jb.zcamera.extra.URI_ARRAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_lock_setting);
        ((TextView) findViewById(R.id.title)).setText(R.string.settings_lock_screen);
        findViewById(R.id.j6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomSwitchCompat tip = (CustomSwitchCompat) findViewById(R.id.lock_setting_tip);
        CustomSwitchCompat ad = (CustomSwitchCompat) findViewById(R.id.lock_setting_ad);
        // The switches are set before their listeners are attached, so these first setChecked
        // calls write nothing back to the settings.
        tip.setChecked(LockerSettings.isTipEnabled());
        // The ad switch shows the inverse of the stored ad-disabled flag: on means the ad card
        // shows.
        ad.setChecked(!LockerSettings.isAdDisabled());
        tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Both flags are written so isTipEnabled follows the switch: turning it on stores
                // enabled true and dismissed false, giving true && !false = true.
                LockerSettings.setTipEnabled(isChecked);
                LockerSettings.setTipDismissed(!isChecked);
            }
        });
        ad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Stored inverted, matching how the switch was read.
                LockerSettings.setAdDisabled(!isChecked);
            }
        });
        findViewById(R.id.lock_setting_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScreenLockSettingActivity.this, LockScreenActivity.class));
            }
        });
        findViewById(R.id.lock_setting_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(ACTION_SELECT_BACKGROUND).setType("image/*");
                // The list is copied into an ArrayList because this extra takes one; Uri is
                // Parcelable.
                pick.putParcelableArrayListExtra(EXTRA_URI_ARRAY,
                        new ArrayList<>(ScreenLockBgManager.getInstance().getBackgrounds()));
                // With no handler for the action, startActivity throws ActivityNotFoundException;
                // catching it makes the tap do nothing.
                try {
                    startActivity(pick);
                } catch (ActivityNotFoundException e) {
                    // no gallery to pick from
                }
            }
        });
        // Tints both switches with the theme's primary and emphasis colors.
        tip.doThemeChanged(getPrimaryColor(), getEmphasisColor());
        ad.doThemeChanged(getPrimaryColor(), getEmphasisColor());
    }
}
