/*
 * Builds a bottom-aligned column holding a tip line and a dark strip of SeekBars, one for each
 * non-null scale adapter. Each bar's progress is the index of a step, and only user drags reach
 * the listener. The label setters move bars silently. The strip slides in and out with
 * ViewPropertyAnimator, and the view is GONE whenever it is hidden.
 */
package com.jb.zcamera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jb.zcamera.ui.arcseekbar.ArcSeekBarAdapter;

/**
 * The camera's advanced parameter panel: a scale each for white balance, exposure and ISO (those
 * the camera offers), with a tip naming the value just chosen.
 */
public class ParameterAdvanceSettingView2 extends LinearLayout {

    /**
     * These codes are passed as modeType to onParamScaleChanged, so the listener can tell which
     * scale moved.
     */
    public static final int TYPE_WHITE_BALANCE = 1;
    public static final int TYPE_EXPOSURE = 2;
    public static final int TYPE_ISO = 3;

    /** The scales to show; a null adapter leaves that scale out. */
    public interface AdvanceSettingAdapter {
        ArcSeekBarAdapter getExposureAdapter();

        ArcSeekBarAdapter getIsoAdapter();

        ArcSeekBarAdapter getWhiteBalanceAdapter();
    }

    /** Told of the step the user moved a scale to. */
    public interface AdvanceChangeListener {
        void onParamScaleChanged(int modeType, int indexScale, int min, int max);
    }

    private final TextView tipView;
    private final LinearLayout scales;
    private AdvanceChangeListener listener;
    private SeekBar whiteBalanceBar;
    private SeekBar exposureBar;
    private SeekBar isoBar;
    private ArcSeekBarAdapter whiteBalanceAdapter;
    private ArcSeekBarAdapter exposureAdapter;
    private ArcSeekBarAdapter isoAdapter;

    public ParameterAdvanceSettingView2(Context context) {
        this(context, null);
    }

    public ParameterAdvanceSettingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Bottom gravity keeps the tip directly above the scales, which sit at the bottom of the
        // view.
        setGravity(Gravity.BOTTOM);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scales = new LinearLayout(context);
        scales.setOrientation(VERTICAL);
        scales.setBackgroundColor(0x99000000);
        addView(scales, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The panel starts hidden until showParamAdvanceView is called.
        setVisibility(GONE);
    }

    public void setAdapter(AdvanceSettingAdapter adapter) {
        // Old bars are removed first, so a second call replaces the scales instead of stacking
        // them. Fields for null adapters become null, and the label setters skip those scales.
        scales.removeAllViews();
        whiteBalanceAdapter = adapter.getWhiteBalanceAdapter();
        exposureAdapter = adapter.getExposureAdapter();
        isoAdapter = adapter.getIsoAdapter();
        whiteBalanceBar = addScale(whiteBalanceAdapter, TYPE_WHITE_BALANCE);
        exposureBar = addScale(exposureAdapter, TYPE_EXPOSURE);
        isoBar = addScale(isoAdapter, TYPE_ISO);
    }

    private SeekBar addScale(final ArcSeekBarAdapter adapter, final int type) {
        if (adapter == null) {
            return null;
        }
        SeekBar bar = new SeekBar(getContext());
        // Progress runs from 0 to count minus 1, so it indexes the adapter's steps directly. For
        // example, 5 steps give a max of 4, and an empty adapter gives 0.
        bar.setMax(Math.max(0, adapter.getCount() - 1));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code through the label setters is not reported; only drags reach
                // the listener, with min 0 and max count minus 1.
                if (fromUser && listener != null) {
                    listener.onParamScaleChanged(type, progress, 0, adapter.getCount() - 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 8 dp vertical and 16 dp horizontal padding, converted to pixels.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad * 2, pad, pad * 2, pad);
        scales.addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private static void select(SeekBar bar, ArcSeekBarAdapter adapter, String label) {
        if (bar != null && adapter != null) {
            int index = adapter.indexOf(label);
            // A label the adapter lacks gives -1 and leaves the bar where it was.
            if (index >= 0) {
                bar.setProgress(index);
            }
        }
    }

    public void setWhiteBalance(String label) {
        select(whiteBalanceBar, whiteBalanceAdapter, label);
    }

    public void setISO(String label) {
        select(isoBar, isoAdapter, label);
    }

    public void setExposureValue(String label) {
        select(exposureBar, exposureAdapter, label);
    }

    public void setOnParamScaleChangedListener(AdvanceChangeListener listener) {
        this.listener = listener;
    }

    /** Names the value just chosen, e.g. "ISO: 200". */
    public void updateTip(String title, String value) {
        tipView.setText(title + ": " + value);
    }

    /** Slides the panel up, the scales {@code height} pixels high at least. */
    public void showParamAdvanceView(int height) {
        // The strip is pushed down by its own minimum height and animated back to 0 over 200 ms,
        // and the tip is cleared.
        scales.setMinimumHeight(height);
        tipView.setText(null);
        setVisibility(VISIBLE);
        scales.setTranslationY(height);
        // A ViewPropertyAnimator keeps its listener for later animations. Clearing it stops the
        // hide listener from firing after this show and setting the view GONE again.
        scales.animate().translationY(0).setDuration(200).setListener(null).start();
    }

    /** Slides the panel away from {@code fromY}, then runs {@code onHidden} if given. */
    public void hideWithAnimation(float fromY, final Runnable onHidden) {
        scales.setTranslationY(fromY);
        // Moves the strip down by its full height, then sets the whole view GONE before running
        // onHidden.
        scales.animate().translationY(scales.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (onHidden != null) {
                    onHidden.run();
                }
            }
        }).start();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
