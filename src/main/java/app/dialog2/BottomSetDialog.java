/*
 * Shows a bottom sheet of actions for one music set, passed in the arguments under "set", with a
 * header of artwork, name and subtitle plus a share button. getMenuItems chooses the entries from
 * the set's id, and onMenuItemClick sends each tapped title to another dialog, activity or player
 * call. Actions that need the songs go through runWithSongs: the list is loaded on a background
 * thread, an empty list shows a toast, and otherwise the action runs on the main thread. The
 * header holder is an inner class that reads the same musicSet field as the dialog.
 */
package app.dialog2;

import app.util.ClickGuard;
import app.util.MainHandler;
import app.util.MusicFilter;
import app.util.ToastUtils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseBottomSheetDialog;
import app.base.BottomSheetMenuDialog;
import app.common.CommonUtils;
import app.common.MusicSetUtil;
import app.common.ShortcutUtil;
import app.musicutil.AudioController;
import app.shortcut.ShortcutManagerUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.constant.ThemeManager;

import app.binding.DialogData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.image.ArtworkLoader;

public class BottomSetDialog extends BottomSheetMenuDialog {
    /**
     * Read from the arguments in readArguments, and read by every menu, height and header decision
     * below.
     */
    private MusicSet musicSet;

    /**
     * Arguments are only attached when the set is non-null, so readArguments gets a set only in
     * that case.
     */
    public static BottomSetDialog newInstance(MusicSet musicSet) {
        BottomSetDialog dialog = new BottomSetDialog();
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    @Override
    public void readArguments(Bundle bundle) {
        this.musicSet = bundle.getParcelable("set");
    }

    /**
     * No footer holder is built, matching hasFooter returning false.
     */
    @Override
    protected BottomSheetMenuDialog.BaseBottomHolder createFooterHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected BottomSheetMenuDialog.BaseBottomHolder createHeaderHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new BottomSetHolder(layoutInflater.inflate(R.layout.dialog_bottom_set_title, viewGroup, false));
    }

    @Override
    protected List<BaseBottomSheetDialog.BaseMenuItem> getMenuItems() {
        List<BaseBottomSheetDialog.BaseMenuItem> menuItems = new ArrayList<>();

        menuItems.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.operation_play, R.drawable.vector_main_play));
        menuItems.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.play_next, R.drawable.vector_main_play_next));
        menuItems.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.add_to_queue, R.drawable.vector_editor_enqueue));
        int iconId = R.drawable.vector_effect_group_rename;
        // Only ids above 1 get rename_playlist. Ids -5, -4 and -8 can still get a rename entry
        // further down, when shortcuts are unsupported.
        if(musicSet.getId() > 1){
            menuItems.add(BottomSheetMenuDialog.MenuEntry.create(R.string.rename_playlist,iconId,true));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8|| musicSet.getId() == -3|| musicSet.getId() == -2|| musicSet.getId() == -11) {
            iconId = R.drawable.vector_menu_item_add_to_playlist;
            // The third argument is true for -5, -6, -4 and -8, and false for -3, -2 and -11.
            menuItems.add(BottomSheetMenuDialog.MenuEntry.create(R.string.add_to_list, iconId, musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8));
        }

        if (MusicSetUtil.isCategorySet(musicSet)) {
            menuItems.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8|| musicSet.getId() > 1) {
            menuItems.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        }
        // Computed once here and used both for the hide entry's flag and to choose between the
        // home-screen entry and its fallbacks.
        boolean isSupported = ShortcutManagerUtils.isSupported(activity);
        if (musicSet.getId() == -6) {
            menuItems.add(BottomSheetMenuDialog.MenuEntry.create(R.string.dlg_hide_folder, R.drawable.vector_menu_item_hide, !isSupported));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -3|| musicSet.getId() == -2|| musicSet.getId() == -11 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() >= 1) {
            // Same flag rule as the add_to_list entry above, but also true for ids above 1. Id 1
            // reaches this block with the flag false.
            boolean err = musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId()> 1;
            if (isSupported) {
                menuItems.add(BottomSheetMenuDialog.MenuEntry.create(R.string.add_to_home_screen, R.drawable.vector_menu_item_home_screen, err));
            } else {
                if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                    menuItems.add(BottomSheetMenuDialog.MenuEntry.create(R.string.rename, R.drawable.vector_effect_group_rename, err));
                } else if(musicSet.getId()> 1){
                    menuItems.add(BottomSheetMenuDialog.MenuEntry.create(R.string.add_to, R.drawable.vector_menu_item_add_to_playlist, err));
                }
            }
        }
        // This check and the one below cover separate id ranges, so delete_playlist is added at
        // most once.
        if(musicSet.getId()> 1){
            menuItems.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.delete_playlist, R.drawable.vector_menu_item_delete));
        }
        if(musicSet.getId() == -5 ||musicSet.getId() == -6  || musicSet.getId()== -4 || musicSet.getId() == -8) {
            menuItems.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.delete_playlist, R.drawable.vector_menu_item_delete));
        }
        return menuItems;
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // For ids -3, -2, -11 and any id of 1 or more, the height is the fixed value -2 instead of
        // the base class height.
        if (musicSet.getId() == -3 || musicSet.getId() ==-2||musicSet.getId() ==-11 || musicSet.getId()  >= 1) {
            return -2;
        }
        return super.getDialogHeight(configuration);
    }

    @Override
    protected void onMenuItemClick(BaseBottomSheetDialog.BaseMenuItem menuItem) {
        // The sheet is dismissed before dispatch, so each action starts after it closes, including
        // actions that open another dialog.
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.dlg_manage_artwork:
                ManageArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.rename_playlist:
            case R.string.rename:
                NewPlaylistDialog.newInstanceForSet(musicSet, NewPlaylistDialog.RENAME_SET).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.dlg_hide_folder:
                // Hiding runs off the main thread: the set is marked hidden first, then the player
                // removes the music matching the set's name.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().setHidden(musicSet, true);
                        AudioController.getInstance().removeMusicInFolder(musicSet.getName());
                    }
                });
                return;
            case R.string.play_next:
                runWithSongs(BottomSetDialog::playNext);
                return;
            case R.string.operation_play:
                // playSet ignores the loaded list, but going through runWithSongs still gives the
                // empty-list toast instead of playing an empty set.
                runWithSongs(this::playSet);
                return;
            case R.string.edit_tags:
                ActivityEditTags.startForSet(activity, musicSet);
                return;
            case R.string.add_to_list:
            case R.string.add_to:
                // ClickGuard.canClick() filters out repeated taps so the picker is not started twice.
                if (ClickGuard.canClick()) {
                    ActivityPlaylistSelect.startForSet(activity, musicSet);
                }
                return;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                return;
            case R.string.share:
            case R.string.share_music:
                runWithSongs(this::shareSongs);
                return;
            case R.string.delete_playlist:
                // Confirmation is delegated to CommonDialog with mode 3 and the set wrapped in
                // DialogData.
                CommonDialog.newInstanceWithData(3, new DialogData().setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.add_to_queue:
                runWithSongs(BottomSetDialog::addToQueue);
                return;
            default:
                return;
        }
    }


    private boolean shareSongs(ArrayList<Music> musics) {
        CommonUtils.shareMusics(activity, musics);
        return true;
    }

    /**
     * The only route by which menu and header actions get their songs. The filter never runs when
     * the set has no music.
     */
    private void runWithSongs(MusicFilter<ArrayList<Music>> musicFilter) {
        BackgroundExecutor.execute(() -> loadSongs(musicFilter));
    }

    private void loadSongs(final MusicFilter<ArrayList<Music>> filter) {
        // Called on the background executor, so the list is read off the main thread. The filter
        // is then posted to MainHandler, so player and share calls run on the main thread.
        ArrayList<Music> musics = MusicManager.getInstance().getMusicList(musicSet);
        if (musics.isEmpty()) {
            ToastUtils.show(activity, R.string.list_is_empty);
        } else {
            MainHandler.getInstance().post(() -> deliverSongs(filter, musics));
        }
    }

    private boolean playSet(ArrayList<Music> musics) {
        // Plays the whole set from index 0 through the controller rather than playing the passed
        // list.
        AudioController.getInstance().playMusicSet(musicSet, 0);
        return true;
    }

    private static boolean playNext(ArrayList<Music> musics) {
        AudioController.getInstance().appendMusicsToNext(musics);
        return true;
    }

    private static boolean addToQueue(ArrayList<Music> musics) {
        AudioController.getInstance().appendMusics(musics);
        return true;
    }

    /**
     * The filter's boolean result is ignored.
     */
    private static void deliverSongs(MusicFilter<ArrayList<Music>> musicFilter, ArrayList<Music> musics) {
        musicFilter.accept(musics);
    }

    /**
     * Header row of the sheet. Its views come from dialog_bottom_set_title, and the dialog's theme
     * is applied to them when the holder is built.
     */
    private class BottomSetHolder extends BottomSheetMenuDialog.BaseBottomHolder {
        private final ImageView image;
        private final TextView mainText;
        private final TextView extraText;
        private final ImageView shareButton;

        public BottomSetHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.bottom_image);
            this.mainText = view.findViewById(R.id.bottom_main_text);
            this.extraText = view.findViewById(R.id.bottom_extra_text);
            this.shareButton = view.findViewById(R.id.bottom_music_share);
            ThemeManager.getInstance().applyTheme(view, BottomSetDialog.this);
        }

        @Override
        public void bindPlaceholder() {
            super.bindPlaceholder();
            // ArtworkLoader receives the set itself, so the artwork follows the set rather than
            // any single song.
            ArtworkLoader.load(this.image, musicSet, 9);
            // This check uses id > 0 while the menu uses > 1, so a set with id 1 gets the header
            // share button but no delete or artwork entries.
            if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 0) {
                this.shareButton.setVisibility(View.VISIBLE);
                this.shareButton.setOnClickListener(this::onShareClicked);
            }
            // For id -6 the name is treated as a path. For example, "/storage/Music/Rock" shows
            // "Rock" as the main text and the full path as the subtitle. Other sets show their
            // name and a song-count line.
            if (musicSet.getId() == -6) {
                this.mainText.setText(new File(musicSet.getName()).getName());
                this.extraText.setText(musicSet.getName());
            } else {
                this.mainText.setText(musicSet.getName());
                this.extraText.setText(MusicSetUtil.getSongCountText(musicSet.getMusicCount()));
            }
        }

        private void onShareClicked(View v) {
            // Goes through the outer runWithSongs, so sharing an empty set shows the empty-list
            // toast instead of calling the share helper.
            runWithSongs(BottomSetHolder.this::shareSongs);
        }

        private boolean shareSongs(ArrayList<Music> musics) {
            CommonUtils.shareMusics(BottomSetDialog.this.activity, musics);
            return true;
        }
    }
}
