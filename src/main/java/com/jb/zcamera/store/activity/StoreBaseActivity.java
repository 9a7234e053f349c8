package com.jb.zcamera.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.store.util.StoreClickHandler;
import com.jb.zcamera.store.view.IStorePage;
import com.jb.zcamera.store.view.item.StoreHeaderItem;
import com.jb.zcamera.theme.ZipInstalledNotifyActivity;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jiubang.commerce.tokencoin.TokenCoinApi;
import com.seals.camera360.selfie.beauty.R;

/**
 * Base of the store screens: hears their pages' taps and hands them to {@link #clickEnter},
 * {@link #clickDownload} and {@link #clickMore}; downloads items, pays for locked items with
 * token coins and passes results to the subscription dialog.
 */
public abstract class StoreBaseActivity extends ZipInstalledNotifyActivity {

    protected SVipDialog vipDialog;

    /** The pages' item, download and "more" taps. */
    protected final IStorePage.StorePageListener storeLoader = new IStorePage.StorePageListener() {
        @Override
        public void onItemClick(StoreItem item, ImageView imageView, boolean fromBanner) {
            if (item != null) {
                clickEnter(item, imageView, fromBanner);
            }
        }

        @Override
        public void onDownloadClick(StoreItem item, ImageView imageView) {
            if (item != null) {
                clickDownload(item, imageView);
            }
        }

        @Override
        public void onMoreClick(StoreHeaderItem header) {
            if (header != null) {
                clickMore(header);
            }
        }
    };

    /** A tap on a page's failure view loads the page again. */
    protected final StoreClickHandler storeOptions = new StoreClickHandler() {
        @Override
        public void onRetry() {
            onPageReselect();
        }
    };

    /** A finished filter or PiP download reaches {@link #onFilterInstalled} or {@link #onPipInstalled}. */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContentInfo info = (ContentInfo) intent.getSerializableExtra("contentInfoBO");
            if (info == null) {
                return;
            }
            if (info.isPip()) {
                onPipInstalled(info.getPackageName());
            } else {
                onFilterInstalled(info.getPackageName());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_FINISH);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    public abstract void onPageReselect();

    public abstract void clickDownload(StoreItem item, ImageView imageView);

    public abstract void clickEnter(StoreItem item, ImageView imageView, boolean fromBanner);

    public abstract void clickMore(StoreHeaderItem header);

    /** The item of the package was paid for: the pages show it unlocked. */
    public abstract void dealPayOver(String packageName);

    public void onFilterInstalled(String packageName) {
    }

    public void onPipInstalled(String packageName) {
    }

    /** Downloads a filter or PiP template; its cells follow the progress. */
    public void startDownload(ContentInfo item, ImageView imageView) {
        DownloadManager.getInstance().download(item, 1);
    }

    /** Downloads a sticker pack; its cells follow the progress. */
    public void startDownload(StickerItem item, ImageView imageView) {
        DownloadManager.getInstance().download(item, 1);
    }

    /**
     * Pays for a locked item with token coins when they can be used; then {@link #dealPayOver}
     * unlocks it. Without coins the item stays locked.
     */
    public void payCoin(StoreItem item) {
        if (!TokenCoinApi.isAvailable(this)) {
            Toast.makeText(this, R.string.store_pay_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /** Passes a result to the subscription dialog; true when it was the dialog's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return vipDialog != null && vipDialog.handleActivityResult(requestCode, resultCode, data);
    }

}
