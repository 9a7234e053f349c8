package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jb.zcamera.image.collage.layout.CollageRegion;

/**
 * A magazine collage: a page of a given shape with a rectangle per picture and the template's
 * cover drawn over the pictures.
 */
public class MagazineCollageRelativeLayout extends CollageRelativeLayout {

    private float ratio = 3F / 4;
    private CollageRegion region;
    private Bitmap cover;

    public MagazineCollageRelativeLayout(Context context) {
        this(context, null);
    }

    public MagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagazineCollageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * Lays the pictures out as template {@code index}: a page of width over height {@code scale},
     * the region's rectangles and the cover over them (null for none).
     */
    public void setRatioAnTempletAndBg(float scale, int index, CollageRegion region, Bitmap cover) {
        this.ratio = scale;
        this.region = region;
        this.cover = cover;
        rebuildCells();
        requestLayout();
    }

    @Override
    protected float getRatio() {
        return ratio;
    }

    @Override
    protected float[][] getCellPolygons() {
        if (region == null) {
            return null;
        }
        RectF[] rects = region.getRects();
        float[][] polygons = new float[rects.length][];
        for (int i = 0; i < rects.length; i++) {
            RectF r = rects[i];
            polygons[i] = new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        }
        return polygons;
    }

    @Override
    protected boolean hasFrame() {
        return false;
    }

    @Override
    protected CollagePathView createCell() {
        return new MagazineChildRectfView(getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (cover != null && !cover.isRecycled()) {
            canvas.drawBitmap(cover, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    @Override
    public void destory() {
        super.destory();
        region = null;
        cover = null;
    }
}
