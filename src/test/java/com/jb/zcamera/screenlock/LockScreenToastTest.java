/*
 * Shows a LockScreenToast and checks three things. It adds exactly one view through the window
 * manager. Its first child's text is the string the toast was made with. After three seconds of
 * main looper time, it hides itself and removes that view again.
 */
package com.jb.zcamera.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.jb.zcamera.screenlock.defaulttheme.LockScreenToast;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockScreenToastTest {

    @Test
    public void showsItsTextOverTheScreenThenGoesAway() {
        Context context = RuntimeEnvironment.getApplication();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The toast is made with a string resource and 1000; the three seconds idled below are
        // past that.
        LockScreenToast toast = LockScreenToast.make(context, R.string.c8, 1000);
        toast.show();
        assertTrue(toast.isShowing());
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
        assertEquals(context.getString(R.string.c8), ((TextView) toast.getChildAt(0)).getText().toString());

        // Advances the looper's clock so the removal the toast scheduled for later runs and takes
        // its view off the window.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(toast.isShowing());
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
    }
}
