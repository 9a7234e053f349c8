/*
 * Shows a guide dialog that plays a bundled GIF and offers a like button leading to the app's
 * Facebook page. Showing the dialog, pressing like and pressing close each log their own analytics
 * event. The view is inflated again on every call, so nothing is kept between shows.
 */
package com.jb.zcamera.guide;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.utils.AppInstallChecker;
import com.seals.camera360.selfie.beauty.R;

import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FacebookGuideDialog {

    public void show(final Context context) {
        ProStatistics.logEvent("guide_fb_show");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dr, null, false);

        final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.uw);
        // If the GIF fails to load, the exception is printed and the dialog still shows, only
        // without the animation.
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.guide_facebook);
            GifDrawable gifDrawable = new GifDrawable(inputStream);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.setView(view);
        final Dialog dialog = builder.create();
        // The back key can cancel the dialog but touches outside it cannot, so inside the dialog
        // only the two buttons close it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View likeButton = view.findViewById(R.id.ux);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProStatistics.logEvent("guide_fb_like");
                // The dialog is dismissed before the page opens, so it is already gone if the user
                // comes back.
                dialog.dismiss();
                // Opens the page in the Facebook app by id, otherwise by URL
                AppInstallChecker.openFacebookPage(context, "YOUR_FACEBOOK_PAGE_ID", "https://www.facebook.com/examplepage");
            }
        });

        view.findViewById(R.id.uv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProStatistics.logEvent("guide_fb_close");
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
