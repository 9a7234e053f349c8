/*
 * Lays out and themes a row of ten tool buttons (crop, rotate, sticker, beauty, doodle, blur,
 * text, mirror, pip, frame) whose clicks all go to one listener supplied from outside, which tells
 * them apart by the clicked view. onFinishInflate finds the buttons, sizes every child of the
 * container to a fraction of the screen width, marks the bar initialized and applies the current
 * theme. setOnClickListener passes the listener to the buttons only after that point.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

public class OtherBarView extends LinearLayout implements ThemeAware {
    /**
     * Its children are resized in onFinishInflate, including any child that is not one of the ten
     * buttons.
     */
    private LinearLayout buttonContainer;
    private CustomTabButton cropButton;
    private CustomTabButton rotateButton;
    private CustomTabButton stickerButton;
    private CustomTabButton beautyButton;
    private CustomTabButton doodleButton;
    private CustomTabButton blurButton;
    private CustomTabButton textButton;
    private CustomTabButton mirrorButton;
    private CustomTabButton pipButton;
    private CustomTabButton frameButton;
    /**
     * Becomes true once the buttons are found; setOnClickListener uses it to avoid touching null
     * buttons.
     */
    private boolean initialized = false;
    /**
     * The context must be a CustomThemeActivity, because the cast here supplies the theme colors
     * and drawables.
     */
    private CustomThemeActivity themeActivity;

    public OtherBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        themeActivity = (CustomThemeActivity) getContext();
    }

    public OtherBarView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonContainer = (LinearLayout) findViewById(R.id.dt);
        cropButton = (CustomTabButton) findViewById(R.id.a5a);
        rotateButton = (CustomTabButton) findViewById(R.id.xn);
        stickerButton = (CustomTabButton) findViewById(R.id.a5b);
        beautyButton = (CustomTabButton) findViewById(R.id.a5c);
        doodleButton = (CustomTabButton) findViewById(R.id.a5d);
        blurButton = (CustomTabButton) findViewById(R.id.a5e);
        textButton = (CustomTabButton) findViewById(R.id.a5f);
        mirrorButton = (CustomTabButton) findViewById(R.id.xo);
        pipButton = (CustomTabButton) findViewById(R.id.a5g);
        frameButton = (CustomTabButton) findViewById(R.id.a5h);
        // Example: with a screen width of 1080 px, 1080 / 5.58 = 193.5, truncated to 193 px per
        // child, so the row spans about 5.58 child widths per screen.
        int width = (int) (ImageUtils.screenWidth / 5.58f);
        int count = buttonContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = buttonContainer.getChildAt(i);
            // The container is a LinearLayout, so its children carry LinearLayout.LayoutParams,
            // which is what LayoutParams resolves to inside this subclass.
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
        initialized = true;
        // Runs only after all buttons are found, because doThemeChanged sets colors on each of
        // them without null checks.
        doThemeChanged(themeActivity.getPrimaryColor(), themeActivity.getEmphasisColor());
        if (themeActivity.isDefaultTheme()) {
            doColorUIChange(themeActivity.getPrimaryColor(), themeActivity.getEmphasisColor());
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Overridden so that the listener goes to each of the ten buttons instead of to this bar.
        // A listener set before inflation finishes is dropped and must be set again.
        if (initialized) {
            cropButton.setOnClickListener(l);
            rotateButton.setOnClickListener(l);
            stickerButton.setOnClickListener(l);
            doodleButton.setOnClickListener(l);
            blurButton.setOnClickListener(l);
            textButton.setOnClickListener(l);
            beautyButton.setOnClickListener(l);
            mirrorButton.setOnClickListener(l);
            pipButton.setOnClickListener(l);
            frameButton.setOnClickListener(l);
        }
    }

    /**
     * Left empty; it has no effect.
     */
    public void stopBeautyAnimation() {
    }

    @Override
    public void doColorUIChange(int primaryColor, int flashGroundColor) {
    }

    public void doThemeChanged(int primaryColor, int flashGroundColor) {
        // Sets the bar background, then the same themed text color on all ten buttons. After that
        // each button gets its icon resource and its own background fetched through a separate
        // getThemeDrawable call.
        setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg,
                R.drawable.main_bg_color));
        int textColor = themeActivity.getThemeColor(R.color.image_edit_sencond_text_color);
        cropButton.setTextColor(textColor, 0);
        rotateButton.setTextColor(textColor, 0);
        stickerButton.setTextColor(textColor, 0);
        beautyButton.setTextColor(textColor, 0);
        doodleButton.setTextColor(textColor, 0);
        blurButton.setTextColor(textColor, 0);
        textButton.setTextColor(textColor, 0);
        mirrorButton.setTextColor(textColor, 0);
        pipButton.setTextColor(textColor, 0);
        frameButton.setTextColor(textColor, 0);
        cropButton.setThemeImageRes(R.drawable.image_edit_tool_crop, -1);
        cropButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        rotateButton.setThemeImageRes(R.drawable.image_edit_tool_rotate, -1);
        rotateButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        stickerButton.setThemeImageRes(R.drawable.image_edit_tool_sticker, -1);
        stickerButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        beautyButton.setThemeImageRes(R.drawable.image_edit_tool_beauty, -1);
        beautyButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        doodleButton.setThemeImageRes(R.drawable.image_edit_tool_doodle, -1);
        doodleButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        blurButton.setThemeImageRes(R.drawable.image_edit_tool_blur, -1);
        blurButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        textButton.setThemeImageRes(R.drawable.image_edit_tool_text, -1);
        textButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        mirrorButton.setThemeImageRes(R.drawable.image_edit_tool_mirror, -1);
        mirrorButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        pipButton.setThemeImageRes(R.drawable.image_edit_tool_pip, -1);
        pipButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        frameButton.setThemeImageRes(R.drawable.image_edit_tool_frame, -1);
        frameButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
    }
}
