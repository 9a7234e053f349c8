/*
 * Builds a vertical root holding the four bars, each inflated from its layout, and answers the bar
 * callbacks by recording their effects in package-visible fields instead of rendering them. Tests
 * in this package read those fields directly: the last filter applied, how many refreshes were
 * requested, and which inside-bar type was last asked for.
 */
package com.jb.zcamera.image.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.seals.camera360.selfie.beauty.R;

/**
 * Hosts the editor's bars as the editor does, while the editor itself is still out of the build:
 * the filter, inside, tool and frame bars, and the preview's filter.
 */
public class EditBarsHost extends AbsMediaEditActivity {

    FilterBarView filterBar;
    BottomInsideBarView insideBar;
    OtherBarView toolBar;
    FrameBarView frameBar;
    GPUImageFilter previewFilter;
    /**
     * Counts refreshGpuImage calls; it stays 0 until a bar asks for a redraw.
     */
    int refreshes;
    /**
     * 0 when the bar was shown, otherwise the type that was asked for; tests compare it with
     * TYPE_NAME or TYPE_PROGRESS.
     */
    int insideBarType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = getLayoutInflater();
        // Inflating against root with attach set to false gives each bar layout params for a
        // LinearLayout; they are then added in a fixed order: inside, filter, tool, frame.
        insideBar = (BottomInsideBarView) inflater.inflate(R.layout.image_edit_inside_bar, root, false);
        filterBar = (FilterBarView) inflater.inflate(R.layout.image_edit_filter_bar, root, false);
        toolBar = (OtherBarView) inflater.inflate(R.layout.image_edit_tool_bar, root, false);
        frameBar = (FrameBarView) inflater.inflate(R.layout.image_edit_frame_bar, root, false);
        root.addView(insideBar);
        root.addView(filterBar);
        root.addView(toolBar);
        root.addView(frameBar);
        setContentView(root);
    }

    @Override
    public void showBottomBar(boolean isShow, int type) {
        // Both inside-bar helpers below pass false, so they record their own type; for example,
        // showInsideBottomBarWithProgress sets the colour and progress first, then records
        // TYPE_PROGRESS.
        insideBarType = isShow ? 0 : type;
        insideBar.setType(type);
    }

    @Override
    public void showInsideBottomBarWithName(String nameText) {
        insideBar.setNameText(nameText);
        showBottomBar(false, BottomInsideBarView.TYPE_NAME);
    }

    @Override
    public void showInsideBottomBarWithProgress(int progress, int color) {
        insideBar.setSeekBarColor(color);
        insideBar.setProgress(progress);
        showBottomBar(false, BottomInsideBarView.TYPE_PROGRESS);
    }

    @Override
    public int getSeekBarProgress() {
        return insideBar.getProgress();
    }

    @Override
    protected void applyFilter(GPUImageFilter filter) {
        // Stored only, so tests can check which filter object the bar applied by identity.
        previewFilter = filter;
    }

    @Override
    protected void refreshGpuImage() {
        refreshes++;
    }
}
