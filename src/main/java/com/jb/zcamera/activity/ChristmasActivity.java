package com.jb.zcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.seals.camera360.selfie.beauty.R;

/**
 * The seasonal page the capture-and-share flow starts from and returns to: its button opens the
 * camera to take a picture, edit it and share it.
 */
public class ChristmasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText(R.string.christmas_take_photo);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE");
                intent.setClassName(ChristmasActivity.this, "com.jb.zcamera.camera.MainActivity");
                startActivity(intent);
                finish();
            }
        });
        setContentView(button);
    }
}
