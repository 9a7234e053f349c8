/*
 * Hosts the default lock screen in a full-screen activity that shows over the keyguard. It builds
 * a root FrameLayout, creates the SubsPresenter and a LockScreenManager that fills the root and
 * uses an UnlockHandler, then forwards each life-cycle step to the manager.
 */
package com.jb.zcamera.screenlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jb.zcamera.screenlock.engine.LockScreenManager;
import com.jb.zcamera.screenlock.engine.SubsPresenter;
import com.jb.zcamera.screenlock.unlock.UnlockHandler;

/**
 * Shows the default lock screen: hosts its manager, hands it the screen's life cycle, and closes
 * when it unlocks.
 */
public class LockScreenActivity extends Activity {

    private LockScreenManager manager;
    private SubsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        presenter = new SubsPresenter(this);
        manager = new LockScreenManager(this, root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), new UnlockHandler(this), presenter, false);
        manager.initLockScreen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        manager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.onResume();
    }

    @Override
    protected void onPause() {
        // The manager is told before the framework step when the screen goes down, and after it
        // when the screen comes up (onStart, onResume).
        manager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        manager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        manager.onDestroy();
        // The presenter is released last, after the manager's teardown.
        presenter.release();
        super.onDestroy();
    }

    /** Back does not leave the lock screen; on its tip it answers the tip and unlocks. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity; closing is left
        // to the manager.
        manager.handleTipBack();
    }
}
