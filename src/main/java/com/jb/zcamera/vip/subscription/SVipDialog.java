/*
 * Shows the subscription screen in an AlertDialog and connects it to an SVipController.
 * showSubscription opens or re-shows the dialog, then creates and sets up a controller only if
 * none exists. When the controller reports availability, the main view is initialized with it;
 * unavailability dismisses the dialog. Purchase results become statistics events tagged with the
 * entrance. dismiss clears the dialog, view and controller, so the next showSubscription builds
 * everything again.
 */
package com.jb.zcamera.vip.subscription;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.vip.VipAgreeActivity;

public class SVipDialog implements DialogInterface.OnCancelListener {
    private SVipMainView mainView;
    private SVipController controller;
    // true once the main view has been initialized with the controller
    private boolean ready;

    private TextView agreementText;
    private CheckBox agreeCheckBox;

    private AlertDialog dialog;

    private DialogInterface.OnCancelListener cancelListener;

    private Activity activity;
    private int entrance;

    public SVipDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized, so two callers cannot both see a null controller and each create one.
     */
    public synchronized void showSubscription(int entrance) {
        this.entrance = entrance;

        // The dialog is shown before the controller exists, so the controller's loading spinner
        // opens over it.
        showDialog();

        // A repeat call with a live controller only re-shows the dialog and updates the entrance;
        // setup is not repeated.
        if (null == controller) {
            controller = new SVipController(activity, new SVipController.LoadingCallback(activity) {
                @Override
                public void onAvailabilityChanged(boolean enabled) {
                    if (enabled) {
                        // If building the dialog threw, mainView is null and availability is
                        // silently ignored.
                        if (null != controller && null != mainView) {
                            ready = true;
                            mainView.init(controller);
                            mainView.setEntrance(SVipDialog.this.entrance);
                        }
                    } else {
                        dismiss();
                    }
                }

                @Override
                public void onPurchaseResult(String sku, boolean svip) {
                    // The generic event is logged for every result; per-tier events are logged
                    // only when svip is true.
                    ProStatistics.logEvent("svip_purchase", String.valueOf(SVipDialog.this.entrance));

                    if (svip) {
                        if (SkuTypes.isMonthly(sku)) {
                            ProStatistics.logEvent("svip_purchase_monthly", String.valueOf(SVipDialog.this.entrance));
                        } else if (SkuTypes.isRegularYearly(sku)) {
                            ProStatistics.logEvent("svip_purchase_yearly", String.valueOf(SVipDialog.this.entrance));
                        } else if (SkuTypes.isOnSaleYearly(sku)) {
                            ProStatistics.logEvent("svip_purchase_sl_yearly", String.valueOf(SVipDialog.this.entrance));
                        } else if (SkuTypes.isSeason(sku)) {
                            ProStatistics.logEvent("svip_purchase_season", String.valueOf(SVipDialog.this.entrance));
                        }
                    }
                }

                @Override
                public void onError(String sku) {
                }

                @Override
                public void finishActivity() {
                    dismiss();
                }
            }, this.entrance);
            controller.startSetup();
        }
    }

    private void showDialog() {
        // The first call builds the window; later calls only re-show it if it is hidden.
        if (null == dialog) {
            try {
                dialog = new AlertDialog.Builder(activity, R.style.vip_dialog).create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                // getWindow and setContentView come after show, so the layout is attached to a
                // window that is already showing.
                dialog.show();

                dialog.setOnCancelListener(this);

                Window window = dialog.getWindow();
                window.setContentView(com.seals.camera360.selfie.beauty.R.layout.ir);
                WindowManager.LayoutParams params = window.getAttributes();
                // Sets the width to 90% of the screen; for example, a 1080-pixel screen gives 972.
                params.width = (int) (ImageUtils.screenWidth * 0.9f);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);

                mainView = window.findViewById(com.seals.camera360.selfie.beauty.R.id.a_h);
                agreementText = window.findViewById(com.seals.camera360.selfie.beauty.R.id.a_g);
                agreeCheckBox = window.findViewById(com.seals.camera360.selfie.beauty.R.id.a_f);
                agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Forwards the checkbox state to the main view.
                        mainView.setIsAgreeCheceked(isChecked);
                    }
                });
                setupAgreementText();

                ProStatistics.logEvent("svip_enter", String.valueOf(entrance));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (!dialog.isShowing()) {
                try {
                    dialog.show();

                    // On a re-show, the entrance passed to the latest showSubscription reaches the
                    // main view.
                    mainView.setEntrance(entrance);

                    ProStatistics.logEvent("svip_enter", String.valueOf(entrance));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false after dismiss or before the dialog is built, because mainView is null then.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == mainView) {
            return false;
        }
        return mainView.handleActivityResult(requestCode, resultCode, data);
    }

    public void dismiss() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The controller is disposed directly only when there is no main view; otherwise the main
        // view's dispose runs instead.
        if (null != mainView) {
            mainView.dispose();
        } else if (null != controller){
            controller.dispose();
        }

        // Clearing everything lets the next showSubscription start from scratch.
        controller = null;
        dialog = null;
        mainView = null;
        ready = false;
    }

    private void setupAgreementText() {
        String subText = activity.getString(com.seals.camera360.selfie.beauty.R.string.s8);
        String urlText = activity.getString(com.seals.camera360.selfie.beauty.R.string.s9);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreement();
            }
        };

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(subText).append(urlText);
        // The span covers only the appended link text. Example: a 10-character subText and a
        // 5-character urlText give a span from 10 to 15.
        ssb.setSpan(span, subText.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(ssb);
        // Without a link movement method, the clickable span would not respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void openAgreement() {
        // Opens the agreement screen as a separate activity on top of this dialog.
        Intent intent = new Intent(activity, VipAgreeActivity.class);
        intent.putExtra("show_loading", true);
        intent.putExtra("request_focus", false);
        activity.startActivity(intent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (null != cancelListener) {
            cancelListener.onCancel(dialog);
        }
    }
}
