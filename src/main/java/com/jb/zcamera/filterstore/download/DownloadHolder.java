package com.jb.zcamera.filterstore.download;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * The download button of a store cell and its progress bar: "download" (or a retry after a
 * failure) at -1, the percentage while downloading, "use" once downloaded (100).
 */
public class DownloadHolder {

    public View itemView;
    public TextView downloadButton;
    public RelativeLayout progressLayout;
    public ProgressBar progressBar;
    public RelativeLayout stateLayout;
    /** The package the cell shows. */
    public String packageName;

    private final Context context;
    private boolean storeMode;

    public DownloadHolder(Context context) {
        this.context = context;
    }

    /**
     * In the store the button shows "download"/"use"; elsewhere only the progress. A store cell
     * sets its views first; the holder then stands for the cell through its state row.
     */
    public void setStoreMode(boolean storeMode) {
        this.storeMode = storeMode;
        if (itemView == null) {
            itemView = stateLayout;
        }
    }

    public void setProgress(int progress) {
        if (progress < 0 || progress >= 100 || !storeMode) {
            if (progressLayout != null) {
                progressLayout.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
            }
            if (progressBar != null && progress > 0 && progress < 100) {
                progressBar.setProgress(progress);
            }
            if (downloadButton != null) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setEnabled(true);
                downloadButton.setText(progress >= 100 ? R.string.p8 : R.string.pb);
                downloadButton.setBackgroundResource(progress >= 100
                        ? R.drawable.filter_store_download_begin : R.drawable.filter_store_download_finish);
            }
        } else {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (downloadButton != null) {
                downloadButton.setEnabled(false);
                downloadButton.setText(context.getString(R.string.store_progress, progress));
            }
        }
    }
}
