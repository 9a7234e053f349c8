/*
 * Shows a one-time guide over the camera page: a half-transparent black cover added on top of the
 * root view, holding a white note placed under the anchor view. The shown flag is saved in
 * ShareRecorder before any view is added, so showGuide returns early on every later call, even if
 * the page closed before the guide was dismissed. Both a tap on the cover and onBackPressed remove
 * it through hide. A non-null guideView is the only sign that the guide is on screen.
 */
package com.jb.zcamera.camera;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

/**
 * The one-time guide on the camera page: a dimmed cover with a note pointing at the home button.
 * It shows once ever; a tap or BACK closes it.
 */
public class GuideHelper {

    private final ViewGroup root;
    private final View anchor;
    private View guideView;

    public GuideHelper(View root, View anchor) {
        // The cast throws ClassCastException if root is not a ViewGroup. A null root passes here
        // and is caught later by showGuide's check.
        this.root = (ViewGroup) root;
        this.anchor = anchor;
    }

    public void showGuide() {
        if (ShareRecorder.isGuideShown() || isShowing() || root == null) {
            return;
        }
        ShareRecorder.setGuideShown(true);
        FrameLayout cover = new FrameLayout(root.getContext());
        // The alpha byte 0x99 is 153 out of 255, so the black cover is about 60% opaque.
        cover.setBackgroundColor(0x99000000);
        TextView note = new TextView(root.getContext());
        note.setText(R.string.camera_guide_home);
        note.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // getLeft and getBottom are relative to the anchor's own parent and are 0 before layout.
        // Without an anchor, the note sits at the cover's top-left corner.
        if (anchor != null) {
            params.leftMargin = anchor.getLeft();
            params.topMargin = anchor.getBottom();
        }
        cover.addView(note, params);
        // Setting a click listener also makes the cover clickable, so taps on it do not reach the
        // views underneath.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        guideView = cover;
        root.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return guideView != null;
    }

    /** Closes the guide if it shows; true when BACK was used for that. */
    public boolean onBackPressed() {
        if (isShowing()) {
            hide();
            return true;
        }
        return false;
    }

    /**
     * Called only while the guide shows: the cover is removed by its own tap, and onBackPressed
     * checks first.
     */
    private void hide() {
        root.removeView(guideView);
        guideView = null;
    }
}
