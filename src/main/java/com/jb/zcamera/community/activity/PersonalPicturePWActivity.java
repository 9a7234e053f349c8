/*
 * Lets the user take a photo with a camera app, pick an image through a content picker, or cancel,
 * and hands the chosen image's URI back to the caller. The capture path writes to a file named by
 * name in the image directory. name is saved and restored across recreation, so the path still
 * matches when the camera returns. The result code returned is the request code, 1001 or 2001,
 * which tells the caller which source was used.
 */
package com.jb.zcamera.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;

public class PersonalPicturePWActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int  CAMERA_TAKE = 1001;
    public static final int  CAMERA_SELECT = 2001;

    private Context context;

    private Button cameraButton;
    private Button albumButton;
    private Button cancelButton;
    private LinearLayout containerLayout;

    private Intent intent;
    /**
     * A new file name per instance, replaced in onCreate by the saved one when the activity is
     * recreated.
     */
    public String name = BitmapFileSaver.generateFileName();
    private static final String saveDirectory = BitmapFileSaver.getImageDirectory();
    private static final String STATE_NAME = "state_name";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_NAME) != null) {
            name = savedInstanceState.getString(STATE_NAME);
        }
        setContentView(R.layout.bo);

        context = this;
        intent=getIntent();
        cameraButton = (Button) findViewById(R.id.nl);
        albumButton= (Button) findViewById(R.id.nm);
        cancelButton= (Button) findViewById(R.id.nn);
        containerLayout= (LinearLayout) findViewById(R.id.nk);
        // The empty listener consumes clicks on the container so they never reach onTouchEvent;
        // touches outside it close the screen.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        cancelButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_NAME, name);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave this screen open.
        if(resultCode == RESULT_OK){
            // Camera apps given EXTRA_OUTPUT may return no data URI, so one is rebuilt from the
            // same directory and name used for the capture.
            if (requestCode == CAMERA_TAKE && (data == null || data.getData() == null)) {
                data = new Intent();
                data.setData(Uri.fromFile(new File(saveDirectory, name)));
            }
            // The request code doubles as the result code, so the caller tells camera (1001) from
            // album (2001) by resultCode.
            setResult(requestCode,data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nl:
                Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File outputFile= new File(saveDirectory,name);
                Uri uri=Uri.fromFile(outputFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                startActivityForResult(cameraIntent,CAMERA_TAKE);
                break;
            case R.id.nm:
                Intent albumIntent=new Intent(Intent.ACTION_GET_CONTENT);
                albumIntent.setType("image/*");
                startActivityForResult(albumIntent,CAMERA_SELECT);
                break;
            case R.id.nn:
                finish();
                break;
        }
    }
}
