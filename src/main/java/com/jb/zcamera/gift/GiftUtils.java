package com.jb.zcamera.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.filterstore.utils.HttpUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The lucky wheel's request to the server.
 */
public class GiftUtils {

    /** Receives the server's spin result on the main thread. */
    public interface LotteryCallback {
        /**
         * @param resultCode 1 when the server answered, -1 otherwise
         * @param result prizetype, lottryinterval, filter[] and prizenumber; null on failure
         */
        void onLotteryResult(int resultCode, JSONObject result);
    }

    /**
     * Asks the server for a spin's prize. The callback is held weakly: a screen that is gone gets
     * nothing.
     */
    public static void requestSpin(Context context, final WeakReference<LotteryCallback> callback,
            final int vipLevel, final String token) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = HttpUtil.toJson(HttpUtil.post("/gift/spin",
                        "level", String.valueOf(vipLevel), "token", token));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        LotteryCallback cb = callback == null ? null : callback.get();
                        if (cb != null) {
                            cb.onLotteryResult(json != null ? 1 : -1, json);
                        }
                    }
                });
            }
        });
    }
}
