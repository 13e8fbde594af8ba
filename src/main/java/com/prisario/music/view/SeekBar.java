package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The app's seek bar: a platform seek bar whose listener receives this class, with a thumb colour
 * that themes can set, a value range, and a way to set the progress without telling the listener.
 */
public class SeekBar extends AppCompatSeekBar {

    private SeekBarListener listener;
    // true while setProgressInner runs, so the change is not reported
    private boolean silent;

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (!silent) {
                    SeekBar.this.listener.onProgressChanged(SeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                SeekBar.this.listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                SeekBar.this.listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }

    /**
     * Sets the progress without calling the listener.
     */
    public void setProgressInner(int progress) {
        silent = true;
        setProgress(progress);
        silent = false;
    }

    /**
     * Values from min to max: the progress then runs from 0 to max - min.
     */
    public void setRange(int min, int max) {
        setMax(max - min);
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
        setThumbTintMode(PorterDuff.Mode.SRC_IN);
    }

    public interface SeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
