package com.jb.zcamera.screenlock.chargelocker.view.animation;

/**
 * Container of the lock screen's draggable cards.
 */
public class AnimationView2Container {

    /** Told how a drag of the card ended. */
    public interface RemoveListener {
        void onDragStart();

        /** Dragged off sideways: the card is removed. */
        void onRemoved();

        void onDragCancel();

        /** Dragged down far enough: the card is opened. */
        void onDragOpen();
    }
}
