/*
 * Shows three switches for touch shutter, grid lines and HDR. Each switch starts from its
 * CameraFeatures flag and writes the flag back as soon as it is toggled, so no save step exists.
 * The back view closes the screen, and every switch is tinted with the theme's primary and
 * emphasis colors.
 */
package com.jb.zcamera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.CustomSwitchCompat;
import com.seals.camera360.selfie.beauty.R;

/**
 * The camera's settings: touch shutter, grid lines and HDR, kept in CameraFeatures.
 */
public class CameraSettingActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        ((TextView) findViewById(R.id.title)).setText(R.string.settings_camera);
        findViewById(R.id.j6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomSwitchCompat touchShutter = (CustomSwitchCompat) findViewById(R.id.camera_setting_touch_shutter);
        CustomSwitchCompat grid = (CustomSwitchCompat) findViewById(R.id.camera_setting_grid);
        CustomSwitchCompat hdr = (CustomSwitchCompat) findViewById(R.id.camera_setting_hdr);
        // Checked states are set before the listener is attached, so loading them does not write
        // the flags back.
        touchShutter.setChecked(CameraFeatures.isTouchShutterOn());
        grid.setChecked(CameraFeatures.isGridOn());
        hdr.setChecked(CameraFeatures.isHdrOn());
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // One listener serves all three switches and picks the flag by view id. An unknown
                // id changes nothing.
                int id = button.getId();
                if (id == R.id.camera_setting_touch_shutter) {
                    CameraFeatures.setTouchShutterOn(isChecked);
                } else if (id == R.id.camera_setting_grid) {
                    CameraFeatures.setGridOn(isChecked);
                } else if (id == R.id.camera_setting_hdr) {
                    CameraFeatures.setHdrOn(isChecked);
                }
            }
        };
        for (CustomSwitchCompat view : new CustomSwitchCompat[]{touchShutter, grid, hdr}) {
            view.setOnCheckedChangeListener(listener);
            // Tints each switch with the current theme's colors.
            view.doThemeChanged(getPrimaryColor(), getEmphasisColor());
        }
    }
}
