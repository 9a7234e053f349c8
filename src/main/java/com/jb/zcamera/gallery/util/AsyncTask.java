/*
 * Runs one unit of work off the main thread and reports back on it. executeOnExecutor marks the
 * task RUNNING, calls onPreExecute on the calling thread, stores the params and hands a FutureTask
 * to an executor. The FutureTask's callable calls doInBackground. When it ends or is cancelled,
 * done() posts finish to a main-looper handler, which calls onCancelled or onPostExecute and then
 * marks the task FINISHED. Each instance runs only once.
 */
package com.jb.zcamera.gallery.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own background task, shaped like Android's AsyncTask: {@link #doInBackground} runs on
 * an executor, the other steps on the main thread. {@link #execute} runs tasks one after another;
 * the executors below are the app's own pools.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /** Tasks that may run side by side. */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

    /** Runs tasks one at a time, in order. */
    public static final Executor SERIAL_EXECUTOR = new Executor() {
        // Wrapped tasks waiting their turn; active is the one now handed to THREAD_POOL_EXECUTOR,
        // and it is null when none is.
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            // Each task is wrapped so that its finally starts the next one, however it ends.
            // Example: A, given while idle, runs at once; B, given while A runs, waits until A's
            // finally polls it.
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the queue only when nothing runs; otherwise the running task's finally will
            // reach this one.
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    };

    /** Loads images and data for previews, one at a time per caller, off the UI thread. */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(2);

    /** Short jobs in the order they are given. */
    public static final Executor TASK_EXECUTOR = new java.util.concurrent.ThreadPoolExecutor(1, 1, 0L,
            java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>());

    private static Handler sHandler;

    /**
     * Written by executeOnExecutor and by finish on the main thread, and read from any thread.
     */
    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private Params[] params;
    private final FutureTask<Result> future;

    public AsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // get() does not block here, as done() runs only after the future completed.
                Result result = null;
                try {
                    result = get();
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown on the thread that ran the
                    // future, and no finish is posted for it.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (InterruptedException | CancellationException e) {
                    // A cancelled task still posts finish, with a null result, so
                    // onCancelled(null) runs.
                    result = null;
                }
                final Result r = result;
                handler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish(r);
                    }
                });
            }
        };
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Gets the real result when cancel came after doInBackground returned, and null otherwise.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Once cancelled, no further progress is posted; updates already posted still run.
        if (!isCancelled()) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void finish(Result result) {
        // Chosen by the flag, not the future, so a cancel that comes after doInBackground returned
        // still ends in onCancelled.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled so that finish, posted from done(), sees
        // it.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /** Runs the task after the ones started before it. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        // Tasks started this way run strictly one after another across all instances.
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // Only a PENDING task passes; a second call throws even after the first has finished.
        if (status != Status.PENDING) {
            throw new IllegalStateException("The task can be executed only once");
        }
        status = Status.RUNNING;
        onPreExecute();
        // Stored before the executor can start the callable, which reads it.
        this.params = params;
        executor.execute(future);
        return this;
    }
}
