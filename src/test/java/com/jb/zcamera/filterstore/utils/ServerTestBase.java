package com.jb.zcamera.filterstore.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.zcamera.server.AppServer;
import com.jb.zcamera.store.util.StoreUrlUtil;
import com.jb.zcamera.vip.Billing;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

/** Starts the server stand-in on a free loopback port and points the app's setting at it. */
public abstract class ServerTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected AppServer server;

    /** Messages the client sent to {@link #handler}. */
    protected final List<Message> replies = new ArrayList<>();

    protected Handler handler;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, folder.newFolder("server"));
        System.setProperty(StoreUrlUtil.SERVER_PROPERTY, server.getUrl());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void stopServer() throws Exception {
        Billing.settleAppThreads();
        System.clearProperty(StoreUrlUtil.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply in time");
    }

    /** Waits for the next reply on {@link #handler}. */
    protected Message nextReply() throws Exception {
        final int count = replies.size();
        waitFor(() -> replies.size() > count);
        return replies.get(count);
    }
}
