/*
 * Builds one grid cell for a theme: a cover image, a same-sized image on top whose tap calls
 * onEnter, a title, and an action button that calls onDownload. The constructor inflates the
 * layout and wires both click listeners once. setData later rebinds the cell to a theme. The
 * listeners read the theme field at click time, so a recycled cell reports whichever theme it was
 * last bound to. setDownText lets the adapter restyle the button for each theme state.
 */
package com.jb.zcamera.filterstore.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.filterstore.store.ImageLoader;
import com.jb.zcamera.filterstore.store.StorePage;
import com.seals.camera360.selfie.beauty.R;

public class MyThemeItem extends LinearLayout {

    private ImageView coverImage, enterImage;
    private TextView titleText;
    private Button downloadButton;
    private ResourceTheme theme;
    private StorePage.ItemActionListener itemListener;

    public MyThemeItem(Context context, int width, int height, StorePage.ItemActionListener listener) {
        super(context);
        itemListener = listener;
        layoutViews(width, height);
    }

    /**
     * Both images get the same width and height, so the tappable image covers the cover art
     * exactly. The casts require the inflated layout to place both images inside a RelativeLayout;
     * any other parent would throw ClassCastException.
     */
    private void layoutViews(int width, int height) {
        LayoutInflater.from(getContext()).inflate(R.layout.fx, this,
                true);
        // Blocks child focus so the Button inside does not take focus away from the grid cell that
        // contains it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setBackgroundResource(R.color.transpant);
        setOrientation(LinearLayout.VERTICAL);
        int pad = getResources().getDimensionPixelSize(R.dimen.jc);
        setPadding(0, 0, 0, pad);
        coverImage = (ImageView) findViewById(R.id.a4n);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        params.width = width;
        params.height = height;
        coverImage.setLayoutParams(params);
        enterImage = (ImageView) findViewById(R.id.a4o);
        RelativeLayout.LayoutParams enterParam = (RelativeLayout.LayoutParams) enterImage.getLayoutParams();
        enterParam.width = width;
        enterParam.height = height;
        enterImage.setLayoutParams(enterParam);
        titleText = (TextView) findViewById(R.id.a4p);
        downloadButton = (Button) findViewById(R.id.a4q);

        enterImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemListener != null)itemListener.onEnter(theme);
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemListener != null)itemListener.onDownload(theme);
            }
        });
    }

    /**
     * A null theme only clears the field; the views keep whatever the previous binding showed.
     */
    public void setData(ResourceTheme theme, ImageLoader loader) {
        this.theme = theme;
        if(theme != null) {
            // Clearing first stops a recycled cell from showing the previous theme's cover while
            // the new one loads.
            coverImage.setImageDrawable(null);
            // The default theme package uses the bundled logo instead of going through the loader.
            if("com.jb.zcamera.default_theme".equals(theme.getPackageName())) {
                coverImage.setTag(theme);
                coverImage.setImageResource(R.drawable.default_theme_logo);
            }else {
                coverImage.setTag(theme);
                loader.loadImage(coverImage, this.theme);
            }
            titleText.setText(theme.getTitle());
        }
    }

    public ResourceTheme getData() {
        return theme;
    }

    public void setDownText(int resourceId) {
        downloadButton.setText(resourceId);
    }

    public void setDownText(int resourceId, int backgroundResId, int textColor, boolean enable) {
        downloadButton.setText(resourceId);
        downloadButton.setTextColor(textColor);
        downloadButton.setBackgroundResource(backgroundResId);
        downloadButton.setEnabled(enable);
    }
}
