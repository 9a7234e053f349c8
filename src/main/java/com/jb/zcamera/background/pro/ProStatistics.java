/*
 * Every other public method is a one-line forward to logEvent. logEvent writes a logcat line and
 * then, once the application exists, keeps a counter and the last values string for each event in
 * a private preferences file. The class holds no state of its own; that preferences file is the
 * only shared state, read and written on whichever thread calls.
 */
package com.jb.zcamera.background.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jb.zcamera.CameraApp;

/**
 * The app's usage statistics. Every screen reports its events here, under the many names the
 * screens call; all of them do one thing: count the event, with its values, on the device.
 */
public class ProStatistics {

    /**
     * The logcat tag for every event line.
     */
    private static final String TAG = "ProStatistics";
    /**
     * The preferences file: one int key per event name, plus one string key per event with
     * ".values" added.
     */
    private static final String PREFS = "pro_statistics";

    /** Counts the event; its values, if any, are kept as the event's last values. */
    public static void logEvent(String event, Object... values) {
        // Joins the values with commas: "fb" and 2 give "fb,2"; a call without values gives an
        // empty string.
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        // Logged before the context check, so even events that can't be counted reach logcat, e.g.
        // "share fb,2".
        Log.d(TAG, event + (text.length() == 0 ? "" : " " + text));
        Context context = CameraApp.getApplication();
        // Before the application object exists, the event is only logged and not counted.
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Adds one to the event's count and replaces its values string, with an empty one when
        // none were passed; apply writes to disk in the background.
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).putString(event + ".values", text.toString()).apply();
    }

    /**
     * Hands its values array to logEvent as it is, so the counter key is the event name itself.
     */
    public static void logAction(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logCheckEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logClick(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logClickEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logCustomEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logCustomEventWithValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEntranceEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEntry(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEventValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEventWithEntrance(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEventWithPackage(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEventWithParams(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEventWithType(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logEventWithValue(String event, Object... values) {
        logEvent(event, values);
    }

    /**
     * Shares the event's counter with every other name here: an event logged through two names is
     * counted twice under one key.
     */
    public static void logLibEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logPageResume(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logPurchase(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logTabEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void logWithPackage(String event, Object... values) {
        logEvent(event, values);
    }

    public static void onEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void recordClick(String event, Object... values) {
        logEvent(event, values);
    }

    public static void recordEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void statClick(String event, Object... values) {
        logEvent(event, values);
    }

    public static void statClickWithValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void statCustom(String event, Object... values) {
        logEvent(event, values);
    }

    public static void statCustomWithValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void statOperation(String event, Object... values) {
        logEvent(event, values);
    }

    /**
     * The count lands in the same local preferences file as every other call; logEvent sends
     * nothing anywhere else.
     */
    public static void upload(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadClick(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadClickEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadClickWithValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadCustom(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadCustomEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadCustomStatistic(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadCustomStatisticWithValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadCustomWithValue(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadEntrance(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadEntranceEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadEvent(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadEventWithEntrance(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadEventWithPackage(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadSceneStatistic(String event, Object... values) {
        logEvent(event, values);
    }

    public static void uploadStatistic(String event, Object... values) {
        logEvent(event, values);
    }

    /**
     * Forwards exactly as the longer names do, into the same counter and values keys.
     */
    public static void f(String event, Object... values) {
        logEvent(event, values);
    }

    /**
     * A call with no values clears the event's stored values string, as through any other name
     * here.
     */
    public static void uploadStoreClick(String event, Object... values) {
        logEvent(event, values);
    }
}
