/*
 * Wraps the version-3 in-app billing service for one activity. The constructor binds to the
 * service, and onServiceConnected runs a silent support check that caches mBillingSupported. Each
 * public request acts at once if the service is bound; if not, it parks its callback and starts a
 * WaitTimer that polls for the connection and posts to WaitConnectHandler, which replays the
 * request or reports a timeout. Service calls run in AsyncTask subclasses that deliver results to
 * callbacks in onPostExecute. A purchase first checks owned purchases, then launches the buy
 * intent with request code 1009, so the activity must forward onActivityResult for
 * PurchaseResultTask to verify and report the result.
 */
package com.jb.zcamera.vip;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理页面内购
 */
public class InappPurchaser {
    private Activity mActivity;
    private IInAppBillingService mBillingService;
    /**
     * Three states: null means not checked yet or the service disconnected; true or false is the
     * cached isBillingSupported answer.
     */
    private Boolean mBillingSupported;
    private ProgressDialog mProgress;
    /**
     * The product that purchase, restore and result checks work on. The tasks dereference it, so
     * it must be set before purchase or restorePurchases.
     */
    private PurchaseItem mPurchaseItem;
    /**
     * Callbacks parked while waiting for the service connection; WaitConnectHandler reads them
     * when the timer fires.
     */
    private PurchaseCallback mRestoreCallback;
    private PurchaseCallback mPurchaseCallback;
    private SupportCallback mSupportCallback;
    private SkuDetailsCallback mSkuCallback;
    private ArrayList<String> mProductIds;
    private WaitConnectHandler mHandler;
    private WaitTimer mTimer;
    /**
     * Shared with OwnedPurchasesTask.onPreExecute, which shows the progress dialog only when this
     * is true; each purchase or restore call sets it before starting the task.
     */
    private boolean mShowLoading;
    /**
     * Ensures the 1003 replay of restorePurchases runs at most once per instance, even if the
     * handler receives that code again.
     */
    private boolean mRestoreStarted = false;

    /**
     * Detaches the listener from the previous item so it no longer receives purchase notifications
     * once replaced.
     */
    public void setPurchaseItem(PurchaseItem item) {
        if (mPurchaseItem != null) {
            mPurchaseItem.setPurchaseListener(null);
        }
        mPurchaseItem = item;
    }

    public PurchaseItem getPurchaseItem() {
        return mPurchaseItem;
    }

    /**
     * Binds through the application context with BIND_AUTO_CREATE. mBillingService stays null
     * until onServiceConnected, which every wait-timer path depends on.
     */
    public InappPurchaser(Activity activity) {
        mActivity = activity;
        mHandler = new WaitConnectHandler();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        mActivity.getApplicationContext().bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Requests a buy intent for the current product and starts it with request code 1009, which
     * onActivityResult matches. Any failure (remote error, null bundle or intent) shows the
     * R.string.ba toast and reports false to mPurchaseCallback.
     */
    private void launchPurchaseFlow() {
        try {
            if (mActivity != null) {
                Bundle buyIntentBundle = mBillingService.getBuyIntent(3, mActivity.getPackageName(),
                        mPurchaseItem.getProductId(), "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1009,
                        new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(CameraApp.getApplication(),
                    CameraApp.getApplication().getString(R.string.ba), Toast.LENGTH_SHORT).show();
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(false);
            }
        }
    }

    /**
     * A non-OK result code reports failure at once. An OK result is verified in the background
     * before the callback runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009) {
            if (resultCode == Activity.RESULT_OK) {
                new PurchaseResultTask().execute(data);
            } else if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(false);
            }
        }
    }

    /**
     * Unbinds only while connected. Clearing mActivity afterwards makes every public request and
     * task here a no-op.
     */
    public void release() {
        if (mBillingService != null) {
            mActivity.getApplicationContext().unbindService(mServiceConnection);
        }
        dismissProgress();
        if (mActivity != null) {
            mActivity = null;
        }
    }

    /**
     * A cached answer is returned synchronously. With the service bound, a check task runs.
     * Otherwise the callback waits up to 10 s, polling each second, under message code 3.
     */
    public void queryBillingSupport(SupportCallback callback) {
        if (callback != null) {
            if (mBillingSupported != null) {
                callback.onResult(mBillingSupported);
            } else if (mBillingService != null) {
                checkBillingSupported(callback);
            } else {
                mSupportCallback = callback;
                showProgress("Connecting Service...");
                startWaitTimer(10000, 1000, 3);
            }
        }
    }

    /**
     * On disconnect, both the service and the cached support flag are cleared so the next query
     * checks again.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBillingService = null;
            mBillingSupported = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
            // The callback does nothing; this run only fills the mBillingSupported cache without
            // showing a dialog.
            SupportCheckTask task = new SupportCheckTask();
            task.setShowLoading(false);
            task.execute((SupportCallback) new SupportCallback() {
                public void onResult(boolean supported) {

                }
            });
        }
    };

    /**
     * Used both directly and from the code-3 replay. It answers false when the service is still
     * missing, so a timed-out wait still reaches the callback.
     */
    private void checkBillingSupported(SupportCallback callback) {
        if (callback != null) {
            if (mBillingService == null) {
                callback.onResult(false);
            } else if (mBillingSupported != null) {
                callback.onResult(mBillingSupported);
            } else {
                SupportCheckTask task = new SupportCheckTask();
                task.setShowLoading(true);
                task.execute((SupportCallback) callback);
            }
        }
    }

    /**
     * A known-unsupported service fails at once with the R.string.ha toast. When bound, owned
     * purchases are checked first, and an item already owned reports true without starting a
     * purchase. When unbound, it waits up to 10 s under code 2 and is replayed by the handler.
     */
    public void purchase(final PurchaseCallback callback) {
        if (mActivity != null) {
            if (mBillingSupported != null && mBillingSupported == false) {
                Toast.makeText(mActivity, mActivity.getString(R.string.ha), Toast.LENGTH_SHORT)
                        .show();
                if (callback != null) {
                    callback.onResult(false);
                }
            } else if (mBillingService != null) {
                mShowLoading = true;
                queryOwnedPurchases(new OwnedCheckCallback() {
                    @Override
                    public void onResult(boolean ownned) {
                        if (ownned) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            mPurchaseCallback = callback;
                            launchPurchaseFlow();
                        }
                    }
                });
            } else {
                mPurchaseCallback = callback;
                showProgress(mActivity.getString(R.string.hb));
                startWaitTimer(10000, 1000, 2);
            }
        }
    }

    /**
     * Overrides the default product id list used by querySkuDetails; null or empty falls back to
     * the defaults.
     */
    public void setProductIds(ArrayList<String> ids) {
        mProductIds = ids;
    }

    /**
     * When unbound, it waits without a dialog under code 1004; if the timer runs out, the 999
     * branch delivers null to the callback.
     */
    public void queryProducts(SkuDetailsCallback callback) {
        if (mActivity != null) {
            if (mBillingSupported != null && mBillingSupported == false) {
                Toast.makeText(mActivity, mActivity.getString(R.string.ha), Toast.LENGTH_SHORT)
                        .show();
                if (callback != null) {
                    callback.onSkuDetails(null);
                }
            } else if (mBillingService != null) {
                querySkuDetails(callback);
            } else {
                mSkuCallback = callback;
                startWaitTimer(10000, 1000, 1004);
            }
        }
    }

    private void querySkuDetails(SkuDetailsCallback callback) {
        if (mActivity != null) {
            if (mBillingService == null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.ha), Toast.LENGTH_SHORT)
                        .show();
            }
            ArrayList<String> ids = new ArrayList<String>();
            // The built-in list is used only when no ids were supplied. The sale id is added only
            // while SaleConfig.isSaleEnabled() is true.
            if (mProductIds != null && mProductIds.size() > 0) {
                ids.addAll(mProductIds);
            } else {
                ids.add("com.jb.zcamera.combo.normal");
                ids.add("com.jb.zcamera.combo.ads");
                ids.add("com.jb.zcamera.combo.filter");
                if (SaleConfig.isSaleEnabled()) {
                    ids.add("com.jb.zcamera.combo.sale");
                }
            }
            SkuQueryTask task = new SkuQueryTask();
            // AsyncTask takes one parameter type, so the id list and callback are packed into one
            // Object[] that SkuQueryTask unpacks as vs[0] and vs[1].
            task.execute(new Object[][]{{ids, callback}});
        }
    }

    /**
     * The callback is stored in both mRestoreCallback and mPurchaseCallback. When unbound it waits
     * up to 30 s under code 1003, and the handler replays the restore with showLoading false.
     */
    public void restorePurchases(final boolean showLoading, final PurchaseCallback callback) {
        if (mActivity != null) {
            mRestoreCallback = callback;
            if (mBillingService != null) {
                mShowLoading = showLoading;
                queryOwnedPurchases(new OwnedCheckCallback() {
                    @Override
                    public void onResult(boolean ownned) {
                        if (callback != null) {
                            callback.onResult(ownned);
                        }
                    }
                });
            } else {
                mPurchaseCallback = callback;
                showProgress(mActivity.getString(R.string.hb));
                startWaitTimer(30000, 1000, 1003);
            }
        }
    }

    /**
     * The toast is shown only when the service is missing and loading feedback was requested. The
     * task still runs either way.
     */
    private void queryOwnedPurchases(OwnedCheckCallback callback) {
        if (mActivity != null) {
            if (mBillingService == null && mShowLoading) {
                Toast.makeText(mActivity, mActivity.getString(R.string.ha), Toast.LENGTH_SHORT)
                        .show();
            }
            OwnedPurchasesTask task = new OwnedPurchasesTask();
            task.execute(callback);
        }
    }

    /**
     * Response code 0 from isBillingSupported means supported, and that value is cached. An
     * exception returns false without caching, so a later call checks again.
     */
    private class SupportCheckTask extends AsyncTask<SupportCallback, Integer, Boolean> {
        private SupportCallback callback;
        private boolean showLoading;

        public void setShowLoading(boolean isShow) {
            this.showLoading = isShow;
        }

        @Override
        protected void onPreExecute() {
            if (mActivity != null) {
                if (showLoading) {
                    showProgress(mActivity.getString(R.string.h_));
                }
                super.onPreExecute();
            }
        }

        @Override
        protected Boolean doInBackground(SupportCallback... params) {
            if (mActivity == null) {
                return false;
            }
            if (params != null) {
                callback = params[0];
            }
            try {
                int response = mBillingService.isBillingSupported(3, mActivity.getPackageName(),
                        "inapp");
                // Written from the background thread; queryBillingSupport and purchase read it on
                // the main thread.
                mBillingSupported = (response == 0);
                return mBillingSupported;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (showLoading) {
                dismissProgress();
            }
            if (callback != null) {
                callback.onResult(result);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Returns a list only when the response code is 0 and DETAILS_LIST is non-empty. Empty entries
     * are skipped. Any exception or other response gives null to the callback.
     */
    private class SkuQueryTask
            extends AsyncTask<Object[], Integer, ArrayList<PurchaseItem>> {
        private SkuDetailsCallback callback;

        @Override
        protected ArrayList<PurchaseItem> doInBackground(Object[]... params) {
            if (mActivity == null) {
                return null;
            }
            if (params != null && params.length > 0) {
                Object[] vs = params[0];
                try {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> skuList = (ArrayList<String>) vs[0];
                    callback = (SkuDetailsCallback) vs[1];
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    Bundle details = mBillingService.getSkuDetails(3, mActivity.getPackageName(),
                            "inapp", querySkus);
                    int response = details.getInt("RESPONSE_CODE");
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("QuerySkuTask", "response = " + response);
                    }
                    if (response == 0) {
                        try {
                            ArrayList<String> responseList = details
                                    .getStringArrayList("DETAILS_LIST");
                            ArrayList<PurchaseItem> result = new ArrayList<PurchaseItem>();
                            if (responseList != null && !responseList.isEmpty()) {
                                for (String responseItem : responseList) {
                                    if (TextUtils.isEmpty(responseItem)) {
                                        continue;
                                    }
                                    JSONObject object = new JSONObject(responseItem);
                                    PurchaseItem item = new PurchaseItem(
                                            object.getString("productId"));
                                    item.setPrice(object.getString("price"));
                                    result.add(item);
                                }
                                return result;
                            }
                        } catch (Throwable e) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("QuerySkuTask", "get sku", e);
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("QuerySkuTask", "get sku", e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<PurchaseItem> result) {
            if (callback != null) {
                callback.onSkuDetails(result);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Pages through getPurchases with the continuation token until
     * mPurchaseItem.checkOwnedPurchases reports ownership or no token remains. It then refreshes
     * mPurchaseItem's price from getSkuDetails. Errors leave the result false.
     */
    private class OwnedPurchasesTask extends AsyncTask<OwnedCheckCallback, Integer, Boolean> {
        private OwnedCheckCallback callback;

        @Override
        protected void onPreExecute() {
            if (mActivity != null) {
                if (mShowLoading) {
                    showProgress(mActivity.getString(R.string.hd));
                }
                super.onPreExecute();
            }
        }

        @Override
        protected Boolean doInBackground(OwnedCheckCallback... params) {
            boolean result = false;
            if (mActivity == null) {
                return result;
            }
            if (params != null) {
                callback = params[0];
            }
            try {
                String continueToken = null;
                do {
                    Bundle bundle = mBillingService.getPurchases(3, mActivity.getPackageName(),
                            "inapp", continueToken);
                    int response = bundle.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        try {
                            ArrayList<String> ownedSkus = bundle
                                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String> purchaseDataList = bundle
                                    .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatureList = bundle
                                    .getStringArrayList("INAPP_DATA_SIGNATURE");
                            // Read before the ownership check, so a null token on this page ends
                            // the do-while after this page.
                            continueToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
                            if (ownedSkus != null && !ownedSkus.isEmpty()) {
                                result = mPurchaseItem.checkOwnedPurchases(ownedSkus, purchaseDataList,
                                        signatureList);
                            }
                            if (result) {
                                break;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } while (continueToken != null);
                Bundle querySkus = new Bundle();
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(mPurchaseItem.getProductId());
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle details = mBillingService.getSkuDetails(3, mActivity.getPackageName(),
                        "inapp", querySkus);
                int response = details.getInt("RESPONSE_CODE");
                if (response == 0) {
                    try {
                        ArrayList<String> responseList = details
                                .getStringArrayList("DETAILS_LIST");
                        // Only the first details entry is used, since exactly one product id was
                        // queried.
                        if (responseList.size() > 0 && responseList.get(0) != null) {
                            String responseItem = responseList.get(0);
                            JSONObject object = new JSONObject(responseItem);
                            String price = object.getString("price");
                            mPurchaseItem.setPrice(price);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses unconditionally, even when mShowLoading kept the dialog hidden.
            dismissProgress();
            if (callback != null) {
                callback.onResult(result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * A missing RESPONSE_CODE extra defaults to 0. Success needs both a valid signature and a
     * productId equal to the current item's. Only then does the item's listener receive the
     * purchase data and the task return true.
     */
    private class PurchaseResultTask extends AsyncTask<Intent, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            if (mActivity != null) {
                showProgress(mActivity.getString(R.string.hc));
                super.onPreExecute();
            }
        }

        @Override
        protected Boolean doInBackground(Intent... params) {
            if (params != null) {
                Intent data = params[0];
                int response = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (response == 0) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String productId = jo.getString("productId");
                        String public_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv6IWHLGVH+w6LYSb7QlQm3awQKPk4k0ESV1t5u7TKRl18YFvWuKms0W8D0wSzStgMJoL2yv3MrypFiVApql6VKofLHGbTcYKzN0HwZlagzttfRjjaYIxGAjKi/KcHJ36Udr5g4GdjamJlscVfEC9yHdzjN3xpbpFl5b7j0NWjiDlsJuZgMM4TNUdTugFWugeNT2HMZ5iR8BYePzSrgn8rkN3x9Erio2p/rUe5zf7wWiEGximizQurkGPZc/emEAccK5U2CoyDDd6IyLOD9movaaiuIrVFZaFen31UvJdi5+3EKyMo6g2P18RW8smBfw31DBReRuZ5s2Hv199WueaCwIDAQAB";
                        // The key string is passed to BillingSecurity.decodePublicKey. A signature
                        // mismatch only logs, then the method falls through to false.
                        if (!BillingSecurity.verifySignature(BillingSecurity.decodePublicKey(public_key),
                                purchaseData, dataSignature)) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.error(InappPurchaser.class.getSimpleName(),
                                        "signature does not match data.");
                            }
                        } else if (productId != null && productId.equals(mPurchaseItem.getProductId())) {
                            PurchaseItem.PurchaseItemListener listener = mPurchaseItem.getPurchaseListener();
                            if (listener != null) {
                                listener.onPurchased(productId, purchaseData, dataSignature);
                            }
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (DebugLog.isEnabled()) {
                            DebugLog.error(InappPurchaser.class.getSimpleName(),
                                    "JSONException e = " + e.getLocalizedMessage());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (DebugLog.isEnabled()) {
                            DebugLog.error(InappPurchaser.class.getSimpleName(),
                                    "Throwable e = " + e.getLocalizedMessage());
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgress();
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(result);
                // Cleared after delivery so a later result or replay does not call the same
                // callback again.
                mPurchaseCallback = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * A single dialog is reused and only its message changes. Exceptions from show() are ignored.
     */
    private void showProgress(String hint) {
        if (mActivity != null) {
            if (mProgress == null) {
                mProgress = new ProgressDialog(mActivity);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mProgress.setCancelable(true);
            mProgress.setMessage(hint);
            try {
                mProgress.show();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns false and leaves the running timer alone while it is unfinished. A new request then
     * only replaces its callback field, while the running timer keeps its own message code.
     */
    private boolean startWaitTimer(long millisInFuture, long interval, int msgWhat) {
        if (mTimer != null) {
            if (!mTimer.isFinished()) {
                return false;
            }
            mTimer.cancel();
        }
        mTimer = new WaitTimer(millisInFuture, interval, msgWhat);
        mTimer.start();
        return true;
    }

    private void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            try {
                mProgress.dismiss();
            } catch (Throwable e) {
            }
        }
        // Cleared even if dismiss failed, so the next showProgress builds a new dialog.
        mProgress = null;
    }

    /**
     * Polls for the service connection. The first tick after the connection sends msgWhat once and
     * marks the timer finished. onFinish sends 999 with arg1 set to msgWhat only if no tick
     * succeeded. For example, a 10000/1000 timer that connects on the third tick delivers code 2
     * once and never sends the timeout.
     */
    private class WaitTimer extends CountDownTimer {
        private int msgWhat;
        private boolean finished = false;

        public WaitTimer(long millisInFuture, long countDownInterval, int what) {
            super(millisInFuture, countDownInterval);
            msgWhat = what;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void onFinish() {
            if (!finished) {
                Message msg = mHandler.obtainMessage(999);
                msg.arg1 = msgWhat;
                mHandler.sendMessage(msg);
            }
            finished = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!finished && mBillingService != null) {
                mHandler.sendEmptyMessage(msgWhat);
                finished = true;
            }
        }

    }

    /**
     * Replays parked requests by message code. 2 replays purchase and 3 replays the support check.
     * 999 is a timeout that reports failure only for codes 2 and 1004. 1003 replays the restore
     * once, and 1004 replays the product query, then falls into default, which only breaks.
     */
    private class WaitConnectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any "connecting" dialog is closed first, whether the request is replayed or fails.
            dismissProgress();
            switch (msg.what) {
                case 2:
                    if (mBillingService != null) {
                        purchase(mPurchaseCallback);
                    } else {
                        if (mPurchaseCallback != null) {
                            mPurchaseCallback.onResult(false);
                        }
                    }
                    break;
                case 3:
                    checkBillingSupported(mSupportCallback);
                    mSupportCallback = null;
                    break;
                case 999:
                    if (msg.arg1 == 2 && mPurchaseCallback != null) {
                        mPurchaseCallback.onResult(false);
                    }
                    if (msg.arg1 == 1004 && mSkuCallback != null) {
                        mSkuCallback.onSkuDetails(null);
                    }
                    break;
                case 1003:
                    if (mBillingService != null && !mRestoreStarted) {
                        restorePurchases(false, mRestoreCallback);
                        mRestoreStarted = true;
                    }
                    break;
                case 1004:
                    querySkuDetails(mSkuCallback);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Delivered on the main thread from onPostExecute, the handler, or synchronously when the
     * answer is cached.
     */
    public interface SupportCallback {
        void onResult(boolean supported);
    }

    public interface PurchaseCallback {
        void onResult(boolean ownned);
    }

    public interface OwnedCheckCallback {
        void onResult(boolean ownned);
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(ArrayList<PurchaseItem> details);
    }

}
