/*
 * Overlay that draws one bitmap into a rectangle that moves and scales between a thumbnail
 * position and a target position, animating a cover in and out. startShowAnimation or showCover
 * sets the starting rectangles, and setAnimationImageMatrix then runs a CoverAnimation from an
 * identity start matrix to a target matrix. Each onDraw samples the animation and maps startRect
 * through it into drawRect, then offsets that by the margin into drawBounds and invalidates again
 * until the animation ends. startGoneAnimation animates from the current rectangle toward the
 * stored endRect and, when it finishes, notifies the listener and hides the cover. Nothing is
 * drawn until setImageBitmap supplies a bitmap that is not recycled.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.jb.zcamera.image.animation.CoverAnimation;
import com.jb.zcamera.image.collage.util.CollageTouchListener;

public class CollageCoverView extends RelativeLayout {

    private boolean shown = false;

    /**
     * Only right and bottom are set, and they act as an x and y shift applied to drawRect.
     */
    private RectF margin;
    /**
     * startRect mapped through the current animation matrix, before the margin shift is added.
     */
    private RectF drawRect;
    // drawRect offset by the margin; the bitmap is drawn here
    private RectF drawBounds;

    private Bitmap bitmap;
    private CoverAnimation animation = null;
    private Transformation transformation = null;
    private Matrix animMatrix;
    private Matrix baseMatrix;
    private RectF startRect;
    private RectF endRect;
    private CollageTouchListener listener;
    private boolean animatingIn = false;
    private boolean animatingOut = false;
    /**
     * Set when an animation starts and cleared only by a draw that finds it finished, so it can
     * stay true briefly after the animation ends.
     */
    private boolean animating = false;

    public CollageCoverView(Context context) {
        this(context, null);
    }

    public CollageCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        animMatrix = new Matrix();
        baseMatrix = new Matrix();
        margin = new RectF();
        drawRect = new RectF();
        drawBounds = new RectF();
        startRect = new RectF();
        endRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown && bitmap != null && !bitmap.isRecycled()) {
            if (animation == null || animation.hasEnded()) {
                animating = false;
            } else {
                // Sampling at the current time and calling setDrawMatrix, which invalidates, makes
                // each frame schedule the next one until the animation has ended.
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                setDrawMatrix(transformation.getMatrix());
            }
            canvas.drawBitmap(bitmap, null, drawBounds, null);
        }
    }

    public void setDrawMatrix(Matrix matrix) {
        // Maps the fixed startRect rather than the previous drawRect, so each frame is computed
        // from the same origin and errors do not accumulate.
        matrix.mapRect(drawRect, startRect);
        RectF bounds = new RectF(drawRect);
        bounds.offset(margin.right, margin.bottom);
        drawBounds.set(bounds);
        invalidate();
    }

    public void setAddMargin(final float right, final float bottom) {
        // While an animation runs, only the margin is stored, and the next frame's setDrawMatrix
        // applies it.
        if (animation == null || animation.hasEnded()) {
            margin.set(0, 0, right, bottom);
            RectF bounds = new RectF(drawRect);
            bounds.offset(margin.right, margin.bottom);
            drawBounds.set(bounds);
            invalidate();
        } else {
            margin.set(0, 0, right, bottom);
        }
    }

    public void startShowAnimation(final RectF thumb, final RectF startMatrixRect, final RectF endMatrixRect) {
        shown = true;
        startRect.set(thumb);
        drawRect.set(thumb);
        drawBounds.set(thumb);
        endRect.set(endMatrixRect);
        // The margin is cleared so the animation begins exactly on the thumb.
        margin.set(0, 0, 0, 0);

        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                // A show request is dropped while an earlier animation is still marked as running.
                if (animating) {
                    return;
                }

                animatingIn = true;
                baseMatrix.reset();
                animMatrix.reset();
                // Builds the matrix that moves thumb onto startMatrixRect: translate corner to
                // corner, then scale about the target's top-left. For thumb (0,0,100,100) and
                // target (50,50,250,250), the shift of (50,50) gives (50,50,150,150), and a scale
                // of 2 about (50,50) gives (50,50,250,250). thumb needs a non-zero width and
                // height for the scale.
                animMatrix.postTranslate(startMatrixRect.left - thumb.left, startMatrixRect.top - thumb.top);
                animMatrix.postScale(startMatrixRect.width() / thumb.width(), startMatrixRect.height() / thumb.height(), startMatrixRect.left, startMatrixRect.top);

                setAnimationImageMatrix(animMatrix);
                invalidate();
            }
        });
    }

    public void startGoneAnimation() {
        if (shown) {
            final RectF endMatrixRect = new RectF(endRect);
            // The on-screen rectangle, margin included, becomes the new start, so the exit begins
            // where the cover is now, even partway through an entry.
            final RectF curThumb = new RectF(drawBounds);
            startRect.set(curThumb);
            drawRect.set(curThumb);
            drawBounds.set(curThumb);
            margin.set(0, 0, 0, 0);

            invalidate();
            post(new Runnable() {
                @Override
                public void run() {
                    if (animation != null) {
                        if (!animation.hasEnded()) {
                            // Any running animation is cancelled before the shared animation
                            // object is restarted with new matrices.
                            animation.cancel();
                        }
                    }

                    animatingOut = true;

                    baseMatrix.reset();
                    animMatrix.reset();
                    animMatrix.postTranslate(endMatrixRect.left - curThumb.left, endMatrixRect.top - curThumb.top);
                    animMatrix.postScale(endMatrixRect.width() / curThumb.width(), endMatrixRect.height() / curThumb.height(), endMatrixRect.left, endMatrixRect.top);

                    setAnimationImageMatrix(animMatrix);
                    invalidate();
                }
            });
        }
    }

    /**
     * Shows the cover at once, without animating. startRect comes from startMatrixRect while
     * drawRect and drawBounds come from imageBounds, and endRect is kept for a later
     * startGoneAnimation.
     */
    public void showCover(RectF startMatrixRect, final RectF imageBounds, RectF endMatrixRect) {
        shown = true;
        startRect.set(startMatrixRect);
        drawRect.set(imageBounds);
        drawBounds.set(imageBounds);
        endRect.set(endMatrixRect);
        margin.set(0, 0, 0, 0);

        invalidate();
    }

    public void setShow(boolean show) {
        if (animation != null) {
            if (!animation.hasEnded()) {
                animation.cancel();
            }
        }
        shown = show;
        postInvalidate();
    }

    public void setListener(CollageTouchListener l) {
        this.listener = l;
    }

    public void setAnimationImageMatrix(final Matrix m) {
        animating = true;
        if (transformation == null) {
            transformation = new Transformation();
        }
        // One CoverAnimation and its listener are created on first use and reused, and later calls
        // only replace the start and end matrices.
        if (animation == null) {
            animation = new CoverAnimation(baseMatrix, m);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateInterpolator(3));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation a) {
                    if (animatingOut) {
                        animatingOut = false;
                        // listener is called without a null check, so setListener must be called
                        // before an exit animation can finish.
                        listener.onStateChanged(false);
                        setShow(false);
                    }
                    if (animatingIn) {
                        animatingIn = false;
                    }
                }
            });
        }
        // Callers reset baseMatrix to identity, so the animation runs from startRect's own
        // position to the full target transform.
        animation.setStartMatrix(baseMatrix);
        animation.setEndMatrix(m);
        animation.start();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
