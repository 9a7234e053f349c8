/*
 * Adapts mirror templates into square cells for a picker bar. Each cell shows a small preview made
 * by drawing the current base bitmap into the template's polygons, flipped as that cell's mirror
 * flags say. Previews are drawn lazily in getView and kept by position, and setBaseBitmap clears
 * them so they are drawn again from the new picture. The selected position's cell gets the
 * emphasis colour as its background frame.
 */
package com.jb.zcamera.image.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jb.zcamera.image.collage.layout.CollageItem;
import com.jb.zcamera.image.collage.util.CollageRatioHolder.CollageMode;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * The mirror bar's items: each mirror template drawn small with the picture being edited, the
 * selected one framed in the emphasis colour.
 */
public class MirrorAdapter extends BaseAdapter implements ThemeAware {

    private final Context context;
    private final ArrayList<CollageItem> items;
    private final CollageMode mode;
    private final int itemSize;
    private final int framePadding;
    /**
     * One cached preview per template position, sized when the adapter is built, so the item list
     * must not grow afterwards.
     */
    private final Bitmap[] previews;
    private Bitmap baseBitmap;
    /**
     * Starts at 0, so the first template is framed until another is selected.
     */
    private int selectedPosition;
    private int frameColor;

    public MirrorAdapter(Context context, ArrayList<CollageItem> items, CollageMode mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.e5);
        framePadding = context.getResources().getDimensionPixelSize(R.dimen.be);
        frameColor = context.getResources().getColor(R.color.accent_color);
        previews = new Bitmap[items.size()];
    }

    /** The picture the previews show; they are drawn again. */
    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        // Clearing the cache makes getView draw each preview again from the new bitmap.
        for (int i = 0; i < previews.length; i++) {
            previews[i] = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public CollageItem getMirrorItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Padding of twice framePadding on each side leaves a drawable area of itemSize minus
            // four framePadding, which is the size passed to drawPreview.
            view.setPadding(framePadding * 2, framePadding * 2, framePadding * 2, framePadding * 2);
        }
        // With no usable base bitmap no preview is drawn, and the cell shows an empty image with
        // only its frame.
        if (previews[position] == null && baseBitmap != null && !baseBitmap.isRecycled()) {
            previews[position] = drawPreview(items.get(position), itemSize - framePadding * 4);
        }
        view.setImageBitmap(previews[position]);
        view.setBackgroundColor(position == selectedPosition ? frameColor : Color.TRANSPARENT);
        return view;
    }

    /** The template filled with the picture, {@code size} pixels on its longer side. */
    private Bitmap drawPreview(CollageItem item, int size) {
        float ratio = mode.getRatio();
        // The ratio is read as width over height. For example, a size of 90 with ratio 1.5 gives
        // 90 x 60, and with ratio 0.75 gives 68 x 90, since 67.5 rounds up.
        int width = ratio >= 1 ? size : Math.round(size * ratio);
        int height = ratio >= 1 ? Math.round(size / ratio) : size;
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 pixel.
        Bitmap preview = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[][] cells = item.getCells();
        for (int i = 0; i < cells.length; i++) {
            Path path = new Path();
            // The box starts inverted, so the first union sets it to that point and later points
            // widen it.
            RectF box = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            // Points are read as x, y pairs scaled to preview pixels, and a trailing unpaired
            // value is ignored.
            for (int j = 0; j + 1 < cells[i].length; j += 2) {
                float x = cells[i][j] * width;
                float y = cells[i][j + 1] * height;
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                box.union(x, y);
            }
            path.close();
            // the picture centre-cropped to the cell's box, mirrored about the box's centre
            float scale = Math.max(box.width() / baseBitmap.getWidth(), box.height() / baseBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(box.centerX() - baseBitmap.getWidth() * scale / 2,
                    box.centerY() - baseBitmap.getHeight() * scale / 2);
            int mirror = item.getMirror(i);
            // The flip is applied after the picture is placed and is centred on the box, so the
            // mirrored picture still covers the same box.
            matrix.postScale((mirror & CollageItem.MIRROR_HORIZONTAL) != 0 ? -1 : 1,
                    (mirror & CollageItem.MIRROR_VERTICAL) != 0 ? -1 : 1, box.centerX(), box.centerY());
            // Save and restore limit the clip to this cell, so the next cell draws unclipped by
            // it.
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(baseBitmap, matrix, paint);
            canvas.restore();
        }
        return preview;
    }

    /** Frames {@code view}, the item at {@code position}, as the selected one. */
    public void selectPosition(int position, View view) {
        setSelectedPosition(position);
        if (view != null) {
            // Frames the passed view at once, before the redraw from notifyDataSetChanged.
            view.setBackgroundColor(frameColor);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Only the emphasis colour is used, for the frame.
        frameColor = emphasisColor;
        notifyDataSetChanged();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        frameColor = emphasisColor;
        notifyDataSetChanged();
    }
}
