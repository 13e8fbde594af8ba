/*
 * Base fragment that follows the audio controller and the colour theme while its view exists, and
 * leaves empty listener callbacks for subclasses to override. onViewCreated registers with the
 * controller, replays the current track, applies the theme and tells the activity through a posted
 * runnable. onDestroyView unregisters, so the registration lasts as long as the view.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import app.fragment.BaseFragment;
import app.musicutil.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.index.RecyclerLocationView;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

public abstract class ThemedMusicFragment extends BaseFragment<BaseActivity> implements MusicViewListener, SkinApplyListener {
    public void disableLocationView(RecyclerLocationView locationView) {
        locationView.setAllowShown(false);
    }

    public void onContentCreated(View inflateView) {

    }

    /**
     * 应用主题
     */
    @Override
    public void applyTheme(ColorTheme theme) {
        // Themes the tree under rootView, which must already be set when this runs.
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object item, View view) {
        return false;
    }

    @Override
    public void onItemChanged(Object object) {

    }

    @Override
    public void onCurrentMusicChanged(Music music) {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onPlayStateChanged(boolean enabled) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with removeListener in onDestroyView.
        AudioController.getInstance().addListener(this);
        // Sends the current track right away, so subclasses start from the playing state without
        // waiting for a change.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
        applyTheme(ThemeManager.getInstance().getTheme());
        // Posted, so the activity is notified after the current message, once the view is
        // attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                activity.onFragmentViewCreated();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removed before super tears down the view, so controller callbacks stop first.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
