/*
 * Builds a floating window holding a LyricView and a row of two buttons, and adds it through
 * WindowManager. It registers with AudioController so that song changes load lyrics and progress
 * updates move the current line. root serves as the shown flag: show and hide return early when it
 * already matches, and hide unregisters before removing the view. params survives hide, and
 * params.y is shared by the drag listener, the screen-turn clamp and the saved position.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.base.MusicViewListener;
import app.common.MusicPreferences;
import app.event.LyricEvent;
import app.lyric.LyricUtil;
import app.lyrics.ColorUtils;
import app.lyrics.DeskLrcManager;
import app.musicutil.AudioController;
import app.theme.ColorTheme;
import app.util.DensityUtil;

/**
 * The desktop lyrics: a window over other apps showing the playing song's lyrics, which follows
 * playback while shown. A tap shows the lock and close buttons, a drag moves it up or down (the
 * place is saved); while locked it takes no touches. Size, colours and opacity come from the
 * desktop lyric settings; the colours are points along NORMAL_COLORS and CURRENT_COLORS.
 */
public class DeskLrcView implements MusicViewListener {

    /**
     * Each colour setting is divided by 100 and passed with one of these lists to
     * interpolateColor.
     */
    public static final int[] NORMAL_COLORS = {0xFFFFFFFF, 0xFFB0B0B0, 0xFF606060, 0xFF000000,
            0xFF1565C0, 0xFF2E7D32, 0xFFC62828};
    public static final int[] CURRENT_COLORS = {0xFFFFDB65, 0xFFFF9800, 0xFFFF5252, 0xFFE040FB,
            0xFF448AFF, 0xFF18FFFF, 0xFF69F0AE, 0xFFFFFFFF};

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private LinearLayout root;
    private LyricView lyricView;
    private View controls;
    private Music music;

    public boolean isShowing() {
        return root != null;
    }

    public void show(Context context) {
        if (root != null) {
            return;
        }
        // The window manager is kept for later layout updates and for removal in hide.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        MusicPreferences preferences = MusicPreferences.getInstance();
        lyricView = new LyricView(context);
        lyricView.setIndicatorEnabled(false);
        lyricView.setTextSize(preferences.getDeskLrcSize());
        lyricView.setCurrentTextColor(ColorUtils.interpolateColor(CURRENT_COLORS, preferences.getDeskLrcCustomCurrentColorPosition() / 100f));
        lyricView.setNormalTextColor(ColorUtils.interpolateColor(NORMAL_COLORS, preferences.getDeskLrcCustomNormalColorPosition() / 100f));
        // The lyrics get a fixed height of 72 dp, while the window itself wraps its content.
        root.addView(lyricView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 72)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        // The buttons only report to DeskLrcManager; nothing in this class changes the window
        // directly from these clicks.
        buttons.addView(createButton(context, R.drawable.vector_lock_off, v -> DeskLrcManager.getInstance().setDeskLrcLocked(true)));
        buttons.addView(createButton(context, R.drawable.vector_close, v -> DeskLrcManager.getInstance().setDeskLrcEnabled(false)));
        controls = buttons;
        root.addView(buttons);
        // The buttons start hidden, and a tap on the window toggles them through DragListener.
        setControlsVisible(false);
        root.setAlpha(preferences.getDeskLrcAlpha());
        root.setOnTouchListener(new DragListener(context));

        // From Android O the overlay window type is TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app below.
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // With no saved position, the window sits a third of the way down the screen.
        params.y = preferences.getDeskLrcPosition(context.getResources().getDisplayMetrics().heightPixels / 3);
        // The lock flag is set on params before addView, so update is false: there is no window
        // yet for updateViewLayout.
        setLocked(preferences.isDeskLrcLock(), false);
        windowManager.addView(root, params);

        // The listener is added only after the view exists. The two calls that follow load the
        // current song and time at once instead of waiting for the next callback.
        AudioController.getInstance().addListener(this);
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    public void hide() {
        if (root == null) {
            return;
        }
        // Unregistering first stops callbacks from reaching lyricView after it is cleared below.
        AudioController.getInstance().removeListener(this);
        windowManager.removeView(root);
        root = null;
        lyricView = null;
        music = null;
    }

    /**
     * Keeps the window on the screen when the screen turns.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (root != null) {
            // This is the largest y that keeps the whole window on screen. A 1080-px-high display
            // and a 200-px window give 880, so a y of 1500 kept from portrait becomes 880.
            int max = root.getResources().getDisplayMetrics().heightPixels - root.getHeight();
            params.y = Math.max(0, Math.min(params.y, max));
            windowManager.updateViewLayout(root, params);
        }
    }

    /**
     * A locked window lets touches through to what is below. update applies it to a shown window
     * at once.
     */
    public void setLocked(boolean locked, boolean update) {
        // Before the first show there are no params and the call does nothing. On a hidden window
        // the change stays only in the old params, and the next show rebuilds them from
        // preferences.
        if (params == null) {
            return;
        }
        if (locked) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (update && root != null) {
            windowManager.updateViewLayout(root, params);
        }
    }

    public void setControlsVisible(boolean visible) {
        if (controls != null) {
            controls.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static ImageView createButton(Context context, int icon, View.OnClickListener listener) {
        ImageView button = new ImageView(context);
        int size = DensityUtil.dp2px(context, 40);
        int padding = DensityUtil.dp2px(context, 8);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setPadding(padding, padding, padding, padding);
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        this.music = music;
        LyricUtil.loadLyric(lyricView, music);
    }

    @Override
    public void onItemChanged(Object object) {
        // Only an event for the song now shown changes the offset, and the offset is read from the
        // event's music.
        if (object instanceof LyricEvent && music != null && ((LyricEvent) object).getMusic().getId() == music.getId()) {
            lyricView.setTimeOffset(((LyricEvent) object).getMusic().getLyricOffset());
        }
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onProgressChanged(int progress) {
        // lyricView exists only while the window is shown; hide removes this listener before
        // clearing it.
        lyricView.setCurrentTime(progress);
    }

    @Override
    public void onPlayStateChanged(boolean enabled) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void applyTheme(ColorTheme theme) {
    }

    /**
     * Moves the window with a vertical drag and saves where it ends; a tap shows or hides the
     * buttons.
     */
    private class DragListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downRawY;
        private int downY;
        private boolean moved;

        DragListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawY = event.getRawY();
                    // Each move adds to the window's y at the down. Raw screen coordinates are
                    // used because the view itself moves under the finger.
                    downY = params.y;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - downRawY;
                    // Once past the slop the gesture stays a move, even if the finger comes back.
                    // For example, a down at raw y 500 with the window at 300, then a finger at
                    // 560, puts the window at 360.
                    moved |= Math.abs(dy) > touchSlop;
                    if (moved) {
                        // Only the top edge is clamped during a drag.
                        params.y = Math.max(0, downY + (int) dy);
                        windowManager.updateViewLayout(root, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        // The saved value is what show reads as the window's y next time.
                        MusicPreferences.getInstance().setDeskLrcPosition(params.y);
                    } else {
                        // A gesture that never passed the slop counts as a tap and toggles the
                        // buttons.
                        setControlsVisible(controls.getVisibility() != View.VISIBLE);
                    }
                    break;
            }
            return true;
        }
    }
}
