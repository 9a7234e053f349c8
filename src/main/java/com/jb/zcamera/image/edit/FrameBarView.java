/*
 * Shows a themed horizontal list of frames and reports each tapped frame item to a
 * FrameSelectListener. The list is found at inflation, but the adapter and click handling exist
 * only after init, which also applies the current theme from the hosting CustomThemeActivity.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.jb.zcamera.image.photoframe.FrameSelectListener;
import com.jb.zcamera.image.photoframe.adapter.FrameAdapter;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;
import com.seals.camera360.selfie.beauty.R;

public class FrameBarView extends FrameLayout implements ThemeAware {
    /**
     * 边框列表
     */
    private HorizontalListView frameList;
    /**
     * 边框选择监听
     */
    private FrameSelectListener frameSelectListener;
    /**
     * 主题感知activity
     */
    private CustomThemeActivity themeActivity;
    /**
     * 边框列表适配器
     */
    private FrameAdapter frameAdapter;

    public FrameBarView(Context context) {
        this(context, null);
    }

    public FrameBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a CustomThemeActivity, because the cast here is used for every theme
        // lookup.
        themeActivity = (CustomThemeActivity) getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init uses this list, so init must be called after inflation.
        frameList = (HorizontalListView) findViewById(R.id.a0g);
    }

    /**
     * 初始化边框列表
     */
    public void init(FrameSelectListener frameSelectListener) {
        this.frameSelectListener = frameSelectListener;
        // Each init call creates a fresh adapter and replaces the click handler.
        frameAdapter = new FrameAdapter(getContext(), 0);
        frameList.setAdapter(frameAdapter);
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                frameAdapter.selectPosition(position, view);
                // The tapped cell is highlighted even when no listener is set.
                if (FrameBarView.this.frameSelectListener != null) {
                    FrameBarView.this.frameSelectListener.onFrameSelected(frameAdapter.getFrameItem(position));
                }
            }
        });
        // Applies the theme immediately; the color-only update also runs for the default theme.
        doThemeChanged(themeActivity.getPrimaryColor(), themeActivity.getEmphasisColor());
        if (themeActivity.isDefaultTheme()) {
            doColorUIChange(themeActivity.getPrimaryColor(), themeActivity.getEmphasisColor());
        }
    }

    @Override
    public void doColorUIChange(int color, int textHighLight) {
        if (frameAdapter != null) {
            frameAdapter.doColorUIChange(color, textHighLight);
        }
    }

    public void doThemeChanged(int color, int textHighLight) {
        setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg,
                R.drawable.main_bg_color));
        if (frameAdapter != null) {
            frameAdapter.doThemeChanged(color, textHighLight);
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Requires init to have run, since the adapter only exists from then on.
        frameAdapter.setSelectedPosition(0);
    }
}
