/*
 * Shows the compact player bar and adapts the inherited control layout to it. bindViews sets the
 * button icons, wires the left button to toggle the favourite and the right button to the play
 * queue, and tags each view with a string. applyThemeToView later matches those tags to colour the
 * views, and passes any tag it does not handle to the superclass. onMusicBound reloads the artwork
 * and the favourite state each time a track is bound.
 */
package album.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.ScaleBounceAnimator;
import app.image.ArtworkLoader;
import app.musicutil.AudioController;
import app.theme.ColorTheme;
import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.ViewUtils;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

public class BottomControlFragment extends BaseControlFragment {

    /**
     * The bundle is empty, but setArguments still runs, so getArguments() on the new fragment
     * returns a bundle rather than null.
     */
    public static BottomControlFragment newInstance() {
        BottomControlFragment fragment = new BottomControlFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The bounce animation plays only when toggleFavorite returns true. If it returns false, the
     * icon is left without feedback.
     */
    private void onFavoriteClick(View v) {
        if (AudioController.getInstance().toggleFavorite(music)) {
            ScaleBounceAnimator.getInstance().play(v);
        }
    }

    /**
     * If this fragment is already hosted in the play-queue activity, backToPanel is used instead
     * of starting a second copy of that activity on top of itself.
     */
    private void onPlayListClick(View v) {
        if (activity instanceof ActivityPlayQueue) {
            backToPanel();
        } else {
            AndroidUtil.start(activity, ActivityPlayQueue.class);
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        // The "seekBar" tag always returns true, even when the view is not a SeekBar, so the
        // superclass never themes a view with this tag.
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isLightTheme() ? 0x33000000 : 0x33ffffff, theme.getThemeColor(), 4));
                ((SeekBar) view).setThumbColor(theme.getThemeColor());
            }
            return true;
        }
        // In the selected (favourite) state the icon is tinted 0xFFFF5A5A; otherwise it is black
        // on light themes and white on dark ones. The cast assumes the tagged view is an
        // ImageView.
        if ("favoriteIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(
                    theme.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF,
                    0xFFFF5A5A));
            return true;
        }
        if ("topDivider".equals(tag)) {
            ViewUtils.setBackground(view, new ColorDrawable(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected void onMusicBound(Music music) {
        // The small music drawable is passed along with the track, so the view shows it when the
        // track has no artwork.
        ArtworkLoader.load(albumView, music, R.drawable.th_music_small);
        leftButton.setSelected(music.isFavorite());
    }

    @Override
    protected void bindViews() {
        previousButton.setImageResource(R.drawable.vector_main_play_previous);
        playPauseButton.setImageResource(R.drawable.vector_main_play_pause_selector);
        nextButton.setImageResource(R.drawable.vector_main_play_next);
        leftButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
        leftButton.setOnClickListener(v -> onFavoriteClick(v));
        rightButton.setImageResource(R.drawable.vector_left_menu_playlist);
        rightButton.setOnClickListener(v -> onPlayListClick(v));
        // These string tags are the keys that applyThemeToView in this class and its superclass
        // match against, so renaming one here stops that view from being themed.
        rootView.setTag("bottomControlContainer");
        titleView.setTag("itemTextColor");
        artistView.setTag("itemTextExtraColor");
        previousButton.setTag("itemTextColor");
        playPauseButton.setTag("itemTextColor");
        nextButton.setTag("itemTextColor");
        leftButton.setTag("favoriteIcon");
        rightButton.setTag("itemTextColor");
        rootView.findViewById(R.id.main_control_back).setTag("itemTextColor");
    }
}
