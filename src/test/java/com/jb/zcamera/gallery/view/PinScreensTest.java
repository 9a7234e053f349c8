/*
 * Walks the private box's PIN screens in one test. SetPasswordActivity, in setting mode, takes the
 * same PIN twice, then finishes with RESULT_OK, leaving a password record and an enabled
 * FeatureChecker. ConfirmPasswordActivity then receives that record's password bytes. It rejects a
 * wrong PIN by showing a message and staying open, and accepts the right one with RESULT_OK. The
 * type helper clicks keys by digit tag and idles the main looper after each.
 */
package com.jb.zcamera.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The private box's PIN screens: setting a PIN, then confirming it. */
@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {

    private static void type(Activity activity, String digits) {
        PasswordEntryKeyboardView keypad = activity.findViewById(R.id.tx);
        for (char c : digits.toCharArray()) {
            keypad.findViewWithTag(String.valueOf(c)).performClick();
            // Draining the main looper after every click lets each key's handling finish before
            // the next digit is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pinIsSetTwiceAlikeAndOnlyThatPinConfirms() {
        Intent set = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                SetPasswordActivity.class.getName()).putExtra("mode", SetPasswordActivity.MODE_SETTING_PASSWORD);
        SetPasswordActivity setter = Robolectric.buildActivity(SetPasswordActivity.class, set).setup().get();
        assertEquals(setter.getString(R.string.nh), ((TextView) setter.findViewById(R.id.title)).getText().toString());
        type(setter, "1234");
        type(setter, "1234");
        // Two identical four-digit entries are enough for the activity to save and close itself.
        assertTrue(setter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setter).getResultCode());
        PasswordRecord record = EncryptManager2.getInstance().getPasswordRecord();
        assertNotNull(record);
        assertTrue(FeatureChecker.isEnabled());

        Intent confirm = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ConfirmPasswordActivity.class.getName()).putExtra("password", record.getPassword())
                .putExtra("is_from_private_box", true);
        ConfirmPasswordActivity confirmer = Robolectric.buildActivity(ConfirmPasswordActivity.class, confirm)
                .setup().get();
        type(confirmer, "0000");
        // A wrong PIN does not finish the activity; only the message text is checked, not any
        // attempt count.
        assertFalse(confirmer.isFinishing());
        assertEquals(confirmer.getString(R.string.re),
                ((TextView) confirmer.findViewById(R.id.a77)).getText().toString());
        type(confirmer, "1234");
        assertTrue(confirmer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirmer).getResultCode());
    }
}
