/*
 * Compound view that inflates an ad layout and fills it from a NativeAd with an icon, title, body
 * and call-to-action text. The ad container is sized to a height given by the caller. load then
 * registers that container with the ad for interaction.
 */
package com.jb.zcamera.filterstore.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.seals.camera360.selfie.beauty.R;

public class StickerAdView extends LinearLayout {

    private KPNetworkImageView   mAdIconView;
    private TextView             mTitleView;
    private TextView             mBodyView;
    private Button               mCallToActionButton;
    private RelativeLayout       mAdContainer;

    public StickerAdView(Context context){
        this(context, null);
    }

    public StickerAdView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.i1, this, true);
        setOrientation(VERTICAL);
        mAdIconView = (KPNetworkImageView) findViewById(R.id.ad_icon);
        mTitleView= (TextView)findViewById(R.id.ad_title);
        mBodyView = (TextView)findViewById(R.id.ad_content);
        mCallToActionButton = (Button)findViewById(R.id.ad_button);
        mAdContainer = (RelativeLayout)findViewById(R.id.f3);
    }

    /**
     * A null ad leaves the view unchanged. The container is set to viewHeight pixels. An ad
     * without an icon passes a null URL to the icon view.
     */
    public void load(NativeAd ad, int viewHeight){
        if(ad != null){
            // The cast to LinearLayout params requires mAdContainer's parent in the inflated
            // layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LayoutParams)mAdContainer.getLayoutParams();
            params.height = viewHeight;
            mAdContainer.setLayoutParams(params);
            NativeAd.Image image = ad.getAdIcon();
            String url = image == null ? null : image.getUrl();
            mAdIconView.setImageUrl(url);
            mTitleView.setText(ad.getAdTitle());
            mBodyView.setText(ad.getAdBody());
            mCallToActionButton.setText(ad.getAdCallToAction());
            ad.registerViewForInteraction(mAdContainer);
        }
    }
}
