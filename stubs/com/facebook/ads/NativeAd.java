package com.facebook.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook Audience Network native ad. No network: {@link #loadAd()} fills it
 * with a plain ad (title, body, call to action, placeholder images without a URL). A tap on a
 * registered view tells the {@link AdListener} and opens the ad's landing page.
 */
public class NativeAd implements Ad {

    /** Placeholder colour drawn where the ad's images would be. */
    static final int PLACEHOLDER_COLOR = 0xFFB0BEC5;

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;
    private List<View> registeredViews = Collections.emptyList();

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = !destroyed;
        if (loaded && adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getId() {
        return placementId;
    }

    public String getAdTitle() {
        return loaded ? "Sample app" : null;
    }

    public String getAdBody() {
        return loaded ? "A plain ad shown without any ad network." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(null, 128, 128) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(null, 1200, 628) : null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    /** The address a tap opens. */
    private String getLandingUrl() {
        return "market://details?id=com.example.ad";
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        registeredViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        registeredViews = Collections.emptyList();
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked(this);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLandingUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Shows the image; a stand-in image has no URL, so its placeholder colour is shown. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        }
    }

    /** An ad image: its address and size in pixels. */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
