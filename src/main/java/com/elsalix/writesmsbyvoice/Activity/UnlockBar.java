/*
 * A SeekBar that registers itself as its own change listener in the constructor and acts only when
 * a touch ends. Lifting the finger at getMax() calls the OnUnlockListener, and any other release
 * resets the progress to 0.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slide-to-unlock bar: sliding the thumb to the end calls onUnlock; let go short of the end, it
 * slides back.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener onUnlockListener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SeekBar keeps a single change listener, so a caller that sets its own listener here
        // replaces this one and the unlock check stops running.
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        onUnlockListener = listener;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a release exactly at max counts: with max 100, a release at 99 snaps back to 0.
        // With no listener set, reaching the end leaves the thumb there and does nothing else.
        if (getProgress() < getMax()) {
            setProgress(0);
        } else if (onUnlockListener != null) {
            onUnlockListener.onUnlock();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
