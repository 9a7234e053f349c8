package com.jb.zcamera.screenlock.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.jb.zcamera.screenlock.defaulttheme.LockerManager;

/**
 * Sits between the lock screen's host and its manager: watches the battery and tells the manager
 * of changes (flags 32 level, 512 state), and passes the views' unlock requests to it.
 */
public class SubsPresenter {

    public static final int FLAG_BATTERY_LEVEL = 32;
    public static final int FLAG_BATTERY_STATE = 512;

    /** Unlocks, done by the lock screen manager. */
    public interface UnlockListener {
        void onUnlockIntent(Object intent);

        void unlock();

        void unlockToCamera(boolean isSecure);

        void unlockToCall(boolean numberNull);
    }

    /** Told which monitored event changed. */
    public interface StateListener {
        void onFlagChanged(int flag);
    }

    /** Told of a new code from the views' input. */
    public interface SubsViewCallback {
        void onCodeChanged(int code);
    }

    private final Context context;
    private StateListener stateListener;
    private SubsViewCallback subsViewCallback;
    private UnlockListener unlockListener;
    private boolean receiving;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent, true);
        }
    };

    public SubsPresenter(Context context) {
        this.context = context;
    }

    /** Starts serving {@code manager}: it is the lock screen that shows now. */
    public void bindManager(Object manager) {
        LockerManager.getInstance(context).setPresenter(this);
        if (!receiving) {
            receiving = true;
            Intent sticky = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            onBatteryChanged(sticky, false);
        }
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setSubsViewCallback(SubsViewCallback callback) {
        this.subsViewCallback = callback;
    }

    public void setUnlockListener(UnlockListener listener) {
        this.unlockListener = listener;
    }

    public void unlock() {
        if (unlockListener != null) {
            unlockListener.unlock();
        }
    }

    /** Stops watching; the lock screen is gone. */
    public void release() {
        if (receiving) {
            receiving = false;
            context.unregisterReceiver(batteryReceiver);
        }
        LockerManager.getInstance(context).release();
    }

    private void onBatteryChanged(Intent intent, boolean notify) {
        if (intent == null) {
            return;
        }
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean levelChanged = level != EventType.BATTERY_LEVEL;
        boolean stateChanged = state != EventType.BATTERY_STATE;
        EventType.BATTERY_LEVEL = level;
        EventType.BATTERY_STATE = state;
        if (notify && stateListener != null) {
            if (stateChanged) {
                stateListener.onFlagChanged(FLAG_BATTERY_STATE);
            }
            if (levelChanged) {
                stateListener.onFlagChanged(FLAG_BATTERY_LEVEL);
            }
        }
    }
}
