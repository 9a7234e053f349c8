package com.jb.zcamera.image.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's picture with the texts written on it. A text is placed in the middle of the
 * picture, sized to a tenth of its width; {@link #getDstBitmap()} draws them into a copy.
 */
public class CanvasEditTextView extends ImageView {

    private final List<String> texts = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CanvasEditTextView(Context context) {
        this(context, null);
    }

    public CanvasEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Writes {@code text} on the picture; empty text is ignored. */
    public void addText(String text) {
        if (text != null && text.trim().length() > 0) {
            texts.add(text);
            invalidate();
        }
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean hasText() {
        return !texts.isEmpty();
    }

    public void reset() {
        texts.clear();
        invalidate();
    }

    /** A copy of the picture with the texts drawn in, or null without a picture. */
    public Bitmap getDstBitmap() {
        Bitmap picture = getPicture();
        if (picture == null) {
            return null;
        }
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        drawTexts(new Canvas(result), picture.getWidth(), picture.getHeight());
        return result;
    }

    private Bitmap getPicture() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void drawTexts(Canvas canvas, int width, int height) {
        paint.setTextSize(Math.max(1, width / 10f));
        float y = height / 2f;
        for (String text : texts) {
            canvas.drawText(text, width / 2f, y, paint);
            y += paint.getTextSize() * 1.2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap picture = getPicture();
        if (picture != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.concat(getImageMatrix());
            drawTexts(canvas, picture.getWidth(), picture.getHeight());
            canvas.restoreToCount(save);
        }
    }
}
