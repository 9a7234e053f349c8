/*
 * Shows the subscription purchase screen, hands billing to a controller and main view, and offers
 * a restore path that checks an existing account's status over the network. onCreate binds views
 * and either shows the purchased state at once or starts controller setup, whose callback later
 * initializes the main view. The restore path runs from loadItems through an optional account
 * picker into startItemFlow, whose reply arrives on the handler, matched by the requestCode field.
 * Exiting goes through handleExit, which may show a token-coin dialog before finishing. The
 * activity shares its entrance value with the controller, the main view, statistics events and the
 * exit dialog.
 */
package com.jb.zcamera.vip.subscription;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.background.util.AccountEmailProvider;
import com.jb.zcamera.background.util.NetworkUtils;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.DimenUtils;
import com.jb.zcamera.vip.AccountSpinnerAdapter;
import com.jb.zcamera.vip.VipAgreeActivity;
import com.jiubang.commerce.tokencoin.TokenCoinApi;
import com.seals.camera360.selfie.beauty.R;

public class SVipActivity extends CustomThemeActivity {
    /**
     * Message code for the network VIP check; it is passed to HttpUtil.checkUserVip and matched as
     * the case label in handler, so both must keep using this one constant.
     */
    private final int requestCode = 8001;

    private SVipController billingHelper;
    private SVipMainView mainView;
    private TextView titleView;
    private ImageView recoverButton;
    private View topPanel;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private ImageView backButton;

    /**
     * Where the screen was opened from, read from the "entrance" extra (0 if absent); it is sent
     * with every statistics event and decides whether returnToMain relaunches MainActivity.
     */
    private int entrance;

    /**
     * Opens this screen carrying the entrance value. Callers starting it from a non-Activity
     * context must pass newInTask as true, since Android requires FLAG_ACTIVITY_NEW_TASK in that
     * case.
     */
    public static final void startSVipActivity(Context context, int entrance, boolean newInTask) {
        Intent intent = new Intent(context, SVipActivity.class);
        if (newInTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("entrance", entrance);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iq);

        Intent intent = getIntent();
        entrance = intent.getIntExtra("entrance", 0);

        topPanel = findViewById(R.id.a_d);
        agreementText = (TextView) findViewById(R.id.a_g);
        agreeCheckBox = (CheckBox) findViewById(R.id.a_f);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mainView is assigned later in onCreate, but this listener only runs on user
                // taps, after onCreate has finished.
                mainView.setIsAgreeCheceked(isChecked);
            }
        });

        backButton = (ImageView) findViewById(R.id.adw);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });

        recoverButton = (ImageView) findViewById(R.id.ady);
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore path needs the network, so without it only a toast is shown and no
                // account lookup starts.
                if (!NetworkUtils.isNetworkAvailable(SVipActivity.this)) {
                    Toast.makeText(SVipActivity.this, getResources().getString(R.string.sc), Toast.LENGTH_LONG).show();
                } else {
                    loadItems();
                }
            }
        });
        // Anyone already pro or VIP has nothing to restore, so the restore button is hidden for
        // them.
        if (CameraFeatures.isProVersion() || CameraFeatures.isProUnlocked() || CameraFeatures.isProPurchased() || CameraFeatures.isProActivated() ||
                SubscriptionUtil.isVip()) {
            recoverButton.setVisibility(View.GONE);
        }
        titleView = (TextView) findViewById(R.id.adx);
        if (CameraFeatures.isProVersion() || CameraFeatures.isProUnlocked() || CameraFeatures.isProPurchased() || CameraFeatures.isProActivated()) {
            titleView.setText(R.string.q7);
        }

        // setup texts
        setupAgreementText();

        mainView = (SVipMainView) findViewById(R.id.a_h);
        // An existing SVIP subscriber sees the purchased state and no controller is created, so
        // billingHelper stays null on that path.
        if (SubscriptionUtil.isSVip()) {
            mainView.showPurchased();
        } else {
            billingHelper = new SVipController(this, billingListener, entrance);
            billingHelper.startSetup();
        }

        // Applies theme drawables and colors; it must run after every view above is bound, since
        // it dereferences them.
        onThemeChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key presses are not consumed on the way down; back is acted on only in onKeyUp so
        // handleExit runs once per press.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void handleExit() {
        // VIP users, or devices where the token-coin service is unavailable, leave at once.
        // Everyone else gets the exit dialog, where confirm, cancel and close all lead to
        // returnToMain.
        if (SubscriptionUtil.isVip() || !TokenCoinApi.isAvailable(this)) {
            finish();
        } else {
            new com.jb.zcamera.vip.subscription.helper.TokenCoinExitDialog(SVipActivity.this, new com.jb.zcamera.vip.subscription.helper.TokenCoinExitDialog.Callback() {

                @Override
                public void onConfirm() {
                    returnToMain();
                }

                @Override
                public void onCancel() {
                    returnToMain();
                }

                @Override
                public void onClose() {
                    returnToMain();
                }

            }, entrance).showDialog();

        }
    }

    private void returnToMain() {
        // Only entrance 7 reopens MainActivity; CLEAR_TOP with SINGLE_TOP brings an existing
        // instance forward rather than stacking a new one. Every entrance then finishes this
        // screen.
        if (entrance == 7) {
            Intent intent = new Intent(SVipActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what the main view holds; mainView is always bound in onCreate, so this runs on
        // both the purchased and the billing path.
        mainView.dispose();
    }

    /**
     * The requestCode parameter here is the activity-result code and shadows the field used for
     * the network check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the main view for handling
        if (!mainView.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("SVipActivity", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Called through billingListener once the controller reports availability. On success the main
     * view is given the controller and entrance and an entry event is logged; on failure the
     * controller is disposed and the main view is never initialized.
     */
    public void onSetupFinished(boolean setupSuccess) {
        if (setupSuccess) {
            mainView.init(billingHelper);
            mainView.setEntrance(entrance);
            ProStatistics.logEvent("svip_enter", String.valueOf(entrance));
        } else {
            // dispose billingHelper.
            billingHelper.dispose();
        }
    }

    /**
     * Every purchase logs the general event; subscriptions also log one per-plan event, tested in
     * the order monthly, regular yearly, on-sale yearly, season. A product matching none of these
     * logs only the general event.
     */
    public void onPurchaseSuccess(final String productId, final boolean isSubscribe) {
        ProStatistics.logEvent("svip_purchase", String.valueOf(entrance));
        if (isSubscribe) {
            if (SkuTypes.isMonthly(productId)) {
                ProStatistics.logEvent("svip_purchase_monthly", String.valueOf(entrance));
            } else if (SkuTypes.isRegularYearly(productId)) {
                ProStatistics.logEvent("svip_purchase_yearly", String.valueOf(entrance));
            } else if (SkuTypes.isOnSaleYearly(productId)) {
                ProStatistics.logEvent("svip_purchase_sl_yearly", String.valueOf(entrance));
            } else if (SkuTypes.isSeason(productId)) {
                ProStatistics.logEvent("svip_purchase_season", String.valueOf(entrance));
            }
        }
    }

    public void onPurchaseFailed(final String reason) {
    }

    /**
     * Created during construction, before onCreate, so it exists when onCreate hands it to the
     * controller; each callback forwards to the matching activity method.
     */
    private SVipController.LoadingCallback billingListener = new SVipController.LoadingCallback(this) {

        @Override
        public void onAvailabilityChanged(boolean available) {
            onSetupFinished(available);
        }

        @Override
        public void onPurchaseResult(final String productId,
                                     final boolean isSubscribe) {
            onPurchaseSuccess(productId, isSubscribe);
        }

        @Override
        public void onError(String msg) {
            onPurchaseFailed(msg);
        }
    };

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        // Only the top panel follows a color change; the other themed views are refreshed in
        // onThemeChanged.
        topPanel.setBackgroundColor(getPrimaryColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        // The second resource is passed to getThemeDrawable with the first; judging by the call,
        // it is used when the theme does not supply the first.
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));

        recoverButton.setImageDrawable(getThemeDrawable(R.drawable.vip_recover));
        recoverButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
    }

    private void setupAgreementText() {
        String text1 = getString(R.string.s8);
        String agreementStr = getString(R.string.s9);

        ClickableSpan url = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startWebBrDescInSelfBrowser();

            }
        };
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.svip_agree_text_color));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text1).append(agreementStr);
        // Both spans cover only the appended agreement part: if text1 has 10 characters and
        // agreementStr 5, they span offsets 10 to 15, leaving the leading text plain and not
        // clickable.
        builder.setSpan(url, text1.length(), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(blueSpan, text1.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(builder);

        // Initialize link part.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the agreement screen, passing the show_loading and request_focus flags it reads from
     * its intent.
     */
    public void startWebBrDescInSelfBrowser() {
        Intent intent = new Intent(this, VipAgreeActivity.class);
        intent.putExtra("show_loading", true);
        intent.putExtra("request_focus", false);
        startActivity(intent);
    }

    /**
     * Account names gathered by loadItems, in the order returned by AccountEmailProvider; the
     * picker's spinner positions index into this array.
     */
    private String[] itemNames = null;
    private Dialog itemPickerDialog;
    private Dialog progressDialog;

    /**
     * Each account object's "name" field is read by reflection. With exactly one account the check
     * starts at once; with several the user picks one first; with none a toast is shown. Any
     * exception, such as a missing field, is only printed, so no dialog appears.
     */
    private void loadItems() {
        try {
            Object[] itemResults = AccountEmailProvider.getAccounts(this);
            if (itemResults != null && itemResults.length > 0) {
                itemNames = new String[itemResults.length];
                if (itemNames.length == 1) {
                    String tmpItemName = (String) (itemResults[0].getClass().getDeclaredField("name")
                            .get(itemResults[0]));
                    itemNames[0] = tmpItemName;

                    requestItemPermission(itemNames[0]);
                } else {
                    for (int i = 0; i < itemResults.length; i++) {
                        String tmpItemName = (String) (itemResults[i].getClass().getDeclaredField("name")
                                .get(itemResults[i]));
                        itemNames[i] = tmpItemName;
                    }

                    showItemPicker();
                }
            } else {
                Toast.makeText(SVipActivity.this,
                        getResources().getString(R.string.sb),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showItemPicker() {
        // Makes sure the restore button still takes taps while the picker is up.
        recoverButton.setClickable(true);

        itemPickerDialog = new Dialog(this, R.style.kz);
        View itemPickerView = LayoutInflater.from(this)
                .inflate(R.layout.js, null);
        itemPickerDialog.setContentView(itemPickerView);
        // The picker cannot be cancelled by touching outside; it closes only by its buttons or by
        // back through setDismissOnBack.
        itemPickerDialog.setCancelable(false);

        itemPickerDialog.show();

        LinearLayout container = (LinearLayout) itemPickerView.findViewById(R.id.adi);
        Spinner itemSpinner = (Spinner) itemPickerView.findViewById(R.id.adr);
        Button cancelBtn = (Button) itemPickerView.findViewById(R.id.ads);
        Button okBtn = (Button) itemPickerView.findViewById(R.id.adt);

        // Width is the screen width minus 20dp: if dpToPx returns 60 for 20dp on a 1080-pixel-wide
        // screen, the container is 1020 pixels wide.
        int dialogWidth = getResources().getDisplayMetrics().widthPixels
                - DimenUtils.dpToPx(this, 20.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dialogWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);

        itemSpinner.setAdapter(new AccountSpinnerAdapter(this, itemNames));
        itemSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Records the spinner choice; the OK button sends whatever was last
                        // recorded here.
                        selectedItemName = itemNames[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemPickerDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemPickerDialog.dismiss();

                requestItemPermission(selectedItemName);
            }
        });

        setDismissOnBack(2, itemPickerDialog);
    }

    /**
     * The network request starts before the progress dialog is shown, and the handler's
     * dismissProgress closes this dialog when the reply arrives.
     */
    private void requestItemPermission(String itemName) {
        startItemFlow(itemName);
        progressDialog = new Dialog(this, R.style.kz);

        View progressView = LayoutInflater.from(this).inflate(R.layout.jq,
                null);
        progressDialog.setContentView(progressView);
        progressDialog.setCancelable(false);

        progressDialog.show();

        setDismissOnBack(3, progressDialog);
    }

    /**
     * Holds the picked account name; it starts empty and changes only when the spinner reports a
     * selection.
     */
    private String selectedItemName = "";

    private void startItemFlow(String itemName) {
        // The name is wrapped in a one-element array, and the reply is delivered to handler with
        // what set to requestCode.
        HttpUtil.checkUserVip(this, new String[]{itemName}, handler, requestCode);
    }

    /**
     * Runs on the thread that created the activity, so its message handling and toasts happen
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case requestCode:
                    dismissProgress();
                    // Only a reply with arg1 equal to 1 while the user now counts as pro or VIP is
                    // a successful restore, which shows a toast and closes the screen. Any other
                    // reply falls through to a direct subscription status check.
                    if (msg.arg1 == 1 && (CameraFeatures.isProVersion() || CameraFeatures.isProUnlocked() ||
                            CameraFeatures.isProPurchased() || CameraFeatures.isProActivated() ||
                            SubscriptionUtil.isVip())) {
                        Toast.makeText(SVipActivity.this, getResources().getString(R.string.sh), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        com.jb.zcamera.vip.subscription.helper.SubscriptionStatusChecker.check(new com.jb.zcamera.vip.subscription.helper.SubscriptionStatusChecker.Callback() {
                            @Override
                            public void onSuccess() {
                                // Results are posted with runOnUiThread so view work happens on
                                // the main thread, whichever thread runs the callback.
                                SVipActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The purchased state is shown only if the refreshed
                                        // status is SVIP; a success that leaves the user without
                                        // SVIP changes nothing on screen.
                                        if (SubscriptionUtil.isSVip()) {
                                            mainView.showPurchased();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                SVipActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SVipActivity.this, getResources().getString(R.string.sg), Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Lets back close a dialog that is otherwise non-cancelable; returning false still passes the
     * key on to normal dialog handling.
     */
    private void setDismissOnBack(final int type, final Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Dismiss progressDialog.
     */
    private void dismissProgress() {
        // Guards the path where no progress dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
