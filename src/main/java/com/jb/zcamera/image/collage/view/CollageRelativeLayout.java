package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jb.zcamera.image.collage.CollageCoverCallback;
import com.jb.zcamera.image.collage.layout.CollageItem;
import com.jb.zcamera.image.collage.util.CollageRatioHolder.CollageMode;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.utils.RectUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A classic collage: the pictures in the cells of a template, in the chosen shape, with a frame
 * whose spacing and corner rounding go from 0 to 100. A tapped cell is selected and gets the
 * screen's pop menu; a long-pressed cell can be dragged onto another to swap their pictures.
 * The hosting screen, as {@link CollageCoverCallback}, shows the floating cover and the menu.
 */
public class CollageRelativeLayout extends RelativeLayout implements ThemeAware {

    /** The width of a saved collage in pixels. */
    private static final int EXPORT_WIDTH = 1080;

    private CollageMode type = CollageMode.RATIO_1_1;
    private CollageItem templet;
    protected ArrayList<Bitmap> sourceBitmaps = new ArrayList<Bitmap>();
    protected final ArrayList<CollagePathView> cells = new ArrayList<CollagePathView>();
    private int roundProgress;
    private int distanceProgress;
    private boolean filterMode;
    private CollagePathView dragging;
    private int borderColor = Color.WHITE;
    private int mode;
    private boolean shareOperation;

    public CollageRelativeLayout(Context context) {
        this(context, null);
    }

    public CollageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.WHITE);
    }

    public void setType(CollageMode type) {
        this.type = type;
        requestLayout();
    }

    public void setTemplet(CollageItem templet) {
        this.templet = templet;
        rebuildCells();
    }

    public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
        sourceBitmaps = bitmaps;
        rebuildCells();
    }

    /** One picture for every cell, as a mirror shows it. */
    public void setSourceBitmaps(Bitmap bitmap) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bitmap);
        setSourceBitmaps(bitmaps);
    }

    /**
     * 0: a collage of the pictures; 1: a mirror, each cell showing the picture mirrored as the
     * template's cell says.
     */
    public void setMode(int mode) {
        this.mode = mode;
        rebuildCells();
    }

    /** With true the cells show one picture together: no cell is picked or swapped by touch. */
    public void setShareOperation(boolean shareOperation) {
        this.shareOperation = shareOperation;
    }

    /** Width over height of the collage. */
    protected float getRatio() {
        return type.getRatio();
    }

    /** The cells' polygons in fractions of the collage, or null before a template is set. */
    protected float[][] getCellPolygons() {
        return templet == null ? null : templet.getCells();
    }

    /** Whether spacing and rounding apply to the cells. */
    protected boolean hasFrame() {
        return true;
    }

    protected CollagePathView createCell() {
        return new CollagePathView(getContext());
    }

    protected void rebuildCells() {
        for (CollagePathView cell : cells) {
            removeView(cell);
        }
        cells.clear();
        dragging = null;
        float[][] polygons = getCellPolygons();
        if (polygons == null || sourceBitmaps == null || sourceBitmaps.isEmpty()) {
            return;
        }
        for (int i = 0; i < polygons.length; i++) {
            CollagePathView cell = createCell();
            cell.setSourceBitmap(sourceBitmaps.get(i % sourceBitmaps.size()));
            cell.setBorderColor(borderColor);
            if (mode == 1 && templet != null) {
                cell.setMirror(templet.getMirror(i));
            }
            cells.add(cell);
            addView(cell);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = getRatio();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            height = Math.round(width / ratio);
        }
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        setMeasuredDimension(width, height);
        RectF[] rects = computeCellRects(width, height, null);
        for (int i = 0; i < cells.size() && i < rects.length; i++) {
            cells.get(i).measure(MeasureSpec.makeMeasureSpec(Math.round(rects[i].width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(rects[i].height()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float[][] shapes = new float[cells.size()][];
        RectF[] rects = computeCellRects(r - l, b - t, shapes);
        float radius = hasFrame() ? roundProgress / 100F * 0.15F * Math.min(r - l, b - t) : 0;
        for (int i = 0; i < cells.size() && i < rects.length; i++) {
            RectF rect = rects[i];
            CollagePathView cell = cells.get(i);
            cell.layout(Math.round(rect.left), Math.round(rect.top), Math.round(rect.left) + Math.round(rect.width()),
                    Math.round(rect.top) + Math.round(rect.height()));
            cell.setShape(shapes[i], radius);
        }
    }

    /**
     * The cells' bounds in this view for a collage of {@code width} x {@code height}; when
     * {@code shapes} is given, fills it with each polygon in its cell's coordinates. The frame's
     * spacing is kept round the outside and between cells.
     */
    private RectF[] computeCellRects(int width, int height, float[][] shapes) {
        float[][] polygons = getCellPolygons();
        if (polygons == null) {
            return new RectF[0];
        }
        float spacing = hasFrame() ? distanceProgress / 100F * 0.06F * Math.min(width, height) : 0;
        RectF[] rects = new RectF[polygons.length];
        for (int i = 0; i < polygons.length; i++) {
            float[] unit = polygons[i];
            float[] points = new float[unit.length];
            RectF box = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            for (int j = 0; j + 1 < unit.length; j += 2) {
                points[j] = spacing / 2 + unit[j] * (width - spacing);
                points[j + 1] = spacing / 2 + unit[j + 1] * (height - spacing);
                box.union(points[j], points[j + 1]);
            }
            float sx = box.width() > spacing ? (box.width() - spacing) / box.width() : 1;
            float sy = box.height() > spacing ? (box.height() - spacing) / box.height() : 1;
            RectF rect = new RectF(box.centerX() - box.width() * sx / 2, box.centerY() - box.height() * sy / 2,
                    box.centerX() + box.width() * sx / 2, box.centerY() + box.height() * sy / 2);
            for (int j = 0; j + 1 < points.length; j += 2) {
                points[j] = box.centerX() + (points[j] - box.centerX()) * sx - rect.left;
                points[j + 1] = box.centerY() + (points[j + 1] - box.centerY()) * sy - rect.top;
            }
            rects[i] = rect;
            if (shapes != null && i < shapes.length) {
                shapes[i] = points;
            }
        }
        return rects;
    }

    public int getRoundProgress() {
        return roundProgress;
    }

    public void setRoundProgress(int progress) {
        roundProgress = progress;
        requestLayout();
        invalidate();
    }

    public int getDistanceProgress() {
        return distanceProgress;
    }

    public void setDistanceProgress(int progress) {
        distanceProgress = progress;
        requestLayout();
        invalidate();
    }

    private CollageCoverCallback getCallback() {
        return getContext() instanceof CollageCoverCallback ? (CollageCoverCallback) getContext() : null;
    }

    private CollagePathView getSelectedCell() {
        for (CollagePathView cell : cells) {
            if (cell.isCellSelected()) {
                return cell;
            }
        }
        return null;
    }

    void onCellTapped(CollagePathView cell) {
        if (shareOperation) {
            return;
        }
        for (CollagePathView other : cells) {
            other.setCellSelected(other == cell);
        }
        CollageCoverCallback callback = getCallback();
        if (!filterMode && callback != null) {
            if (cell instanceof MagazineChildRectfView) {
                callback.showPopView((MagazineChildRectfView) cell);
            } else {
                callback.showPopView(cell);
            }
        }
    }

    void onCellDragStarted(CollagePathView cell, float x, float y) {
        if (filterMode || shareOperation || cells.size() < 2) {
            return;
        }
        dragging = cell;
        cell.setInChange(true);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        CollageCoverCallback callback = getCallback();
        if (callback != null) {
            callback.closePopView();
            if (cell instanceof MagazineChildRectfView) {
                callback.showCollageCover(null, (MagazineChildRectfView) cell, x, y);
            } else {
                callback.showCollageCover(cell, null, x, y);
            }
        }
    }

    boolean isDragging(CollagePathView cell) {
        return dragging == cell;
    }

    void onCellDragged(float x, float y) {
        CollagePathView target = getCellAt(x, y);
        for (CollagePathView cell : cells) {
            cell.setInChange(cell == dragging || cell == target);
        }
        CollageCoverCallback callback = getCallback();
        if (callback != null) {
            callback.moveCollageCover(x, y);
        }
    }

    /** Ends a drag at x, y: over another cell the two swap pictures. */
    void onCellDropped(CollagePathView cell, float x, float y) {
        dragging = null;
        CollagePathView target = getCellAt(x, y);
        CollageCoverCallback callback = getCallback();
        if (target != null && target != cell) {
            int from = cells.indexOf(cell);
            int to = cells.indexOf(target);
            Bitmap bitmap = cell.getSourceBitmap();
            cell.setSourceBitmap(target.getSourceBitmap());
            target.setSourceBitmap(bitmap);
            if (from < sourceBitmaps.size() && to < sourceBitmaps.size()) {
                Collections.swap(sourceBitmaps, from, to);
            }
            if (callback != null) {
                callback.closeCollageCoverAndChangBitmap();
            }
            setAllViewNotInChange();
        } else if (callback != null) {
            callback.closeCollageCover();
        } else {
            setAllViewNotInChange();
        }
    }

    /** The cell under the point, in this view's coordinates, or null. */
    private CollagePathView getCellAt(float x, float y) {
        for (CollagePathView cell : cells) {
            if (cell.containsPoint(x - cell.getLeft(), y - cell.getTop())) {
                return cell;
            }
        }
        return null;
    }

    public void setAllViewNotInChange() {
        for (CollagePathView cell : cells) {
            cell.setInChange(false);
        }
    }

    /** Puts {@code bitmap} in the selected cell; its index, or -1 with none selected. */
    public int changeBitmap(Bitmap bitmap) {
        CollagePathView cell = getSelectedCell();
        if (cell == null) {
            return -1;
        }
        cell.setSourceBitmap(bitmap);
        return cells.indexOf(cell);
    }

    /**
     * Puts {@code bitmap} in the cell showing {@code source} (the selected one first); that
     * cell's index, or -1 when none shows it.
     */
    public int changeBitmap(Bitmap source, Bitmap bitmap) {
        CollagePathView cell = getSelectedCell();
        if (cell == null || cell.getSourceBitmap() != source) {
            cell = null;
            for (CollagePathView other : cells) {
                if (other.getSourceBitmap() == source) {
                    cell = other;
                    break;
                }
            }
        }
        if (cell == null || bitmap == null) {
            return -1;
        }
        cell.setSourceBitmap(bitmap);
        return cells.indexOf(cell);
    }

    public boolean isInFilterMode() {
        return filterMode;
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

    /** Shows {@code bitmap} in the selected cell in place of its picture, as a filter preview. */
    public void setFilterBitmap(Bitmap bitmap) {
        CollagePathView cell = getSelectedCell();
        if (cell != null) {
            cell.setPreviewBitmap(bitmap);
        }
    }

    /** The selected cell's picture, or null. */
    public Bitmap getCurrentSourceBitmap() {
        CollagePathView cell = getSelectedCell();
        return cell == null ? null : cell.getSourceBitmap();
    }

    public void cancelSelectEdit() {
        for (CollagePathView cell : cells) {
            cell.setCellSelected(false);
        }
    }

    /** Turns the selected cell's picture clockwise. */
    public void rotation(int degrees) {
        CollagePathView cell = getSelectedCell();
        if (cell != null) {
            cell.rotate(degrees);
        }
    }

    /** Mirrors the selected cell's picture left to right. */
    public void flip(boolean horizontal) {
        CollagePathView cell = getSelectedCell();
        if (cell != null && horizontal) {
            cell.flip();
        }
    }

    /** The collage as saved: {@value #EXPORT_WIDTH} pixels wide, without selection marks. */
    public Bitmap getCollageBitmap() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        float scale = EXPORT_WIDTH / (float) width;
        Bitmap bitmap = Bitmap.createBitmap(EXPORT_WIDTH, Math.round(height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        for (CollagePathView cell : cells) {
            cell.setExporting(true);
        }
        draw(canvas);
        for (CollagePathView cell : cells) {
            cell.setExporting(false);
        }
        return bitmap;
    }

    /** This view's rectangle on the screen. */
    public RectF getViewRect() {
        return RectUtils.getRectOnScreen(this);
    }

    /** The rectangle round all cells, in this view's coordinates. */
    public RectF getAllChildRect() {
        if (cells.isEmpty()) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        RectF rect = null;
        for (View cell : cells) {
            RectF cellRect = RectUtils.getViewRect(cell);
            if (rect == null) {
                rect = cellRect;
            } else {
                rect.union(cellRect);
            }
        }
        return rect;
    }

    public int getTempletNumber() {
        return cells.size();
    }

    /** Shows the pictures of the source list again, as they are now. */
    public void invalidateCollage() {
        for (int i = 0; i < cells.size() && !sourceBitmaps.isEmpty(); i++) {
            cells.get(i).setSourceBitmap(sourceBitmaps.get(i % sourceBitmaps.size()));
        }
    }

    public void setBgDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setBgResource(int resId) {
        setBackgroundResource(resId);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        borderColor = emphasisColor;
        for (CollagePathView cell : cells) {
            cell.setBorderColor(emphasisColor);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void destory() {
        removeAllViews();
        cells.clear();
        sourceBitmaps = new ArrayList<Bitmap>();
        templet = null;
    }
}
