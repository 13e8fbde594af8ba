/*
 * Changes the current track's lyric offset and keeps the label, the live lyrics and the stored
 * value in step. Every change goes through applyOffsetChange. It checks for a valid current track,
 * runs the chosen step, updates the label, dispatches a LyricEvent and posts a delayed save. The
 * label strings and view are set in onCreateContentView, and onCurrentMusicChanged refreshes the
 * label when the track changes while the dialog is open.
 */
package app.dialog2;

import app.base.BaseDialog;
import app.data.MusicManager;
import app.event.LyricEvent;
import app.musicutil.AudioController;
import app.theme.ColorTheme;
import app.thread.DelayedTasks;
import app.util.DrawableUtils;
import app.util.MusicFilter;
import app.util.ToastUtils;
import app.util.ViewUtils;
import app.widget.LongPressTouchListener;
import app.widget.LongPressTouchListener.OnFastForwardListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;

/**
 * Adjusts the lyric offset of the current track in 100 ms steps. Back and forward are driven
 * through onRepeatPress, and undo resets the offset to 0.
 */
public class LyricOffsetDialog extends BaseDialog implements View.OnClickListener, OnFastForwardListener {
    /**
     * These are loaded once when the content view is built. updateOffsetText joins them with the
     * offset text.
     */
    private String progressLabel, normalLabel;
    /**
     * This stays null until the content view exists, and updateOffsetText skips the label while it
     * is null.
     */
    private TextView offsetView;

    public static LyricOffsetDialog create() {
        return new LyricOffsetDialog();
    }


    /**
     * Returns false when the offset is already 0, so applyOffsetChange skips the label update, the
     * event and the save.
     */
    private static boolean resetOffset(Music music) {
        if (music.getLyricOffset() != 0) {
            music.setLyricOffset(0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * This always reports a change and has no lower bound; for example, 0 becomes -100 and then
     * -200 on the next step.
     */
    private static boolean decreaseOffset(Music music) {
        music.setLyricOffset(music.getLyricOffset() - 100);
        return true;
    }

    private static boolean increaseOffset(Music music) {
        music.setLyricOffset(music.getLyricOffset() + 100);
        return true;
    }

    /**
     * The offset is written through MusicManager by track id, apart from the in-memory Music
     * object changed by the step methods.
     */
    private static void saveLyricOffset(int id, int offset) {
        MusicManager.getInstance().updateLyricOffset(id, offset);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = activity.getString(R.string.lrc_progress);
        normalLabel = activity.getString(R.string.lrc_time_normal);
        offsetView = rootView.findViewById(R.id.lyric_adjust_title);
        rootView.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // The back and forward buttons use touch listeners, not click listeners, so their steps
        // arrive through onRepeatPress rather than onClick.
        rootView.findViewById(R.id.lrc_time_back).setOnTouchListener(new LongPressTouchListener(100, this));
        rootView.findViewById(R.id.lrc_time_forward).setOnTouchListener(new LongPressTouchListener(100, this));
        // Fills the label with the current track's offset as soon as the dialog opens.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
        return rootView;
    }

    private void applyOffsetChange(MusicFilter<Music> action) {
        Music music = AudioController.getInstance().getCurrentMusic();
        // With no valid track, the user gets a toast and nothing is changed or saved.
        if (!music.isValid()) {
            ToastUtils.show(activity, R.string.no_music_playing);
            return;
        }
        // A step that reports no change ends the method here, before any label, event or save
        // work.
        if (!action.accept(music)) {
            return;
        }
        updateOffsetText(music.getLyricOffset());
        // The LyricEvent carries the changed Music object so the lyric display can apply the new
        // offset at once, before the save runs.
        AudioController.getInstance().dispatchEvent(new LyricEvent(music));
        int id = music.getId();
        int offset = music.getLyricOffset();
        // The save is posted with a 1500 ms delay under a key that includes the track id. The id
        // and offset are copied into locals first, so the task writes the values from the moment
        // it was posted.
        DelayedTasks.postReplacing("lyric_offset_" + id,
                () -> saveLyricOffset(id, offset), 1500);
    }

    private void updateOffsetText(int offset) {
        if (offsetView != null) {
            // A value of 0 shows normalLabel. A negative offset gets its minus sign from the
            // float, and a positive one gets an explicit plus; for example, -1500 shows "-1.5s"
            // and 200 shows "+0.2s" after the label.
            offsetView.setText(offset == 0 ? (progressLabel + " : " + normalLabel) : (offset < 0 ?
                    (progressLabel + " : " + (offset / 1000F) + "s") : (progressLabel + " : +" + (offset / 1000F) + "s")));
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("dialogLyricButton".equals(tag)) {
            // The view is cast without a check, so "dialogLyricButton" views must be
            // AppCompatTextViews with a drawable at compound index 1 (the top), which is tinted
            // with the text colour.
            AppCompatTextView textView = (AppCompatTextView) view;
            DrawableCompat.setTint(textView.getCompoundDrawables()[1], theme.getTextColor());
            textView.setTextColor(theme.getTextColor());
            ViewUtils.setBackground(textView, DrawableUtils.createSelector(0, theme.getPressedColor()));
            return true;
        }
        if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                ViewUtils.setBackground(textView, DrawableUtils.createSelector(0, theme.getPressedColor()));
            }
            // Returns true even when a "dialogButton" view is not a TextView, so the base class
            // never styles it.
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lrc_time_undo) {
            // Undo goes through the same path as the step buttons, so it also updates the label,
            // dispatches the event and posts the save.
            applyOffsetChange(music -> resetOffset(music));
        } else if (view.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onRepeatPress(View view) {
        MusicFilter<Music> action;
        if (view.getId() == R.id.lrc_time_back) {
            action = music -> decreaseOffset(music);
        } else {
            // A repeat press from any view other than back or forward is ignored.
            if (view.getId() != R.id.lrc_time_forward) {
                return;
            }
            action = music -> increaseOffset(music);
        }
        applyOffsetChange(action);
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        super.onCurrentMusicChanged(music);
        // The label tracks the new song while the dialog stays open.
        updateOffsetText(music.getLyricOffset());
    }
}
