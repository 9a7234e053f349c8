/*
 * Checks SettingPasswordView's two-step PIN entry through its on-screen keypad. If the second PIN
 * differs, a toast refuses it, the pager goes back to the first step and nothing is saved. A
 * matching pair, even one with a deleted and retyped digit, stores only PasswordHasher's hash in
 * the EncryptManager2 record. It also fires the complete listener once and writes the account
 * email to GalleryPaths.EMAIL_FILE. The type helper clicks keypad children by digit tag and drains
 * the main looper after each click.
 */
package com.jb.zcamera.gallery.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.view.GalleryPaths;
import com.jb.zcamera.gallery.view.PasswordHasher;
import com.jb.zcamera.gallery.view.SecretEmailStore;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingPasswordViewTest {

    @Test
    public void pinMustBeTypedTwiceAlikeAndOnlyItsHashIsKept() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("someone@example.org", "com.google"));
        SettingPasswordView view = (SettingPasswordView) activity.getLayoutInflater()
                .inflate(R.layout.setting_password_view, null);
        activity.setContentView(view);
        final List<int[]> completed = new ArrayList<int[]>();
        view.setCompleteListener(new CompleteListener() {
            @Override
            public void onComplete(int step, int action) {
                completed.add(new int[]{step, action});
            }
        });
        // The pager's current item is the step: 0 for the first PIN and 1 for the confirmation, as
        // the asserts after each four digits show.
        ViewPager pager = view.findViewById(R.id.tz);
        View keypad = view.findViewById(R.id.tx);

        // The second PIN differs: refused, back to the first step, nothing saved.
        type(keypad, "1234");
        // Four digits finish the first entry and move the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        type(keypad, "1235");
        assertEquals(activity.getString(R.string.jy), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        // A mismatch neither stores a record nor fires the completion listener.
        assertNull(EncryptManager2.getInstance().getPasswordRecord());
        assertTrue(completed.isEmpty());

        // A digit deleted and retyped; the same PIN twice is saved as its hash.
        type(keypad, "12");
        // Types 1 and 2, deletes the 2, then types 2, 2 and 4. The first entry therefore ends as
        // 1224, which the confirmation typed next matches.
        keypad.findViewWithTag("del").performClick();
        type(keypad, "224");
        ShadowLooper.idleMainLooper();
        type(keypad, "1224");
        PasswordRecord record = EncryptManager2.getInstance().getPasswordRecord();
        assertTrue(record.isEnabled());
        // The record holds hash bytes, not the digits. The matches check accepts only the same PIN
        // and rejects a null stored hash.
        assertArrayEquals(PasswordHasher.hash("1224"), record.getPassword());
        assertTrue(PasswordHasher.matches("1224", record.getPassword()));
        assertFalse(PasswordHasher.matches("1234", record.getPassword()));
        assertFalse(PasswordHasher.matches("1224", null));
        assertEquals(1, completed.size());
        // Index 1 of each captured pair is the action argument passed to onComplete.
        assertEquals(SettingPasswordView.CONFIRM_PASSWORD, completed.get(0)[1]);
        assertEquals("someone@example.org", SecretEmailStore.readEmail(GalleryPaths.EMAIL_FILE));
    }

    private static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // Each key is found by a tag equal to its digit; deletion uses the tag "del".
            keypad.findViewWithTag(String.valueOf(c)).performClick();
            ShadowLooper.idleMainLooper();
        }
    }
}
