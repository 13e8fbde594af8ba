/*
 * Watches touch events passed in by the caller through onTouchEvent and never consumes them, since
 * it always returns false. Nothing happens until setSelectBox is called, and nothing happens while
 * that box is selected. A press records its raw start point and whether it began on a registered
 * view outside the toolbar. A release within touch slop of that point then opens
 * EnableEqualizerMenu anchored to the box.
 */
package app.empty;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.popup.EnableEqualizerMenu;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import app.constant.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the enable menu when one of the added views is tapped while the select box is off
 */
public class TempoSwipeDetector {
    private final BaseActivity activity;
    private final List<View> targetViews;

    private View toolbar;
    private float downX;
    private float downY;
    private boolean pressedInside;
    private boolean enabled = true;
    private SelectBox selectBox;
    /**
     * 0 means the theme color; any other value is used as the menu's background color. Nothing
     * shown changes it from 0.
     */
    private int mode;
    private boolean showMask = true;
    /**
     * Largest distance, in pixels, that a press can move and still count as a tap.
     */
    private final float touchSlop;

    public TempoSwipeDetector(BaseActivity activity) {
        this.activity = activity;
        targetViews = new ArrayList<>();
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Checks each registered view in screen coordinates, edges included, and returns at the first
     * hit. An empty list always gives false.
     */
    private boolean isInsideAny(float rawX, float rawY) {
        int[] location = new int[2];
        for (View v : targetViews) {

            // 获取 view 在屏幕上的坐标
            v.getLocationOnScreen(location);

            int left = location[0];
            int right = left + v.getWidth();
            int top = location[1];
            int bottom = top + v.getHeight();

            if (rawX >= left && rawX <= right && rawY >= top && rawY <= bottom) {
                return true;
            }
        }
        return false;
    }

    private boolean isInsideToolbar(float rawX, float rawY) {
        // Uses an explicitly set toolbar if there is one, otherwise looks up the activity's
        // toolbar by id. If neither exists, no point is inside.
        View toolbar = this.toolbar != null ? this.toolbar : activity == null ? null : activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            int[] location = new int[2];
            toolbar.getLocationOnScreen(location);
            int left = location[0];
            int right = left + toolbar.getWidth();
            int top = location[1];
            int bottom = top + toolbar.getHeight();
            return rawX >= left && rawX <= right && rawY >= top && rawY <= bottom;
        }
        return false;
    }

    public void addTargetViews(View... views) {
        for (View view : views) {
            targetViews.add(view);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, or while the box is selected, events are ignored and no state is
        // recorded.
        if (!enabled) return false;
        if (selectBox != null) {
            if (selectBox.isSelected()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();

                // A press that starts on the toolbar never counts, even where the toolbar overlaps
                // an added view.
                if (isInsideToolbar(downX, downY)) {
                    pressedInside = false;
                } else {
                    pressedInside = isInsideAny(downX, downY);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressedInside) {
                    float upX = event.getRawX();
                    float upY = event.getRawY();
                    float dx = upX - downX;
                    float dy = upY - downY;
                    // Straight-line distance from the press point: dx 3 and dy 4 give 5px, which
                    // counts as a tap when touchSlop is at least 5.
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    if (distance <= touchSlop) {
                        // Mode 0 means the current theme's theme color. Any other value is used
                        // directly as the background color.
                        int backgroundColor = mode == 0 ? ThemeManager.getInstance().getTheme().getThemeColor() : mode;
                        new EnableEqualizerMenu(activity, backgroundColor, showMask).show(selectBox);
                    }
                }
            }
        }
        return false;
    }

    public void setSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }
}
