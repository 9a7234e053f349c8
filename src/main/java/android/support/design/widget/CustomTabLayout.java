/*
 * Shows a horizontal row of centered text tabs and paints a thin underline beneath the selected
 * one. Each Tab gets its own TextView when it is added. A click on that view, Tab.select and the
 * pager listener all lead to selectTab, which records the choice, recolors every tab's text,
 * redraws the underline and then tells the listener. The tabs list and the selected field are the
 * shared state: a tab's place in the list is its position, and a tab that is not in the list
 * cannot be selected.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The app's own row of text tabs (the camera's video / photo / motion bar) with an underline under
 * the selected one. A pager or a swipe can drive it through {@link #createOnPageChangeListener()}.
 */
public class CustomTabLayout extends LinearLayout {

    /** Told when the selection moves. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its text and a tag the owner reads back. */
    public final class Tab {
        private CharSequence text;
        private Object tag;
        private TextView view;

        /**
         * The view is updated at once only after the tab is added; before that, addTab copies the
         * text into the new view.
         */
        public Tab setText(int resId) {
            text = getResources().getText(resId);
            if (view != null) {
                view.setText(text);
            }
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public void select() {
            selectTab(this);
        }

        /** The tab's place in the row, or -1 when it is not added. */
        public int getPosition() {
            // Tab does not override equals, so this matches this exact instance.
            return tabs.indexOf(this);
        }
    }

    /**
     * Order here matches the order of the child views, because addTab appends to both.
     */
    private final ArrayList<Tab> tabs = new ArrayList<Tab>();
    /**
     * Null before the first selection and again after removeAllTabs.
     */
    private Tab selected;
    private OnTabSelectedListener listener;
    /**
     * ARGB colors: the unselected text is white at alpha 0xB3 (179 of 255, about 70 percent
     * opacity).
     */
    private int textColor = 0xB3FFFFFF;
    private int selectedTextColor = 0xFFFFFFFF;
    private int indicatorColor = 0xFFFFFFFF;
    private final android.graphics.Paint indicatorPaint = new android.graphics.Paint();

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // A LinearLayout skips onDraw unless this is cleared, so without it the underline would
        // not be drawn.
        setWillNotDraw(false);
    }

    public Tab newTab() {
        return new Tab();
    }

    /** Adds the tab at the end; the first tab added is selected. */
    public void addTab(Tab tab) {
        // Passes true only while the list is still empty, so only the first tab added this way is
        // selected automatically.
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(final Tab tab, boolean setSelected) {
        TextView view = new TextView(getContext());
        view.setText(tab.text);
        view.setGravity(Gravity.CENTER);
        // 12 dp in pixels: at a density of 2.0 this is 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        // Must be set before selectTab or updateColors runs, because both read tab.view.
        tab.view = view;
        tabs.add(tab);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (setSelected) {
            selectTab(tab);
        } else {
            // Gives the new tab the unselected color without changing the selection.
            updateColors();
        }
    }

    public void removeAllTabs() {
        // The listener is not told. Because selected is reset, the next addTab(tab) selects its
        // tab again.
        removeAllViews();
        for (Tab tab : tabs) {
            tab.view = null;
        }
        tabs.clear();
        selected = null;
    }

    public ArrayList<Tab> getAllTabs() {
        return tabs;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        // Returns -1 when nothing is selected.
        return selected != null ? tabs.indexOf(selected) : -1;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the tab at the page a pager (or a swipe) arrives on. */
    public ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages beyond the last tab are ignored, for example page 3 when only 3 tabs (0 to
                // 2) exist.
                if (position >= 0 && position < tabs.size()) {
                    selectTab(tabs.get(position));
                }
            }
        };
    }

    void selectTab(Tab tab) {
        // Tabs made by newTab but not yet added, or dropped by removeAllTabs, are ignored.
        if (!tabs.contains(tab)) {
            return;
        }
        Tab previous = selected;
        selected = tab;
        // Colors and the underline are updated before the listener runs, so a callback already
        // sees the new state.
        updateColors();
        invalidate();
        if (listener != null) {
            // Choosing the same tab again gives only onTabReselected. Otherwise the old tab is
            // unselected before the new one is selected, and the first selection gives only
            // onTabSelected.
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) {
                    listener.onTabUnselected(previous);
                }
                listener.onTabSelected(tab);
            }
        }
    }

    public void setTabTextColor(int color) {
        textColor = color;
        updateColors();
    }

    public void setTabSelectedTextColor(int color) {
        selectedTextColor = color;
        updateColors();
    }

    public void setSelectedIndicatorColor(int color) {
        indicatorColor = color;
        // Only a redraw is needed because onDraw reads this color each time.
        invalidate();
    }

    private void updateColors() {
        for (Tab tab : tabs) {
            if (tab.view != null) {
                // valueOf yields one color for every state, so the tab keeps this color while
                // pressed or focused.
                tab.view.setTextColor(ColorStateList.valueOf(tab == selected ? selectedTextColor : textColor));
            }
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (selected != null && selected.view != null) {
            View v = selected.view;
            // 2 dp thick: at a density of 3.0 it covers the bottom 6 px, spanning the selected
            // view's left and right edges in this layout's coordinates.
            float h = 2 * getResources().getDisplayMetrics().density;
            indicatorPaint.setColor(indicatorColor);
            canvas.drawRect(v.getLeft(), getHeight() - h, v.getRight(), getHeight(), indicatorPaint);
        }
    }
}
