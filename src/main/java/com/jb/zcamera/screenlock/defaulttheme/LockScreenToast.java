/*
 * Shows a short text message in its own window above other windows, drawn as a dark rounded pill
 * two thirds of the screen wide. make builds the toast. show adds the window, fades the text in
 * over 300 ms and, when that fade ends, schedules cancel after the given duration. cancel fades
 * the text out and then removes the window. The showing and cancelling flags stop repeated show
 * calls from adding the window twice and stop repeated cancel calls from starting a second
 * fade-out.
 */
package com.jb.zcamera.screenlock.defaulttheme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.zcamera.screenlock.util.DeviceConfig;
import com.jb.zcamera.screenlock.util.LockerLog;
import com.seals.camera360.selfie.beauty.R;

/**
 * Instances are created only through make, whose short form uses a three-second display time.
 */
public class LockScreenToast extends FrameLayout {
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * One runnable per toast, so the delayed dismissal posted by show always calls this toast's
     * cancel.
     */
    private final Runnable
            dismissRunnable =
            new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            };
    private final WindowManager windowManager;
    private final Paint backgroundPaint;
    private final int toastWidth;
    private final RectF bounds;
    private final long durationMillis;
    private final TextView textView;
    /**
     * True from a successful addView until the window is removed at the end of the fade-out.
     */
    private boolean showing;
    private int horizontalOffset;     // 背景的x坐标
    private int verticalOffset;     // 背景的y坐标
    /**
     * Set while the fade-out runs so cancel does nothing if called again; it is cleared together
     * with showing once the window is gone.
     */
    private boolean cancelling;
    private float cornerRadius;

    private LockScreenToast(Context context, int textResId, long durationMillis) {
        super(context);

        // DeviceConfig is initialised here because its screen size fields are read just below.
        DeviceConfig.init(context);       // 设备参数配置
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xCC141414);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // For a 1080px-wide screen the width is 720 and x is (1080-720)/2 = 180, which centres the
        // window horizontally.
        toastWidth = (int) (DeviceConfig.screenWidth * 0.667F);     // 屏幕宽度的2/3
        horizontalOffset = (DeviceConfig.screenWidth - toastWidth) / 2;   // 背景的x坐标放在屏幕中间
        // The top edge sits at mid-screen, and the same value caps the text's height, keeping the
        // toast within the lower half.
        verticalOffset = DeviceConfig.screenHeight / 2;    // 背景的y坐标放在屏幕高度的一半处
        bounds = new RectF();

        this.durationMillis = durationMillis;
        textView = new TextView(context) {
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // The background rectangle follows the text view's size. A corner radius of half
                // the shorter side gives fully round ends; for example, 720x120 gives a radius of
                // 60.
                bounds.left = 0.0F;   // 背景矩形左边界
                bounds.top = 0.0F;   // 背景矩形上边界
                bounds.right = w;
                bounds.bottom = h;
                cornerRadius = w < h ? w / 2.0F : h / 2.0F;   // 背景矩形边长短的那个边的1/2
            }

            protected void onDraw(Canvas canvas) {
                canvas.save();
                // The text's own paint is borrowed to draw the background. super.onDraw runs
                // afterwards so the text is drawn on top of the rectangle.
                Paint paint = getPaint();
                paint.setColor(0xCC141414);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                canvas.restore();
                super.onDraw(canvas);
            }
        };
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.g5));    // 文字尺寸，单位px
        textView.setTextColor(0xFF_FF_FF_FF);    // 文字白色
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.g3);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.g4);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setSingleLine(false);
        textView.setText(textResId);
        textView.setMaxHeight(verticalOffset);
        // 17 is the value of Gravity.CENTER.
        textView.setGravity(17);    // 居中
        addView(textView);     // 把文字放进去
    }

    public static LockScreenToast make(Context context, int textResId) {
        return new LockScreenToast(context, textResId, 3000L);
    }

    public static LockScreenToast make(Context context, int textResId, long durationMillis) {
        return new LockScreenToast(context, textResId, durationMillis);
    }

    public void show() {
        if (!showing) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // If adding the window throws, the error is logged, showing stays false and no fade-in
            // starts.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.format = PixelFormat.RGBA_8888;
            params.width = toastWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = horizontalOffset;
            params.y = verticalOffset;
            // LEFT|TOP gravity makes x and y the window's top-left position in screen coordinates.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |       // 触摸事件交由一下层窗口处理
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;     // 窗口无需获取输入焦点
            try {
                windowManager.addView(this, params);
                showing = true;
            } catch (Exception e) {     // 添加内容失败
                LockerLog.error("chk","LockScreenToast",e);
            }

            if (showing) {
                Animation animation = new AlphaAnimation(0.0F, 1.0F);   // 从完全透明到完全不透明
                animation.setDuration(300L);
                // fillAfter keeps the text fully opaque after the fade instead of snapping back to
                // its starting alpha.
                animation.setFillAfter(true);
                animation.setInterpolator(decelerateInterpolator);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {    // 无任何操作
                    }

                    public void onAnimationEnd(Animation animation) {
                        // The display time counts from the end of the fade-in, so the toast is
                        // fully visible for about durationMillis after its 300 ms fade.
                        postDelayed(dismissRunnable, durationMillis);    // 过了durationMillis后执行dismissRunnable
                    }

                    public void onAnimationRepeat(Animation animation) {    // 无任何操作
                    }
                });
                textView.clearAnimation();
                textView.startAnimation(animation);
            }
        }
    }

    /**
     * 背景渐变至透明后隐藏
     */
    public void cancel() {
        // Ignored when the toast is not shown or is already fading out, so the timed dismissal and
        // a manual cancel can both call it.
        if (showing && !cancelling) {
            cancelling = true;
            Animation animation = new AlphaAnimation(1.0F, 0.0F);   // 从完全不透明到完全透明
            animation.setDuration(300L);
            animation.setInterpolator(decelerateInterpolator);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {    // 背景渐变至透明后隐藏
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    try {
                        // showing returns to false only after the window is removed, which is what
                        // allows a later show to add the window again.
                        windowManager.removeView(LockScreenToast.this);
                        showing = false;
                        cancelling = false;
                    } catch (Exception e) {
                        LockerLog.error("chk","LockScreenToast",e);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            textView.clearAnimation();
            textView.startAnimation(animation);
        }
    }

    public boolean isShowing(){
        return showing;
    }
}
