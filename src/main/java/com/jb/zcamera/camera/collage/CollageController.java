package com.jb.zcamera.camera.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.zcamera.ui.CollageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Collage capture: the chosen layout, which cell is shot next and the shots taken so far. When
 * the last cell is shot, the shots are put together into one picture of the first shot's size.
 */
public class CollageController {

    private Collage collage = Collage.of(0);
    private Bitmap[] shots = new Bitmap[1];
    private int index;
    private final List<View> optionViews = new ArrayList<View>();

    public boolean isCollageMode() {
        return collage.getType() != 0;
    }

    public Collage getCollage() {
        return collage;
    }

    /** Chooses a layout and starts it over. */
    public void setType(int type) {
        collage = Collage.of(type);
        reset();
    }

    public void reset() {
        recycle();
        shots = new Bitmap[collage.getCellCount()];
        index = 0;
    }

    /** The cell shot next, also the number of shots taken. */
    public int getCollageIndex() {
        return index;
    }

    public int getCapturedCount() {
        return index;
    }

    /**
     * Width over height of the cell shot next, in a portrait picture of 3:4; turned for a
     * landscape hold (orientation 90 or 270).
     */
    public float getRatio(int orientation) {
        RectF cell = collage.getCell(Math.min(index, collage.getCellCount() - 1));
        float ratio = (cell.width() * 3f) / (cell.height() * 4f);
        if (orientation == 90 || orientation == 270) {
            ratio = 1f / ratio;
        }
        return ratio;
    }

    /** Takes the next shot; true when the collage is complete. */
    public boolean addShot(Bitmap shot) {
        shots[index++] = shot;
        return index >= shots.length;
    }

    /** Puts the shots into their cells, each cropped to fill it from its centre. */
    public Bitmap compose() {
        int width = shots[0].getWidth();
        int height = shots[0].getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < shots.length; i++) {
            RectF cell = collage.getCell(i);
            Rect dst = new Rect((int) (cell.left * width), (int) (cell.top * height),
                    (int) (cell.right * width), (int) (cell.bottom * height));
            Bitmap shot = shots[i];
            float dstRatio = (float) dst.width() / dst.height();
            int srcW = shot.getWidth();
            int srcH = shot.getHeight();
            Rect src;
            if ((float) srcW / srcH > dstRatio) {
                int w = (int) (srcH * dstRatio);
                src = new Rect((srcW - w) / 2, 0, (srcW + w) / 2, srcH);
            } else {
                int h = (int) (srcW / dstRatio);
                src = new Rect(0, (srcH - h) / 2, srcW, (srcH + h) / 2);
            }
            canvas.drawBitmap(shot, src, dst, null);
        }
        reset();
        return result;
    }

    private void recycle() {
        for (Bitmap b : shots) {
            if (b != null) {
                b.recycle();
            }
        }
    }

    /** Turns the layout choices with the device. */
    public void rotate(float currentRotation, int uiRotation) {
        for (View v : optionViews) {
            v.setRotation(uiRotation);
        }
    }

    /** Fills the collage panel with one view per layout. */
    public void addCollageViews(LinearLayout layout, View.OnClickListener listener) {
        layout.removeAllViews();
        optionViews.clear();
        int size = (int) (48 * layout.getResources().getDisplayMetrics().density);
        for (Collage c : Collage.ALL) {
            CollageView view = new CollageView(layout.getContext());
            view.setCollage(c, null);
            view.setOnClickListener(listener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 6, 0, size / 6, 0);
            layout.addView(view, params);
            optionViews.add(view);
        }
    }
}
