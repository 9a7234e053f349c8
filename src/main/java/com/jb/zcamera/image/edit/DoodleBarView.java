/*
 * A row of colour buttons, each tagged with its index into COLORS. A tap sends that colour to the
 * GraffitoView, so setGraffitoView must come before the first tap. The popup setters only change
 * the visibility of popup views already held, and do nothing while none is held.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.gosms.ui.graffito.GraffitoView;

/**
 * The doodle tool's bar: the pen colours. The brush and eraser pop-ups are the bar's own and
 * the back key closes them first.
 */
public class DoodleBarView extends LinearLayout implements View.OnClickListener {

    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};

    private GraffitoView graffitoView;
    private View brushesPopupView;
    private View eraserPopupView;
    private int mosaicType = 0;

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGraffitoView(GraffitoView view) {
        graffitoView = view;
    }

    /** Adds a button per pen colour. */
    public void init() {
        // The empty check stops repeated init calls from adding a second row.
        if (getChildCount() == 0) {
            for (int i = 0; i < COLORS.length; i++) {
                TextView button = new TextView(getContext());
                button.setBackgroundColor(COLORS[i]);
                button.setTag(i);
                button.setOnClickListener(this);
                // Width 0 with weight 1 shares the row equally among the six buttons; the height
                // is 48 raw pixels.
                addView(button, new LayoutParams(0, 48, 1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tag i picks COLORS[i], e.g. the third button paints green.
        graffitoView.setPaintColor(COLORS[(Integer) v.getTag()]);
    }

    /** The mosaic the view draws with, 0 for none. */
    public int getMosaicType() {
        return mosaicType;
    }

    public View getBrushesPopupView() {
        return brushesPopupView;
    }

    public View getEraserPopupView() {
        return eraserPopupView;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBrushesPopupView(int visibility) {
        if (brushesPopupView != null) {
            brushesPopupView.setVisibility(visibility);
        }
    }

    public void setEraserPopupView(int visibility) {
        if (eraserPopupView != null) {
            eraserPopupView.setVisibility(visibility);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
    }
}
