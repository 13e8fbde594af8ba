/*
 * Full-screen lyric page. initView wraps the LyricView in a LyricController set to full mode,
 * applies the stored lyric settings once and syncs the play state. After that, playback callbacks
 * drive it: a track change loads that track's lyrics, position updates call setCurrentTime, and
 * pause/resume toggle the controller's resumed flag. onItemChanged reapplies settings when it
 * receives a LyricConfig and updates the time offset when it receives a LyricEvent for the
 * displayed track.
 */
package album.fragment;

import app.common.CommonUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import app.lyric.LyricController;
import app.event.LyricEvent;
import app.lyric.LyricUtil;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.musicutil.AudioController;

import app.common.MusicPreferences;

import app.theme.ColorTheme;

import app.config.LyricConfig;

public class FullLyricFragment extends ThemedMusicFragment {

    private View lyricContainer;
    private LyricView lyricView;
    private LyricController lyricController;
    /**
     * This is the track last passed to onCurrentMusicChanged. onItemChanged compares against it so
     * that LyricEvents for other tracks are ignored.
     */
    private Music music;

    private void onBackClick(View view) {
        goBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.full_lyric_back).setOnClickListener((View v) -> onBackClick(v));

        lyricView = view.findViewById(R.id.full_lyric_view);
        this.lyricContainer = view.findViewById(R.id.main_full_lyric_view);

        // The controller is created only here, and onPlayStateChanged, onPause and onResume use it
        // without null checks, so they must not run before initView.
        lyricController = new LyricController(activity, lyricView);
        lyricController.setFullMode(true);

        // Applies the stored settings at startup through the same path that later LyricConfig
        // events take.
        applyLyricSettings(new LyricConfig(true, true, false, true, true));
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    /**
     * Each flag in config selects which stored preference is re-read into the view. The view and
     * controller are null-checked, so this can be called before initView. The controller receives
     * the whole config whenever it exists.
     */
    public void applyLyricSettings(LyricConfig config) {
        if (lyricView != null) {
            if (config.isTextSizeChanged()) {
                this.lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (config.isTextColorChanged()) {
                this.lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (config.isAlignChanged()) {
                // Alignment and typeface are read from int preferences and default to 0 when
                // unset.
                int gravity = MusicPreferences.getInstance().getInt("lyric_align", 0);
                lyricView.setTextAlign(gravity);
            }
            if (config.isTypefaceChanged()) {
                int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style);
            }
        }
        if (lyricController != null) {
            lyricController.applyConfig(config);
        }
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
    }

    @Override
    public void onPlayStateChanged(boolean enabled) {
        this.lyricController.setPlaying(enabled);
    }

    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
        if (item instanceof LyricConfig) {
            applyLyricSettings((LyricConfig) item);
        } else if (item instanceof LyricEvent) {
            Music music = ((LyricEvent) item).getMusic();
            // The lyric offset is applied only when the event's track equals the one currently
            // displayed.
            if (CommonUtils.isEqual(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lyricController.setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricController.setResumed(true);
        // Moves the lyrics to the current position on every resume.
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onProgressChanged(int progress) {
        lyricView.setCurrentTime(progress);
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        this.music = music;
        // Replaces the lyrics shown for the new track.
        LyricUtil.loadLyric(lyricView, music);
    }

}
