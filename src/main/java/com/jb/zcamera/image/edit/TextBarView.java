/*
 * Tapping the button moves the typed text from the field to the CanvasEditTextView and then
 * empties the field for the next entry. getTextIsNeedSave asks that same view whether any text is
 * on the picture. setCanvasEditEmojiView must come before the first tap.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.image.compose.CanvasEditTextView;

/**
 * The text tool's bar: a field and a button that writes its text on the picture.
 */
public class TextBarView extends LinearLayout implements View.OnClickListener {

    private CanvasEditTextView canvasView;
    private RelativeLayout contentView;
    private EditText input;

    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentView(RelativeLayout contentView) {
        this.contentView = contentView;
    }

    public void setCanvasEditEmojiView(CanvasEditTextView canvasView) {
        this.canvasView = canvasView;
    }

    /** Adds the field and the button. */
    public void init() {
        // The null check lets init run again without adding a second field and button.
        if (input == null) {
            input = new EditText(getContext());
            // Width 0 with weight 1 lets the field take all the width the button leaves.
            addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            Button add = new Button(getContext());
            add.setText("+");
            add.setOnClickListener(this);
            addView(add, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Whatever the field holds is passed on, an empty string included.
        canvasView.addText(input.getText().toString());
        input.setText("");
    }

    public EditText getInput() {
        return input;
    }

    /** Whether the picture has text to keep. */
    public boolean getTextIsNeedSave() {
        // False while no canvas view is set.
        return canvasView != null && canvasView.hasText();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
    }
}
