/*
 * Hosts the lock screen's main view and lets the user drag it upward to unlock. A touch listener
 * on the swipe area turns vertical drags into a negative bottomOffset. setLayoutParams applies
 * that offset as a bottom margin and as a fade of the main view. On release, one of three things
 * plays: a swipe-out animation that requests the unlock, a bounce back to rest, or a short hint
 * animation for a tap. Resume and pause both reset the offset to zero, so the content comes back
 * at rest and fully opaque.
 */
package com.jb.zcamera.screenlock.defaulttheme;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.zcamera.screenlock.chargelocker.component.unlock.ShimmerTextView;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.jb.zcamera.screenlock.util.LockerLog;
import com.jb.zcamera.theme.ThemeManager;
import com.nineoldandroids.view.ViewHelper;
import com.seals.camera360.selfie.beauty.R;

/**
 * 锁屏默认拉伸
 * 
 */
public class ContentView extends ViewGroup implements LifecycleListener {

	/**
	 * 锁屏的主界面
	 */
	private MainView mainView;

	/**
	 * Current drag offset in pixels: zero at rest and negative when the content is pulled up; both
	 * places that set it clamp it to zero or below.
	 */
	private int bottomOffset;

	private ImageView iconView;

	private ShimmerTextView shimmerText;

	/**
	 * 上滑区域
	 */
	private View swipeArea;

	/**
	 * System paging touch slop; a release whose largest x or y movement stays within it is treated
	 * as a tap rather than a drag.
	 */
	private int touchSlop;

	/**
	 * 上滑解锁阀值
	 */
	private int swipeThreshold = ScreenUtils.dip2px(150.0F);

	public ContentView(Context context) {
		super(context);
		// After inflating, the children are wired up: the background mask view is handed to
		// MainView, and only touches on the swipe area drive the drag.
		inflate(context, R.layout.f2, this);

		mainView = (MainView) findViewById(R.id.a2e);
		mainView.setBgMaskView(findViewById(R.id.a2d));

		swipeArea = findViewById(R.id.a2m);
		swipeArea.setOnTouchListener(touchListener);

		iconView = (ImageView) findViewById(R.id.a2n);
		iconView.setImageDrawable(ThemeManager.getInstance().getDrawable(
				R.drawable.locker_camera));

		shimmerText = (ShimmerTextView) findViewById(R.id.a2l);
		shimmerText.setText(getContext().getString(R.string.c8) + " >");
		shimmerText.setTextColor(ThemeManager.getInstance().getColor(R.color.locker_shimmer_text_primary_color));

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = ViewConfigurationCompat
				.getScaledPagingTouchSlop(configuration);
	}

	@Override
	public void onStart(Bundle bundle) {
		LockerLog.debug("ContentView", "onStart");
	}

	@Override
	public void onShow() {
		LockerLog.debug("ContentView", "onShow");
	}

	@Override
	public void onResume() {
		LockerLog.debug("ContentView", "onResume");
		// Clears any leftover drag offset, which also restores alpha to 1 because the fade is
		// computed from the offset.
		setLayoutParams(0);
	}

	@Override
	public void onPause() {
		LockerLog.debug("ContentView", "onPause");
		// Stops a running swipe or bounce animation first, so it cannot keep moving the view after
		// the reset.
		clearAnimation();
		setLayoutParams(0);
	}

	@Override
	public void onStop() {
		LockerLog.debug("ContentView", "onStop");
	}

	@Override
	public void onDestroy() {
		LockerLog.debug("ContentView", "onDestroy");
	}

	@Override
	public void onMonitor(Bundle bundle) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right in one row from the top-left corner, each at its
		// measured size.
		int left = 0;
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(left, top, left + v.getMeasuredWidth(),
					top + v.getMeasuredHeight());
			left += v.getMeasuredWidth();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Each child receives this group's own measure specs unchanged, so every child is
			// sized as if it were the whole group.
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setViewAlpha(float alpha) {
		// Clamps alpha to 0..1, since setLayoutParams produces values below 0 once the drag passes
		// two thresholds.
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 1) {
			alpha = 1;
		}

		if (mainView != null) {
			ViewHelper.setAlpha(mainView, alpha);
		}
	}

	/**
	 * 上滑解锁的手势处理
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		private float lastX;

		private float lastY;

		private boolean hitThreshold;

		private VelocityTracker velocityTracker;

		private float maxDelta;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A tracker is obtained on DOWN and recycled on UP or CANCEL, so each gesture gets
				// its own velocity history.
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}

				lastX = event.getRawX();
				lastY = event.getRawY();
				// Per-gesture state is reset here; maxDelta keeps the largest x or y distance from
				// the start point and later separates taps from drags.
				maxDelta = 0f;
				hitThreshold = false;

				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = event.getRawX() - lastX;
				float deltaY = event.getRawY() - lastY;

				maxDelta = Math.max(Math.abs(deltaX), maxDelta);
				maxDelta = Math.max(Math.abs(deltaY), maxDelta);

				clearAnimation();
				// Only upward movement moves the content, and dragging below the start point
				// clamps to zero. For example, a finger moving from y=900 to y=700 gives deltaY
				// -200 and offset -200.
				bottomOffset = (int) Math.min(0, deltaY);
				invalidate();
				setLayoutParams(bottomOffset);

				// Feedback fires once, when the drag first crosses the threshold. Moving back
				// below it clears hitThreshold, so a release there no longer counts as a hit, and
				// crossing again fires the feedback again.
				if (deltaY < -swipeThreshold) {
					if (!hitThreshold) {
						if(BatteryState.unlockFeedbackEnabled){
							ScreenUtils.performUnlockFeedback(getContext());
						}
					}
					hitThreshold = true;
				}else{
					hitThreshold = false;
				}

				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int velocity = 0;
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
					// Velocity is in pixels per second; a negative y value means an upward fling.
					velocityTracker.computeCurrentVelocity(1000);
					velocity = (int) velocityTracker.getYVelocity();
				}

				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}

				// A fast upward fling unlocks even after a short drag, for example 100px released
				// at -800 px/s.
				if (hitThreshold || velocity < -600) { // 超过阀值或释放手势超过-600px/s
					startAnimation(bottomOffset, true, true);
				} else {
					if (maxDelta <= touchSlop) {
						// 点击事件
						 animateHintIn();
					} else {
						// 轻微滑动拉回
						deltaY = (int) Math.min(0, event.getRawY() - lastY);
						// With both flags false, the content bounces from its current offset back
						// to zero and no unlock is requested.
						startAnimation(bottomOffset, false, false);
					}
				}
				break;
			}
			// Returning true consumes the whole gesture, so the swipe area keeps receiving MOVE
			// and UP events.
			return true;
		}
	};

	/**
	 * 开始动画
	 */
	private void animateHintIn() {
		// A tap does not move the offset; it only plays the hint animation, built from -60dp and
		// 500 ms.
		Animation animation = SlideAnimations.createHintAnimation(
				ScreenUtils.dip2px(-60.0F), 500);
		startAnimation(animation);
	}

	/**
	 * 开始动画
	 * 
	 * @param offset
	 * @param swipeEnabled
	 */
	public void startAnimation(int offset, final boolean swipeEnabled,
			final boolean showHint) {
		// Positive offsets are clamped to zero, keeping the rule that the content only moves
		// upward.
		if (offset > 0) {
			offset = 0;
		}
		// Alpha is read before setLayoutParams, because that call overwrites it with the value for
		// the end position.
		final float baseAlpha = ViewHelper.getAlpha(mainView);
		// The layout jumps to its end position first (one full height up for a swipe, rest
		// otherwise), and the translation starts from the old visual spot. For example, with
		// offset -200 and height 1600, fromY is 1400 relative to the new position, which is 200px
		// above rest. The view therefore appears to continue from where the finger left it.
		setLayoutParams(swipeEnabled ? -getHeight() : 0);
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				swipeEnabled ? offset + getHeight() : offset, 0) {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// A swipe fades from the starting alpha down to 0, while a return fades from it up
				// to 1.
				if (swipeEnabled) {
					setViewAlpha(baseAlpha * (1 - interpolatedTime));
				} else {
					setViewAlpha(baseAlpha + (1 - baseAlpha) * interpolatedTime);
				}
				super.applyTransformation(interpolatedTime, t);
			}
		};
		animation.setDuration(swipeEnabled ? 300 : 500);
		animation.setInterpolator(swipeEnabled ? new DecelerateInterpolator()
				: new BounceInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
			}
		});
		startAnimation(animation);
		// The unlock is requested right after the animation is started, not from onAnimationEnd.
		updateHintVisibility(showHint);
	}

	private void updateHintVisibility(boolean visible) {
		// Only a true value does anything; passing false never reverses an unlock.
		if (visible)
			ScreenUtils.unlock(getContext(), visible);
	}

	public void setLayoutParams(int value) {
		if (value > 0) {
			value = 0;
		}

		bottomOffset = value;

		// The cast requires the parent to give this view FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.bottomMargin = -bottomOffset;

		// Alpha falls linearly with the drag: 1 at rest, 0.5 at one swipeThreshold and 0 at two.
		// With a 300px threshold and offset -150, alpha is (600-150)/600 = 0.75.
		setViewAlpha((2 * swipeThreshold + bottomOffset) / (2f * swipeThreshold));

		requestLayout();
		invalidate();
	}

	public int getBottomOffset() {
		return bottomOffset;
	}
}
