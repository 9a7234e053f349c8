/*
 * A two-page view for choosing a password, shown as four dots, and entering it a second time to
 * confirm it. inputHandler is handed to a PasswordInputController together with the keyboard view,
 * and it handles ADD_NUMBER, DELETE_NUMBER and CONFIRM_PASSWORD messages. For each message it
 * reads the current input, updates the dot indicators on the active page, and on confirm either
 * moves to the second page or compares the two entries. A match hashes and saves the password and
 * notifies the CompleteListener, while a mismatch returns to the first page. All setup happens in
 * onFinishInflate, so the view only works once inflated from XML.
 */
package com.jb.zcamera.gallery.privatebox;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.util.AccountEmailProvider;
import com.jb.zcamera.background.util.DeviceCapability;
import com.jb.zcamera.background.util.EmailValidator;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.util.FileNameUtil;
import com.jb.zcamera.gallery.view.GalleryPaths;
import com.jb.zcamera.gallery.view.ImagePagerAdapter;
import com.jb.zcamera.gallery.view.PasswordEntryKeyboardView;
import com.jb.zcamera.gallery.view.PasswordHasher;
import com.jb.zcamera.gallery.view.PasswordInputController;
import com.jb.zcamera.gallery.view.SecretEmailStore;
import com.jb.zcamera.image.ImageUtils;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

public class SettingPasswordView extends RelativeLayout implements View.OnTouchListener{
	
	/**
	 * Message codes handled by inputHandler; CONFIRM_PASSWORD is also passed as the second
	 * argument to CompleteListener.onComplete.
	 */
	public static final int ADD_NUMBER = 1;
	public static final int CONFIRM_PASSWORD = 2;
	public static final int DELETE_NUMBER = 4;
	
	private List<View> pageViews;
	private ViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;

	private PasswordEntryKeyboardView keyboardView;
	private PasswordInputController keyboardController;
	
	private TextView firstTitle, secondTitle;
	private ImageView firstDots[], secondDots[];
	
	/**
	 * Which page is being filled: firstStep (0) or confirmStep (1). The same value is the page
	 * position in viewPager.
	 */
	private int step;
	private final int firstStep = 0;
	private final int confirmStep = 1;
	
	private String firstPassword, confirmPassword;
	
	private Handler inputHandler;
	private CompleteListener completeListener;
	
	public SettingPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SettingPasswordView(Context context) {
		super(context);
	}

	
	/**
	 * Set only after initViews has run, so a reset before inflation finishes does nothing instead
	 * of touching null views.
	 */
	private boolean ready = false;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		initViews();
		
		ready = true;
	}
	
	/**
	 * Sets the titles of both pages; unlike setCurrentView, it does not clear the stored input or
	 * the dots.
	 */
	protected void showFirstStep() {
		step = firstStep;
		viewPager.setCurrentItem(firstStep);
		
		firstTitle.setText(R.string.jo);
		secondTitle.setText(R.string.ee);
	}
	
	private void initViews() {
		int screenWidth = ImageUtils.screenWidth;
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.tz);
		// The larger layout is used only when the width is above 480 and the device is not
		// low-end. Both pages always share one layout, which is why the same ids are looked up in
		// each page.
		if((screenWidth > 480) && (!DeviceCapability.isLowEndDevice())){
			//大屏幕手机
			View first = inflater.inflate(R.layout.ho, null);
			View second = inflater.inflate(R.layout.ho, null);
			pageViews.add(first);
			pageViews.add(second);
		}
		else{
			//小屏幕手机
			View first = inflater.inflate(R.layout.hp, null);
			View second = inflater.inflate(R.layout.hp, null);
			pageViews.add(first);
			pageViews.add(second);
		}
		// The handler must exist before the controller below is created, since the controller is
		// given it.
		createHandler();
		
		pagerAdapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// onTouch consumes every touch, so the pager can't be swiped; pages change only through
		// setCurrentView.
		viewPager.setOnTouchListener(this);
		viewPager.setAnimationCacheEnabled(true);
		keyboardView = (PasswordEntryKeyboardView) findViewById(R.id.tx);
		keyboardController = new PasswordInputController(getContext(), keyboardView, inputHandler);
		
		firstTitle = (TextView) pageViews.get(0).findViewById(R.id.a77);
		secondTitle = (TextView) pageViews.get(1).findViewById(R.id.a77);
		
		firstDots = new ImageView[4];
		firstDots[0] = (ImageView) pageViews.get(0).findViewById(R.id.a79);
		firstDots[1] = (ImageView) pageViews.get(0).findViewById(R.id.a7_);
		firstDots[2] = (ImageView) pageViews.get(0).findViewById(R.id.a7a);
		firstDots[3] = (ImageView) pageViews.get(0).findViewById(R.id.a7b);
		secondDots = new ImageView[4];
		secondDots[0] = (ImageView) pageViews.get(1).findViewById(R.id.a79);
		secondDots[1] = (ImageView) pageViews.get(1).findViewById(R.id.a7_);
		secondDots[2] = (ImageView) pageViews.get(1).findViewById(R.id.a7a);
		secondDots[3] = (ImageView) pageViews.get(1).findViewById(R.id.a7b);
		
		// showFirstStep itself leaves the dots alone; only the first dot of each page is set to
		// focused here, and the other dots keep their layout images.
		showFirstStep();
		firstDots[0].setImageResource(R.drawable.private_box_input_foucs);
		secondDots[0].setImageResource(R.drawable.private_box_input_foucs);
	}

	/**
	 * Going to the first page clears both entries and both pages' dots (step -1). Going to the
	 * confirm page keeps firstPassword and resets only the second page's dots.
	 */
	private void setCurrentView(int id){
		if(id == firstStep){
			viewPager.setCurrentItem(firstStep);
			step = firstStep;
			updateIndicators(-1, -1);
			firstPassword = "";
			confirmPassword = "";
		}
		else{
			viewPager.setCurrentItem(confirmStep);
			step = confirmStep;
			updateIndicators(-1, 1);
			confirmPassword = "";
		}
	}
	
	/**
	 * update the indictors of number points;
	 * @param index
	 * @param step
	 */
	private void updateIndicators(int index, int step){
		// index is the position of the digit just typed, clamped to 3 so that longer input keeps
		// filling the last dot. An index of -1 resets the page to one focused dot and three empty
		// ones. step picks the page: 0 for the first, 1 for the second, -1 for both. For example,
		// after the second digit index is 1, so dot 1 is filled and dot 2 gets focus.
		if(index > 3)
			index = 3;
		if(step == 0){
			if(index == -1){
				firstDots[0].setImageResource(R.drawable.private_box_input_foucs);
				for(int i = 1; i < firstDots.length; ++i){
					firstDots[i].setImageResource(R.drawable.private_box_input_empty);
				}
			}
			else{
				firstDots[index].setImageResource(R.drawable.private_box_input_fill);
				if(index < 3){
					firstDots[index + 1].setImageResource(R.drawable.private_box_input_foucs);
				}
			}
		}
		else if(step == 1){
			if(index == -1){
				secondDots[0].setImageResource(R.drawable.private_box_input_foucs);
				for(int i = 1; i < secondDots.length; ++i){
					secondDots[i].setImageResource(R.drawable.private_box_input_empty);
				}
			}
			else{
				secondDots[index].setImageResource(R.drawable.private_box_input_fill);
				if(index < 3){
					secondDots[index + 1].setImageResource(R.drawable.private_box_input_foucs);
				}
			}
		}
		else if(step == -1){
			if(index == -1){
				firstDots[0].setImageResource(R.drawable.private_box_input_foucs);
				secondDots[0].setImageResource(R.drawable.private_box_input_foucs);
				for(int i = 1; i < secondDots.length; ++i){
					firstDots[i].setImageResource(R.drawable.private_box_input_empty);
					secondDots[i].setImageResource(R.drawable.private_box_input_empty);
				}
			}
			else{
				firstDots[index].setImageResource(R.drawable.private_box_input_fill);
				secondDots[index].setImageResource(R.drawable.private_box_input_fill);
				if(index < 3){
					firstDots[index + 1].setImageResource(R.drawable.private_box_input_foucs);
					secondDots[index + 1].setImageResource(R.drawable.private_box_input_foucs);
				}
			}
		}
	}
	
	private void updateIndicatorsOnDelete(int index, int step){
		// index is the input length after deletion, which is the slot just freed. Deleting from
		// three digits to two gives 2, so dot 3 is emptied and dot 2 gets focus. At length 4 or
		// more the clamp to 3 skips the emptying and only refocuses the last dot.
		if(index > 3)
			index = 3;
		if(step == 0){
			if(index < 3){
				firstDots[index + 1].setImageResource(R.drawable.private_box_input_empty);
			}
			firstDots[index].setImageResource(R.drawable.private_box_input_foucs);
		}
		else if(step == 1){
			if(index < 3){
				secondDots[index + 1].setImageResource(R.drawable.private_box_input_empty);
			}
			secondDots[index].setImageResource(R.drawable.private_box_input_foucs);
		}else if(step == -1){
			if(index < 3){
				firstDots[index + 1].setImageResource(R.drawable.private_box_input_empty);
				secondDots[index + 1].setImageResource(R.drawable.private_box_input_empty);
			}
			firstDots[index].setImageResource(R.drawable.private_box_input_foucs);
			secondDots[index].setImageResource(R.drawable.private_box_input_foucs);
		}
	}
	
	private void createHandler(){
		inputHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ADD_NUMBER:
						// Passing length - 1 means an empty input gives -1, which resets that
						// page's dots.
						if(step == firstStep){
							firstPassword = keyboardController.getInput();
							updateIndicators(firstPassword.length() - 1, 0);
						}
						else{
							confirmPassword = keyboardController.getInput();
							updateIndicators(confirmPassword.length() - 1, 1);
						}
						break;
					case DELETE_NUMBER:
						if(step == firstStep){
							firstPassword = keyboardController.getInput();
							updateIndicatorsOnDelete(firstPassword.length(), 0);
						}
						else{
							confirmPassword = keyboardController.getInput();
							updateIndicatorsOnDelete(confirmPassword.length(), 1);
						}
						break;
					case CONFIRM_PASSWORD:
						if(step == firstStep){
							// The keyboard is cleared for the second entry, while firstPassword
							// keeps the first one.
							keyboardController.clear();
							setCurrentView(confirmStep);
						}
						else{
							// setCurrentView(confirmStep) set confirmPassword to "" on entering
							// this page, so it is non-null here.
							if(confirmPassword.equals(firstPassword)){
								storePassword(confirmPassword, getContext());
								if(completeListener != null){
									// Always reports firstStep and CONFIRM_PASSWORD (0 and 2). The
									// view itself stays on the confirm page.
									completeListener.onComplete(firstStep, CONFIRM_PASSWORD);
								}
							}
							else{
								// On a mismatch both entries are discarded and the user starts
								// again from the first page.
								keyboardController.clear();
								setCurrentView(firstStep);
								Toast.makeText(getContext(), getResources().getString(R.string.jy), Toast.LENGTH_SHORT).show();
							}
						}
						break;
				}
			}
		};
	}
	
	/**
	 * The record holds only the hashed password. The account email is saved alongside only when
	 * storage is available and the address passes EmailValidator.
	 * PasswordRecoveryHelper.startRecovery reads that file first.
	 */
	public void storePassword(String password, Context context){
		PasswordRecord pwdRecord = new PasswordRecord(true, PasswordHasher.hash(password));
		EncryptManager2.getInstance().savePasswordRecord(pwdRecord);

		if (FileNameUtil.isStorageAvailable()) {
			String email = AccountEmailProvider.getEmail(CameraApp.getApplication());
			if (EmailValidator.isValid(email)) {
				SecretEmailStore.saveEmail(email, GalleryPaths.EMAIL_FILE);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	public void setCompleteListener(CompleteListener listener){
		completeListener = listener;
	}
	
	/**
	 * Clears the keyboard input and returns to the first page, with both entries and all dots
	 * reset.
	 */
	public void reset(){
		if (ready) {
			keyboardController.clear();
			setCurrentView(0);
		}
	}
}
