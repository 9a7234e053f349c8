package com.jb.zcamera.screenlock.engine;

/**
 * The latest value of each event the lock screen monitors; {@link SubsPresenter} keeps them and
 * the lock screen manager hands them to the views as each event's parameter.
 */
public class EventType {

    /** Missed calls. */
    public static int CALL;
    /** Unread messages. */
    public static int SMS;
    /** A {@link android.os.BatteryManager} status. */
    public static int BATTERY_STATE;
    /** Battery level in percent. */
    public static int BATTERY_LEVEL;
    /** Non-zero while a theme is previewed. */
    public static int THEME_PREVIEW;
}
