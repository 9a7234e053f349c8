/*
 * Builds a scrolling list of label and value rows describing the gallery item passed in the
 * intent, and skips each row whose data is missing. The name, size and folder come from the item's
 * file path, while the time and resolution come from the bean. For a private item the folder row
 * is left out.
 */
package com.jb.zcamera.image.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jb.zcamera.image.BitmapBean;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;

/**
 * Details of one gallery item: its name, when it was taken, its size in bytes and pixels and
 * where it is kept. A private item's file is the box's encrypted copy, so its place is not shown.
 */
public class MoreInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapBean bean = getIntent().getParcelableExtra("extra_bean");
        // With no bean there is nothing to show, so the activity closes before any layout is set.
        if (bean == null) {
            finish();
            return;
        }
        boolean isPrivate = getIntent().getBooleanExtra("extra_private", false);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px of padding on each side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        File file = bean.mPath == null ? null : new File(bean.mPath);
        if (file != null) {
            addRow(list, R.string.info_name, file.getName());
        }
        if (bean.mDate > 0) {
            // mDate is formatted as milliseconds since the epoch, with the locale's date and time
            // formats joined by a space.
            addRow(list, R.string.info_time, DateFormat.getDateFormat(this).format(bean.mDate) + " "
                    + DateFormat.getTimeFormat(this).format(bean.mDate));
        }
        // File.length returns 0 for a missing file, so the size row is added only for an existing
        // regular file.
        if (file != null && file.isFile()) {
            addRow(list, R.string.info_size, Formatter.formatFileSize(this, file.length()));
        }
        if (bean.mWidth > 0 && bean.mHeight > 0) {
            addRow(list, R.string.info_resolution, bean.mWidth + " x " + bean.mHeight);
        }
        if (file != null && !isPrivate) {
            addRow(list, R.string.info_path, file.getParent());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /**
     * Adds a small 12 sp label above a 16 sp value, with a 12 dp gap below the value.
     */
    private void addRow(LinearLayout list, int labelId, String value) {
        TextView label = new TextView(this);
        label.setText(labelId);
        label.setTextSize(12);
        TextView text = new TextView(this);
        text.setText(value);
        text.setTextSize(16);
        text.setPadding(0, 0, 0, Math.round(12 * getResources().getDisplayMetrics().density));
        list.addView(label);
        list.addView(text);
    }
}
