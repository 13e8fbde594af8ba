/*
 * Edits a genre set, whose name is the genre, through one text field and saves it with
 * MusicManager. The field is filled and watched in initFields and copied into editedSet by
 * hasChanges. save rejects an empty name, then updates on BackgroundExecutor and returns to the UI
 * thread in onTagsSaved to refresh AudioController and close the activity.
 */
package app.tagedit;

import app.common.CommonUtils;
import app.util.EditTextUtils;
import app.util.ToastUtils;

import android.widget.EditText;
import android.widget.LinearLayout;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicSetUtil;
import app.common.TagEditUtils;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.musicutil.AudioController;

public class GenreTagEditor extends MusicSetTagEditor {
    private EditText genreEdit;

    public GenreTagEditor(ActivityEditTags activity, MusicSet originalSet) {
        super(activity, originalSet);
    }

    private void saveFields() {
        // The genre text becomes the set's name. save depends on this having run through
        // hasChanges first.
        editedSet.setName(EditTextUtils.getText(genreEdit, true));
    }

    private void onTagsSaved(ArrayList musics) {
        AudioController.getInstance().updateMusicList(musics);
        AudioController.getInstance().notifyListenersRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    /**
     * Background work. The track list is fetched for editedSet after the update, so the player
     * receives tracks that carry the new genre.
     */
    private void saveInBackground() {
        MusicManager.getInstance().updateMusicSet(originalSet, editedSet);
        ArrayList musics = MusicManager.getInstance().getMusicList(editedSet);
        activity.runOnUiThread(() -> onTagsSaved(musics));
    }

    @Override
    public boolean hasChanges() {
        saveFields();
        if (MusicSetUtil.isTextChanged(originalSet.getArtworkPath(), editedSet.getArtworkPath()))
            return true;
        return changed;
    }

    @Override
    public void save() {
        // An empty genre name shows an error toast, and nothing is written.
        if (CommonUtils.isEmpty(editedSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        BackgroundExecutor.execute(this::saveInBackground);
    }

    @Override
    protected void initFields(LinearLayout container) {
        genreEdit = container.findViewById(R.id.music_edit_genre);
        EditTextUtils.setMaxLength(genreEdit, 120);
        genreEdit.setText(editedSet.getName());
        // Watching starts after setText, so the initial value leaves changed false.
        genreEdit.addTextChangedListener(this);
        TagEditUtils.setupEditTexts(genreEdit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_genre;
    }

}
