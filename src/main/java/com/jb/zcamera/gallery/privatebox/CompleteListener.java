package com.jb.zcamera.gallery.privatebox;

/**
 * Hears that a PIN was set: the step the view is back on and what finished.
 */
public interface CompleteListener {
    void onComplete(int step, int action);
}
