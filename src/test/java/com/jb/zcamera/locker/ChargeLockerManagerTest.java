/*
 * Checks how ChargeLockerManager reacts to two values in the ConfigManager.PREFS preferences: a
 * delay flag and an hour count. Each configure call is followed by refreshLocker. The assertions
 * read isLockerStarted and the time of the task last scheduled on the main looper.
 */
package com.jb.zcamera.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockerManagerTest {

    /**
     * commit writes synchronously, so refreshLocker on the following line reads the new values.
     */
    private static void configure(boolean delayStart, int hours) {
        CameraApp.getApplication().getSharedPreferences(ConfigManager.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("locker_delay_start", delayStart).putInt("charge_locker_hours", hours).commit();
    }

    @Test
    public void startsAtOnceWaitsForTheHoursAndNeverStartsWhenConfiguredNever() {
        ChargeLockerManager manager = ChargeLockerManager.getInstance();
        manager.start(); // the app started it already; a second start changes nothing
        assertTrue(manager.isLockerStarted());

        configure(true, 24);
        manager.refreshLocker();
        assertFalse(manager.isLockerStarted());
        // With a 24 hour delay the locker is stopped and a task is scheduled more than 23 hours
        // ahead.
        assertTrue(shadowMainLooper().getLastScheduledTaskTime().compareTo(Duration.ofHours(23)) > 0);

        configure(true, -1);
        manager.refreshLocker();
        assertFalse(manager.isLockerStarted());
        // An hour count of -1 schedules nothing, so the last scheduled task time is zero.
        assertEquals(Duration.ZERO, shadowMainLooper().getLastScheduledTaskTime());

        configure(true, 0);
        manager.refreshLocker();
        // An hour count of 0 starts the locker immediately.
        assertTrue(manager.isLockerStarted());
        assertTrue(manager.canShowUserSwitch());
    }
}
