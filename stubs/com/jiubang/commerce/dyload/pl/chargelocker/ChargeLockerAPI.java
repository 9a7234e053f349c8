package com.jiubang.commerce.dyload.pl.chargelocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the charge-locker plugin (a lock screen shown while charging, loaded from a remote
 * plugin): keeps whether its service runs and the user's on/off switch, stored on the device.
 */
public class ChargeLockerAPI {

    private static final String PREFS = "charge_locker_stub";

    private static boolean sRunning;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setShowLog(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_log", show).apply();
    }

    public static void initAPI(Context context, CLProductType type, String deviceId, long firstStartTime,
            int userType, String buyChannel, String dataChannel, String channel, String entrance) {
        prefs(context).edit().putString("buy_channel", buyChannel).apply();
        sRunning = true;
    }

    public static void stopChargeLockerService(Context context, int reason) {
        sRunning = false;
    }

    public static void clearLocalHttpConfig(Context context) {
        prefs(context).edit().remove("http_config").apply();
    }

    public static void setBuychannel(Context context, CLProductType type, String buyChannel) {
        prefs(context).edit().putString("buy_channel", buyChannel).apply();
    }

    /** The user may turn the locker off only while its service runs. */
    public static boolean canShowUserLockerSwitch(Context context) {
        return sRunning;
    }

    public static boolean getLockerSwitch(Context context, CLProductType type, String entrance) {
        return prefs(context).getBoolean("switch_" + type + entrance, true);
    }

    public static void setLockerSwitch(Context context, CLProductType type, String entrance, boolean open) {
        prefs(context).edit().putBoolean("switch_" + type + entrance, open).apply();
    }
}
