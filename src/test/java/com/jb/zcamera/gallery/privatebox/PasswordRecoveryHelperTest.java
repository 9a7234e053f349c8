/*
 * Drives PasswordRecoveryHelper against the test server from ServerTestBase in two rounds with one
 * helper instance. The first recovery mails a code to the device's only account and stores that
 * code, with a masked email, in the share_recorder preferences. The second runs after the server
 * is stopped and must show the progress dialog's failure message with a retry button. The callback
 * count carries across both rounds, so a failed round must not raise it.
 */
package com.jb.zcamera.gallery.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryHelperTest extends ServerTestBase {

    @Test
    public void codeIsMailedToTheAccountAndAFailureOffersRetry() throws Exception {
        // The background part of any AsyncTask runs synchronously on the thread that executes it
        // rather than on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("someone@example.org", "com.google"));
        // A one-element array lets the anonymous callback count its calls. The count is checked
        // after both rounds and must stay at 1 after the failed one.
        final int[] sent = new int[1];
        PasswordRecoveryHelper helper = new PasswordRecoveryHelper(activity, new RecoveryCallback() {
            @Override
            public void onCodeSent() {
                sent[0]++;
            }
        });

        helper.startRecovery();
        waitFor(() -> sent[0] == 1);
        SharedPreferences prefs = activity.getSharedPreferences("share_recorder", Context.MODE_PRIVATE);
        // The code stored locally must equal the one the server recorded as sent to that account.
        assertEquals(server.getSentCode("someone@example.org"), prefs.getString("verify_code", null));
        // The expected masked form keeps "some" and replaces the rest of the local part with three
        // asterisks, keeping the domain.
        assertEquals("some***@example.org", prefs.getString("masked_email", null));

        // Server down: no code, the dialog says so and offers a retry.
        server.stop();
        helper.startRecovery();
        Billing.settle();
        assertEquals(1, sent[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.hf),
                ((TextView) dialog.findViewById(R.id.progress_overlay_message)).getText().toString());
        // On failure the positive button stays enabled for a retry, while the negative button only
        // closes the dialog.
        assertTrue(dialog.findViewById(R.id.progress_overlay_positive).isEnabled());
        dialog.findViewById(R.id.progress_overlay_negative).performClick();
        assertFalse(dialog.isShowing());
    }
}
