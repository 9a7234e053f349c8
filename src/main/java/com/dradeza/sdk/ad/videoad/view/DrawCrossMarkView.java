/*
 * Draws a white, anti-aliased, clickable circle with an X inside it, sized from a diameter in dp
 * that is turned into pixels once, at construction. Every constructor sets size and armLength
 * before calling init, which derives the centre, radius and line start points from them. onDraw
 * only reads those precomputed values, so a later change to size has no effect unless init runs
 * again.
 */
package com.dradeza.sdk.ad.videoad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradeza.sdk.util.NotProguard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NotProguard
public class DrawCrossMarkView extends View {

    // '/ \' angle
    private int pad=0;
    int crossTop, crossLeft, crossRight;
    private int dx1 = 0;
    private int dy1 = 0;
    private int dx2 = 0;
    private int dy2 = 0;

    RectF arcRect;
    int padding = 2;
    private int strokeWidth = 6;
    float size; //最大直径，外圈将在此内接矩形范围内，默认为30
    int armLength;  //二分之一十字的长度
    int radius; //circle 半径
    int center; //center of circle
    Paint paint;

    public DrawCrossMarkView(Context context) {
        super(context);
        size = dp2px(context, 30);
        armLength = (int) (size * 2 / 5f);
        init();
    }

    public DrawCrossMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Pattern p = Pattern.compile("\\d+");
        // Reads the raw android:layout_width text and keeps only its leading digits, so "40dp"
        // gives 40 and the number is always taken as dp whatever its unit; a value with no leading
        // digits, such as "match_parent" or "-1", falls back to 30.
        Matcher m = p.matcher(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
        if(m.lookingAt()) {
            size = Float.valueOf(m.group());
        } else {
            size = 30;
        }
        size = dp2px(context, size);
        armLength = (int) (size * 2 / 5f);
        init();
    }

    public DrawCrossMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        size = dp2px(context, 30);
        armLength = (int) (size * 2 / 5f);
        init();
    }

    /**
     * Multiplies by the display density; at density 2, 30 dp becomes 60 px.
     */
    public static float dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);//抗锯齿
        center = (int) (size / 2f);
        // Pulling the radius in by the whole stroke width keeps the stroke, which is centred on
        // the path, inside the size-by-size square. Worked at 60 px: centre 30, radius 24,
        // crossRight 42, crossTop and crossLeft 18.
        radius = (int) (size / 2f) - strokeWidth;
        crossRight = (int) (center+size / 5f);
        crossTop = (int) (center-size / 5f);
        crossLeft = (int) (center-size / 5f);
        arcRect = new RectF(center - radius, center - radius, center + radius, center + radius);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A sweep of -360 closes the full circle, so 235 only sets where the stroke begins.
        canvas.drawArc(arcRect,235,-360,false,paint);
        dx1 = armLength;
        dy1 = armLength;
        // With armLength 24 this runs from (42,18) to (18,42), and the next line runs from (18,18)
        // to (42,42), so the two diagonals cross at the centre (30,30).
        canvas.drawLine(crossRight,crossTop,crossRight-dx1,crossTop+dy1,paint);
        dx2 = armLength;
        dy2 = armLength;
        canvas.drawLine(crossLeft,crossTop,crossLeft+dx2,crossTop+dy2,paint);
    }

}
