/*
 * Provides the bottom bar of an edit mode, with cancel and confirm buttons and either a name label
 * or a numeric seek bar in between. The child views are looked up in onFinishInflate, which also
 * sets the ready flag, and most methods do nothing before that. The exceptions are getProgress,
 * which returns 0 before inflation, and setConfirmImageResource, which is not guarded. Theme
 * drawables and colors come from the hosting CustomThemeActivity.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

public class BottomInsideBarView extends LinearLayout implements ThemeAware {
	/**
	 * Values for setType: TYPE_NAME shows the label, TYPE_PROGRESS shows the seek bar.
	 */
	public final static int TYPE_NAME = 1; 
	public final static int TYPE_PROGRESS = 2;
	
    private ImageView cancelButton;
    private ImageView confirmButton;
    private CustomNumSeekBar progressSeekBar;
    private TextView nameText;
    
    private int type = TYPE_NAME;
    /**
     * Starts true to match the button's initial state, so setConfirmEnable(true) does nothing
     * before a disable.
     */
    private boolean confirmEnabled = true;
    /**
     * Set once the child views are looked up; every guarded method checks it.
     */
    private boolean ready = false;
    
    private CustomThemeActivity themeActivity;
    
    public BottomInsideBarView(Context context) {
        this(context, null);
    }
    
    public BottomInsideBarView(Context context, AttributeSet attr) {
        super(context, attr);
        // The cast throws ClassCastException if the bar is inflated in any other context.
        themeActivity = (CustomThemeActivity) getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cancelButton = (ImageView) findViewById(R.id.gn);
        confirmButton =(ImageView)  findViewById(R.id.q3);
        progressSeekBar = (CustomNumSeekBar) findViewById(R.id.gx);
        nameText = (TextView) findViewById(R.id.zs);
        // Set before the theme calls below, which use the child views.
        ready = true;
        
        doThemeChanged(themeActivity.getPrimaryColor(), themeActivity.getEmphasisColor());
        if (themeActivity.isDefaultTheme()) {
            doColorUIChange(themeActivity.getPrimaryColor(), themeActivity.getEmphasisColor());
        }
    }
    
    /**
     * A value other than the two constants is stored but leaves visibility unchanged.
     */
    public void setType(int type) {
    	if (ready) {
    		this.type = type;
        	if (this.type == TYPE_NAME) {
        		progressSeekBar.setVisibility(View.GONE);
        		nameText.setVisibility(View.VISIBLE);
        	} else if (this.type == TYPE_PROGRESS) {
        		progressSeekBar.setVisibility(View.VISIBLE);
        		nameText.setVisibility(View.GONE);
        	}    		
    	}
    }
    
    public void setProgress(int value) {
    	if (ready) {
    		progressSeekBar.setProgress(value);    		
    	}
    }
    
    public int getProgress() {
    	if (ready) {
    		return progressSeekBar.getProgress();    		
    	}
    	return 0;
    }
    
    public void setNameText(String text) {
    	if (ready) {
    		nameText.setText(text);    		
    	}
    }
    
    public void setNameText(int resId) {
    	if (ready) {
    		nameText.setText(resId);    		
    	}
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
    	if (ready) {
    		cancelButton.setOnClickListener(listener);
            confirmButton.setOnClickListener(listener);    		
    	}
    }
    
    public void setOnProgressChangeListener(SeekBarListener listener) {
    	if (ready) {
    		progressSeekBar.setOnSeekBarChangeListener(listener);
    	}
    }
    
    public void setSeekBarColor(int color) {
    	if (ready) {
    		progressSeekBar.setColorStyle(color);    		
    	}
    }
    
    public void setSeekBarDefaultColor() {
    	if (ready) {
    		progressSeekBar.setDefaultColorStyle();
    	}
    }
    
    public void setConfirmEnable(boolean enable) {
    	if (ready) {
    		// Acts only on a change of state, swapping both the icon and the enabled flag.
    		if (confirmEnabled != enable) {
    			if (enable) {
    				confirmEnabled = true;
    				confirmButton.setImageResource(R.drawable.image_edit_apply);
    				confirmButton.setEnabled(true);
    			} else {
    				confirmEnabled = false;
    				confirmButton.setImageResource(R.drawable.image_edit_apply_unenable);
    				confirmButton.setEnabled(false);
    			}
    		}    		
    	}
    }
    
    /**
     * Not guarded by ready, so calling it before inflation throws NullPointerException.
     */
    public void setConfirmImageResource(int resId) {
    	confirmButton.setImageResource(resId);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        //用emphasis着色
        progressSeekBar.setDefaultColorStyle(emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // Background, label color, button icons and backgrounds, and seek bar drawables and text
        // color all come from the host activity's theme.
        setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_bottom_bg, R.drawable.primary_color));
        nameText.setTextColor(themeActivity.getThemeColor(R.color.image_edit_bottom_text_color, R.color.default_color));
        cancelButton.setImageDrawable(themeActivity.getThemeDrawable(R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        confirmButton.setImageDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_apply));
        confirmButton.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        
        progressSeekBar.setNumBgTumb(themeActivity.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
        
        progressSeekBar.setTouchTumb(themeActivity.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
        progressSeekBar.setProgressTumb(themeActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
        progressSeekBar.setProgressBgTumb(themeActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
        
        progressSeekBar.setTextColor(themeActivity.getThemeColor(R.color.image_edit_seekbar_text_color, R.color.default_color));
    }
}
