/*
 * Builds a horizontal row of equal-width white text tabs, one per title, and paints a bar along
 * its bottom edge under the current page. A tap on a tab asks the attached pager for that tab's
 * page. The pager's listener must pass its calls to onPageScrolled and onPageSelected. Those calls
 * set scrollPosition and scrollOffset, which onDraw turns into the bar's place, and onPageSelected
 * also makes the chosen tab opaque and dims the rest.
 */
package com.jb.zcamera.community.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A strip of tabs, one per page of a ViewPager: tapping a tab shows its page, and a bar under
 * the tabs follows the pager as it scrolls. The pager's listener forwards its page callbacks.
 */
public class PlayTabContainer extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int scrollPosition;
    private float scrollOffset;

    public PlayTabContainer(Context context) {
        this(context, null);
    }

    public PlayTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default, so without this the bar would never be painted.
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.WHITE);
        // The bar is 3 dp high in pixels, truncated by the cast; a density of 2.0 gives 6 px.
        indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    /** Makes one tab per title, replacing the tabs there were. */
    public void setChildModules(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // The click listener needs an effectively final copy of the loop index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setViewPager has been called do nothing.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally, which is the tab width onDraw assumes.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /** Marks the tab at position as the selected one. */
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        scrollPosition = position;
        // Clearing the offset snaps the bar fully under the selected tab.
        scrollOffset = 0;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        // With no tabs there is no bar, and this also avoids dividing by zero.
        if (count == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / count;
        // With a width of 900 and 3 tabs, tabWidth is 300; position 1 with offset 0.5 gives left =
        // 450, halfway between the second and third tabs.
        float left = (scrollPosition + scrollOffset) * tabWidth;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tabWidth, getHeight(), indicatorPaint);
    }
}
