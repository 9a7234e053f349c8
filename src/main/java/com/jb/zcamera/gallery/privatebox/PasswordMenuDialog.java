/*
 * A popup menu for the private box, placed at a chosen screen position. The constructor inflates
 * the content, makes the window a dimmed, wrap-content popup with top-left gravity, wires the
 * buttons for the given mode and records the display size. showAt then uses that recorded size to
 * place the popup. Every button it looks up that stays visible reports to the one click listener
 * passed in, and setMenuMode can switch between the full and the reduced entry set after
 * construction.
 */
package com.jb.zcamera.gallery.privatebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.utils.AppInstallChecker;
import com.seals.camera360.selfie.beauty.R;

public class PasswordMenuDialog extends Dialog{
	private View.OnClickListener clickListener = null;
	private Activity activity;
	private View buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix;
	
	private int screenWidth;
	private int screenHeight;
	
	public PasswordMenuDialog(Activity context, View.OnClickListener listener, int mode) {
		super(context, R.style.ls);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.fo, null);
		
		this.activity = context;
		this.clickListener = listener;
		// Down events return false, so only the matching up event closes a showing dialog and is
		// consumed; all other keys are left to the default handling.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (isShowing()) {
						dismiss();
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (isShowing()) {
						dismiss();
						return true;
					}
				}
				return false;
			}
		});
		setContentView(contentView);
		configureWindow();
		initButtons(mode);
		
		// The size is read once, from the application's default display, so showAt works from the
		// dimensions at construction time, not at the time it is shown.
		WindowManager windowManager = (WindowManager) CameraApp.getApplication().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * With LEFT|TOP gravity, the lp.x and lp.y set later in showAt are offsets from the top-left
	 * corner. Touches outside the popup close it, and the background is dimmed to half.
	 */
	private void configureWindow() {
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.format = PixelFormat.TRANSPARENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
	}
	
	public void showAt(int x, int y){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		int orientation = activity.getResources().getConfiguration().orientation; //获取屏幕方向
		// In landscape the x offset is shifted by the difference between the two recorded
		// dimensions; for example, with 1080 and 1920 recorded, x = 100 becomes 940.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){			
			lp.x = Math.abs(screenWidth - screenHeight) + x;  //此时屏幕宽度，相当于竖屏时高度 
		}else{
			lp.x = x;
		}	
		lp.y = y;
		
		getWindow().setAttributes(lp);
		show();
	}
	
	/**
	 * clickListener must already be stored before this runs, and the constructor ensures it.
	 * buttonFour is handled apart from the mode.
	 */
	private void initButtons(int mode){
		buttonOne = findViewById(R.id.a4b);
		buttonTwo = findViewById(R.id.a4c);
		buttonThree = findViewById(R.id.a4a);
		buttonFive = findViewById(R.id.a4e);
		buttonSix = findViewById(R.id.a4f);
		// mode 2 shows every menu entry, any other mode only the third one
		if(mode == 2){
			buttonThree.setOnClickListener(clickListener);
			buttonOne.setOnClickListener(clickListener);
			buttonTwo.setOnClickListener(clickListener);
			buttonFive.setOnClickListener(clickListener);
			buttonSix.setOnClickListener(clickListener);
		}
		else {
			buttonOne.setVisibility(View.GONE);
			buttonTwo.setVisibility(View.GONE);
			buttonFive.setVisibility(View.GONE);
			buttonSix.setVisibility(View.GONE);
			buttonThree.setOnClickListener(clickListener);
		}
		
		buttonFour = findViewById(R.id.a4d);
		buttonFour.setOnClickListener(clickListener);
		// The fourth entry is hidden when one particular other app package is installed or when
		// the ad switch is off. Its listener stays attached either way.
		if(AppInstallChecker.isInstalled(getContext(), "com.jiubang.alock") || (!AdSwitch.isEnabled())){
			buttonFour.setVisibility(View.GONE);
		}
	}
	
	public View getButtonOne(){
		return buttonOne;
	}

	public View getButtonTwo(){
		return buttonTwo;
	}
	
	public View getButtonThree(){
		return buttonThree;
	}
	
	/**
	 * Unlike initButtons, this also restores visibility, and in the reduced mode it detaches the
	 * listener from the hidden entries. buttonFour is not touched here.
	 */
	public void setMenuMode(int mode){
		if(mode == 2){
			buttonThree.setVisibility(View.VISIBLE);
			buttonOne.setVisibility(View.VISIBLE);
			buttonTwo.setVisibility(View.VISIBLE);
			buttonFive.setVisibility(View.VISIBLE);
			buttonSix.setVisibility(View.VISIBLE);
			buttonThree.setOnClickListener(clickListener);
			buttonOne.setOnClickListener(clickListener);
			buttonTwo.setOnClickListener(clickListener);
			buttonFive.setOnClickListener(clickListener);
			buttonSix.setOnClickListener(clickListener);
		}
		else{
			buttonOne.setVisibility(View.GONE);
			buttonTwo.setVisibility(View.GONE);
			buttonFive.setVisibility(View.GONE);
			buttonSix.setVisibility(View.GONE);
			buttonThree.setVisibility(View.VISIBLE);
			buttonOne.setOnClickListener(null);
			buttonTwo.setOnClickListener(null);
			buttonFive.setOnClickListener(null);
			buttonSix.setOnClickListener(null);
			buttonThree.setOnClickListener(clickListener);
		}
	}
}
