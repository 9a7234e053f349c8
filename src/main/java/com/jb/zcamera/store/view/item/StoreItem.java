/*
 * A grid cell for one store item with a fixed-size picture, a clickable cover over it, a title and
 * a text action label paired with a progress bar. setDataType picks the label text, background and
 * colour from the type, pay type, purchase, install and VIP state. For types 1 and 4, and type 2
 * with download type 1, it swaps in a new DownloadListener2 on the DownloadManager singleton.
 * Those listeners call updateProgress on the UI thread and rerun setDataType when a download
 * finishes, reading the item and type fields at that moment. Taps on the cover and the label go to
 * the StorePageListener passed in.
 */
package com.jb.zcamera.store.view.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.filterstore.download.DownloadListener2;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.store.util.StoreLayoutUtil;
import com.jb.zcamera.store.view.IStorePage;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.utils.PaymentUtil;
import com.seals.camera360.selfie.beauty.R;

public class StoreItem extends LinearLayout {

    private CustomThemeActivity activity;
    private com.jb.zcamera.extra.bean.StoreItem item;
    private int type;
    private TextView title;
    private KPNetworkImageView image;
    private ImageView imageCover;
    private TextView downText;
    private ProgressBar progressBar;

    public StoreItem(Context context, int imageWidth, int imageHeight, IStorePage.StorePageListener listener) {
        super(context);
        // The cast means the cell must be created from a CustomThemeActivity; listeners use it for
        // isFinishing, UI-thread updates and their key.
        activity = (CustomThemeActivity)context;
        this.listener = listener;
        this.initViews(imageWidth, imageHeight);
    }

    private void initViews(int imageWidth, int imageHeight) {
        LayoutInflater.from(this.getContext()).inflate(R.layout.ie, this, true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        this.setBackgroundResource(R.color.transpant);
        this.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding of StoreLayoutUtil.itemSpacing sets the gap below each cell.
        this.setPadding(0, 0, 0, StoreLayoutUtil.itemSpacing);
        this.image = (KPNetworkImageView)this.findViewById(R.id.a9u);
        // The cast requires the picture and cover to sit in a RelativeLayout in the inflated
        // layout. Both get the same size, so the cover lies exactly over the picture.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.image.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        this.image.setLayoutParams(params);
        this.imageCover = (ImageView)this.findViewById(R.id.a9v);
        params = (RelativeLayout.LayoutParams) this.imageCover.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        this.imageCover.setLayoutParams(params);
        this.title = (TextView)this.findViewById(R.id.a9w);
        this.downText = (TextView)this.findViewById(R.id.a9z);
        this.progressBar = (ProgressBar)this.findViewById(R.id.a9y);
        // Item taps are caught by the cover rather than the picture, and the picture view is what
        // is passed to the listener.
        this.imageCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, image, false);
                }
            }
        });
        this.downText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClick(item, image);
                }
            }
        });
    }

    /**
     * Binds one item under a type. item and type are stored before the null check, so a null item
     * clears what clicks and listeners report but leaves the views unchanged.
     */
    public void setDataType(com.jb.zcamera.extra.bean.StoreItem item, int type) {
        this.item = item;
        this.type = type;
        if(item == null) {
            return;
        }
        // filters, extras and downloadable stickers go through the download manager
        if(type == 1 || type == 4 || (type == 2 && item.getDownloadType() == 1)) {
            // Type 2 with pay type 1: a purchased item shows p8 when installed and pb otherwise.
            // An unpurchased item shows pd when installed, and otherwise pb only for VIP users.
            if(type == 2) {
                if(item.hasPayType(1)) {
                    if(item.isPurchased()) {
                        if (item.isInstalled()) {
                            // A text colour of -1 is 0xFFFFFFFF, which is opaque white.
                            this.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1);
                        } else {
                            this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                        }
                    } else {
                        if (item.isInstalled()) {
                            this.setDownText(R.string.pd, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                        } else {
                            if (PaymentUtil.isVip()) {
                                this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                            } else {
                                this.setDownText(R.string.pd, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                            }
                        }
                    }
                } else {
                    if (item.isInstalled()) {
                        this.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1);
                    } else {
                        this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                    }
                }
            } else {
                // For types 1 and 4, an installed item always shows p8. Otherwise an unpurchased
                // pay-type-1 item shows pd unless the user is VIP, and every other case shows pb.
                if (item.isInstalled()) {
                    this.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1);
                } else if(item.hasPayType(1)){
                    if (item.isPurchased()) {
                        this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                    } else {
                        if (PaymentUtil.isVip()) {
                            this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                        } else {
                            this.setDownText(R.string.pd, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                        }
                    }
                } else {
                    this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                }
            }
            // The package name keys the manager's state and progress. The previous listener is
            // removed first so this cell keeps only one registered.
            String itemId = item.getPackageName();
            if(downloadListener == null) {
                downloadListener = createDownloadListener();
            } else {
                DownloadManager.getInstance().removeListener(downloadListener);
                downloadListener = createDownloadListener();
            }
            DownloadManager.getInstance().addListener(downloadListener);
            // State 1 leaves the bar hidden and the label enabled; any other state shows the bar
            // and renders the stored progress.
            if(DownloadManager.getInstance().getState(itemId) == 1) {
                this.hideProgress();
            } else {
                this.showProgress();
                this.updateProgress(DownloadManager.getInstance().getProgress(itemId));
            }
        } else {
            // Items outside the download path are not tracked, so the bar is hidden. Pay-type-1
            // items that are unpurchased show pd here with no VIP check.
            this.hideProgress();
            if(item.hasPayType(1)) {
                if(item.isPurchased()) {
                    if (item.isInstalled()) {
                        // Installed items show p7 when their package is ThemeManager's selected
                        // package, and p8 otherwise.
                        if (ThemeManager.getInstance().getSelectedPackage().equals(item.getPackageName())) {
                            this.setDownText(R.string.p7, R.drawable.store_download_complete_button_selector, -1);
                        } else {
                            this.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1);
                        }
                    } else {
                        this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                    }
                } else {
                    this.setDownText(R.string.pd, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                }
            } else {
                if (item.isInstalled()) {
                    if (ThemeManager.getInstance().getSelectedPackage().equals(item.getPackageName())) {
                        this.setDownText(R.string.p7, R.drawable.store_download_complete_button_selector, -1);
                    } else {
                        this.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1);
                    }
                } else {
                    this.setDownText(R.string.pb, R.drawable.store_download_button_selector, this.getContext().getResources().getColor(R.color.accent_color));
                }
            }
        }
        // The placeholder is set before the URL so something is drawn while the image loads or if
        // it fails.
        this.image.setDefaultImageResId(R.color.store_default_color);
        this.image.setImageUrl(item.getImageUrl());
        this.title.setText(item.getName());
    }

    public com.jb.zcamera.extra.bean.StoreItem getData() {
        return item;
    }
    
    public void setDownText(String text) {
        this.downText.setText(text);
    }

    public void setDownText(int resId) {
        this.downText.setText(resId);
    }

    public void setDownText(int resId, int buttonBgResId, int textColor) {
        this.downText.setText(resId);
        this.downText.setTextColor(textColor);
        this.downText.setBackgroundResource(buttonBgResId);
    }

    public void setDownText(String txt, int buttonBgResId, int textColor) {
        this.downText.setText(txt);
        this.downText.setTextColor(textColor);
        this.downText.setBackgroundResource(buttonBgResId);
    }

    /**
     * Applies the same size to picture and cover so the cover keeps matching the picture; the
     * values play the same role as the constructor's.
     */
    public void resetViewHeight(int imageWidth, int imageHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.image.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        this.image.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) this.imageCover.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        this.imageCover.setLayoutParams(params);
    }
    
    public void hideProgress() {
        this.downText.setEnabled(true);
        this.progressBar.setVisibility(View.GONE);
    }
    
    public void showProgress() {
        // Disabling the label stops it passing taps on to onDownloadClick while progress is shown.
        this.downText.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * The one listener this cell has registered, so setDataType can unregister it before adding
     * the next.
     */
    private DownloadListener2 downloadListener;
    private IStorePage.StorePageListener listener;
    
    private DownloadListener2 createDownloadListener() {
        DownloadListener2 downloadListener = new DownloadListener2() {

            @Override
            public String getPackageName() {
                return item.getPackageName();
            }

            @Override
            public void onProgress(String downloadId, final int progress) {
                // Unlike the banner row, this also checks item for null before comparing package
                // names. Work is posted with runOnUiThread because updateProgress touches views.
                if(!TextUtils.isEmpty(downloadId) && item != null && item.getPackageName().equals(downloadId) && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onFinish(String downloadId) {
                // Any finish delivered here posts a full rebind, which recomputes the label and
                // replaces the listener.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setDataType(item, type);
                    }
                });
            }

            @Override
            public String getListenerKey() {
                // Every cell in the same activity shares this key, the activity's class name.
                return activity.getClass().getCanonicalName();
            }
        };
        return downloadListener;
    }

    /**
     * A negative value restores pb without hiding the bar, 0 shows the bar with "0%", and 1 to 99
     * sets the bar and "n%" (42 gives "42%"). A value of 100 or more hides the bar and shows p8.
     */
    public void updateProgress(int progress){
        Resources res = getResources();
        if (progress < 0) {
            String text = res.getString(R.string.pb);
            this.setDownText(text, R.drawable.store_download_button_selector, res.getColor(R.color.accent_color));
        } else if (progress == 0) {
            this.showProgress();
            this.progressBar.setProgress(progress);
            String text = progress + "%";
            this.setDownText(text, R.drawable.store_download_button, res.getColor(R.color.primary_color));
        } else if (progress >= 0 && progress < 100) {
            String text = progress + "%";
            this.progressBar.setProgress(progress);
            this.setDownText(text, R.drawable.store_download_button, res.getColor(R.color.primary_color));
        } else if (progress >= 100) {
            this.hideProgress();
            this.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1);
        }
    }
}
