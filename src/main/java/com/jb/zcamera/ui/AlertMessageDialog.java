/*
 * Builds the dialog's view once in the constructor and keeps its three views for the setters to
 * fill. The single button always closes the dialog after running the caller's listener.
 */
package com.jb.zcamera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * A message dialog with a title, a text and one button at the bottom that closes it.
 */
public class AlertMessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button bottomButton;

    public AlertMessageDialog(Activity activity) {
        super(activity);
        // The content view must be set before the findViewById calls, or they find nothing.
        setContentView(R.layout.alert_message_dialog);
        titleView = (TextView) findViewById(R.id.alert_message_title);
        messageView = (TextView) findViewById(R.id.alert_message_text);
        bottomButton = (Button) findViewById(R.id.alert_message_button);
    }

    @Override
    public void setTitle(int titleId) {
        // Only the resource-id form is overridden; setTitle with a CharSequence still goes to
        // Dialog's own title, not to this view.
        titleView.setText(titleId);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setBottomButton(String text, final View.OnClickListener listener) {
        bottomButton.setText(text);
        // The listener is wrapped so the dialog closes even when it is null, and it runs before
        // dismiss.
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
