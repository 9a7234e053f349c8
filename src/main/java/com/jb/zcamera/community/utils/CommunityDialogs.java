/*
 * Builds the community dialogs for one screen at a time: a blocking spinner, an exit confirmation,
 * delete and report confirmations, a popup menu that leads to one of those two, and a plain info
 * dialog. Confirming a delete or report shows the spinner and starts an HttpUtil request that
 * replies to the shared handler. The handler closes the spinner, toasts the result with the stored
 * appContext, and after a successful delete posts a CommunityEvent of type 2006 carrying the post.
 * showDeleteDialog or showReportDialog must run before a reply arrives, because only they set
 * appContext.
 */
package com.jb.zcamera.community.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.seals.camera360.selfie.beauty.R;

import de.greenrobot.event.EventBus;

/**
 * Singleton for the community dialogs. It keeps the progress dialog while it shows, plus the
 * application context that the result handler uses for its toasts.
 */
public class CommunityDialogs {

    /**
     * Created on the first getInstance call and then kept in this static field, so every caller
     * shares the same spinner, handler and stored context.
     */
    private static CommunityDialogs instance;
    /**
     * Set by showLoadingMessage and cleared by dismissLoading; null means no spinner is being
     * tracked.
     */
    private ProgressDialog progressDialog;
    // arg1 tells the request (1001 delete, 1002 report), what == 1 means success
    private Handler handler = new Handler() {

        // Handles replies to both requests: it closes the spinner, then picks a toast from what
        // (success or failure), arg1 (which request) and, for a successful report, arg2.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs before any branch, so the spinner closes on every reply, whether it succeeded
            // or failed and whatever its request code.
            dismissLoading();
            Context activity = appContext;

            if (msg.what == 1) {

                if (msg.arg1 == 1001) {
                    // Uses the application context of the activity passed to the most recent
                    // showDeleteDialog or showReportDialog call.
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.ev), Toast.LENGTH_LONG).show();

                    // The event carries whatever Post object the reply message holds, so listeners
                    // get the deleted post's data.
                    Post post = (Post) msg.obj;

                    CommunityEvent event = new CommunityEvent();
                    event.setType(2006);
                    event.setPost(post);
                    EventBus.getDefault().post(event);

                } else if (msg.arg1 == 1002) {

                    // Each report result code picks its own toast. For example, arg2 == 1 shows
                    // R.string.dy, and any code other than 0 or 1 falls through to R.string.dt.
                    int rs = msg.arg2;
                    if (rs == 0) {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.dr), Toast.LENGTH_LONG).show();

                    } else if (rs == 1) {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.dy), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.dt), Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                // A failed report shows the same R.string.dt toast as a successful report with an
                // unrecognised result code. A failure with any other arg1 shows nothing.
                if (msg.arg1 == 1002) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.dt),
                            Toast.LENGTH_LONG).show();

                } else if (msg.arg1 == 1001) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.eu),
                            Toast.LENGTH_LONG).show();

                }
            }
        }
    };
    /**
     * Null until the first delete or report dialog is built; it is replaced on each later call.
     */
    private Context appContext;

    private CommunityDialogs() {

    }

    public static CommunityDialogs getInstance() {
        if (instance == null) {
            instance = new CommunityDialogs();
        }

        return instance;
    }

    /**
     * Shows the spinner with the default loading text from resources.
     */
    public void showLoading(Activity activity) {
        String msg = activity.getResources().getString(R.string.d1);
        showLoadingMessage(activity, msg);
    }

    /**
     * Replaces the tracked dialog with a new spinner. setCancelable(false) blocks back-press and
     * touch cancelling.
     */
    public void showLoadingMessage(Activity activity, String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.show();

        // The key listener still dismisses the spinner on any key event. Returning false lets the
        // key go on to normal handling. The field keeps its reference, and a later dismissLoading
        // dismisses and clears it.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        });

    }

    /**
     * Does nothing when no spinner is tracked, so the handler can call it on every reply.
     */
    public void dismissLoading() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Any exception while building or showing the dialog is printed, and then no dialog appears.
     */
    public void showExitConfirm(final Activity activity) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            String msg = activity.getResources().getString(R.string.cp);
            builder.setTitle(activity.getResources().getString(R.string.cq));
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The account is cleared before the activity finishes, so the next screen
                    // starts logged out.
                    CommunityUtils.clearAccount();

                    activity.finish();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            // The back key can cancel the dialog, but a touch outside it can't.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * On confirm, logs the event, shows the spinner and starts the delete request. Cancel or back
     * only closes the dialog.
     */
    public void showDeleteDialog(final Activity activity, final Post post, final String token) {

        try {
            // Its application context is stored so the shared handler can show its toasts when
            // the reply arrives.
            this.appContext = activity.getApplicationContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            String msg = activity.getResources().getString(R.string.co);
            builder.setTitle(activity.getResources().getString(R.string.cq));
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProStatistics.logEvent("commu_click_delete_ok");
                    dialog.dismiss();

                    showLoading(activity);
                    // 1001 is the request code the handler's delete branch checks in arg1.
                    HttpUtil.deleteInvolve(post, token, String.valueOf(post.getId()),
                            handler, 1001);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows a message with an inflated radio group of reasons, and on confirm sends a report of
     * the chosen type.
     */
    public void showReportDialog(final Activity activity, final Post post, final String token) {

        try {
            // Stored for the same reason as in showDeleteDialog: the handler toasts with this
            // application context.
            this.appContext = activity.getApplicationContext();
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.bp, null);
            final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.no);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(activity.getResources().getString(R.string.ds));
            builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProStatistics.logEvent("commu_click_report_ok");
                    dialog.dismiss();

                    // The checked id is read when OK is pressed, not when the dialog is built.
                    int id = radioGroup.getCheckedRadioButtonId();

                    // Maps the checked button to a report type: np → 1, nq → 2, nr → 3, ns → 0.
                    // With nothing checked, getCheckedRadioButtonId returns -1, so type stays at
                    // its default of 1.
                    int type = 1;
                    if (id == R.id.np) {
                        type = 1;
                    } else if (id == R.id.nq) {
                        type = 2;
                    } else if (id == R.id.nr) {
                        type = 3;
                    } else if (id == R.id.ns) {
                        type = 0;
                    }

                    showLoading(activity);
                    // 1002 matches the handler's report branch, whose arg2 carries the server
                    // result.
                    HttpUtil.reportInvolve(token, post.getUserId(), String.valueOf(post.getId()), type, handler,
                            1002);

                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows a popup next to the given icon offering either delete (when isDelell is true) or
     * report, never both. Each choice closes the popup before opening its confirmation dialog.
     */
    public void showPostMenu(final Activity activity, boolean isDelell, final Post post, final String token, ImageView iv) {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);

            View view = layoutInflater.inflate(R.layout.bq, null);

            int width = (int) activity.getResources().getDimension(R.dimen.da);
            int x = (int) activity.getResources().getDimension(R.dimen.di);
            int y = (int) activity.getResources().getDimension(R.dimen.dn);

            final PopupWindow popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);

            TextView delete = (TextView) view.findViewById(R.id.nt);
            TextView report = (TextView) view.findViewById(R.id.nu);

            if (isDelell) {
                delete.setVisibility(View.VISIBLE);
                report.setVisibility(View.GONE);

            } else {
                delete.setVisibility(View.GONE);
                report.setVisibility(View.VISIBLE);
            }

            report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProStatistics.logEvent("commu_click_report");
                    popupWindow.dismiss();

                    showReportDialog(activity, post, token);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProStatistics.logEvent("commu_click_delete");
                    popupWindow.dismiss();

                    showDeleteDialog(activity, post, token);
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // PopupWindow only dismisses on an outside touch when it has a background, so an empty
            // BitmapDrawable is set together with the focus and outside-touch flags.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            int[] location = new int[2];
            iv.getLocationOnScreen(location);

            // Lines the popup's right edge up with the icon's left edge, shifted by the dimension
            // offsets. For example, an icon at screen x 900 with width 400 and x offset 40 gives a
            // left edge at 900 − 400 + 40 = 540, and y becomes the icon's top plus the y offset.
            popupWindow.showAtLocation(iv, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth() + x, location[1] + y);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the inflated custom layout with a single button that only closes it.
     */
    public void showCustomDialog(Activity activity) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            LayoutInflater layoutInflater = LayoutInflater.from(activity);

            View view = layoutInflater.inflate(R.layout.community_custom_dialog, null);

            builder.setView(view);
            builder.setNegativeButton(R.string.ug, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
