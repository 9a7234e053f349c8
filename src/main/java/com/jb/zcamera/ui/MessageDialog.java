/*
 * Builds a title-less window from the dialog_message layout and keeps its title and message
 * TextViews, so the title and message setters write into that layout rather than into a window
 * title. The OK button only dismisses the dialog.
 */
package com.jb.zcamera.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * A dialog with a title, a message and an OK button that closes it.
 */
public class MessageDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView; calling this
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleView = (TextView) findViewById(R.id.message_dialog_title);
        messageView = (TextView) findViewById(R.id.message_dialog_message);
        findViewById(R.id.message_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both setTitle overrides route to the layout's own TextView, because the window's title bar
     * is turned off above.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
