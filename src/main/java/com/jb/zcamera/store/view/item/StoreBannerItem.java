/*
 * A store banner row that shows one store entry as a title, a banner picture or GIF, an optional
 * badge and one action button. setData unpacks a row item and hands its first entry to bindData.
 * bindData picks the button label, background and text colour from the item type, pay type,
 * purchase, install and VIP state. For types 1 and 4, and for type 2 with download type 1, it also
 * swaps in a fresh DownloadListener2 on the DownloadManager singleton, whose callbacks drive
 * updateProgress and, once a download finishes, run bindData again. The item and type fields are
 * state shared between the binder, the click handlers and those listeners.
 */
package com.jb.zcamera.store.view.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gosms.gif.GifImageView;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.download.DownloadListener2;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.manager.FilterManager;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.store.extra.ExtraStoreItem;
import com.jb.zcamera.store.filter.FilterStoreItem;
import com.jb.zcamera.store.view.IStorePage;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.utils.PaymentUtil;
import com.seals.camera360.selfie.beauty.R;

public class StoreBannerItem extends RelativeLayout {

    /**
     * The constructor casts its context to this type, so the view must be created from a
     * CustomThemeActivity; the download listeners use it to check isFinishing, to reach the UI
     * thread and to build their key.
     */
    private CustomThemeActivity activity;
    /**
     * Read again at click and callback time, so handlers always see the item from the latest bind,
     * not the one that was current when they were created.
     */
    private StoreItem item;
    private int type;
    private TextView title;
    private KPNetworkImageView image;
    private RelativeLayout container;
    private Button downButton;
    private ProgressBar progressBar;
    private ImageView badge;
    private GifImageView gifImage;

    public StoreBannerItem(Context context, IStorePage.StorePageListener listener) {
        super(context);
        activity = (CustomThemeActivity)context;
        this.listener = listener;
        this.initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, which is what lets the findViewById calls below locate them.
        LayoutInflater.from(this.getContext()).inflate(R.layout.i_, this, true);
        // Children cannot take focus, so focus stays on the row itself rather than on its inner
        // button or images.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        this.setBackgroundResource(R.color.transpant);
        this.title = (TextView)this.findViewById(R.id.a9j);
        this.image = (KPNetworkImageView)this.findViewById(R.id.a9h);
        this.gifImage = (GifImageView)this.findViewById(R.id.a9i);
        this.badge = (ImageView)this.findViewById(R.id.a9n);
        this.container = (RelativeLayout)this.findViewById(R.id.a9k);
        this.downButton = (Button)this.findViewById(R.id.a9m);
        this.progressBar = (ProgressBar)this.findViewById(R.id.a9l);
        // Each picture view reports an item click and passes itself as the view argument;
        // loadImage makes at most one of the two visible.
        this.image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, image, false);
                }
            }
        });
        this.gifImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, gifImage, false);
                }
            }
        });
        // The download tap always passes the static image view, even when the GIF view is the one
        // on screen.
        this.downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClick(item, image);
                }
            }
        });
    }

    /**
     * Only a StoreRowItem is bound, using index 0 of its list, so that list must not be empty; any
     * other StoreItem2 leaves the view showing its previous data.
     */
    public void setData(StoreItem2 item) {
        if (item instanceof StoreRowItem) {
            bindData(((StoreRowItem)item).getItems().get(0), item.getType());
        }
    }

    private void bindData(StoreItem item, int type) {
        // item and type are stored before the null check, so binding null changes what clicks and
        // listeners report while every view keeps its old content.
        this.item = item;
        this.type = type;
        if(item == null) {
            return;
        }
        // filters, extras and downloadable stickers go through the download manager
        if(type == 1 || type == 4 || (type == 2 && item.getDownloadType() == 1)) {
            // For type 2 with pay type 1, a purchased item shows p8 on the complete selector when
            // installed and pb otherwise. An unpurchased item shows pd when installed; when not
            // installed it shows pb only for VIP users and pd for everyone else.
            if(type == 2) {
                if(item.hasPayType(1)) {
                    if(item.isPurchased()) {
                        if (item.isInstalled()) {
                            // A text colour of -1 is the ARGB int 0xFFFFFFFF, that is, opaque
                            // white.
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
                // For types 1 and 4, install state is tested first, so an installed item shows p8
                // whatever its pay or purchase state. Otherwise an unpurchased pay-type-1 item
                // gets pd with the lock drawable unless the user is VIP.
                if (item.isInstalled()) {
                    this.setDownText(R.string.p8, R.drawable.filter_store_download_begin, -1);
                } else if(item.hasPayType(1)){
                    if (item.isPurchased()) {
                        this.setDownText(R.string.pb, R.drawable.filter_store_download_finish, this.getContext().getResources().getColor(R.color.white));
                    } else {
                        if (PaymentUtil.isVip()) {
                            this.setDownText(R.string.pb, R.drawable.filter_store_download_finish, this.getContext().getResources().getColor(R.color.white));
                        } else {
                            this.setDownText(R.string.pd, R.drawable.filter_store_lock, this.getContext().getResources().getColor(R.color.white));
                        }
                    }
                } else {
                    this.setDownText(R.string.pb, R.drawable.filter_store_download_finish, this.getContext().getResources().getColor(R.color.white));
                }
            }
            // The package name is the id the download manager uses for both state and progress
            // lookups.
            String itemId = item.getPackageName();
            // The old listener is unregistered before a replacement is built, so a rebound view
            // never leaves an earlier listener of its own registered. The new one reads the
            // fields, so it follows this bind's item.
            if(downloadListener == null) {
                downloadListener = createDownloadListener();
            } else {
                DownloadManager.getInstance().removeListener(downloadListener);
                downloadListener = createDownloadListener();
            }
            DownloadManager.getInstance().addListener(downloadListener);
            // State 1 hides the bar and re-enables the button. Any other state shows the bar and
            // redraws the button from the stored progress; for example, 30 gives the text "30%".
            if(DownloadManager.getInstance().getState(itemId) == 1) {
                this.hideProgress();
            } else {
                this.showProgress();
                this.updateProgress(DownloadManager.getInstance().getProgress(itemId));
            }
        } else {
            // Every other case, including type 3 and type 2 without download type 1, has no
            // download tracking here, so the bar is hidden and the button stays enabled.
            this.hideProgress();
            // In this branch an unpurchased pay-type-1 item gets pd with the lock drawable without
            // any VIP check. Installed items show p7 when ThemeManager's selected package equals
            // this item's package, and p8 otherwise.
            if(item.hasPayType(1)) {
                if(item.isPurchased()) {
                    if (item.isInstalled()) {
                        if (ThemeManager.getInstance().getSelectedPackage().equals(item.getPackageName())) {
                            this.setDownText(R.string.p7, R.drawable.filter_store_download_begin, -1);
                        } else {
                            this.setDownText(R.string.p8, R.drawable.filter_store_download_begin, -1);
                        }
                    } else {
                        this.setDownText(R.string.pb, R.drawable.filter_store_download_finish, this.getContext().getResources().getColor(R.color.white));
                    }
                } else {
                    this.setDownText(R.string.pd, R.drawable.filter_store_lock, this.getContext().getResources().getColor(R.color.white));
                }
            } else {
                if (item.isInstalled()) {
                    if (ThemeManager.getInstance().getSelectedPackage().equals(item.getPackageName())) {
                        this.setDownText(R.string.p7, R.drawable.filter_store_download_begin, -1);
                    } else {
                        this.setDownText(R.string.p8, R.drawable.filter_store_download_begin, -1);
                    }
                } else {
                    this.setDownText(R.string.pb, R.drawable.filter_store_download_finish, this.getContext().getResources().getColor(R.color.white));
                }
            }
        }
        this.title.setText(item.getName());
        // loadImage casts the item by type, so the item must be of the class that matches the type
        // passed in.
        this.loadImage(item, type, gifImage, image);
        // The badge is shown only for badge type 1 and removed from layout for every other value.
        if(this.item.getBadgeType() == 1) {
            this.badge.setVisibility(View.VISIBLE);
        } else {
            this.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which picture view to show and loads into it. Type 1 casts to FilterStoreItem, 2 to
     * StickerItem, 3 to ThemeItem and 4 to ExtraStoreItem; any other type leaves both views
     * untouched.
     */
    private void loadImage(StoreItem data, int type, GifImageView imageGif, KPNetworkImageView image) {
        if(type == 1) {
            FilterStoreItem item = (FilterStoreItem)data;
            String url = item.getBannerUrls();
            String[] urls = null;
            // Banner URLs arrive as one "##"-joined string. When it is empty, the package name is
            // looked up in FilterUtils.urlMap and the result, even null, is written back to the
            // item, so later binds read it from the item.
            if(!TextUtils.isEmpty(url)) {
                urls = url.split("##");
            } else {
                url = FilterUtils.urlMap.get(item.getPackageName());
                item.setBannerUrls(url);
                if(url != null) {
                    urls = url.split("##");
                }
            }
            // Only a two-part value is used, and it is the second part that is shown. For example,
            // "a.jpg##b.gif" selects "b.gif", which ends with ".gif" and so goes to the GIF view.
            if(urls != null && urls.length == 2) {
                url = urls[1];
                // The chosen URL is set as the GIF view's tag whichever of the two views ends up
                // visible.
                imageGif.setTag(url);
                if(url.endsWith(".gif")) {
                    imageGif.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    FilterManager.getInstance().loadGif(url, imageGif);
                } else {
                    imageGif.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    image.setDefaultImageResId(R.drawable.filter_store_details_default);
                    image.setErrorImageResId(R.drawable.filter_store_details_default);
                    image.setImageUrl(url);
                }
            } else {
                // Without a usable pair only the placeholder resource is set, and no new URL is
                // handed to the image view.
                imageGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setDefaultImageResId(R.drawable.filter_store_details_default);
            }
        } else if(type == 2) {
            StickerItem item = (StickerItem)data;
            // Stickers show only their first preview image; a null or empty array falls back to
            // the placeholder.
            String[] urls = item.getPreviewImages();
            String url = null;
            if(urls != null && urls.length > 0) {
                url = urls[0];
                imageGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setDefaultImageResId(R.drawable.filter_store_details_default);
                image.setErrorImageResId(R.drawable.filter_store_details_default);
                image.setImageUrl(url);
            } else {
                imageGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setDefaultImageResId(R.drawable.filter_store_details_default);
            }
        } else if(type == 3) {
            ThemeItem item = (ThemeItem)data;
            String url = item.getImageUrl();
            if(!TextUtils.isEmpty(url)) {
                imageGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setDefaultImageResId(R.drawable.filter_store_details_default);
                image.setErrorImageResId(R.drawable.filter_store_details_default);
                image.setImageUrl(url);
            } else {
                imageGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setDefaultImageResId(R.drawable.filter_store_details_default);
            }
        } else if(type == 4) {
            // Type 4 splits the same way as type 1 but shows the first part, so "x##y" loads x. It
            // has no urlMap fallback.
            String url = ((ExtraStoreItem) data).getBannerUrls();
            String[] urls = null;
            if(!TextUtils.isEmpty(url)) {
                urls = url.split("##");
            }

            if (urls != null && urls.length > 0) {
                imageGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setDefaultImageResId(R.drawable.filter_store_details_default);
                image.setErrorImageResId(R.drawable.filter_store_details_default);
                image.setImageUrl(urls[0]);
            } else {
                imageGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setDefaultImageResId(R.drawable.filter_store_details_default);
            }
        }
    }

    /**
     * Returns the most recently bound item, which may be null.
     */
    public StoreItem getData() {
        return item;
    }
    
    public void setDownText(String text) {
        this.downButton.setText(text);
    }

    public void setDownText(int resId) {
        this.downButton.setText(resId);
    }

    /**
     * Text, colour and background are set together so one call fully replaces the previous button
     * state.
     */
    public void setDownText(int resId, int buttonBgResId, int textColor) {
        this.downButton.setText(resId);
        this.downButton.setTextColor(textColor);
        this.downButton.setBackgroundResource(buttonBgResId);
    }

    public void setDownText(String txt, int buttonBgResId, int textColor) {
        this.downButton.setText(txt);
        this.downButton.setTextColor(textColor);
        this.downButton.setBackgroundResource(buttonBgResId);
    }
    
    /**
     * The button is enabled exactly when the progress bar is gone; showProgress reverses both.
     */
    public void hideProgress() {
        this.downButton.setEnabled(true);
        this.progressBar.setVisibility(View.GONE);
    }
    
    public void showProgress() {
        // A disabled Button ignores taps, so a download cannot be started again from this button
        // while its progress is shown.
        this.downButton.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Holds the single listener this view has registered, so bindData can remove it before adding
     * the next one.
     */
    private DownloadListener2 downloadListener;
    private IStorePage.StorePageListener listener;
    
    /**
     * Each call builds a new listener tied to this view; it reads item and type when a callback
     * fires, not when it was created.
     */
    private DownloadListener2 createDownloadListener() {
        DownloadListener2 downloadListener = new DownloadListener2() {

            @Override
            public String getPackageName() {
                return item.getPackageName();
            }

            @Override
            public void onProgress(String downloadId, final int progress) {
                // Progress is ignored unless the id equals the current item's package name and the
                // activity is not finishing. The update goes through runOnUiThread because
                // updateProgress changes views.
                if(!TextUtils.isEmpty(downloadId) && item.getPackageName().equals(downloadId) && !activity.isFinishing()) {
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
                // No id check is made here. Any finish delivered to this listener posts a rebind
                // onto the view's queue, which recomputes the button and registers a replacement
                // listener.
                post(new Runnable() {
                    @Override
                    public void run() {
                        bindData(item, type);
                    }
                });
            }

            @Override
            public String getListenerKey() {
                // The key is the activity's class name, so every item shown in the same activity
                // reports the same key.
                return activity.getClass().getCanonicalName();
            }
        };
        return downloadListener;
    }

    /**
     * Maps a progress value to the bar and button. A negative value restores pb, 0 shows the bar
     * at "0%", 1 to 99 sets the bar and "n%" (57 gives bar 57 and "57%"), and 100 or more hides
     * the bar and shows p8.
     */
    public void updateProgress(int progress){
        Resources res = getResources();
        // A negative value changes only the backgrounds and label; it leaves the bar's visibility
        // and the button's enabled state as they were.
        if (progress < 0) {
            String text = res.getString(R.string.pb);
            this.progressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
            this.setDownText(text, R.drawable.store_download_button_selector, res.getColor(R.color.white));
        } else if (progress == 0) {
            this.showProgress();
            String text = progress + "%";
            this.progressBar.setProgress(progress);
            this.progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            this.setDownText(text, R.drawable.filter_store_download_finish, res.getColor(R.color.white));
        } else if (progress >= 0 && progress < 100) {
            String text = progress + "%";
            this.progressBar.setProgress(progress);
            this.progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            this.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            this.setDownText(text, R.drawable.filter_store_btn_selector, res.getColor(R.color.white));
        } else if (progress >= 100) {
            this.hideProgress();
            this.progressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
            this.setDownText(R.string.p8, R.drawable.filter_store_download_begin, -1);
        }
    }
}
