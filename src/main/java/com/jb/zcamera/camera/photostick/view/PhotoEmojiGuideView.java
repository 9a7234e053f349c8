/*
 * A banner that shows one downloadable emoji package with its image, name and a button, and opens
 * that package's store detail page when the button is tapped. The Context must be an Activity,
 * because the constructor casts it and the click handler passes it to the store navigator. setRes
 * fills the views from an EmojiDownloadInfo and must run before any click, since the listener
 * reads the stored item's package name.
 */
package com.jb.zcamera.camera.photostick.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.image.emoji.bean.EmojiDownloadInfo;
import com.jb.zcamera.store.util.StoreNavigator;
import com.seals.camera360.selfie.beauty.R;

public class PhotoEmojiGuideView extends RelativeLayout{
    public static final int MODE_DOWNLOAD = 1;
    public static final int MODE_UPDATE = 2;

    private KPNetworkImageView imageView;
    private TextView textView;
    private Button actionButton;

    /**
     * Starts as MODE_DOWNLOAD and is replaced by whatever setRes receives.
     */
    private int mode = MODE_DOWNLOAD;
    private EmojiDownloadInfo emojiItem;
    private Activity activity;

    public PhotoEmojiGuideView(Context context) {
        this(context, null);
    }

    public PhotoEmojiGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.i5, this, true);
        imageView = (KPNetworkImageView) findViewById(R.id.a97);
        textView = (TextView) findViewById(R.id.a98);
        actionButton = (Button) findViewById(R.id.a99);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// MainActivity reaches the store through its own navigator entry point, and every
            	// other activity uses openStoreDetail.
            	if(activity instanceof MainActivity) {   // 首页跳转
            		 StoreNavigator.openStoreDetailFromMain(activity, emojiItem.getPackageName());
            	} else {
            		StoreNavigator.openStoreDetail(activity, emojiItem.getPackageName());            	
            	}
            }
        });
    }

    public void setRes(int mode, EmojiDownloadInfo item){
        this.emojiItem = item;
        this.mode = mode;
        // The image is fetched by URL, and the button label comes from the item, not from mode.
        imageView.setImageUrl(emojiItem.getImageUrl());
        textView.setText(emojiItem.getName());
        actionButton.setText(emojiItem.getButtonText());
        actionButton.setClickable(true);
    }
}
