/*
 * Callbacks of a drag: start, each clamped change (fromUser for touches), then stop.
 */
package com.jb.zcamera.image.edit;

/**
 * Listens to a {@link CustomNumSeekBar}.
 */
public interface SeekBarListener {

    void onStartTrackingTouch(CustomNumSeekBar seekBar);

    void onStopTrackingTouch(CustomNumSeekBar seekBar);

    void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);
}
