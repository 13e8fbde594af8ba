/*
 * Dialog with a name field that either renames an existing set or creates a new playlist from the
 * entered name. The factories store a target mode and either the set in the arguments or a song
 * list in ArgumentCache under "DialogNewPlayList". onCreateView reads both back and pre-fills the
 * field. On OK, onClick validates the name and then renames the set, or creates a set and adds
 * songs to it or hands it on, depending on the target. The rename path also rewrites the matching
 * field in loaded music through three matcher classes. The song list is put back into the cache
 * when state is saved.
 */
package app.dialog2;

import android.view.WindowManager;
import app.util.ArgumentCache;
import app.util.EditTextUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.ThemedDialog;
import app.musicutil.AudioController;
import app.musicutil.PlaylistsFragment;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.theme.ColorTheme;

import java.util.ArrayList;
import java.util.List;

import app.popup.SortPopupHelper;

import app.data.MusicManager;

import app.event.MusicSetChangeEvent;

public class NewPlaylistDialog extends ThemedDialog implements View.OnClickListener {
    public static final int ADD_TO_SET = 0;
    public static final int RENAME_SET = 1;
    private EditText nameEdit;
    /**
     * Either ADD_TO_SET, RENAME_SET or 2. With 2, the new set receives the songs from the cache.
     */
    private int target;
    /**
     * Held outside the arguments Bundle. Its source is ArgumentCache, not the Bundle.
     */
    private List<Music> songs;
    private MusicSet set;
    public static NewPlaylistDialog newInstanceForSet(MusicSet set, int target) {
        // Only renaming keeps the set itself. Any other target loads the set's music on the
        // calling thread and takes the list route instead.
        if (target != RENAME_SET) {
            return newInstanceForList(MusicManager.getInstance().getMusicList(set), target);
        }
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstanceForTarget(int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstanceForList(List<Music> list, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list goes into a shared cache under a fixed key, not the Bundle. A later put with
        // the same key replaces it before this dialog reads it.
        ArgumentCache.put("DialogNewPlayList", list);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        // The keyboard is shown when the dialog opens, and the window pans instead of resizing.
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }


    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
        if ("dialogEditText".equals(obj)) {
            EditTextUtils.applyColors((EditText) view, colorTheme.getTextColor(), colorTheme.getThemeColor());
        } else {
            return super.applyThemeToView(colorTheme, obj, view);
        }
        return true;
    }

    @Override
    public void onClick(View view) {

        // The OK case has no break on its validation paths. Empty or duplicate names show a toast
        // and return, leaving the dialog open. A successful OK breaks out of the switch, as does
        // cancel, so both reach dismiss. Other ids return without dismissing.
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                final String input = EditTextUtils.getText(this.nameEdit, true);
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.show(this.activity, R.string.equalizer_edit_input_error);
                    return;
                } else if (MusicManager.getInstance().containsSetName(input)) {
                    ToastUtils.show(this.activity, R.string.name_exist);
                    return;
                } else {
                    if (RENAME_SET == target) {
                        // A copy is taken before renaming because set.setName changes the shared
                        // object. The copy keeps the old name and id for the matchers and the
                        // change event.
                        MusicSet oldSet = new MusicSet();
                        oldSet.copyFrom(set);
                        MusicManager.getInstance().renameSet(set, input);
                        set.setName(input);
                        ToastUtils.show(activity, R.string.rename_success);
                        // Ids -5, -4 and -8 also rewrite the old name in the loaded music's album,
                        // artist or folder field. Other sets only get the event.
                        if (oldSet.getId() == -5) {
                            AudioController.getInstance().updateMusicWithCallback(new AlbumNameUpdater(oldSet.getName(), input), null);
                        } else if (oldSet.getId() == -4) {
                            AudioController.getInstance().updateMusicWithCallback(new ArtistNameUpdater(oldSet.getName(), input), null);
                        } else if (oldSet.getId() == -8) {
                            AudioController.getInstance().updateMusicWithCallback(new FolderNameUpdater(oldSet.getName(), input), null);
                        }
                        AudioController.getInstance().dispatchEvent(new MusicSetChangeEvent(oldSet, set));
                    } else {
                        final MusicSet newSet = MusicManager.getInstance().createSet(input);
                        // Songs are added to the newly created set, and the result toast reports
                        // success or that the list already contains the music.
                        if (2 == target) {
                            boolean isSuccess = MusicManager.getInstance().addMusicsToSet(songs, newSet);
                            ToastUtils.show(activity, isSuccess ? R.string.succeed : R.string.list_contains_music);
                        } else if (ADD_TO_SET == target) {
                            // From ActivityPlaylistSelect the new set is toggled there. Otherwise
                            // SortPopupHelper is called 100 ms later via the clicked view.
                            KeyboardUtils.hideKeyboard(this.nameEdit, this.activity);
                            if (activity instanceof ActivityPlaylistSelect) {
                                ((ActivityPlaylistSelect) activity).toggleSet(newSet);
                            } else {
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SortPopupHelper.onSetCreated(activity, newSet);
                                    }
                                }, 100L);
                            }
                        }
                    }
                    AudioController.getInstance().notifyListenersRefresh();
                    break;
                }
            case R.id.dialog_button_cancel:
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            // Without arguments the target stays at its default of 0, which is ADD_TO_SET, and set
            // stays null.
            this.target = getArguments().getInt("target", ADD_TO_SET);
            this.set = getArguments().getParcelable("set");
        }
        int id = 1;
        this.songs = (List<Music>) ArgumentCache.get("DialogNewPlayList", true);
        View view = layoutInflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.nameEdit = view.findViewById(R.id.new_playlist_edittext);
        // Input is capped at 120 characters.
        EditTextUtils.setMaxLength(this.nameEdit, 120);
        KeyboardUtils.showKeyboard(nameEdit, activity);
        String name;
        if(RENAME_SET == target){
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            nameEdit.setText(set.getName());
        }else {
            List<MusicSet> list = MusicManager.getInstance().getPlaylists(true);
            List<String> nameList = new ArrayList<String>(list.size());
            for (MusicSet music : list) {
                nameList.add(music.getName());
            }
            // Finds the first free suffix from 1 upward among the current playlist names. For
            // example, with "<prefix> 1" and "<prefix> 2" taken, id ends at 3 and the field is
            // pre-filled with "<prefix> 3".
            String newName = activity.getString(R.string.new_list) + " ";
            while (nameList.contains(newName + id)) {
                id++;
            }
            name = newName + id;
            this.nameEdit.setText(name);
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Posted so that focus is cleared from the activity's content after the current layout
        // pass, rather than during view creation.
        content.post(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The keyboard is hidden on every dismissal path, including OK, cancel and outside taps.
        KeyboardUtils.hideKeyboard(this.nameEdit, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Puts the song list back under the same key so that a recreated dialog can read it again
        // in onCreateView.
        ArgumentCache.put("DialogNewPlayList", this.songs);
    }

    /**
     * Matcher that edits in place: a song whose album equals the old name gets the new name and
     * counts as matched. The index argument is ignored. The artist and folder matchers below work
     * the same way on their own fields.
     */
    private static class AlbumNameUpdater implements PlaylistsFragment.MusicMatcher<Music> {
        private final String oldName;
        private final String newName;

        private AlbumNameUpdater(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        @Override
        public boolean match(Music music, int i) {
            if (oldName.equals(music.getAlbum())) {
                music.setAlbum(newName);
                return true;
            }
            return false;
        }
    }

    private static class ArtistNameUpdater implements PlaylistsFragment.MusicMatcher<Music> {
        private final String oldName;
        private final String newName;

        private ArtistNameUpdater(String artist, String artist1) {
            this.oldName = artist;
            this.newName = artist1;
        }

        @Override
        public boolean match(Music music, int i) {
            if (oldName.equals(music.getArtist())) {
                music.setArtist(newName);
                return true;
            }
            return false;
        }
    }

    private static class FolderNameUpdater implements PlaylistsFragment.MusicMatcher<Music> {
        private final String oldName;
        private final String newName;

        private FolderNameUpdater(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        @Override
        public boolean match(Music music, int i) {
            if (oldName.equals(music.getFolder())) {
                music.setFolder(newName);
                return true;
            }
            return false;
        }
    }

}
