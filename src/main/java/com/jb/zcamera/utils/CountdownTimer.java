/*
 * Runs a countdown on the main thread's Handler: start() sets a deadline on the elapsed-realtime
 * clock and posts the tick runnable. The runnable reports the time left to onTick and posts itself
 * again until the deadline passes, then calls onFinish once. The running flag is cleared by
 * cancel() and on finishing, so a tick that is already queued does nothing.
 */
package com.jb.zcamera.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the UI thread: onTick every interval until the time is up, then onFinish.
 * cancel() stops it; start() starts it again from the full time.
 */
public abstract class CountdownTimer {
    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinish();
            } else {
                onTick(left);
                // Waits the shorter of the interval and the time left, so the last tick lands on
                // the deadline; a 1000 ms interval with 300 ms left waits 300.
                handler.postDelayed(this, Math.min(interval, left));
            }
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.interval = countDownInterval;
    }

    public synchronized CountdownTimer start() {
        handler.removeCallbacks(tick);
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        running = true;
        handler.postDelayed(tick, Math.min(interval, millisInFuture));
        return this;
    }

    public synchronized void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
