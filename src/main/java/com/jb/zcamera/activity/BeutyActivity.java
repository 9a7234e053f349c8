/*
 * Shows a single photo for editing and lets the user either retouch it with a white-balance and
 * tone-curve filter on a GPU preview or paint hair colour on it in a drawing view, then save or
 * return the result. The photo arrives as a content Uri with a rotation degree or as a Bitmap
 * parked in the shared ImageHolder, and onCreate decodes it on a background task into srcBitmap.
 * Entering retouch mode starts a chain of handler messages: a loading animation, then a background
 * filter setup, then the filtered preview once both have finished. The background loader, filter
 * task, save task, result message and onDestroy all take lock before touching srcBitmap. Saving
 * either hands the image back to a capture caller or writes a file and opens a follow-up screen
 * chosen by the intent action.
 */
package com.jb.zcamera.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jb.zcamera.ImageHolder;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.PictureViewActivity;
import com.jb.zcamera.image.collage.util.BackgroundItem;
import com.jb.zcamera.image.edit.CheckableImageView;
import com.jb.zcamera.image.edit.CustomTabButton;
import com.jb.zcamera.image.hair.ColorAdapter;
import com.jb.zcamera.image.hair.ColorItem;
import com.jb.zcamera.image.hair.ColorSource;
import com.jb.zcamera.image.hair.Color_view;
import com.jb.zcamera.image.hair.CustomSizeSeekBar;
import com.jb.zcamera.image.hair.StrokeChangeListener;
import com.jb.zcamera.image.shareimage.ShareAdManager;
import com.jb.zcamera.imagefilter.FilterRenderer;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.imagefilter.util.BitmapCopier;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.storage.StorageUtils;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.AdjustGPUImageView;
import com.jb.zcamera.ui.CircleProgressView;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.utils.BitmapUtils;
import com.jb.zcamera.utils.FileUtils;
import com.jb.zcamera.utils.ShareRecorder;
import com.rey.material.widget.Slider;
import com.rey.material.widget.VerticalSlider;
import com.seals.camera360.selfie.beauty.R;

import java.io.IOException;
import java.io.OutputStream;

public class BeutyActivity extends CustomThemeActivity {
	public static final String BYTEARRAY = "beuty_bytearray";
	public static final String FROM = "from";
	public static final int FROM_BEUTYCAMERA = 1;
	
	/**
	 * Launches with a content Uri; the loader in onCreate decodes it and applies the "degree"
	 * extra as the rotation, and the caller gets its result under requestCode.
	 */
	public static void startBeutyActivity(Activity activity, Uri data, int degree, int requestCode) {
		Intent intent = new Intent(activity, BeutyActivity.class);
		intent.setData(data);
		intent.putExtra("degree", degree);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The Bitmap travels through the ImageHolder singleton rather than the Intent; onCreate reads
	 * it back only when the Intent carries no data Uri. Setting secure lets the screen show over
	 * the lock screen.
	 */
	public static void startBeutyActivity(Activity activity, Bitmap data, int from, boolean secure) {
		ImageHolder.getInstance().setBitmap(data);
		Intent intent = new Intent(activity, BeutyActivity.class);
		intent.putExtra(FROM, from);
		intent.putExtra("secure", secure);
		activity.startActivity(intent);
	}

	/**
	 * When action is one of the image-capture actions, the save task writes the JPEG to output
	 * instead of storage and finishes with a result for requestCode.
	 */
	public static void startBeutyActivityForResult(Activity activity, Bitmap data, int from, int requestCode, String action, Uri output) {
		ImageHolder.getInstance().setBitmap(data);
		Intent intent = new Intent(activity, BeutyActivity.class);
		intent.setAction(action);
		intent.putExtra(FROM, from);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The topic and function ids are read back after saving, with defaults 0 and -1, only when
	 * action is the capture-to-edit-and-publish action.
	 */
	public static void startBeutyActivityForResult(
			Activity activity, Bitmap data, int from, int requestCode, String action, int topicId, int functionId) {
		ImageHolder.getInstance().setBitmap(data);
		Intent intent = new Intent(activity, BeutyActivity.class);
		intent.setAction(action);
		intent.putExtra(FROM, from);
		intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
		intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", functionId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	// handler messages: start the loading animation, show the filtered result, prepare the filter
	private final int msgStartAnimation = 1001, msgShowResult = 1002, msgInitFilter = 1003;
	/**
	 * resultReady gates the retouch confirm button. The filtered preview needs two things: the
	 * animation running (animStarted) and the filter built (filterReady). Whichever finishes
	 * second sends msgShowResult, and filterStarted keeps it from being sent twice.
	 */
	private boolean resultReady = false, filterReady = false, animStarted = false, filterStarted = false;
	
	private AdjustGPUImageView previewView;
	private ImageView previewImage, undoButton, compareButton;
	
	private VerticalSlider verticalSlider;
	private Slider horizontalSlider;
	
	private ImageButton cancelButton, confirmButton;
	
	private GPUImageFilter defaultFilter;
	private GPUImageWhiteBalanceAndToneCurveFilter toneFilter;
	
	private FilterAdjusterHolder filterHolder;
	private ProgressDialog progressDialog;
	
	private BitmapBean bitmapBean;
	private Bitmap srcBitmap;
	
	private AnimationDrawable frameAnimation;
	private View animView;
	private LinearLayout toolbarLayout, bottomPanel;
	private LinearLayout retouchPanel, hairPanel;
	private CheckableImageView penButton, eraserButton, retouchIcon, hairIcon;
	private CustomTabButton retouchTab, hairTab;
	private CustomSizeSeekBar strokeSeekBar;
	private HorizontalListView colorList;
	private ColorAdapter colorAdapter;
	private Color_view colorView;
	private CircleProgressView progressView;
	private RelativeLayout guideView;

	private boolean edited, secure;
	
	/**
	 * Registered only for secure launches, so turning the screen off closes the editor.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	//防止保存bitmap的时候与获取当前bitmap操作时有冲突
	private Object lock = new Object();
	/**
	 * Runs every step of the retouch loading sequence on the main thread, so the flags below need
	 * no locking among themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops the loading animation and shows srcBitmap, which the filter task may just have
			// replaced with a copy, so it is read under lock and skipped if recycled.
			if (msg.what == msgShowResult) {
				if (frameAnimation != null) {
					frameAnimation.stop();
					animView.setVisibility(View.GONE);
				}
				synchronized (lock) {
					if (null != srcBitmap && !srcBitmap.isRecycled()) {
						previewView.setImage(srcBitmap);
					}
				}
				resultReady = true;
			} else if (msg.what == msgStartAnimation) {
				// If the filter was already ready when the animation starts, the result is shown
				// 700 ms later. Otherwise the filter task's onPostExecute sends it after 100 ms.
				// With the 200 ms and 700 ms delays posted by showRetouchMode, the animation
				// usually wins and the filter side sends the message.
				animView.setBackgroundResource(R.drawable.beauty_loading_anim);
				frameAnimation = (AnimationDrawable) animView.getBackground();
				frameAnimation.start();
				animStarted = true;
				if (!filterStarted && filterReady) {
					filterStarted = true;
					handler.sendEmptyMessageDelayed(msgShowResult, 700);
				}
			} else if (msg.what == msgInitFilter) {
				initFilterAsync();
			}
		}
	};

	/**
	 * Attached to both sliders only after the filter is built. The slider with id gx drives
	 * temperature and the one with id gk drives the tone curve. The new integer position is the 0
	 * to 100 progress that FilterAdjusterHolder maps.
	 */
	Slider.OnPositionChangeListener positionListener = new Slider.OnPositionChangeListener() {
		@Override
		public void onPositionChanged(Slider slider, boolean fromUser, float oldValue, float value, int oldPos, int newPos) {
			int i = slider.getId();
			if (i == R.id.gx) {
				if (filterHolder != null) {
					filterHolder.adjustTemperature(newPos);
				}
			} else if (i == R.id.gk) {
				if (filterHolder != null) {
					filterHolder.adjustCurve(newPos);
				}
			}
			// Re-renders after every position change so the GPU preview reflects the new filter
			// parameters.
			previewView.requestRender();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and onThemeChanged styles those
		// views, so it must follow initViews.
		setContentView(R.layout.aa);
		initViews();
		onThemeChanged();
		if (getIntent() == null) {
			finish();
			return;
		}
		// A secure launch (or a secure capture) shows over the lock screen and finishes when the screen turns off. The
		// receiver is registered only here, so onDestroy unregisters it only when secure is set.
		secure = getIntent().getBooleanExtra("secure", false)
				|| "android.media.action.IMAGE_CAPTURE_SECURE".equals(getIntent().getAction());
		if (secure) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags = params.flags | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			getWindow().setAttributes(params);
			IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
			registerReceiver(finishReceiver, filter);
		}
		// Decodes off the main thread while holding lock so the handler cannot show a
		// half-assigned bitmap. An OutOfMemoryError leaves srcBitmap null, and onPostExecute then
		// shows an error toast and finishes.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (lock) {
					Intent intent = getIntent();
					Uri data = intent.getData();
					if (data == null) {
						// With no Uri, the Bitmap placed by one of the Bitmap launchers is used as
						// is.
						srcBitmap = ImageHolder.getInstance().getBitmap();
					} else {
						bitmapBean = new BitmapBean();
						bitmapBean.mUri = data;
						bitmapBean.mDegree = intent.getIntExtra("degree", 0);
						try {
							srcBitmap = ImageUtils.loadBitmap(bitmapBean, 1);
						} catch (OutOfMemoryError e) {
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				synchronized (lock) {
					// Both views get the same bitmap: previewView carries the filter and
					// previewImage holds the unfiltered image shown while the preview is pressed.
					if (null != srcBitmap && !srcBitmap.isRecycled()) {
						previewView.setImage(srcBitmap);
						previewImage.setImageBitmap(srcBitmap);
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ja), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		}.execute(new Void[0]);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initViews() {
		// Starts unedited; confirming a hair or retouch result sets it to true.
		edited = false;
		defaultFilter = new GPUImageFilter();
		animView = findViewById(R.id.gl);
		previewView = (AdjustGPUImageView) findViewById(R.id.gg);
		previewImage = (ImageView) findViewById(R.id.gi);
		previewView.setScaleType(com.jb.zcamera.imagefilter.core.ScaleMode.CENTER_INSIDE);
		
		verticalSlider = (VerticalSlider) findViewById(R.id.gk);
		horizontalSlider = (Slider) findViewById(R.id.gx);
		
		cancelButton = (ImageButton) findViewById(R.id.gn);
		confirmButton = (ImageButton) findViewById(R.id.go);
		progressView = (CircleProgressView) findViewById(R.id.gp);
		
		colorView = (Color_view) findViewById(R.id.gh);
		toolbarLayout = (LinearLayout) findViewById(R.id.gj);
		bottomPanel = (LinearLayout) findViewById(R.id.gr);
		retouchTab = (CustomTabButton) findViewById(R.id.gt);
		retouchIcon = (CheckableImageView) findViewById(R.id.gs);
		hairTab = (CustomTabButton) findViewById(R.id.gv);
		hairIcon = (CheckableImageView) findViewById(R.id.gu);
		
		retouchPanel = (LinearLayout) findViewById(R.id.gw);
		hairPanel = (LinearLayout) findViewById(R.id.gy);
		strokeSeekBar = (CustomSizeSeekBar) findViewById(R.id.h0);
		penButton = (CheckableImageView) findViewById(R.id.gz);
		eraserButton = (CheckableImageView) findViewById(R.id.h1);
		colorList = (HorizontalListView) findViewById(R.id.h2);
		
		// The first adapter entry is the default colour. showHairMode and resetControls both go
		// back to position 0.
		colorAdapter = new ColorAdapter(this, ColorSource.getColors());
		colorList.setAdapter(colorAdapter);
		// Tapping a colour marks it selected and recolours the strokes. Entries that are not
		// ColorItem only change the selection.
		colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				colorAdapter.setSelectedView(position, view);
				BackgroundItem item = colorAdapter.getColorItem(position);
				if (item instanceof ColorItem) {
					int color = ((ColorItem) item).getColor();
					colorView.changeColor(color);
				}
			}
		});
		
		// The seek bar reports straight to colorView, so the brush size needs no code here. Both
		// this line and resetControls use 50 as the starting size.
		strokeSeekBar.setOnSeekBarChangeListener(colorView);
		strokeSeekBar.setProgress(50);
		// The undo and compare buttons appear only while at least one stroke exists, so they hide
		// again when undo brings the count back to zero.
		colorView.setStrokenChangeListener(new StrokeChangeListener() {
			@Override
			public void onStrokeCountChanged(int size) {
				if (size == 0) {
					undoButton.setVisibility(View.GONE);
					compareButton.setVisibility(View.GONE);
				} else {
					undoButton.setVisibility(View.VISIBLE);
					compareButton.setVisibility(View.VISIBLE);
				}
			}
		});
		undoButton = (ImageView) findViewById(R.id.h3);
		
		compareButton = (ImageView) findViewById(R.id.h4);
		// Holding the button shows the original photo and releasing or cancelling shows the
		// painted effect. Every event is consumed so the matching UP or CANCEL is delivered here.
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					colorView.showOriginalBitmap();
					compareButton.setImageResource(R.drawable.image_edit_hair_switch_click);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					colorView.showEffect();
					compareButton.setImageResource(R.drawable.image_edit_hair_switch);
					return true;
				}
				return true;
			}
		});
		// One click listener serves the pen, eraser, both tabs, undo, confirm and cancel, and
		// dispatches on the view id. The pen and eraser clear each other so only one tool looks
		// active.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.gz) {// 涂色笔
					eraserButton.setChecked(false);
					colorView.switchToDraw();
				} else if (id == R.id.h1) {// 橡皮擦
					penButton.setChecked(false);
					colorView.switchToErase();
				} else if (id == R.id.gt) {// 美颜
					// Entering retouch happens only when the icon is not already checked, so a
					// second tap does not restart the loading sequence. The hair tab is unchecked
					// either way.
					if (!retouchIcon.isChecked()) {
						retouchIcon.setChecked(true);
						bottomPanel.setVisibility(View.GONE);
						retouchPanel.setVisibility(View.VISIBLE); // 显示美颜控制bar
						retouchIcon.setChecked(true);
						showRetouchMode();
						ProStatistics.logEventValue("edit_cli_retouch", "2");
					}
					hairTab.setChecked(false);
					hairIcon.setChecked(false);
				} else if (id == R.id.gv) {// 多彩发色
					if (!hairIcon.isChecked()) {
						hairIcon.setChecked(true);

						bottomPanel.setVisibility(View.GONE);
						hairPanel.setVisibility(View.VISIBLE);
						showHairMode();
						// The guide overlay appears while the stored flag is set. A tip view is
						// inflated and centred each time hair mode is entered under that flag.
						if (ShareRecorder.isHairGuideEnabled()) {
						   showGuideView();
						   View tipView = getLayoutInflater().inflate(R.layout.ea,null);
						   
						   RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						   rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						   guideView.addView(tipView, rp);
						}
						ProStatistics.logEventValue("edit_cli_hair_c", "2"); // 多彩美发
					}
					retouchTab.setChecked(false);
					retouchIcon.setChecked(false);
				} else if (id == R.id.gn) {// 取消按钮
					// Cancel first leaves whichever tool is open: hair discards its strokes
					// through resetControls, and retouch drops the filter through resetPreview.
					// With no tool open it closes the screen without saving.
					if (hairTab.isChecked()) { // 多彩发色取消
						hairTab.setChecked(false);
						hairIcon.setChecked(false);
						hideToolMode();
						resetControls();
						ProStatistics.logEventValue("edit_cli_hair_c_cancel", "2");
					} else if (retouchTab.isChecked()) { // 美颜
						retouchTab.setChecked(false);
						retouchIcon.setChecked(false);
						hideToolMode();
						resetPreview();
						ProStatistics.logEventValue("edit_cli_retouch_cancel", "2");
					} else {
						ProStatistics.logEvent("custom_fair_cancel");
						finish();
					}
				} else if (id == R.id.go) {// 确认按钮
					// Confirming hair makes the painted result the new srcBitmap, so a later
					// retouch or save starts from it.
					if (hairTab.isChecked()) { // 多彩发色确认
						hairTab.setChecked(false);
						hairIcon.setChecked(false);
						hideToolMode();
						setSrcBitmap(colorView.getFinalResult(true));
						edited = true;
						resetControls();
						ProStatistics.logEventValue("edit_cli_hair_c_confirm", "2");
					} else if (retouchTab.isChecked()) { // 美颜确认
						// Taps are ignored until msgShowResult has run, so confirming during the
						// loading animation does nothing. The GPU view's current output then
						// becomes the new source.
						if (resultReady) {
							retouchTab.setChecked(false);
							retouchIcon.setChecked(false);
							hideToolMode();
							setSrcBitmap(previewView.getCurrentBitmap());
							edited = true;
							resetPreview();
							ProStatistics.logEventValue("edit_cli_retouch_confirm", "2");
						}
					} else { // 保存到本地
						// The argument order, directory first and then file name, is what
						// createSaveTask's doInBackground expects. The name is built from the
						// current time with a jpg extension.
						ShareAdManager.getInstance().loadAd(BeutyActivity.this, false);
						String directory = StorageUtils.getSaveDirectory();
						createSaveTask().execute(directory, "zcamera-" + ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg");
						ProStatistics.logEvent("custom_fair_confirm");
						// Both slider positions are reported as levels 1 to 5. For example, a
						// value of 70 out of 100 gives 0.7, which is level 4.
						int progress = verticalSlider.getValue();
						int max = verticalSlider.getMaxValue();
						int level = levelOf(progress, max);
						ProStatistics.logEventValue("custom_whitening", ""+level);
						progress = horizontalSlider.getValue();
						max = horizontalSlider.getMaxValue();
						level = levelOf(progress, max);
						ProStatistics.logEventValue("custom_fair_or_rosy", ""+level);
					}
				} else if (id == R.id.h3) {// 撤销
					colorView.undo();
				}
			}
		};
		
		penButton.setChecked(true);
		penButton.setOnClickListener(l);
		eraserButton.setOnClickListener(l);
		retouchTab.setOnClickListener(l);
		hairTab.setOnClickListener(l);
		
		undoButton.setOnClickListener(l);
		confirmButton.setOnClickListener(l);
		cancelButton.setOnClickListener(l);
		
		// While retouch is active, pressing the preview shows the unfiltered previewImage over the
		// filtered view, and releasing hides it. All events are consumed then; in other modes they
		// pass through.
		previewView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (retouchIcon.isChecked()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						previewImage.setVisibility(View.VISIBLE);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						previewImage.setVisibility(View.GONE);
					}
					return true;
				} 
				return false;
			}
		});
		
		// The click-to-dismiss listener is attached only if the guide was still enabled when the
		// screen was created.
		guideView = (RelativeLayout) findViewById(R.id.h5);
		if (ShareRecorder.isHairGuideEnabled())
			guideView.setOnClickListener(new View.OnClickListener() {
			    @Override
            	public 	void onClick(View v) {
    				dismissGuideView();
			    }
		   });		
	}
	
	/**
	 * Swaps the GPU preview for the drawing view, rebuilds it from the current srcBitmap with the
	 * first adapter colour, and restores undo and compare visibility from colorView's change
	 * state. Calling resetPreview cancels any retouch loading still pending.
	 */
	private void showHairMode() {
		colorView.setVisibility(View.VISIBLE);
		previewView.setVisibility(View.GONE);
		if (colorView.isChanged()) {
			undoButton.setVisibility(View.VISIBLE);
			compareButton.setVisibility(View.VISIBLE);
		} else {
			undoButton.setVisibility(View.GONE);
			compareButton.setVisibility(View.GONE);
		}
        BackgroundItem item = colorAdapter.getColorItem(0);
        if(item instanceof ColorItem){
            int color = ((ColorItem) item).getColor();
            colorView.create(srcBitmap,color);
        }
        
		resetPreview();
		
		confirmButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_apply));
	}

	/**
	 * Schedules the loading animation at 200 ms and the filter setup at 700 ms, clearing
	 * resultReady so confirm waits for the new result. The sliders are put back to the middle
	 * value of 50.
	 */
	private void showRetouchMode() {
		colorView.setVisibility(View.GONE);
		previewView.setVisibility(View.VISIBLE);
		
		resultReady = false;
		animView.setVisibility(View.VISIBLE);
		toolbarLayout.setVisibility(View.VISIBLE);
		
		previewImage.setImageBitmap(getSrcBitmap());
		previewView.setImage(getSrcBitmap());
		previewView.setFilter(toneFilter);
		
		handler.sendEmptyMessageDelayed(msgStartAnimation, 200);
		handler.sendEmptyMessageDelayed(msgInitFilter, 700);
		horizontalSlider.setValue(50.0f, false);
		verticalSlider.setValue(50.0f, false);
		resetControls();
		confirmButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_apply));
	}
	
	/**
	 * Returns to the main bottom panel. The confirm button shows the save icon again, and because
	 * both tabs are unchecked, the next confirm takes the save branch.
	 */
	private void hideToolMode() {
		colorView.setVisibility(View.GONE);
		previewView.setVisibility(View.VISIBLE);
		
		bottomPanel.setVisibility(View.VISIBLE);
		retouchPanel.setVisibility(View.GONE);
		hairPanel.setVisibility(View.GONE);
		
		confirmButton.setImageDrawable(getThemeDrawable(R.drawable.save_icon));
	}

	/**
	 * Cancels the filter task and removes all three pending messages so a stale step cannot start
	 * the animation or replace the preview later. Then it restores the default filter on the
	 * current source. Clearing the four flags lets the next retouch entry start the sequence
	 * fresh.
	 */
	private void resetPreview() {
		if (null != filterTask && !filterTask.isCancelled()) {
			filterTask.cancel(true);
		}
		handler.removeMessages(msgStartAnimation);
		handler.removeMessages(msgInitFilter);
		handler.removeMessages(msgShowResult);
		
		if (frameAnimation != null && frameAnimation.isRunning()) {
			frameAnimation.stop();
			animView.setVisibility(View.GONE);
		}
		
		toolbarLayout.setVisibility(View.GONE);
		
		previewView.setFilter(defaultFilter);
		previewView.setImage(getSrcBitmap());
		
		resultReady = false;
		filterReady = false;
		animStarted = false;
		filterStarted = false;
	}

	/**
	 * Puts the hair tool back to its starting state: brush size 50, first colour, strokes cleared,
	 * pen selected, and undo and compare hidden.
	 */
	private void resetControls() {
		strokeSeekBar.setProgress(50);
		colorAdapter.setSelectedPosition(0);
		colorView.reset();
		eraserButton.setChecked(false);
		penButton.setChecked(true);
		undoButton.setVisibility(View.GONE);
		compareButton.setVisibility(View.GONE);
	}
	
	public RelativeLayout showGuideView(){
		guideView.setVisibility(View.VISIBLE);
		return guideView;
	}
	
	/**
	 * Also clears the stored flag, so the guide does not appear on later visits to hair mode.
	 */
	public RelativeLayout dismissGuideView(){
    	ShareRecorder.setHairGuideEnabled(false);
		guideView.setVisibility(View.GONE);
		return guideView;
	}
	
	public	boolean isTipsOn(){
		if(guideView.getVisibility() == View.VISIBLE)
			return true;
		else 
			return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Back in hair mode with the tip showing closes the tip; the key event still goes on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && hairTab.isChecked() && isTipsOn() ){
			dismissGuideView();
		}
		return super.onKeyUp(keyCode, event);
	}

	public Bitmap getSrcBitmap() {
		return srcBitmap;
	}

	/**
	 * Releases the image held by the GPU view before loading the new one. A null argument replaces
	 * the field but leaves the preview showing the old image. No lock is taken, so this is called
	 * from the main thread.
	 */
	public void setSrcBitmap(Bitmap srcBitmap) {
		this.srcBitmap = srcBitmap;
		if (null != this.srcBitmap) {
			previewView.getGPUImage().deleteImage();
			previewView.setImage(this.srcBitmap);
		}
	}
	
	private AsyncTask filterTask;
	/**
	 * In the background it replaces srcBitmap with a copy made under lock; if copying runs out of
	 * memory, the original stays in place. On the main thread it builds the tone filter and its
	 * adjuster, wires the sliders and marks the filter ready.
	 */
	private void initFilterAsync() {
		filterTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() { super.onPreExecute(); }
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (lock) {
					Bitmap bitmapCopy = null;
					try {
						if (null != srcBitmap && !srcBitmap.isRecycled()) {
							bitmapCopy = BitmapCopier.copy(srcBitmap);
						}
					} catch (OutOfMemoryError e) {
						bitmapCopy = null;
						System.gc();
					}
					if (null != bitmapCopy && !bitmapCopy.isRecycled()) {
						srcBitmap = bitmapCopy;
					}
					return null;
				}
			}
			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);
				toneFilter = new GPUImageWhiteBalanceAndToneCurveFilter();
				filterHolder = new FilterAdjusterHolder(toneFilter);
				previewView.setFilter(toneFilter);
				
				horizontalSlider.setOnPositionChangeListener(positionListener);
				verticalSlider.setOnPositionChangeListener(positionListener);
				filterReady = true;
				
				// This is the second half of the two-way wait. When the animation already started,
				// the result appears 100 ms later.
				if (!filterStarted && animStarted) {
					filterStarted = true;
					handler.sendEmptyMessageDelayed(msgShowResult, 100);
				}
			}
		}.execute(new Void[0]);
		
	}
	
	/* 
	 * downList[0] - directory
	 * downList[1] - filename
	 */
    private AsyncTask<String, Integer, Boolean> createSaveTask() {
		return new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				// The dialog is built once and reused on later saves, with its own content view
				// hidden. The visible feedback is progressView, animated from 0 to 100 over 1500
				// ms whatever the real save time.
				if (null == progressDialog) {
					View contentView = getLayoutInflater().inflate(R.layout.h3, null, false);
					progressDialog = new ProgressDialog(BeutyActivity.this, R.style.PipLoadingDialog);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.gravity = Gravity.CENTER;
					progressDialog.show();
					contentView.setVisibility(View.GONE);
					progressDialog.setContentView(contentView, params);
				} else {
					progressDialog.show();
				}
				progressView.setVisibility(View.VISIBLE);
				ObjectAnimator anim = ObjectAnimator.ofInt(progressView, "progress", 0, 100);
				anim.setDuration(1500);
				anim.start();
			}
			@Override
			protected Boolean doInBackground(String... downList) {
				// Anything other than exactly a directory and a file name counts as failure.
				if (downList == null || downList.length != 2) {
					return false;
				}
				synchronized (lock) {
					// The GPU view's current output, which includes any filter, becomes the image
					// to save when it is available and not recycled.
					Bitmap bitmap = previewView.getCurrentBitmap();
					if(null!= bitmap && !bitmap.isRecycled()){
						srcBitmap = bitmap;
					}
					// When the storage settings ask for processing, the saved image is the
					// processed bitmap and the file name is adjusted to match.
					boolean saveJpeg = FileUtils.needsProcessing();
					if (saveJpeg && srcBitmap != null) {
						Bitmap save = BitmapUtils.processBitmap(srcBitmap, FileUtils.getProcessingOption(), 0);
						srcBitmap = save;
					}
					Intent intent = getIntent();
					// For the capture actions the result goes back to the caller and the screen
					// finishes here; onPostExecute shows no toast for these actions.
					if(intent!=null && ("android.media.action.IMAGE_CAPTURE".equals(intent.getAction()) ||
							"android.media.action.IMAGE_CAPTURE_SECURE".equals(intent.getAction()))){
						if (srcBitmap == null) {
							setResult(Activity.RESULT_CANCELED);
							finish();
							return true;
						}
						OutputStream outputStream = null;
						Bundle myExtras = intent.getExtras();
						Uri outUri = null;
						if (myExtras != null) {
							outUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
						}
						
						// With EXTRA_OUTPUT, the JPEG is written at quality 95 to the caller's Uri
						// and the result carries no data. A write failure is logged, and
						// RESULT_CANCELED is set.
						if (outUri != null) {
							boolean written = false;
							try {
								outputStream = getContentResolver().openOutputStream(outUri);
								written = srcBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
							} catch (Throwable t) {
								DebugLog.error("", "", t);
							} finally {
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							setResult(written ? RESULT_OK : RESULT_CANCELED);
						} else {
							// Without an output Uri, a small bitmap is returned inline. Wider
							// images are scaled to 128 pixels wide with the aspect ratio kept, for
							// example 1024x768 becomes 128x96, and the full-size source is
							// recycled when a new bitmap was made.
							int sH = 0;
							int sW = srcBitmap.getWidth();
							sH = srcBitmap.getHeight();
							if (sW > 128) {
								float initialScale = 128f / sW;
								Matrix matrix = new Matrix();
								matrix.postScale(initialScale, initialScale);
								Bitmap pBitmap =  Bitmap.createBitmap(srcBitmap, 0, 0, sW, sH, matrix, true);
								if(pBitmap != srcBitmap) {
									srcBitmap.recycle();
									srcBitmap= pBitmap;
								}
							}
							setResult(RESULT_OK,new Intent("inline-data").putExtra("data", srcBitmap));
						}
						finish();
						return true;
					}else{
						// For ordinary saves, the save helper's return value becomes the task
						// result, and its callback drives the follow-up screen.
						String fileName = downList[1];
						if (saveJpeg) {
							fileName = FileUtils.getProcessedFileName(fileName);
						}
						return ImageUtils.saveBitmap(BeutyActivity.this, srcBitmap, downList[0], fileName, new StorageUtils.SaveCallback() {
							@Override
							public void onSaved(String path, final Uri uri, int orientation) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Dismisses the progress dialog and opens the next screen
										// by action: editing and sharing, editing and publishing
										// with the topic and function ids, or the picture viewer
										// unless the launch was secure. It always finishes this
										// screen.
										Runnable finishTask = new Runnable() {
											@Override
							                public void run() {
												try {
													progressDialog.dismiss();
												} catch (Throwable e) {
													e.printStackTrace();
												}
												Intent intent = getIntent();
												if (intent != null && "com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE".equals(intent.getAction())) {
													ImageEditActivity.startImageEditActivityAndShare(BeutyActivity.this, uri, 0, false);
												} else if (intent != null && "com.jb.zcamera.action.CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent.getAction())) {
													ImageEditActivity.startImageEditActivityAndPublish(BeutyActivity.this
															, uri, 0, false
															, intent.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0), intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", -1));
												} else if (!secure) {
													PictureViewActivity.startPictureViewActivityAndStartShare(BeutyActivity.this, false, uri);
												}
												finish();
							                }
										};
										// When a share ad has loaded, the follow-up runs at once;
										// otherwise it runs after 2000 ms.
										if (ShareAdManager.getInstance().hasAdLoaded()) {
											runOnUiThread(finishTask);
										} else {
											handler.postDelayed(finishTask, 2000);
										}
									}
								});
							}
						});
					}
				}
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// Other actions get a success or failure toast, and on failure the dialog is
				// dismissed and the screen closes. For capture-and-share, a failure closes it
				// without a toast; on success, the save callback does the closing.
				Intent intent = getIntent();
				if((intent==null || !"android.media.action.IMAGE_CAPTURE".equals(intent.getAction())) && 
						!"android.media.action.IMAGE_CAPTURE_SECURE".equals(intent.getAction()) &&
						!"com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE".equals(intent.getAction())){
					if (result) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.jf),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.je),
								Toast.LENGTH_SHORT).show();
						try {
							progressDialog.dismiss();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						finish();
					}
				} else if (!result && intent != null && "com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE".equals(intent.getAction())) {
					try {
						progressDialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					finish();
				}
			}
		};
	}

	
	@Override
	protected void onDestroy() {
		// Pending messages and the filter task are cleared so nothing touches views or the bitmap
		// after destruction. The source bitmap is recycled under lock so a running background task
		// cannot be using it at the same time.
		super.onDestroy();
		
		handler.removeMessages(msgStartAnimation);
		handler.removeMessages(msgShowResult);
		handler.removeMessages(msgInitFilter);
		if (null != filterTask && !filterTask.isCancelled()) {
			filterTask.cancel(true);
		}
		if (frameAnimation != null && frameAnimation.isRunning()) {
			frameAnimation.stop();
			animView.setVisibility(View.GONE);
		}
		
		synchronized (lock) {
			if (null != srcBitmap && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			srcBitmap = null;
		}
		// Matches the registration in onCreate, which happens only for secure launches.
		if (secure) {
			unregisterReceiver(finishReceiver);
		}
	}


	/**
	 * Turns 0 to 100 slider progress into parameters of the wrapped filter. Only
	 * GPUImageWhiteBalanceAndToneCurveFilter gets an adjuster; for any other filter, the adjuster
	 * is null and both adjust calls do nothing.
	 */
	public static class FilterAdjusterHolder {
		private final FilterAdjuster<? extends GPUImageFilter> adjuster;

		private abstract class FilterAdjuster<T extends GPUImageFilter> {

			private T filter;

			@SuppressWarnings("unchecked")
			public FilterAdjuster<T> wrapFilter(final GPUImageFilter filter) {
				this.filter = (T) filter;
				return this;
			}

			public T getFilter() {
				return filter;
			}
			/** Map a progress of 0 to 100 onto the given value range. */
			protected float mapRange(int progress, float range_min, float range_max){
				// Linear mapping: 0 gives range_min and 100 gives range_max. For example, progress
				// 50 on 4700 to 5700 gives 50 * 1000 / 100 + 4700 = 5200.
				return progress * (range_max-range_min)/100 + range_min;
			}
			
			/**
			 * Set the main strength parameter of this filter with the slider progress.<p/>
			 * The progress range is from 0 to 100.<br/>
			 */
			public abstract void applyStrength(int strength);
			/**
			 * @see #applyStrength(int)
			 *      applyStrength() for more information
			 */
			public abstract void applySecondary(int strength);
		}

		private class WhiteBalanceAdjuster extends FilterAdjuster<GPUImageWhiteBalanceAndToneCurveFilter> {
			@Override
			public void applyStrength(int strength) {
				// The temperature slider covers 4700 to 5700, so its middle position of 50 sets
				// 5200.
				getFilter().setTemperature(mapRange(strength, 4700.0f, 5700.0f));
			}
			@Override
			public void applySecondary(int strength) {
				// The curve slider covers 0 to 0.3, so its middle position of 50 sets 0.15.
				getFilter().setCurve(mapRange(strength, 0.0f, 0.3f));
			}
		}

		public FilterAdjusterHolder(GPUImageFilter filter) {
			if (filter instanceof GPUImageWhiteBalanceAndToneCurveFilter) {
				adjuster = new WhiteBalanceAdjuster().wrapFilter(filter);
			} else {
				adjuster = null;
			}
		}

		public void adjustTemperature(int progress) {
			if (adjuster != null) {
				adjuster.applyStrength(progress);
			}
		}
		
		public void adjustCurve(int progress) {
			if (adjuster != null) {
				adjuster.applySecondary(progress);
			}
		}
		
	}
	

	/**
	 * Splits the progress ratio into five bands with upper bounds 0.2, 0.4, 0.6 and 0.8. For
	 * example, 30 of 100 is 0.3, which is level 2. A max of 0 makes the ratio infinite or NaN, and
	 * both fall through to level 5.
	 */
	private int levelOf(int progress, int max) {
		double percent = (double)progress / (double)max;
		return percent <= .2 ? 1 : percent <= .4 ? 2 : percent <= .6 ? 3 : percent <= .8 ? 4 : 5; 
	}
	
	@Override
	public void onColorChanged() {
		super.onColorChanged();
		// Slider colours are applied through post, so they run after any pending work already
		// queued on each slider's message queue.
		horizontalSlider.post(new Runnable() {
			@Override
			public void run() {
				horizontalSlider.setPrimaryColor(getEmphasisColor());
			}
		});
		verticalSlider.post(new Runnable() {
			@Override
			public void run() {
				verticalSlider.setPrimaryColor(getEmphasisColor());
			}
		});
	}
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		// The emphasis colour is read once and shared by both posted updates; the panels, tabs,
		// tool buttons and colour list are restyled directly below.
		final int color = getEmphasisColor();
		horizontalSlider.post(new Runnable() {
			@Override
			public void run() {
				horizontalSlider.setPrimaryColor(color);
			}
		});
		verticalSlider.post(new Runnable() {
			@Override
			public void run() {
				verticalSlider.setPrimaryColor(color);
			}
		});

		bottomPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
		retouchPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
		colorList.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
		int textColor = getThemeColor(R.color.image_edit_sencond_text_color);
		retouchTab.setTextColor(textColor, 0);
		hairTab.setTextColor(textColor, 0);
		retouchTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_beauty, -1);
		hairTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_hair, -1);
		penButton.setThemeImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_doodle_pen)
				, getThemeDrawable(R.drawable.image_edit_tool_doodle_pen_selected));
		penButton.setThemeBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg)
				, getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
		eraserButton.setThemeImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_doodle_earser)
				, getThemeDrawable(R.drawable.image_edit_tool_doodle_earser_selected));
		eraserButton.setThemeBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg)
				, getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
		colorAdapter.setThemeColors(getPrimaryColor(), getEmphasisColor());
	}
	
}
