/*
 * Runs the VIP purchase screen: three buyable items (VIP, filters, ad removal), a restore button
 * and item, a terms link, an activation-code dialog and two ways to share a code. A tap passes the
 * agree checkbox, then the Google account lookup, then either goes straight on with one account or
 * opens a picker dialog. After that, in-app billing checks and server checks run side by side.
 * Server replies arrive on messageHandler and billing replies through InappPurchaser callbacks,
 * and both update shared counters and flags (recoverFailCount, activateFailCount, activating,
 * flowFinished) that decide when a purchase starts or a dialog closes. applyVipState redraws the
 * items whenever ownership may have changed.
 */
package com.jb.zcamera.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DialogTitle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.jb.zcamera.background.util.AccountEmailProvider;
import com.jb.zcamera.background.util.NetworkUtils;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.common.ShareHelper;
import com.jb.zcamera.facebooksdk.FacebookShareHelper;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.shareimage.ShareImageComposer;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.utils.DeviceUtils;
import com.jb.zcamera.utils.KeyboardUtils;
import com.jb.zcamera.vip.subscription.SVipActivity;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Extends the themed base activity; the onColorChanged and onThemeChanged overrides at the end
 * recolour the title bar and its buttons.
 */
public class VipMainActivity extends CustomThemeActivity {
    /**
     * Intent extra key for the flag that says whether the screen was opened from the main entry.
     * When the flag is false, the back button and key presses go to MainActivity instead of just
     * finishing.
     */
    public static final String IS_MAIN_ENTER = "";
    /**
     * Buy types passed to startPurchase and stored in buyType, which PurchaseRequestFactory
     * receives when a purchase starts. purchaseWithAccounts also treats 2 as restore and 3 as a
     * payment-status check, so new flags must not reuse those values.
     */
    public static final int TYPE_BUY_VIP_FLAG = 1;
    public static final int TYPE_BUY_ADS_FLAG = 4;
    public static final int TYPE_BUY_FILTER_FLAG = 5;
    /**
     * Buy type set by the restore item, which purchases straight away for the first account
     * without showing the picker.
     */
    public static final int TYPE_BUY_TEST_FLAG = 999;

    private ImageView backButton;
    private TextView titleText;
    private ImageView recoverButton;
    private RelativeLayout restoreItem;
    private RelativeLayout comboNormalItem;
    private RelativeLayout filterItem;
    private RelativeLayout adsItem;
    private View buyButton;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private TextView normalPriceText;
    private TextView filterPriceText;
    private TextView adsPriceText;
    private ImageView bannerImage;
    private ImageView saleBadge;
    private ImageView vipBadge;
    private ImageView filterBadge;
    private ImageView adsBadge;
    private ImageView badgeImage;

    private boolean mainEnter;
    /**
     * Static, so it keeps the last launch's enter_name extra across instances. A value of -1 means
     * no extra was given, and selectComboSku then does nothing.
     */
    public static int mBuyEnterType = -1;
    /**
     * Set in onDestroy. The progress-dialog helpers check it so that a late billing or server
     * callback does not show a dialog on a destroyed activity.
     */
    private boolean activityDestroyed = false;

    /**
     * Item the current purchase is for: one of the TYPE_BUY flags, or -1 before any tap.
     * onPurchaseSucceeded reads it to decide whether a real purchase is still needed.
     */
    private int buyType = -1;

    private ProgressDialog activatingDialog;
    private Dialog restoreDialog;
    private ProgressDialog verifyingDialog;

    /**
     * Set when the restore dialog is closed with back; finishRestore then skips redrawing the
     * items.
     */
    private boolean fbDialogCanceled = false;
    /**
     * Code last submitted in the activation dialog; both share paths append it to the share text.
     */
    private String activationCode = "";

    private boolean loadingShown = false;
    private CallbackManager callbackManager;
    private Activity hostActivity;
    private String[] accountNames = null;
    private Bitmap shareBitmap;

    private FacebookShareHelper facebookHelper;

    private AlertDialog activationCodeDialog;
    private View activationCodeContainer;

    ProgressDialog shareProgressDialog;
    private Button activateButton;
    private Button cancelButton;
    private EditText activationCodeInput;
    private TextView activationErrorText;
    private TextView termsText;
    private ProgressBar activationProgressBar;
    private View titleBar;
    /**
     * Created lazily by whichever billing method runs first, then shared by all of them. Product
     * ids and the purchase item set by one call stay in place for the next call. Released in
     * onDestroy.
     */
    private InappPurchaser purchaser = null;
    /**
     * Guards purchaseForAccount so that only one purchase flow runs at a time. The purchase
     * callback clears it whether the purchase succeeded or failed.
     */
    private boolean activating = false;
    private Dialog accountDialog;
    private AlertDialog facebookShareDialog;
    /**
     * Account picked in the account dialog. It is also the account used when both parallel checks
     * fail, or when a bought item is still missing after a successful check.
     */
    private String selectedAccount = "";

    /**
     * Each counter tallies the replies from the two parallel queries of one flow: one server query
     * and one billing query. A value of 2 means both have answered without success. At that point
     * restore closes its dialog, or purchase falls back to purchaseForAccount.
     */
    private int recoverFailCount = 0;
    private int activateFailCount = 0;
    /**
     * Set once a purchase check has succeeded, so a server 1004 reply that arrives later is
     * dropped instead of counted a second time.
     */
    private boolean flowFinished = false;

    /**
     * Gets first chance at key presses in the main-entry case, and sends the composed share image.
     */
    private ShareHelper backKeyHelper;

    // Results of the server queries: 1001 activation code, 1002 restore, 1004 purchase check, 1005 vip type
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The first three branches make their control clickable again before handling the
            // reply, so the user can retry whatever the outcome. arg1 equal to 1 is the success
            // value for every code handled here.
            if (msg.what == 1001) {
                activateButton.setClickable(true);
                if (msg.arg1 == 1) {
                    onActivationVerified();
                } else {
                    onActivationFailed();
                }
            } else if (msg.what == 1002) {
                recoverButton.setClickable(true);
                onRestoreResult(msg);
            } else if (msg.what == 1004) {
                adsItem.setClickable(true);
                // Drops 1004 replies once the billing side has already succeeded, so
                // onPurchaseSucceeded does not start a second purchase.
                if (!flowFinished) {
                    onQueryResult(msg);
                }
            } else if (msg.what == 1005) {
                onActivateResult(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jp);
        titleBar = findViewById(R.id.a_d);
        // Read before any listener can run: mainEnter decides how leaving the screen works, and
        // mBuyEnterType gates selectComboSku.
        mainEnter = getIntent().getBooleanExtra(IS_MAIN_ENTER, false);
        mBuyEnterType = getIntent().getIntExtra("enter_name", -1);
        backKeyHelper = new ShareHelper(this);
        ProStatistics.logEvent("vip_main");
        // The callback manager is kept so that onActivityResult can hand every result to the
        // social SDK before the screen's own handling runs.
        facebookHelper = new FacebookShareHelper(this);
        callbackManager = facebookHelper.getCallbackManager();
        hostActivity = this;
        termsText = (TextView) findViewById(R.id.a_g);
        agreeCheckBox = (CheckBox) findViewById(R.id.a_f);
        restoreItem = (RelativeLayout) findViewById(R.id.acy);
        comboNormalItem = (RelativeLayout) findViewById(R.id.ad4);
        filterItem = (RelativeLayout) findViewById(R.id.add);
        adsItem = (RelativeLayout) findViewById(R.id.ad_);
        buyButton = (RelativeLayout) findViewById(R.id.adh);
        normalPriceText = (TextView) findViewById(R.id.ad8);
        filterPriceText = (TextView) findViewById(R.id.adf);
        adsPriceText = (TextView) findViewById(R.id.adb);
        vipBadge = (ImageView) findViewById(R.id.ad9);
        filterBadge = (ImageView) findViewById(R.id.adg);
        adsBadge = (ImageView) findViewById(R.id.adc);
        badgeImage = (ImageView) findViewById(R.id.ade);
        saleBadge = (ImageView) findViewById(R.id.ad7);
        bannerImage = (ImageView) findViewById(R.id.acw);
        backButton = (ImageView) findViewById(R.id.adw);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from elsewhere: starts MainActivity and finishes. Opened from the main
                // entry: just finishes.
                if (!mainEnter) {
                    backToMainActivity();
                } else {
                    finish();
                }
            }
        });
        titleText = (TextView) findViewById(R.id.adx);
        recoverButton = (ImageView) findViewById(R.id.ady);
        restoreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreGoogleAccount();
            }
        });
        comboNormalItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(TYPE_BUY_VIP_FLAG);
            }
        });
        filterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(TYPE_BUY_FILTER_FLAG);
            }
        });
        adsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(TYPE_BUY_ADS_FLAG);
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the network first, then the agree checkbox. Only when both pass is the
                // button disabled and the restore flow started with flag 2. The 1002 reply, a
                // failed billing restore, the account picker or onResume makes the button
                // clickable again.
                if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                    ProStatistics.logEvent("vip_click_recover");
                    if (agreeCheckBox.isChecked()) {
                        recoverButton.setClickable(false);
                        recoverFailCount = 0;
                        purchaseWithAccounts(2);
                    } else {
                        Toast.makeText(hostActivity, getResources().getString(R.string.rr), Toast.LENGTH_LONG).show();
                    }
                } else {
                    String netErrorString = getResources().getString(R.string.sc);
                    Toast.makeText(hostActivity, netErrorString, Toast.LENGTH_LONG).show();
                }
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the subscription screen with the same arguments startVipAcitivity uses for
                // users who own nothing yet.
                SVipActivity.startSVipActivity(VipMainActivity.this, 1, false);
            }
        });
        setupTermsLink();
        // During a sale the banner is swapped. applyVipState also shows the sale badge and
        // loadSkuPrices uses the sale price.
        if (DeviceUtils.isSaleActive()) {
            bannerImage.setImageResource(R.drawable.vip_main_ad5);
        }
        // applyVipState shows stored ownership before any price is known, and checkInAppBilling
        // fills the prices later in its callback. onThemeChanged runs last because it styles
        // titleBar, backButton, titleText and recoverButton, which must already be found.
        applyVipState();
        checkInAppBilling();
        onThemeChanged();
    }

    private void selectComboSku(int type, String account) {
        if (mBuyEnterType != -1) {
            String condition = "";
            if (type == TYPE_BUY_VIP_FLAG) {
                condition = DeviceUtils.isSaleActive() ? "com.jb.zcamera.combo.sale" : "com.jb.zcamera.combo.normal";
            } else if (type == TYPE_BUY_ADS_FLAG) {
                condition =  "com.jb.zcamera.combo.ads";
            } else if (type == TYPE_BUY_FILTER_FLAG) {
                condition =  "com.jb.zcamera.combo.filter";
            }

            if (!TextUtils.isEmpty(condition)) {

            }
        }
    }

    /**
     * Only hides prices, adds badges and locks items; it never makes an item clickable again. When
     * VIP, all three items are locked and restore is hidden. Otherwise filter and ads are checked
     * separately. Example: a user with ads removed but no filter sees the ads item locked with its
     * badge, while the filter price stays visible and tappable.
     */
    private void applyVipState() {
        if (CameraFeatures.isVip()) {
            normalPriceText.setVisibility(View.GONE);
            vipBadge.setVisibility(View.VISIBLE);

            comboNormalItem.setClickable(false);
            comboNormalItem.setBackgroundResource(R.drawable.vip_buy_item_selected);

            filterItem.setClickable(false);
            filterItem.setBackgroundResource(R.drawable.vip_buy_item_selected);

            adsItem.setClickable(false);
            adsItem.setBackgroundResource(R.drawable.vip_buy_item_selected);

            recoverButton.setVisibility(View.GONE);
        } else {
            if (DeviceUtils.isSaleActive()) {
                saleBadge.setVisibility(View.VISIBLE);
            }
            if (CameraFeatures.isFilterPurchased() || CameraFeatures.isFilterUnlocked()) {
                filterPriceText.setVisibility(View.GONE);

                filterItem.setClickable(false);
                filterItem.setBackgroundResource(R.drawable.vip_buy_item_selected);

                filterBadge.setVisibility(View.VISIBLE);
            }
            if (CameraFeatures.isAdsRemoved()) {
                adsBadge.setVisibility(View.VISIBLE);
                adsPriceText.setVisibility(View.GONE);

                adsItem.setClickable(false);
                adsItem.setBackgroundResource(R.drawable.vip_buy_item_selected);
            }
            if (CameraFeatures.isVip() && (CameraFeatures.isFilterPurchased() || CameraFeatures.isFilterUnlocked())) {
                recoverButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the per-flow state first, so failures from an earlier attempt do not count toward the
     * two-failure threshold. buyType is stored even when the agree checkbox stops the flow.
     */
    private void startPurchase(int type) {
        buyType = type;
        activateFailCount = 0;
        flowFinished = false;
        activating = false;
        if (agreeCheckBox.isChecked()) {
            purchaseWithAccounts(type);
        } else {
            Toast.makeText(hostActivity, getResources().getString(R.string.rr), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes restore clickable again each time the screen returns, in case a flow disabled it
        // and no reply re-enabled it.
        recoverButton.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super so the dialog helpers stop showing dialogs. The purchaser is released
        // only if some billing method created it.
        activityDestroyed = true;
        if (purchaser != null) {
            purchaser.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the social SDK first. Request 1009 with OK goes to the purchaser.
        // Request 1003 with result code 1001 and a true vip_result extra redraws the items. Any
        // other OK result opens the share dialog, and any cancelled one, including a cancelled
        // 1009, reaches shareCodeLocally, which acts only if the activation input holds text.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            if (purchaser != null) {
                purchaser.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1003 && resultCode == 1001) {
            if (data.getBooleanExtra("vip_result", false)) {
                onVipUnlocked();
            }
        } else if (resultCode == RESULT_OK) {
            showFacebookShareDialog();
        } else if (resultCode == RESULT_CANCELED) {
            shareCodeLocally();
        }
    }

    private void onVipUnlocked() {
        // Common step after any unlock; it redraws the items from stored ownership.
        applyVipState();
    }


    /**
     * Stores the new dialog in activatingDialog, replacing any earlier reference, so
     * dismissActivatingDialog closes only the latest one.
     */
    private void showActivatingDialog() {
        if (!activityDestroyed) {
            activatingDialog = new ProgressDialog(this);
            activatingDialog.setMessage(getString(R.string.rp));
            activatingDialog.show();
        }
    }

    private void showVerifyingDialog() {
        if (!activityDestroyed) {
            verifyingDialog = new ProgressDialog(this);
            verifyingDialog.setMessage(getString(R.string.rv));
            verifyingDialog.show();
        }
    }

    private void dismissVerifyingDialog() {
        if (verifyingDialog != null) {
            verifyingDialog.dismiss();
        }
    }

    private void dismissActivatingDialog() {
        // Also resets activateFailCount, so a retried purchase check starts counting failures from
        // zero. After onDestroy nothing is dismissed or reset.
        if (!activityDestroyed) {
            activateFailCount = 0;
            if (activatingDialog != null) {
                activatingDialog.dismiss();
            }
        }
    }

    /**
     * Clears the restore state, starts the server check (1002) and the billing restore side by
     * side, then shows a non-cancelable dialog for finishRestore to close. Back can still close it
     * through setDialogKeyListener type 3, which sets fbDialogCanceled so the final redraw is
     * skipped.
     */
    private void startRestore(String account) {
        recoverFailCount = 0;
        loadingShown = false;
        fbDialogCanceled = false;
        queryRestoreStatus();
        queryRestorePurchase(account);
        restoreDialog = new Dialog(this, R.style.kz);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.jq, null);
        restoreDialog.setContentView(view);
        restoreDialog.setCancelable(false);
        restoreDialog.show();
        setDialogKeyListener(3, restoreDialog);
    }

    /**
     * Only the second string is clickable. Example: a first string of 10 chars and a second of 6
     * give a span over [10, 16). LinkMovementMethod is what lets the TextView pass taps to the
     * ClickableSpan.
     */
    private void setupTermsLink() {
        String preText = getString(R.string.s8);
        String subText = getString(R.string.s9);
        ClickableSpan subTextSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startWebBrDescInSelfBrowser();
            }
        };

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(preText).append(subText);
        spanBuilder.setSpan(subTextSpan, preText.length(), spanBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(spanBuilder);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the agreement screen with loading shown and focus not requested; this is the target of
     * the terms link.
     */
    public void startWebBrDescInSelfBrowser() {
        Intent webIntent = new Intent(this, VipAgreeActivity.class);
        webIntent.putExtra("show_loading", true);
        webIntent.putExtra("request_focus", false);
        startActivity(webIntent);
    }

    /**
     * The views found here (input, error text, progress bar, buttons) are fields because the
     * handler and the share methods use them later. The account is captured by the activate
     * listener and sent to the server with the code. An exception while building the dialog is
     * only logged, and only when debug logging is on.
     */
    private void showActivationCodeDialog(final String account) {
        try {
            activationCodeDialog = new AlertDialog.Builder(this,
                    R.style.vip_dialog).create();
            activationCodeDialog.setCancelable(true);
            activationCodeDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before its window gets the custom layout, so the layout replaces
            // the content AlertDialog installs when it is first shown.
            activationCodeDialog.show();
            Window window = activationCodeDialog.getWindow();
            window.setContentView(R.layout.jo);
            // Clearing these flags lets the EditText in the custom layout take focus and raise the
            // soft keyboard, which an AlertDialog without its own input field would otherwise
            // block.
            int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.clearFlags(flags);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            activationCodeContainer = window.findViewById(R.id.f7);
            DialogTitle title = (DialogTitle) window.findViewById(R.id.title);
            activationCodeInput = (EditText) window.findViewById(R.id.acr);
            activationErrorText = (TextView) window.findViewById(R.id.acs);
            agreementText = (TextView) window.findViewById(R.id.act);
            cancelButton = (Button) window.findViewById(R.id.gn);
            activateButton = (Button) window.findViewById(R.id.q3);
            activationProgressBar = (ProgressBar) window.findViewById(R.id.acu);
            title.setText(R.string.rt);
            cancelButton.setText(R.string.ru);
            activateButton.setText(R.string.s2);
            activationCodeInput.setText("");
            String preText = getString(R.string.rx) + " ";
            String subText = getString(R.string.ry);
            ClickableSpan subTextSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppInstallChecker.openActivationHelp(hostActivity);
                }
            };

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(preText).append(subText);
            spanBuilder.setSpan(subTextSpan, preText.length(), spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setText(spanBuilder);
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activationCodeDialog.dismiss();
                    KeyboardUtils.hideSoftInput(VipMainActivity.this, activationCodeInput);
                }
            });
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Input that is empty after trimming only shows the error text. A real code
                    // hides the error, shows the progress bar and disables the button until the
                    // 1001 reply makes it clickable again.
                    String code = activationCodeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        ProStatistics.logEvent("vip_click_activation");
                        activationErrorText.setVisibility(View.GONE);
                        activationProgressBar.setVisibility(View.VISIBLE);
                        activateButton.setClickable(false);
                        activationCode = code;
                        checkActivationCode(code, account);
                    } else {
                        activationErrorText.setVisibility(View.VISIBLE);
                    }
                }
            });
            activationCodeInput.setFocusable(true);
            activationCodeInput.setFocusableInTouchMode(true);
            activationCodeInput.requestFocus();
            KeyboardUtils.showSoftInput(this, activationCodeInput);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("vipmain", "vip main showActivationCodeDialog : ", e);
            }
        }
    }

    /**
     * When not opened from the main entry, any key, not only back, leaves for MainActivity and
     * returns false. Otherwise backKeyHelper gets the key first, and default handling runs only if
     * it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (!mainEnter) {
            backToMainActivity();
            return false;
        } else {
            return backKeyHelper.handleBackKey() || super.onKeyDown(keyCode, evt);
        }
    }

    /**
     * Back dismisses the dialog. Type 3 is used by the restore dialog and also sets
     * fbDialogCanceled so finishRestore skips its redraw; type 2 is used by the account picker and
     * only dismisses.
     */
    private void setDialogKeyListener(final int type, Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (type == 3) {
                        fbDialogCanceled = true;
                    }
                }


                // Returning false lets the dialog's default key handling still run after the
                // dismiss.
                return false;
            }
        });
    }

    /**
     * Finishes after starting MainActivity, so this screen is removed from the back stack.
     */
    private void backToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void checkActivationCode(String code, String account) {
        // Sends the typed code and the chosen account to the server; the reply comes back as 1001
        // on messageHandler.
        HttpUtil.recoverVipByGmail(hostActivity, code, account, messageHandler, 1001);
    }

    private void queryRestoreStatus() {
        // Sends every known account name, so accountNames must have been filled by
        // purchaseWithAccounts first.
        HttpUtil.checkUserVip(hostActivity, accountNames, messageHandler, 1002);
    }

    private void queryTrialStatus() {
        // Same server call as queryRestoreStatus, but the reply uses 1004 and is routed to
        // onQueryResult instead of onRestoreResult.
        HttpUtil.checkUserVip(hostActivity, accountNames, messageHandler, 1004);
    }

    private void queryPaymentStatus() {
        // The verifying dialog shown here is dismissed by onActivateResult when the 1005 reply
        // arrives.
        showVerifyingDialog();
        HttpUtil.checkVipType(hostActivity, accountNames, messageHandler, 1005);
    }

    /**
     * Billing half of the restore flow. A success finishes the restore at once. A failure makes
     * restore clickable and counts, and only the second report across this and onRestoreResult
     * closes the dialog. Example: server says no (count 1), billing fails (count 2), so
     * finishRestore runs.
     */
    private void queryRestorePurchase(String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.setPurchaseItem(PurchaseRequestFactory.create(-1, false, account));
        purchaser.restorePurchases(true, new InappPurchaser.PurchaseCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    finishRestore();
                } else {
                    recoverButton.setClickable(true);
                    recoverFailCount++;
                    if (recoverFailCount >= 2) {
                        finishRestore();
                    }
                }
            }
        });
    }

    /**
     * Billing half of verifyAndPurchase, paired with onQueryResult through activateFailCount.
     * Example: server reply not owned (count 1), billing finds nothing (count 2), so the
     * activating dialog closes and a real purchase starts for selectedAccount.
     */
    private void queryPurchase(String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.setPurchaseItem(PurchaseRequestFactory.create(-1, true, account));
        purchaser.restorePurchases(false, new InappPurchaser.PurchaseCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    onPurchaseSucceeded();
                } else {
                    activateFailCount++;
                    adsItem.setClickable(true);
                    if (activateFailCount >= 2) {
                        dismissActivatingDialog();
                        purchaseForAccount(selectedAccount);
                    }
                }
            }
        });
    }

    /**
     * Runs when either check finds an earlier purchase. After the redraw, a purchase still starts
     * if the user is not VIP and the tapped item is still missing, while a VIP tap buys whenever
     * the user is not VIP. Example: buyType 4 with ads already removed stops here; buyType 4 with
     * ads still shown goes to purchaseForAccount.
     */
    private void onPurchaseSucceeded() {
        dismissActivatingDialog();
        onVipUnlocked();
        if (!CameraFeatures.isVip()) {
            if (buyType == TYPE_BUY_ADS_FLAG) {
                if (!CameraFeatures.isAdsRemoved()) {
                    purchaseForAccount(selectedAccount);
                }
            } else if (buyType == TYPE_BUY_FILTER_FLAG) {
                if (!CameraFeatures.isFilterPurchased()) {
                    purchaseForAccount(selectedAccount);
                }
            } else if (buyType == TYPE_BUY_VIP_FLAG) {
                purchaseForAccount(selectedAccount);
            }
        }
        flowFinished = true;
    }

    private void onQueryResult(Message msg) {
        // The counter goes up before the success test, so a success also counts toward the pair. A
        // failure starts the fallback only once the billing side has counted too.
        activateFailCount++;
        if (msg.arg1 == 1) {
            onPurchaseSucceeded();
        } else if (activateFailCount >= 2) {
            dismissActivatingDialog();
            purchaseForAccount(selectedAccount);
        }
    }

    /**
     * Reply to the flag-3 check: VIP redraws the items, and any other answer opens the
     * activation-code dialog for selectedAccount.
     */
    private void onActivateResult(Message msg) {
        dismissVerifyingDialog();
        if (msg.arg1 == 1) {
            applyVipState();
        } else {
            showActivationCodeDialog(selectedAccount);
        }
    }

    private void onRestoreResult(Message msg) {
        // Server half of the restore flow: a success or the second report of the pair closes the
        // restore dialog.
        recoverFailCount++;
        if (msg.arg1 == 1) {
            finishRestore();
        } else if (recoverFailCount >= 2) {
            finishRestore();
        }
    }

    /**
     * Resetting the counter lets a later restore start from zero. The redraw is skipped when back
     * closed the dialog or loadingShown is set.
     */
    private void finishRestore() {
        recoverFailCount = 0;
        if (restoreDialog != null) {
            restoreDialog.dismiss();
        }
        if (!loadingShown && !fbDialogCanceled) {
            applyVipState();
        }
    }

    /**
     * After a verified code, the items are redrawn and the code is offered for sharing: through
     * the social dialog when that app is installed, or as a locally composed image otherwise.
     */
    private void onActivationVerified() {
        if (activationCodeDialog != null) {
            activationCodeDialog.dismiss();
        }
        onVipUnlocked();
        if (ShareImageTools.isFacebookInstalled(VipMainActivity.this)) {
            showFacebookShareDialog();
        } else {
            shareCodeLocally();
        }
    }

    /**
     * Runs only while the activation input exists and holds text, so unrelated activity results do
     * nothing unless a code was typed. The dialog is built once and reused, and its text includes
     * activationCode as it was when the dialog was built.
     */
    private void showFacebookShareDialog() {
        if (activationCodeInput != null) {
            String code = activationCodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                ProStatistics.logEvent("vip_free_fb");
                if (facebookShareDialog == null) {
                    AlertDialog.Builder share = new AlertDialog.Builder(this);
                    share.setTitle(R.string.fo);
                    View shareLayout = getLayoutInflater().inflate(R.layout.jm, null, false);
                    ImageView shareImage = (ImageView) shareLayout.findViewById(R.id.acl);
                    TextView shareText = (TextView) shareLayout.findViewById(R.id.acm);
                    String shareLine1 = getResources().getString(R.string.sj);
                    String shareLine2 = getResources().getString(R.string.sk);
                    shareImage.setImageResource(R.drawable.facebook_sdk_share_imgo);
                    shareText.setText(shareLine1 + "\n" + shareLine2 + activationCode);
                    share.setView(shareLayout);
                    share.setPositiveButton(R.string.lu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            ProStatistics.logEvent("vip_free_fb_cfm");
                            facebookShareDialog.dismiss();
                            shareCodeToFacebook();
                        }
                    });
                    share.setNegativeButton(R.string.lt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            ProStatistics.logEvent("vip_free_fb_can");
                            facebookShareDialog.dismiss();
                            shareCodeLocally();
                        }
                    });
                    facebookShareDialog = share.create();
                    facebookShareDialog.setCancelable(true);
                    facebookShareDialog.setCanceledOnTouchOutside(false);
                    facebookShareDialog.show();
                } else {
                    facebookShareDialog.show();
                }
            }
        }
    }

    /**
     * Shares a fixed link whose text is the second share line with the code, then ". ", then the
     * first line. Example: lines "Get VIP" and "Code: " with code AB12 give "Code: AB12. Get VIP".
     */
    private void shareCodeToFacebook() {
        String shareLine1 = getResources().getString(R.string.sj);
        String shareLine2 = getResources().getString(R.string.sk);
        shareLine2 = shareLine2 + activationCode;
        facebookHelper.shareLink("", "http://photo-app.example/#fb_activation_code", shareLine2 + ". " + shareLine1, null);
    }

    /**
     * Passes the file path, the first line and the second line with the code as params 0, 1 and 2,
     * the order in which doInBackground reads them.
     */
    private void shareCodeLocally() {
        if (activationCodeInput != null) {
            String code = activationCodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                ProStatistics.logEvent("vip_free_local");
                String shareLine1 = getResources().getString(R.string.sj);
                String shareLine2 = getResources().getString(R.string.sk);
                shareLine2 = shareLine2 + activationCode;
                String shareImgPath = BitmapFileSaver.getShareImagePath();
                new ShareImageTask().execute(shareImgPath, shareLine1, shareLine2);
            }
        }
    }

    /**
     * Used by the restore item. It takes the first account only, reads its address by reflection
     * from a field named name, sets buyType to the test flag and starts a purchase directly. There
     * is no agree checkbox, billing-support check or picker on this path. Lookup or reflection
     * errors are printed and nothing else happens.
     */
    private void restoreGoogleAccount() {
    	try {
			final Object[] googleAccount = AccountEmailProvider.getAccounts(this);
			if (googleAccount != null && googleAccount.length > 0) {
				accountNames = new String[googleAccount.length];
	            if (accountNames.length < 1) {
					Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();
	            } else {
					// the account objects expose their address through a "name" field
					String account = (String) googleAccount[0].getClass().getDeclaredField("name").get(googleAccount[0]);
					buyType = TYPE_BUY_TEST_FLAG ;
					purchaseForAccount(account);
	            }
			} else {
				Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

    }


    /**
     * Flags 1, 4 and 5 buy, 2 restores and 3 checks payment status. With one account the flow
     * continues at once; with several, all names go into accountNames and the picker decides.
     * accountNames is also what the server checks send. No accounts shows a toast, and reflection
     * errors are only printed.
     */
    private void purchaseWithAccounts(final int flag) {
        try {
            final Object[] googleAccount = AccountEmailProvider.getAccounts(this);
            if (googleAccount != null && googleAccount.length > 0) {
                accountNames = new String[googleAccount.length];
                if (accountNames.length == 1) {
                    String account = (String) googleAccount[0].getClass().getDeclaredField("name").get(googleAccount[0]);
                    accountNames[0] = account;
                    if (flag == TYPE_BUY_ADS_FLAG || flag == TYPE_BUY_FILTER_FLAG || flag == TYPE_BUY_VIP_FLAG) {
                        selectComboSku(flag, account);
                        verifyAndPurchase(account);
                    } else if (flag == 2) {
                        startRestore(account);
                    } else if (flag == 3) {
                        selectedAccount = account;
                        queryPaymentStatus();
                    }
                } else {
                    for (int i = 0; i < googleAccount.length; i++) {
                        String account = (String) googleAccount[i].getClass().getDeclaredField("name").get(googleAccount[i]);
                        accountNames[i] = account;
                    }
                    selectComboSku(flag, accountNames[0]);
                    showAccountPicker(flag);
                }
            } else {
                String accountNeededString = getResources().getString(R.string.sb);
                Toast.makeText(hostActivity, accountNeededString, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second call while a purchase is running is ignored. The saved VIP pref is cleared and the
     * sale state refreshed before the request is built, so the request carries the current
     * buyType, sale setting and account. The callback only shows a toast and, on success, redraws
     * the items.
     */
    private void purchaseForAccount(String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }

        if (!activating) {
            activating = true;
            ConfigPrefs.putBoolean("pref_save_vip_flag", false);
            SaleConfig.setSale(DeviceUtils.isSaleActive());
            purchaser.setPurchaseItem(PurchaseRequestFactory.create(buyType, SaleConfig.isSaleEnabled(), account));
            purchaser.purchase(new InappPurchaser.PurchaseCallback() {
                @Override
                public void onResult(boolean result) {
                    activating = false;
                    if (result) {
                        String success = getString(R.string.rs);
                        Toast.makeText(hostActivity, success, Toast.LENGTH_SHORT).show();
                        onVipUnlocked();
                    } else {
                        String purchaseFail = getString(R.string.rq);
                        Toast.makeText(hostActivity, purchaseFail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The dialog views exist only after showActivationCodeDialog has run, hence the null check.
     * The progress bar hides and the error text shows, and the button is made clickable again by
     * the handler.
     */
    private void onActivationFailed() {
        if (activationCodeContainer != null) {
            activationErrorText.setVisibility(View.VISIBLE);
            activationProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Restore is made clickable again because the picker can be cancelled without any reply
     * arriving. The spinner's selection sets selectedAccount, which confirm then passes on
     * according to the same flag values purchaseWithAccounts uses.
     */
    private void showAccountPicker(final int flag) {
        recoverButton.setClickable(true);
        accountDialog = new Dialog(this, R.style.kz);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.js, null);
        accountDialog.setContentView(view);
        accountDialog.setCancelable(false);
        accountDialog.show();
        LinearLayout linear = (LinearLayout) view.findViewById(R.id.adi);
        Spinner spinner = (Spinner) view.findViewById(R.id.adr);
        Button cancel = (Button) view.findViewById(R.id.ads);
        Button confirm = (Button) view.findViewById(R.id.adt);
        // Screen width less 20 dp. Example: 1080 px at density 3 gives 1080 - 60 = 1020 px for the
        // dialog content.
        int width = hostActivity.getResources().getDisplayMetrics().widthPixels - dpToPx(20);
        linear.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        AccountAdapter adapter = new AccountAdapter(hostActivity, accountNames);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAccount = accountNames[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountDialog.dismiss();
                if (flag == TYPE_BUY_ADS_FLAG || flag == TYPE_BUY_FILTER_FLAG || flag == TYPE_BUY_VIP_FLAG) {
                    verifyAndPurchase(selectedAccount);
                } else if (flag == 2) {
                    startRestore(selectedAccount);
                } else if (flag == 3) {
                    queryPaymentStatus();
                }
            }
        });
        setDialogKeyListener(2, accountDialog);
    }

    /**
     * Checks billing support first. If it is supported, the activating dialog shows and the server
     * check (1004) and the billing check start together, and their two replies share
     * activateFailCount. If not, only a toast appears.
     */
    private void verifyAndPurchase(final String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }

        purchaser.queryBillingSupport(new InappPurchaser.SupportCallback() {
            @Override
            public void onResult(boolean isSupport) {
                if (isSupport) {
                    showActivatingDialog();
                    queryTrialStatus();
                    queryPurchase(account);
                } else {
                    String notSupportMsg = getString(R.string.mk);
                    Toast.makeText(hostActivity, notSupportMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs once from onCreate. Prices are requested only when billing is supported; otherwise a
     * toast appears and the price labels keep their layout text.
     */
    private void checkInAppBilling() {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }

        purchaser.queryBillingSupport(new InappPurchaser.SupportCallback() {
            @Override
            public void onResult(boolean isSupport) {
                if (isSupport) {
                    loadSkuPrices();
                } else {
                    String notSupportMsg = getString(R.string.mk);
                    Toast.makeText(hostActivity, notSupportMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each price is trimmed, and an item that throws is skipped silently. The sale product sets
     * the normal price only while a sale is active. The three labels are written only when at
     * least one item came back.
     */
    private void loadSkuPrices() {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        final ArrayList<String> productIds = new ArrayList<String>();
        productIds.add("com.jb.zcamera.combo.normal");
        productIds.add("com.jb.zcamera.combo.sale");
        productIds.add("com.jb.zcamera.combo.ads");
        productIds.add("com.jb.zcamera.combo.filter");
        purchaser.setProductIds(productIds);
        purchaser.queryProducts(new InappPurchaser.SkuDetailsCallback() {
            @Override
            public void onSkuDetails(ArrayList<PurchaseItem> items) {
                if (null != items && !items.isEmpty()) {
                    for (PurchaseItem temp : items) {
                        if (temp != null) {
                            try {
                                if ("com.jb.zcamera.combo.normal".equals(temp.getProductId())) {
                                    normalPrice = temp.getPrice().trim();
                                } else if ("com.jb.zcamera.combo.filter".equals(temp.getProductId())) {
                                    filterPrice = temp.getPrice().trim();
                                } else if ("com.jb.zcamera.combo.ads".equals(temp.getProductId())) {
                                    adsPrice = temp.getPrice().trim();
                                } else if ("com.jb.zcamera.combo.sale".equals(temp.getProductId())) {
                                    if (DeviceUtils.isSaleActive()) {
                                        normalPrice = temp.getPrice().trim();
                                    }
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }
                    normalPriceText.setText(normalPrice);
                    adsPriceText.setText(adsPrice);
                    filterPriceText.setText(filterPrice);
                }
            }
        });
    }

    /**
     * Converts with the display density and rounds. Example: 20 dp at density 1.33 is 26.6, which
     * rounds to 27 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(pxValue);
    }

    /**
     * Spinner adapter over the account names. The count is the array length and each item's id is
     * its position.
     */
    private class AccountAdapter extends BaseAdapter {
        private String[] accountNames;
        private LayoutInflater inflater;

        public AccountAdapter(Context context, String[] accountNames) {
            this.accountNames = accountNames;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.accountNames.length;
        }

        @Override
        public Object getItem(int i) {
            return this.accountNames[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView through the ViewHolder tag, so the layout is inflated and the views
         * found only once per recycled row. Text and white background are reset on every call
         * because a recycled row may carry an earlier state.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.jt, null);
                holder = new ViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.adu);
                holder.label = (TextView) convertView.findViewById(R.id.adv);
                holder.label.setTextSize(18.f);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(accountNames[i]);
            holder.container.setBackgroundColor(hostActivity.getResources().getColor(R.color.white));

            return convertView;
        }

        private class ViewHolder {
            private TextView label;
            private LinearLayout container;
        }
    }


    /**
     * Composes the share image off the main thread and then hands it to the share helper. It takes
     * path, first line and second line as its three string parameters.
     */
    class ShareImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created once and reused on later runs. Its custom view is set
            // after show(), so it replaces the content the progress dialog builds when first
            // shown.
            if (shareProgressDialog == null) {
                final View loadingView = getLayoutInflater().inflate(R.layout.h3, null, false);
                shareProgressDialog = new ProgressDialog(hostActivity, 1);
                shareProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                shareProgressDialog.setCancelable(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                shareProgressDialog.show();
                shareProgressDialog.setContentView(loadingView, lp);
            } else {
                shareProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The image is composed and written only on the first run. Later runs reuse the
                // cached bitmap and the file written earlier. The path is returned even when
                // composing or writing failed.
                if (null == shareBitmap) {
                    shareBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.facebook_sdk_share_imgo);
                    String desc = hostActivity.getResources().getString(R.string.oj);
                    String title = hostActivity.getResources().getString(R.string.fi);
                    shareBitmap = ShareImageComposer.createShareImageWithDetails(hostActivity, shareBitmap, params[1], params[2], R.drawable.ic_camera_main, desc, title);

                    File saveFile = new File(params[0]);
                    FileOutputStream fos = new FileOutputStream(saveFile);
                    fos.close();
                    fos = new FileOutputStream(saveFile);
                    try {
                        shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } finally {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            Uri imageUri = Uri.fromFile(new File(filePath));
            backKeyHelper.share(recoverButton.getRootView(), imageUri, null);
            if (shareProgressDialog != null) {
                shareProgressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    @Override
    public void onColorChanged() {
        // Only the title bar follows the primary colour; other views are themed in onThemeChanged.
        super.onColorChanged();
        titleBar.setBackgroundColor(getPrimaryColor());
    }

    /**
     * setBackgroundDrawable is the deprecated setter, hence the suppression. Called from onCreate
     * after all four styled views are found, and again whenever the theme changes.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        titleBar.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
        recoverButton.setImageDrawable(getThemeDrawable(R.drawable.vip_recover));
        recoverButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
    }

    /**
     * Prices written by loadSkuPrices, empty until the product query returns.
     */
    String normalPrice = "";
    String adsPrice = "";
    String filterPrice = "";
    /**
     * Entry point for other screens. Users who own any item (ads removed, filter bought or
     * unlocked, or VIP) open this screen with the entry flag and enter_name extra; everyone else
     * goes to the subscription screen.
     */
    public static void startVipAcitivity(Context context, boolean isMain, int name) {
        if (CameraFeatures.isAdsRemoved() || CameraFeatures.isFilterPurchased() || CameraFeatures.isFilterUnlocked() || CameraFeatures.isVip()) {
            Intent intent = new Intent(context, VipMainActivity.class);
            intent.putExtra(IS_MAIN_ENTER, isMain);
            intent.putExtra("enter_name", name);
            context.startActivity(intent);
        } else {
            SVipActivity.startSVipActivity(context, 1, false);
        }
    }
}
