/*
 * Edits an artist set, whose name is the artist, through one text field and writes it back with
 * MusicManager. initFields fills the field and then watches it, hasChanges copies its text into
 * editedSet, and save checks the name before updating on BackgroundExecutor. onTagsSaved then
 * refreshes AudioController on the UI thread and closes the activity.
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

public class ArtistTagEditor extends MusicSetTagEditor {
    private EditText artistEdit;

    public ArtistTagEditor(ActivityEditTags activity, MusicSet originalSet) {
        super(activity, originalSet);
    }

    private void saveFields() {
        // The artist text becomes the set's name. This runs only inside hasChanges, so save reads
        // the field only after hasChanges has run.
        editedSet.setName(EditTextUtils.getText(artistEdit, true));
    }

    private void onTagsSaved(ArrayList musics) {
        AudioController.getInstance().updateMusicList(musics);
        AudioController.getInstance().notifyListenersRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    /**
     * Runs off the UI thread, then posts the reloaded track list back, because onTagsSaved shows a
     * toast and finishes the activity.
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
        if (CommonUtils.isEmpty(editedSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        BackgroundExecutor.execute(this::saveInBackground);
    }

    @Override
    protected void initFields(LinearLayout container) {
        artistEdit = container.findViewById(R.id.music_edit_artist);
        EditTextUtils.setMaxLength(artistEdit, 120);
        artistEdit.setText(editedSet.getName());
        // Added after setText, so loading the current name is not counted as an edit.
        artistEdit.addTextChangedListener(this);
        TagEditUtils.setupEditTexts(artistEdit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_artist;
    }

}
