/*
 * Walks a view tree depth first and calls the matching LifecycleListener method on each view that
 * implements it, with one of seven int codes choosing the method. dispatch does the walk and
 * recursion, and send turns the code into a single call.
 */
package com.jb.zcamera.screenlock.defaulttheme;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hands a lock screen event to every {@link LifecycleListener} in a view tree, parents first.
 */
public class ViewEventDispatcher {

    /**
     * These codes are matched only in send; a value outside 0 to 6 reaches its default branch and
     * calls no listener.
     */
    public static final int ONSTART = 0;
    public static final int ONSHOW = 1;
    public static final int ONRESUME = 2;
    public static final int ONPAUSE = 3;
    public static final int ONSTOP = 4;
    public static final int ONDESTROY = 5;
    public static final int ONMONITOR = 6;

    /** Sends the event to the children of {@code root} and their descendants. */
    public static void dispatch(View root, int event, Bundle data) {
        // A leaf has no children to visit, which also ends the recursion; the root itself is never
        // sent the event, even when it is a listener.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof LifecycleListener) {
                send((LifecycleListener) child, event, data);
            }
            // Recursing after the send means a child hears the event before its own children, and
            // a child that is not a listener is still descended into.
            dispatch(child, event, data);
        }
    }

    private static void send(LifecycleListener listener, int event, Bundle data) {
        // Only ONSTART and ONMONITOR pass the bundle on; the other calls drop it.
        switch (event) {
            case ONSTART:
                listener.onStart(data);
                break;
            case ONSHOW:
                listener.onShow();
                break;
            case ONRESUME:
                listener.onResume();
                break;
            case ONPAUSE:
                listener.onPause();
                break;
            case ONSTOP:
                listener.onStop();
                break;
            case ONDESTROY:
                listener.onDestroy();
                break;
            case ONMONITOR:
                listener.onMonitor(data);
                break;
            default:
                break;
        }
    }
}
