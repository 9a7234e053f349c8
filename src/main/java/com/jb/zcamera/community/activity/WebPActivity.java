/*
 * Plays a video from a fixed file path in a TextureVideoView as soon as the screen is created; it
 * reads nothing from its intent and sets up no controls.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jb.zcamera.community.view.TextureVideoView;
import com.seals.camera360.selfie.beauty.R;

public class WebPActivity extends Activity {
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.c9);
	        String         path   = "/mnt/sdcard/105768274510645";
	        TextureVideoView videoview = (TextureVideoView)findViewById(R.id.pn);
	        videoview.setVideoPath(path);
	        videoview.start();
	    }
	    
}
