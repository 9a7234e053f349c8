/*
 * Provides a panel with two edit modes over one source bitmap. Retouch mode renders a
 * white-balance and tone-curve GPU filter on an AdjustGPUImageView driven by two sliders. Hair
 * mode hands the bitmap to a Color_view painting surface with a color list, stroke size, draw,
 * erase, undo and compare controls. The host must inject the image view, cover, animator view,
 * vertical slider, its labels and the hair view through setters before init(), which uses them at
 * once. Confirming a mode stores its output as the new source, and a handler with four flags
 * sequences retouch loading.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.activity.BeutyActivity;
import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.collage.util.BackgroundItem;
import com.jb.zcamera.image.hair.ColorAdapter;
import com.jb.zcamera.image.hair.ColorItem;
import com.jb.zcamera.image.hair.ColorSource;
import com.jb.zcamera.image.hair.Color_view;
import com.jb.zcamera.image.hair.CustomSizeSeekBar;
import com.jb.zcamera.image.hair.StrokeChangeListener;
import com.jb.zcamera.imagefilter.util.BitmapCopier;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.AdjustGPUImageView;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.utils.ShareRecorder;
import com.rey.material.widget.Slider;
import com.rey.material.widget.VerticalSlider;
import com.seals.camera360.selfie.beauty.R;

public class BeautyBarView extends RelativeLayout implements ThemeAware {
    private AdjustGPUImageView adjustImageView;
    private ImageView imageViewCover;

    /**
     * Source confirmed by the last edit; while null, getSrcBitmap falls back to the activity's
     * bitmap.
     */
    private Bitmap srcBitmap;
    /**
     * Copy produced by runFilterTask and shown when showResultMsg runs; cleared by clearEditState.
     */
    private Bitmap previewBitmap;
    /**
     * Kept so clearEditState can cancel a copy that is still running.
     */
    private AsyncTask bitmapTask;
    private Slider smoothSlider;
    private TextView smoothValueText;
    private TextView strengthValueText;
    private VerticalSlider verticalSlider;
    private Color_view hairColorView;
    private ImageEditActivity editActivity;
    private LinearLayout toolLayout;
    private CustomTabButton retouchTab;
    private CheckableImageView retouchIcon;
    private View animatorView;
    private CustomTabButton hairTab;
    private CheckableImageView hairIcon;
    private LinearLayout retouchPanel;
    private LinearLayout hairPanel;
    private CustomSizeSeekBar strokeSeekBar;
    private CheckableImageView drawButton;
    private CheckableImageView eraseButton;
    private HorizontalListView colorListView;
    private ColorAdapter colorAdapter;
    private TextView sliderTextOne;
    private TextView sliderTextTwo;
    private ImageView undoButton;
    private ImageView compareButton;
    private GPUImageWhiteBalanceAndToneCurveFilter whiteBalanceFilter;
    /**
     * Wraps the same whiteBalanceFilter instance that showRetouchMode installs, so its adjustments
     * change what adjustImageView renders.
     */
    private BeutyActivity.FilterAdjusterHolder beautyController;
    /**
     * Installed when leaving retouch so the image view shows the plain bitmap.
     */
    private GPUImageFilter passThroughFilter;

    private AnimationDrawable animationDrawable;
    /**
     * Message codes for handler: start the loading animation, show the result, start the copy
     * task.
     */
    private final int startAnimationMsg = 1001;
    private final int showResultMsg = 1002;
    private final int processMsg = 1003;
    /**
     * Set false when retouch opens or is cleared, and true once showResultMsg has run.
     */
    private boolean resultReady = false;
    /**
     * True once the copy finished while this view was visible; until then slider moves are
     * ignored.
     */
    private boolean filterReady = false;
    private boolean animationStarted = false;
    /**
     * Ensures showResultMsg is posted once per retouch session, by whichever of the animation
     * start and copy completion happens second.
     */
    private boolean resultScheduled = false;

    /**
     * Set by onConfirmClick and cleared by reset; getCurrentBitmap returns null while it is false.
     */
    private boolean hasConfirmedEdit;

    public BeautyBarView(Context context) {
        this(context, null);
    }

    public BeautyBarView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public BeautyBarView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // The cast throws ClassCastException if the view is inflated in any other context.
        this.editActivity = (ImageEditActivity) context;
        whiteBalanceFilter = new GPUImageWhiteBalanceAndToneCurveFilter();
        beautyController = new BeutyActivity.FilterAdjusterHolder(whiteBalanceFilter);
        passThroughFilter = new GPUImageFilter();
        hasConfirmedEdit = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children of this layout are found here; the image view, cover, animator view,
        // vertical slider and hair view come from the setters.
        smoothSlider = (Slider) findViewById(R.id.zp);
        smoothValueText = (TextView) findViewById(R.id.zo);
        strengthValueText = (TextView) findViewById(R.id.zq);
        toolLayout = (LinearLayout) findViewById(R.id.gr);
        retouchTab = (CustomTabButton) findViewById(R.id.gt);
        retouchIcon = (CheckableImageView) findViewById(R.id.gs);
        hairTab = (CustomTabButton) findViewById(R.id.gv);
        hairIcon = (CheckableImageView) findViewById(R.id.gu);
        retouchPanel = (LinearLayout) findViewById(R.id.gw);
        hairPanel = (LinearLayout) findViewById(R.id.gy);
        strokeSeekBar = (CustomSizeSeekBar) findViewById(R.id.h0);
        drawButton = (CheckableImageView) findViewById(R.id.gz);
        eraseButton = (CheckableImageView) findViewById(R.id.h1);
        colorListView = (HorizontalListView) findViewById(R.id.h2);
        undoButton = (ImageView) findViewById(R.id.h3);
        compareButton = (ImageView) findViewById(R.id.h4);
    }

    /**
     * Must run after inflation and after every setter, since hairColorView, verticalSlider and the
     * slider labels are dereferenced here or in doThemeChanged.
     */
    public void init() {
        hairColorView.setStrokenChangeListener(new StrokeChangeListener() {

            @Override
            public void onStrokeCountChanged(int type) {
                // Type 0 hides undo and compare; any other value shows both.
                if (type == 0) {
                    undoButton.setVisibility(GONE);
                    compareButton.setVisibility(GONE);
                } else {
                    undoButton.setVisibility(VISIBLE);
                    compareButton.setVisibility(VISIBLE);
                }
            }
        });
        // One listener serves both sliders and tells them apart by view id.
        smoothSlider.setOnPositionChangeListener(positionListener);
        verticalSlider.setOnPositionChangeListener(positionListener);

        colorAdapter = new ColorAdapter(getContext(), ColorSource.getColorList());
        colorListView.setAdapter(colorAdapter);
        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorAdapter.selectItem(position, view);
                BackgroundItem backgroundItem = colorAdapter.getItemAt(position);
                // Only ColorItem entries change the hair color; other items are still marked
                // selected in the adapter.
                if (backgroundItem instanceof ColorItem) {
                    int colorValue = ((ColorItem) backgroundItem).getColor();
                    hairColorView.changeColor(colorValue);
                }
            }
        });

        // 50 is also the stroke size resetControls restores.
        strokeSeekBar.setProgress(50);
        // hairColorView itself receives the stroke size changes.
        strokeSeekBar.setOnSeekBarChangeListener(hairColorView);

        // Shared listener for the draw, erase, tab and undo buttons, dispatching on view id.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draw and erase exclude each other: choosing one unchecks the other.
                if (v.getId() == R.id.gz) {
                    eraseButton.setChecked(false);
                    hairColorView.switchToDraw();
                } else if (v.getId() == R.id.h1) {
                    drawButton.setChecked(false);
                    hairColorView.switchToErase();
                } else if (v.getId() == R.id.gt) {
                    // The icon's checked state marks the open mode, so a second tap on an open tab
                    // skips setup and does not restart a retouch in progress.
                    if (!retouchIcon.isChecked()) {
                        retouchIcon.setChecked(true);
                        toolLayout.setVisibility(GONE);
                        retouchPanel.setVisibility(VISIBLE);
                        retouchIcon.setChecked(true);
                        showRetouchMode();
                        // Confirm stays disabled until showResultMsg enables it after the filtered
                        // preview is shown.
                        editActivity.setConfirmEnable(false);
                        editActivity.showInsideBottomBarWithName(R.string.v0);
                        ProStatistics.f("edit_cli_retouch", "1");
                    }
                    // The other tab is unchecked even when this mode was already open.
                    hairTab.setChecked(false);
                    hairIcon.setChecked(false);
                } else if (v.getId() == R.id.gv) {
                    if (!hairIcon.isChecked()) {
                        hairIcon.setChecked(true);
                        toolLayout.setVisibility(GONE);
                        hairPanel.setVisibility(VISIBLE);
                        showHairMode();
                        // Unlike retouch, hair mode enables confirm immediately because nothing
                        // loads in the background.
                        editActivity.setConfirmEnable(true);
                        editActivity.showInsideBottomBarWithName(R.string.ux);
                        ProStatistics.f("edit_cli_hair_c", "1");
                        // The guide view is added centered in the layout that showGuideView
                        // returns.
                        if (ShareRecorder.shouldShowHairColorGuide()) {
                            RelativeLayout layoutGuide = editActivity.showGuideView();
                            View guideView = editActivity.getLayoutInflater().inflate(R.layout.ea, null);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            layoutGuide.addView(guideView, params);
                        }
                    }
                    retouchTab.setChecked(false);
                    retouchIcon.setChecked(false);
                } else if (v.getId() == R.id.h3) {
                    hairColorView.undo();
                }
            }
        };
        // Draw is the tool selected when the panel is first set up.
        drawButton.setChecked(true);
        drawButton.setOnClickListener(onClickListener);
        eraseButton.setOnClickListener(onClickListener);
        retouchTab.setOnClickListener(onClickListener);
        hairTab.setOnClickListener(onClickListener);
        undoButton.setOnClickListener(onClickListener);
        // Hold to compare: DOWN shows the original, UP or CANCEL restores the effect; returning
        // true consumes the gesture so the UP event still arrives here.
        compareButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    hairColorView.showOriginalBitmap();
                    compareButton.setImageResource(R.drawable.image_edit_hair_switch_click);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    hairColorView.showEffect();
                    compareButton.setImageResource(R.drawable.image_edit_hair_switch);
                }
                return true;
            }
        });

        // Theme drawables and colors apply first; for the default theme doColorUIChange then sets
        // the slider primary colors to the emphasis color.
        doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
        if (editActivity.isDefaultTheme()) {
            doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
        }
    }

    private void showHairMode() {
        hairColorView.setVisibility(VISIBLE);
        adjustImageView.setVisibility(GONE);
        // Undo and compare show only if the surface already holds strokes.
        if (hairColorView.isChanged()) {
            undoButton.setVisibility(VISIBLE);
            compareButton.setVisibility(VISIBLE);
        } else {
            undoButton.setVisibility(GONE);
            compareButton.setVisibility(GONE);
        }
        // The surface starts with the first list entry's color, and is created only when that
        // entry is a ColorItem.
        BackgroundItem backgroundItem = colorAdapter.getItemAt(0);
        if (backgroundItem instanceof ColorItem) {
            int colorValue = ((ColorItem) backgroundItem).getColor();
            hairColorView.create(srcBitmap, colorValue);
        }
        // Cancels any pending retouch work and switches the image view back to the pass-through
        // filter.
        clearEditState();
    }

    private void showRetouchMode() {
        hairColorView.setVisibility(GONE);
        adjustImageView.setVisibility(VISIBLE);
        resultReady = false;
        animatorView.setVisibility(VISIBLE);
        ((View)verticalSlider.getParent()).setVisibility(VISIBLE);
        // The cover gets the unfiltered source for the press-and-hold compare in dealOnTouch.
        imageViewCover.setImageBitmap(getSrcBitmap());
        adjustImageView.setImage(getSrcBitmap());
        adjustImageView.setFilter(whiteBalanceFilter);
        // Animation starts at 200 ms and the copy at 700 ms; the later of the two events posts
        // showResultMsg. Example: a copy finishing at 900 ms, with the animation running since 200
        // ms, posts the result for about 1000 ms.
        handler.sendEmptyMessageDelayed(startAnimationMsg, 200);
        handler.sendEmptyMessageDelayed(processMsg,  700);
        // Both sliders restart at 50 for each retouch session; onPostExecute later pushes these
        // values into the filter.
        smoothSlider.setValue(50, false);
        verticalSlider.setValue(50, false);
        // Also returns the hair controls to their defaults.
        resetControls();
    }

    /**
     * Leaves any mode and shows the tool selection row again.
     */
    private void showEditorPanel() {
        hairColorView.setVisibility(GONE);
        adjustImageView.setVisibility(VISIBLE);
        toolLayout.setVisibility(VISIBLE);
        retouchPanel.setVisibility(GONE);
        hairPanel.setVisibility(GONE);
    }

    private void clearEditState() {
        if ((bitmapTask != null) && !bitmapTask.isCancelled()) {
            bitmapTask.cancel(true);
        }
        // Removing all three messages keeps a queued animation start, copy or result display from
        // firing after the mode is left.
        handler.removeMessages(startAnimationMsg);
        handler.removeMessages(processMsg);
        handler.removeMessages(showResultMsg);
        // animatorView is hidden here in every case, including before the animation has started.
        if ((animationDrawable != null) && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animatorView.setVisibility(GONE);
        ((View)verticalSlider.getParent()).setVisibility(GONE);
        // The image view returns to the current source with no visible effect.
        adjustImageView.setFilter(passThroughFilter);
        adjustImageView.setImage(getSrcBitmap());
        previewBitmap = null;
        // Flags reset so the next retouch session repeats the animation and copy sequence from the
        // start.
        resultReady = false;
        filterReady = false;
        animationStarted = false;
        resultScheduled = false;
    }

    /**
     * Restores only the hair controls; the retouch sliders are reset in showRetouchMode.
     */
    private void resetControls() {
        strokeSeekBar.setProgress(50);
        colorAdapter.setSelectedPosition(0);
        hairColorView.reset();
        eraseButton.setChecked(false);
        drawButton.setChecked(true);
        undoButton.setVisibility(GONE);
        compareButton.setVisibility(GONE);
    }

    public AdjustGPUImageView getAdjustGPUImageView() {
        return adjustImageView;
    }

    /**
     * Must be set before init and before setSrcBitmap, which dereference it.
     */
    public void setmAdjustGPUImageView(AdjustGPUImageView mAdjustGPUImageView) {
        this.adjustImageView = mAdjustGPUImageView;
    }

    public void setHairColorView(Color_view hairColorView) {
        this.hairColorView = hairColorView;
    }

    public void setImageViewCover(ImageView imageViewCover) {
        this.imageViewCover = imageViewCover;
    }

    public void setAnimatorView(View animatorView) {
        this.animatorView = animatorView;
    }

    public void setSeekBar2(VerticalSlider seekBar2) {
        this.verticalSlider = seekBar2;
    }

    /**
     * Both labels are colored in doThemeChanged, so this must also precede init.
     */
    public void setVerticalSliderText(TextView one, TextView two) {
        sliderTextOne = one;
        sliderTextTwo = two;
    }

    /**
     * Copies the current source on a background thread; the copy becomes previewBitmap.
     */
    private void runFilterTask() {
        bitmapTask = new AsyncTask<Bitmap, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(Bitmap... bitmap) {
                Bitmap result = null;
                try {
                    Bitmap origin = bitmap[0];
                    // A null or recycled source yields a null result.
                    if (origin != null && !origin.isRecycled()) {
                        result = BitmapCopier.copy(origin);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // A result arriving while the panel is hidden is dropped and filterReady stays
                // false.
                if (getVisibility() == VISIBLE) {
                    previewBitmap = result;
                    filterReady = true;
                    // Pushes the current slider values so the filter matches the sliders before
                    // any slider is moved.
                    beautyController.adjustTemperature(smoothSlider.getValue());
                    beautyController.adjustCurve(verticalSlider.getValue());
                    // If the animation is already running, the result shows 100 ms later;
                    // otherwise the animation message posts it.
                    if (!resultScheduled && animationStarted) {
                        resultScheduled = true;
                        handler.sendEmptyMessageDelayed(showResultMsg, 100);
                    }
                }
            }
        }.execute(getSrcBitmap());
    }

    Slider.OnPositionChangeListener positionListener = new Slider.OnPositionChangeListener() {
        @Override
        public void onPositionChanged(Slider slider, boolean fromUser,
                      float oldPos, float newPos, int oldValue, int newValue) {
            // Before the copy completes, slider moves change neither the filter nor the render.
            if (filterReady) {
                int id = slider.getId();
                if (id == R.id.zp) {
                    beautyController.adjustTemperature(newValue);
                } else if (id == R.id.ye) {
                    beautyController.adjustCurve(newValue);
                }
                // Any other slider id only triggers a redraw.
                adjustImageView.requestRender();
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so messages run on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == showResultMsg) {
                // animationDrawable is null only if startAnimationMsg has never run.
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    animatorView.setVisibility(GONE);
                }
                // If the copy failed, the image set in showRetouchMode stays on screen.
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    adjustImageView.setImage(previewBitmap);
                }
                resultReady = true;
                // The only place retouch enables confirm.
                editActivity.setConfirmEnable(true);
            } else if (msg.what == startAnimationMsg) {
                animatorView.setBackgroundResource(R.drawable.beauty_loading_anim);
                // The animation is the drawable just set as the background.
                animationDrawable = (AnimationDrawable) animatorView.getBackground();
                animationDrawable.start();
                animationStarted = true;
                // If the copy already finished, the result is posted 700 ms after the animation
                // starts.
                if (!resultScheduled && filterReady) {
                    resultScheduled = true;
                    handler.sendEmptyMessageDelayed(showResultMsg, 700);
                }
            } else if (msg.what == processMsg) {
                runFilterTask();
            }
        }
    };

    /**
     * Press-and-hold compare for retouch. ACTION_DOWN shows the unfiltered cover and ACTION_UP or
     * ACTION_CANCEL hides it. Outside retouch mode nothing happens.
     */
    public void dealOnTouch(View v, MotionEvent event) {
        if (retouchIcon.isChecked()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageViewCover.setVisibility(VISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                imageViewCover.setVisibility(GONE);
            }
        }
    }

    public Bitmap getCurrentBitmap() {
        // Returns null until a mode has been confirmed since the last reset.
        if (hasConfirmedEdit) {
            return adjustImageView.getCurrentBitmap();
        }
        return null;
    }

    public Bitmap getSrcBitmap() {
        if (srcBitmap != null) {
            return srcBitmap;
        }
        return editActivity.getSrcBitmap();
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        if (this.srcBitmap != null) {
            // The previous GPU image is deleted before the new bitmap is set; passing null leaves
            // the image view untouched and makes getSrcBitmap fall back to the activity's bitmap.
            adjustImageView.getGPUImage().deleteImage();
            adjustImageView.setImage(this.srcBitmap);
        }
    }

    public void reset() {
        hasConfirmedEdit = false;
        hairTab.setChecked(false);
        hairIcon.setChecked(false);
        retouchTab.setChecked(false);
        retouchIcon.setChecked(false);
        // All four tab and icon states are cleared before the retouch and hair state is reset.
        clearEditState();
        resetControls();
    }

    /**
     * Returns false when an open mode was closed and applied, true when no mode was open.
     */
    public boolean onConfirmClick() {
        boolean result;
        if (hairTab.isChecked()) {
            hairTab.setChecked(false);
            hairIcon.setChecked(false);
            showEditorPanel();
            // The hair surface's final result becomes the new source.
            setSrcBitmap(hairColorView.getFinalResult(true));
            hasConfirmedEdit = true;
            editActivity.setConfirmEnable(true);
            resetControls();
            editActivity.showInsideBottomBarWithName(R.string.iy);
            ProStatistics.f("edit_cli_hair_c_confirm", "1");
            result = false;
        } else if (retouchTab.isChecked()) {
            retouchTab.setChecked(false);
            retouchIcon.setChecked(false);
            showEditorPanel();
            // The rendered bitmap is captured before clearEditState swaps in the pass-through
            // filter, which then shows this captured result as the new source.
            setSrcBitmap(adjustImageView.getCurrentBitmap());
            hasConfirmedEdit = true;
            editActivity.setConfirmEnable(true);
            clearEditState();
            editActivity.showInsideBottomBarWithName(R.string.iy);
            ProStatistics.f("edit_cli_retouch_confirm", "1");
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns false when an open mode was closed without applying it, true when no mode was open.
     */
    public boolean onCancelClick() {
        boolean result;
        if (hairTab.isChecked()) {
            hairTab.setChecked(false);
            hairIcon.setChecked(false);
            showEditorPanel();
            // Confirm stays enabled only if an earlier mode was confirmed.
            if (!hasConfirmedEdit) {
                editActivity.setConfirmEnable(false);
            } else {
                editActivity.setConfirmEnable(true);
            }
            resetControls();
            editActivity.showInsideBottomBarWithName(R.string.iy);
            ProStatistics.f("edit_cli_hair_c_cancel", "1");
            result = false;
        } else if (retouchTab.isChecked()) {
            retouchTab.setChecked(false);
            retouchIcon.setChecked(false);
            showEditorPanel();
            if (!hasConfirmedEdit) {
                editActivity.setConfirmEnable(false);
            } else {
                editActivity.setConfirmEnable(true);
            }
            clearEditState();
            editActivity.showInsideBottomBarWithName(R.string.iy);
            ProStatistics.f("edit_cli_retouch_cancel", "1");
            result = false;
        } else {
            // With no mode open, the confirmed result is dropped and reset clears
            // hasConfirmedEdit.
            setSrcBitmap(null);
            reset();
            result = true;
        }
        return result;
    }


    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Sets both slider primary colors to the emphasis color, replacing those chosen in
        // doThemeChanged.
        smoothSlider.setPrimaryColor(emphasisColor);
        verticalSlider.setPrimaryColor(emphasisColor);
        drawButton.doColorUIChangeWithoutBg(primaryColor, emphasisColor);
        eraseButton.doColorUIChangeWithoutBg(primaryColor, emphasisColor);
        colorAdapter.doColorUIChange(primaryColor, emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        toolLayout.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        retouchPanel.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        colorListView.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));

        // One theme text color is shared by the slider labels, value texts and both tabs.
        int color = editActivity.getThemeColor(R.color.image_edit_sencond_text_color);
        sliderTextOne.setTextColor(color);
        sliderTextTwo.setTextColor(color);
        smoothValueText.setTextColor(color);
        strengthValueText.setTextColor(color);
        smoothSlider.setPrimaryColor(editActivity.getThemeColor(R.color.image_edit_tool_beauty_seekbar_color, R.color.accent_color));
        smoothSlider.setSecondaryColor(editActivity.getThemeColor(R.color.image_edit_tool_beauty_seekbar_bg_color, R.color.accent_color));
        verticalSlider.setPrimaryColor(editActivity.getThemeColor(R.color.image_edit_tool_beauty_seekbar_color, R.color.accent_color));
        verticalSlider.setSecondaryColor(editActivity.getThemeColor(R.color.image_edit_tool_beauty_seekbar_bg_color, R.color.accent_color));
        retouchTab.setTextColor(color, 0);
        hairTab.setTextColor(color, 0);
        retouchTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_beauty, -1);
        hairTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_hair, -1);
        drawButton.setThemeImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen), editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen_selected));
        drawButton.setThemeBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg), editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
        eraseButton.setThemeImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser), editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser_selected));
        eraseButton.setThemeBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg), editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
        colorAdapter.applyThemeColors(primaryColor, emphasisColor);

    }

    public void switchToRetouch() {
        // performClick runs the same branch as a tap, so calling this while retouch is already
        // open does not restart it.
        retouchTab.performClick();
    }

    public void switchToHairColor() {
        hairTab.performClick();
    }

}
