/*
 * Shows a horizontal list of mirror layouts, built from a CollageItem list and a CollageMode,
 * whose previews use a base bitmap. The bitmap may arrive before or after init: setBaseBitmap
 * stores it and forwards it once an adapter exists, and init forwards any stored one. Taps
 * highlight the cell and pass the item to the listener's onTempletSelected.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.image.collage.adapter.MirrorAdapter;
import com.jb.zcamera.image.collage.layout.CollageItem;
import com.jb.zcamera.image.collage.util.CollageRatioHolder.CollageMode;
import com.jb.zcamera.image.collage.util.CollageSelectListener;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class MirrorBarView extends RelativeLayout implements ThemeAware {
    /**
     * 镜像处理效果列表
     */
    private HorizontalListView mirrorList;
    /**
     * 镜像处理监听
     */
    private CollageSelectListener mirrorSelectListener;
    /**
     * 主题感知activity
     */
    private ImageEditActivity editActivity;
    /**
     * 列表适配器
     */
    private MirrorAdapter mirrorAdapter;
    /**
     * 原始图像Bitmap
     */
    private Bitmap baseBitmap;

    public MirrorBarView(Context context) {
        this(context, null);
    }

    public MirrorBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an ImageEditActivity, because its theme colors are read in init.
        editActivity = (ImageEditActivity) getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init uses this list, so init must be called after inflation.
        mirrorList = (HorizontalListView) findViewById(R.id.a0h);
    }

    /**
     * 初始化镜像处理效果列表
     *
     * @param mirrorSelectListener 回调接口
     */
    public void init(ArrayList<CollageItem> list,
                     CollageMode mirrorMode,
                     CollageSelectListener mirrorSelectListener) {
        this.mirrorSelectListener = mirrorSelectListener;
        // A fresh adapter per init call, so calling init again swaps in a new list and mode.
        mirrorAdapter = new MirrorAdapter(getContext(),
                list, mirrorMode);
        // Covers a bitmap set before init; without this, previews would have no source until
        // setBaseBitmap is called again.
        if (baseBitmap != null) {
            mirrorAdapter.setBaseBitmap(baseBitmap);
        }
        mirrorList.setAdapter(mirrorAdapter);
        mirrorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell is highlighted even when no listener is set.
                mirrorAdapter.selectPosition(position, view);
                if (MirrorBarView.this.mirrorSelectListener != null) {
                    MirrorBarView.this.mirrorSelectListener.onTempletSelected(mirrorAdapter.getMirrorItem(position));
                }
            }
        });
        // Applies the theme at once; the color-only update also runs for the default theme.
        doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
        if (editActivity.isDefaultTheme()) {
            doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
        }
    }

    @Override
    public void doColorUIChange(int primaryColor, int flashGroundColor) {
        if (mirrorAdapter != null) {
            mirrorAdapter.doColorUIChange(primaryColor, flashGroundColor);
        }
    }

    public void doThemeChanged(int primaryColor, int flashGroundColor) {
        // Unlike the other edit bars, no background is set here; only the adapter is updated.
        if (mirrorAdapter != null) {
            mirrorAdapter.doThemeChanged(primaryColor, flashGroundColor);
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Requires init to have run, since the adapter only exists from then on.
        mirrorAdapter.setSelectedPosition(0);
    }

    /**
     * 设置原图
     *
     * @param bitmap Bitmap对象
     */
    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        // Before init only the field changes; init passes it to the adapter later.
        if (mirrorAdapter != null) {
            mirrorAdapter.setBaseBitmap(bitmap);
        }
    }

    /**
     * 得到原图bitmap
     *
     * @return Bitmap对象
     */
    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }
}
