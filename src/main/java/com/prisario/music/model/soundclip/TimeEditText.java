package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * A time field of the audio editor, as "mm:ss.cc" (minutes, seconds, hundredths). What is typed
 * is taken when the field loses focus or the keyboard's done key is pressed (commitInput): it is
 * read as a time, kept between the field's minimum and maximum, and reported to the listener.
 */
public class TimeEditText extends AppCompatEditText {
    private OnInputTimeChangedListener listener;
    private int minTime;
    private int maxTime = Integer.MAX_VALUE;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                commitInput();
                clearFocus();
            }
            return false;
        });
    }

    /**
     * 62050 ms gives "01:02.05".
     */
    public static String formatTime(int ms) {
        ms = Math.max(0, ms);
        return String.format(Locale.US, "%02d:%02d.%02d", ms / 60000, ms / 1000 % 60, ms / 10 % 100);
    }

    /**
     * Reads "m:s.cc", "s.cc" or "s"; 0 for what is not a time.
     */
    static int parseTime(String text) {
        try {
            String[] parts = text.trim().split(":");
            double seconds = parts[parts.length - 1].isEmpty() ? 0 : Double.parseDouble(parts[parts.length - 1]);
            int minutes = parts.length > 1 && !parts[0].isEmpty() ? Integer.parseInt(parts[0]) : 0;
            return (int) Math.round((minutes * 60 + seconds) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * Takes what was typed: the time, within the minimum and maximum, goes to the listener with
     * the text as typed.
     */
    public void commitInput() {
        String input = getText() == null ? "" : getText().toString();
        int value = Math.max(minTime, Math.min(maxTime, parseTime(input)));
        if (listener != null) {
            listener.onInputTimeChanged(this, input, value);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            commitInput();
        }
    }

    public interface OnInputTimeChangedListener {
        void onInputTimeChanged(TimeEditText editText, String inputStr, int value);
    }
}
