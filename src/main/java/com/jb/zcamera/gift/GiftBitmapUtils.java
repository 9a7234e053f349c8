/*
 * Draws a 600 by 380 card: the card drawable stretched over the whole bitmap, then the number in
 * white across the middle.
 */
package com.jb.zcamera.gift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.jb.zcamera.CameraApp;

/**
 * Draws a gift card: the card's picture with its number written across the lower part.
 */
public class GiftBitmapUtils {

    private static final int WIDTH = 600;
    private static final int HEIGHT = 380;

    public static Bitmap loadBitmap(int cardResId, String number) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable card = CameraApp.getApplication().getResources().getDrawable(cardResId);
        card.setBounds(0, 0, WIDTH, HEIGHT);
        card.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text is a ninth of the height, about 42 px; its baseline sits at 80% of the height,
        // y 304, centred on x 300.
        paint.setTextSize(HEIGHT / 9f);
        paint.setTextAlign(Paint.Align.CENTER);
        // A null number draws nothing.
        canvas.drawText(number == null ? "" : number, WIDTH / 2f, HEIGHT * 0.8f, paint);
        return bitmap;
    }
}
