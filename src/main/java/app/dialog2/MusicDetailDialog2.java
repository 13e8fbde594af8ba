/*
 * Bottom-sheet action menu for one song, which arrives in the argument Bundle under "music".
 * setupHeader replaces the default header with a title row that has two icons: one toggles the
 * favourite state, the other opens MusicDetailDialog. onMenuItemClick dismisses the sheet and then
 * dispatches on the item's title id. Play, add, share and remove-from-queue act directly. Album
 * and artist look up their set on BackgroundExecutor and start ActivityAlbumMusic back on the UI
 * thread. Ringtone and delete open a CommonDialog that carries the song.
 */
package app.dialog2;

import app.util.ClickGuard;
import app.util.ColorUtil;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseBottomSheetDialog;
import app.common.CommonUtils;
import app.common.ScaleBounceAnimator;
import app.musicutil.AudioController;
import app.theme.ColorTheme;
import app.binding.DialogData;
import app.data.BackgroundExecutor;
import app.data.MusicManager;

public class MusicDetailDialog2 extends BaseBottomSheetDialog {
    private Music music;

    public static MusicDetailDialog2 newInstance(Music music) {
        MusicDetailDialog2 dialog = new MusicDetailDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void toggleFavourite(ImageView imageView, View view) {
        // Taps that ClickGuard rejects do nothing. The selected state is read back from the song
        // after toggleFavorite, so the icon follows whatever state the toggle left.
        if (ClickGuard.canClick()) {
            ScaleBounceAnimator.getInstance().play(imageView);
            AudioController.getInstance().toggleFavorite(music);
            imageView.setSelected(music.isFavorite());
        }
    }

    private void showDetail(View view) {
        // This sheet closes before the detail dialog is shown on the host's fragment manager.
        dismiss();
        MusicDetailDialog.newInstance(music).show(getHostFragmentManager(), null);
    }

    @Override
    protected void onMenuItemClick(BaseMenuItem item) {
        // The sheet is dismissed for every item, including titles that have no case below.
        dismiss();
        switch (item.getTitleId()) {
            case R.string.operation_play:
                AudioController.getInstance().setMusicIn(AudioController.getInstance().getMusicList(false), music, 5);
                break;
            case R.string.add_to:
                ActivityPlaylistSelect.start(activity, music);
                break;
            case R.string.album:
                // The set lookup runs off the UI thread. Starting the activity has to go back
                // through runOnUiThread.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The album and artist cases share the same lookup and differ only in the
                        // first argument and in whether the song's album or artist name is passed.
                        MusicSet set = MusicManager.getInstance().findMusicSet(-5, music.getAlbum());
                        ((BMusicActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, set, true);
                            }
                        });
                    }
                });
                break;
            case R.string.artist:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicSet set = MusicManager.getInstance().findMusicSet(-4, music.getArtist());
                        ((BMusicActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, set, true);
                            }
                        });
                    }
                });
                break;
            case R.string.dlg_share_music:
                CommonUtils.shareMusic(activity, music);
                break;
            case R.string.dlg_ringtone_2:
                // The ringtone and delete cases both open CommonDialog with the song in
                // DialogData. They differ only in the first argument.
                CommonDialog.newInstanceWithData(6, new DialogData().setMusic(music)).show(getHostFragmentManager(), null);
                break;
            case R.string.delete:
                CommonDialog.newInstanceWithData(1, new DialogData().setMusic(music)).show(getHostFragmentManager(), null);
                break;
            case R.string.remove_from_queue:
                AudioController.getInstance().removeMusic(music);
                break;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // This key matches the one written in newInstance.
        music = bundle.getParcelable("music");
    }

    @Override
    protected void setupHeader(View headerView, TextView labelView, ImageView arrowView) {
        ViewGroup headerContainer = (ViewGroup) headerView;
        // The base header's children are removed first, then the custom title layout is inflated
        // straight into the same container.
        headerContainer.removeAllViews();
        LayoutInflater.from(headerView.getContext()).inflate(R.layout.dialog_music_detail_title, headerContainer, true);

        // The inherited titleView is pointed at the new layout's title view and set to the song's
        // title.
        titleView = headerView.findViewById(R.id.bottom_menu_title);
        titleView.setText(music.getTitle());

        ImageView favoriteImageView = headerView.findViewById(R.id.bottom_menu_title_icon);
        // The selector is built from the unselected and selected favourite icons. setSelected on
        // the next line picks between them based on the song's current state.
        favoriteImageView.setImageDrawable(ColorUtil.createSelector(headerView.getContext(), new int[]{R.drawable.vector_bottom_favourite_unselected, R.drawable.vector_bottom_favourite_selected}));
        favoriteImageView.setSelected(music.isFavorite());
        favoriteImageView.setOnClickListener(view -> toggleFavourite(favoriteImageView, view));

        ImageView infoImageView = headerView.findViewById(R.id.bottom_menu_title_icon_2);
        infoImageView.setImageResource(R.drawable.ic_menu_song_detail);
        infoImageView.setOnClickListener(view -> showDetail(view));
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("dialogFavorite".equals(tag)) {
            ImageView imageView = (ImageView) view;
            // Tagged favourite icons get a tint list that pairs the theme's secondary text colour
            // with a fixed colour for the selected state. Other tags fall through to the base
            // class.
            ImageViewCompat.setImageTintList(imageView, ColorUtil.createSelectedStateList(theme.getSecondaryTextColor(), 0xffff5a5a));
            return true;
        } else if ("dialogTitleIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected List<BaseMenuItem> getMenuItems() {
        // Each title added here has a matching case in onMenuItemClick. A title added without a
        // case does nothing beyond dismissing.
        List<BaseMenuItem> menuItems = new ArrayList<>();
        menuItems.add(BaseMenuItem.create(R.string.operation_play, R.drawable.ic_menu_play));
        menuItems.add(BaseMenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
        menuItems.add(BaseMenuItem.create(R.string.album, R.drawable.ic_menu_album));
        menuItems.add(BaseMenuItem.create(R.string.artist, R.drawable.ic_menu_artist));
        menuItems.add(BaseMenuItem.create(R.string.remove_from_queue, R.drawable.ic_menu_remove));
        menuItems.add(BaseMenuItem.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        menuItems.add(BaseMenuItem.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        menuItems.add(BaseMenuItem.create(R.string.delete, R.drawable.ic_menu_delete));
        return menuItems;
    }
}
