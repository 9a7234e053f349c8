package com.jb.zcamera.community.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the community's background work (video downloads) off the main thread, so that a screen
 * that closes can stop all of it at once.
 */
public class CommunityTaskManager {

    private static CommunityTaskManager sInstance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final ArrayList<Future<?>> tasks = new ArrayList<Future<?>>();

    public static synchronized CommunityTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommunityTaskManager();
        }
        return sInstance;
    }

    /** Queues a task; it runs unless stopAll comes first. */
    public synchronized Future<?> submit(Runnable task) {
        Iterator<Future<?>> it = tasks.iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        Future<?> future = executor.submit(task);
        tasks.add(future);
        return future;
    }

    /** Cancels every queued task and interrupts the running ones. */
    public synchronized void stopAll() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
